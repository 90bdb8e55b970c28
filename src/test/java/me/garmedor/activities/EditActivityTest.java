/*
 * Takes one picture of the manual pack through a whole edit: opening the screen, recording a
 * sound, playing it and removing the picture. The screen's recorder and player are private, so the
 * test reaches the MediaRecorder and MediaPlayer inside them by reflection. It then checks their
 * states through Robolectric's shadows. The sound file is created by the test between the two taps
 * on record.
 */
package me.garmedor.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import me.garmedor.R;
import me.garmedor.data.ImagePack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {

    @Test
    public void recordsPlaysAndRemovesPicture() throws Exception {
        // Every sound lasts 300 ms and is ready at once, so play starts on the click.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(300, 0));
        ImagePack pack = ImagePack.getManuallyAddedImagePack(RuntimeEnvironment.getApplication());
        File photo = pack.getImageFile("42.jpg");
        photo.getParentFile().mkdirs();
        // An empty picture file is enough to open the screen, and it lets the removal be checked
        // by its existence.
        photo.createNewFile();
        Intent intent = new Intent().putExtra("imagePack", pack).putExtra("imageID", "42.jpg");
        EditActivity a = Robolectric.buildActivity(EditActivity.class, intent).setup().get();

        // The title comes from the pack's friendly name for the id, which the test expects to be
        // Image for 42.jpg.
        assertEquals("Image", ((TextView) a.findViewById(R.id.titletext)).getText().toString());
        // Without the new extra the buttons keep the labels from the layout.
        assertEquals("Save", ((TextView) a.findViewById(R.id.edit_save)).getText().toString());
        TextView record = a.findViewById(R.id.edit_record);
        TextView play = a.findViewById(R.id.edit_play);
        // No sound exists yet for the picture, so play starts disabled.
        assertFalse(play.isEnabled());

        record.performClick();
        assertEquals("Stop", record.getText().toString());
        Object recorder = ReflectionHelpers.getField(a, "recorder");
        // AudioRecorder keeps its MediaRecorder in a field named recorder; its shadow gives the
        // state and output path.
        ShadowMediaRecorder mr = shadowOf((MediaRecorder) ReflectionHelpers.getField(recorder, "recorder"));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, mr.getState());
        File audio = pack.getAudioFile("42.jpg");
        // The recording goes straight to the pack's audio file for this image.
        assertEquals(audio.getPath(), mr.getOutputPath());
        // Stands in for the sound the real recorder writes.
        new FileOutputStream(audio).close();

        record.performClick();
        // The second tap stops and releases the recorder, and the sound file now present enables
        // play.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, mr.getState());
        assertEquals("Record", record.getText().toString());
        assertTrue(play.isEnabled());

        play.performClick();
        MediaPlayer mp = ReflectionHelpers.getField(ReflectionHelpers.getField(a, "player"), "mp");
        assertTrue(mp.isPlaying());

        // Remove deletes both the picture and its sound and then closes the screen.
        a.findViewById(R.id.edit_remove).performClick();
        assertFalse(photo.exists());
        assertFalse(audio.exists());
        assertTrue(a.isFinishing());
    }
}
