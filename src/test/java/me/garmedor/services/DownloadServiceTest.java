/*
 * Robolectric tests of DownloadService, plus static helpers used by the activity tests. waitFor
 * polls a condition under a deadline while running the main looper. run starts the service and
 * waits for it to stop itself, then returns the text of its notification. The tests check that a
 * failed download says so and leaves the pack non-local. They also check that the group list's
 * Revert action, once confirmed, downloads again and restores a removed picture and its audio, and
 * that it deletes a cached thumbnail.
 */
package me.garmedor.services;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import java.io.File;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import me.garmedor.R;
import me.garmedor.activities.SetupGroupsActivity;
import me.garmedor.data.ImagePack;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    /** Polls with a deadline while running the main looper's posted work. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // There is a 20 second deadline. Each pass sleeps 20 ms and then runs whatever has been
        // posted to the main looper, so work handed back to the main thread can finish.
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            // A condition that never holds fails the test with "timed out" instead of hanging.
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the service with the intent until it stops itself; returns the notification's text. */
    public static String run(Intent intent) throws InterruptedException {
        // The command is started with startId 7, so the service is treated as finished once it
        // calls stopSelf with that id.
        DownloadService service = Robolectric.buildService(DownloadService.class, intent)
                .create().startCommand(0, 7).get();
        waitFor(() -> shadowOf(service).getStopSelfId() == 7);
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        FrameLayout parent = new FrameLayout(app);
        // The first posted notification is taken, and its RemoteViews are inflated into a
        // throwaway FrameLayout just to read the status text.
        TextView text = shadowOf(nm).getAllNotifications().get(0).contentView.apply(app, parent)
                .findViewById(R.id.status_text);
        return text.getText().toString();
    }

    static Intent intentFor(ImagePack pack) {
        return new Intent().putExtra("imagePack", pack);
    }

    @Test
    public void failedDownloadSaysSo() throws Exception {
        ImagePack pack = new ImagePack("Lost Group", "lost", 2, 0, RuntimeEnvironment.getApplication());
        // The download of id "lost" is expected to fail, and the pack must stay non-local.
        assertEquals("Download of Lost Group failed", run(intentFor(pack)));
        assertFalse(pack.isLocal());
    }

    @Test
    public void revertBringsBackRemovedPictureAndDropsCachedThumbnails() throws Exception {
        ImagePack pack = new ImagePack("Colour Shapes", "shapes", 3, 0, RuntimeEnvironment.getApplication());
        assertEquals("Colour Shapes downloaded", run(intentFor(pack)));
        // A removed picture and a planted cached thumbnail give Revert something to undo.
        pack.removeItem("red_circle.jpg");
        File thumb = pack.getCacheImageFile("blue_square.jpg");
        thumb.getParentFile().mkdirs();
        assertTrue(thumb.createNewFile());

        SetupGroupsActivity activity = Robolectric.buildActivity(SetupGroupsActivity.class).setup().get();
        ListView list = activity.getListView();
        // The test searches for the "shapes" row instead of assuming its position; if no row
        // matches, getItemAtPosition eventually fails.
        int shapes = 0;
        while (!((ImagePack) list.getItemAtPosition(shapes)).getId().equals("shapes")) shapes++;
        // A final copy, because the anonymous menu item below captures it.
        final int position = shapes;
        // Instead of a long press, the context menu handler is called directly with a fake item
        // whose menu info points at the shapes row.
        activity.onContextItemSelected(new RoboMenuItem(SetupGroupsActivity.CONTEXT_LIST_REVERT) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, 0);
            }
        });
        // Confirming the dialog starts the download service again for this pack.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Running that service must restore "red_circle.jpg" and its audio and delete the cached
        // thumbnail.
        assertEquals("Colour Shapes downloaded", run(shadowOf(activity).getNextStartedService()));
        assertTrue(pack.getImageFile("red_circle.jpg").exists());
        assertTrue(pack.getAudioFile("red_circle.jpg").exists());
        assertFalse(thumb.exists());
    }
}
