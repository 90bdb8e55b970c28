/*
 * Checks that starting the application moves the picture list in the wm_images preference into the
 * manually added image pack. Each picture and its recording are copied from the WMommy folder on
 * external storage, and the preference is cleared afterwards. Because the test polls afterwards,
 * the restore may finish after onCreate returns. A badly formed list is then shown to stay in the
 * preferences.
 */
package me.garmedor;

import static org.junit.Assert.*;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import me.garmedor.data.ImagePack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WMApplicationTest {

    @Test
    public void restoresListedPicturesWithRecordings() throws Exception {
        WMApplication app = (WMApplication) RuntimeEnvironment.getApplication();
        // From here on, every content URI resolves to the single 40 by 30 JPEG, so media id 42 has
        // a picture to copy.
        GalleryProvider.install(app.getCacheDir());
        String uri = "content://media/external/images/media/42";
        // The old recording is named by the media id.
        String wmommy = Environment.getExternalStorageDirectory() + "/WMommy/";
        File old = new File(wmommy + "42.3gp");
        old.getParentFile().mkdirs();
        Files.write(old.toPath(), "photo voice".getBytes());
        Files.write(new File(wmommy + "a_dog.3gp").toPath(), "dog voice".getBytes());
        // A stock entry comes first, before the manual group's folder exists. A picture that
        // can't be added, with its recording, is skipped.
        Files.write(new File(wmommy + "x.3gp").toPath(), "lost".getBytes());
        app.prefs.edit().putString("wm_images", "[\"a_dog\",\"content://media/x\",\"" + uri + "\"]").commit();
        // Storage is reported as mounted before onCreate runs the restore.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        app.onCreate();
        // Waits at most 100 times 50 ms, about 5 seconds, for the preference to be removed.
        for (int i = 0; i < 100 && app.prefs.getString("wm_images", null) != null; i++) Thread.sleep(50);

        assertNull(app.prefs.getString("wm_images", null));
        ImagePack pack = ImagePack.getManuallyAddedImagePack(app);
        // The picture is saved under its media id with .jpg added, and the recording goes along
        // with it under that new name.
        assertTrue(pack.getImageFile("42.jpg").length() > 0);
        assertEquals("photo voice", new String(Files.readAllBytes(pack.getAudioFile("42.jpg").toPath())));
        assertEquals("dog voice", new String(Files.readAllBytes(pack.getAudioFile("a_dog").toPath())));

        // A list that can't be read is kept.
        app.prefs.edit().putString("wm_images", "[\"a_dog\"").commit();
        // restoreImages is private, so it is called through reflection, and the check runs
        // straight after it with no wait.
        ReflectionHelpers.callInstanceMethod(app, "restoreImages");
        assertNotNull(app.prefs.getString("wm_images", null));
    }
}
