/*
 * Robolectric tests of the screen that shows one image pack and offers its download. The open
 * helper parcels a pack into the intent, runs the activity through setup, and polls until the
 * thumbnail has a drawable. For a free pack, the download click is followed through to the point
 * where the pack is stored locally, included and used for random rounds. A paid pack starts the
 * download service only after BillingService has marked it purchased. The service itself is driven
 * by the helpers in DownloadServiceTest.
 */
package me.garmedor.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.garmedor.R;
import me.garmedor.billing.BillingService;
import me.garmedor.data.ImagePack;
import me.garmedor.services.DownloadService;
import me.garmedor.services.DownloadServiceTest;
import me.garmedor.util.MiscUtil;

@RunWith(RobolectricTestRunner.class)
public class ImagePackActivityTest {
    /**
     * The shared application context, used for intents and pack construction.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The pack travels under the "imagePack" extra. The thumbnail may not be set yet when setup
     * returns, so the helper polls with the main looper running until a drawable appears; without
     * this wait, the thumbnail checks would race the loading.
     */
    private ImagePackActivity open(ImagePack pack) throws Exception {
        Intent intent = new Intent(app, ImagePackActivity.class).putExtra("imagePack", pack);
        ImagePackActivity activity = Robolectric.buildActivity(ImagePackActivity.class, intent).setup().get();
        ImageView thumbnail = activity.findViewById(R.id.imagepack_thumbnails_image);
        DownloadServiceTest.waitFor(() -> thumbnail.getDrawable() != null);
        return activity;
    }

    private static String text(ImagePackActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsFreeGroupAndItsDownloadInstallsIt() throws Exception {
        // A price of 0 yields the free label on the button, and a count of 3 yields "3 Images".
        ImagePackActivity activity = open(new ImagePack("Colour Shapes", "shapes", 3, 0, app));
        assertEquals("Colour Shapes", text(activity, R.id.titletext));
        assertEquals("3 Images", text(activity, R.id.imagepack_count_text));
        assertEquals("Download for FREE!", text(activity, R.id.imagepack_download_button));
        ImageView thumbnail = activity.findViewById(R.id.imagepack_thumbnails_image);
        // Pins the width of the loaded thumbnail bitmap at 96 pixels.
        assertEquals(96, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());

        activity.findViewById(R.id.imagepack_download_button).performClick();
        // The click only records a service start; nothing downloads until run drives the service
        // and returns its notification text.
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
        assertEquals("Colour Shapes downloaded", DownloadServiceTest.run(started));

        // With includedOnly set to true, the freshly downloaded pack is expected first, so the
        // download must also mark it included.
        ImagePack pack = ImagePack.getListOfLocalImagePacks(app, true).get(0);
        assertEquals("shapes 3", pack.getId() + " " + pack.getNumberOfImages());
        for (String image : pack.getListOfImages()) {
            // The image name is passed as the failure message, so a missing audio file is reported
            // by name.
            assertTrue(image, pack.hasAudio(image));
        }
        // The round asks for 3 images and the shapes pack holds exactly 3, so green_triangle
        // should appear whatever the random order.
        List<String> round = MiscUtil.getRandomImages(app, 3);
        assertTrue(round.contains(pack.getImageFile("green_triangle.jpg").getPath()));
    }

    @Test
    public void paidGroupDownloadsOnlyOncePurchased() throws Exception {
        // A price of 1.99 is shown on the button as "$1.99".
        ImagePackActivity activity = open(new ImagePack("Bright Stars", "stars", 2, 1.99, app));
        Button download = activity.findViewById(R.id.imagepack_download_button);
        assertEquals("Download for $1.99", download.getText().toString());

        download.performClick();
        // The main looper is idled so that any purchase handling posted by the click runs before
        // the test checks that no service was started.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedService());

        // Once the id is marked purchased, the same click now leads to a service start carrying
        // the same pack.
        BillingService.markPurchased("stars");
        download.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ImagePack started = shadowOf(activity).getNextStartedService().getParcelableExtra("imagePack");
        assertEquals("stars", started.getId());
    }
}
