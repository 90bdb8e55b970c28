/*
 * Robolectric test of the list of downloadable image packs. The load helper rebuilds the activity
 * and polls until its ListView has an adapter, and row renders one row fresh and joins its name
 * and description. The test checks which entries are shown, that a tapped row opens the chosen
 * pack, and that a pack already present locally drops out on the next load.
 */
package me.garmedor.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.garmedor.R;
import me.garmedor.data.ImagePack;
import me.garmedor.services.DownloadServiceTest;

@RunWith(RobolectricTestRunner.class)
public class ImagePackListActivityTest {
    /**
     * Kept in a field so that load and the test share the activity that is currently displayed.
     */
    private ImagePackListActivity activity;

    /**
     * Each call creates a new activity. The adapter may be set only after setup, so the helper
     * waits for it while the main looper runs.
     */
    private ListView load() throws Exception {
        activity = Robolectric.buildActivity(ImagePackListActivity.class).setup().get();
        DownloadServiceTest.waitFor(() -> activity.getListView().getAdapter() != null);
        return activity.getListView();
    }

    private static String row(ListView list, int position) {
        // A null convertView forces a new row view, so the text read here is exactly what the
        // adapter binds for that position.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.menuItem)).getText() + " / "
                + ((TextView) row.findViewById(R.id.description)).getText();
    }

    @Test
    public void listsServerGroupsNotYetLocalAndOpensOne() throws Exception {
        ListView list = load();
        assertEquals("Download Image Packs", ((TextView) activity.findViewById(R.id.titletext)).getText().toString());
        // The malformed row is skipped.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Colour Shapes / Free", row(list, 0));
        assertEquals("Bright Stars / Purchase for $1.99", row(list, 1));

        // Position 1 is the Bright Stars row, so the started activity must carry the "stars" pack.
        list.performItemClick(null, 1, 1);
        ImagePack opened = shadowOf(activity).getNextStartedActivity().getParcelableExtra("imagePack");
        assertEquals("stars", opened.getId());

        // Including the shapes pack makes it count as local, so a fresh load leaves only Bright
        // Stars at position 0.
        new ImagePack("Colour Shapes", "shapes", 3, 0, RuntimeEnvironment.getApplication()).Include();
        list = load();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Bright Stars / Purchase for $1.99", row(list, 0));
    }
}
