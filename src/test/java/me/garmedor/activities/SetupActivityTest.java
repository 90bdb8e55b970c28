/*
 * Robolectric tests of the screen for one pack's pictures. The first opens the manual pack and
 * checks four things: the grid count, the include checkbox label, that toggling inclusion is
 * persisted, and that tapping a picture opens EditActivity for that existing image. The second
 * reaches the screen through the group list for the "animals" pack. It adds a picked photo through
 * the long-press menu, rejects a second delivery of the same photo, and checks that choosing
 * downloads opens the pack list and finishes the screen. The menu and pack helpers come from
 * SetupGroupsActivityTest.
 */
package me.garmedor.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;

import me.garmedor.GalleryProvider;
import me.garmedor.R;
import me.garmedor.data.ImagePack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SetupActivityTest {

    @Test
    public void showsPicturesAndIncludesOrExcludesGroup() {
        ImagePack pack = ImagePack.getManuallyAddedImagePack(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetupActivity.class)
                .putExtra("imagePack", pack);
        // The main looper is idled after setup so that work posted while filling the grid has run
        // before the grid is inspected.
        SetupActivity a = Robolectric.buildActivity(SetupActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Choose Images", ((TextView) a.findViewById(R.id.titletext)).getText().toString());
        GridView grid = a.findViewById(R.id.setup_grid);
        // 13 is the stock picture count of the manual pack, matching ImagePackTest.
        assertEquals(13, grid.getAdapter().getCount());
        CheckBox include = a.findViewById(R.id.setup_include_checked);
        // The picture count appears inside the checkbox label, and the manual pack starts
        // excluded.
        assertEquals("Include these (13) images in game", include.getText().toString());
        assertFalse(include.isChecked());

        include.performClick();
        // A fresh getManuallyAddedImagePack reads the state back after each click, so the checks
        // show that the toggle is stored, not just held by the activity.
        assertTrue(ImagePack.getManuallyAddedImagePack(a).isIncluded());
        include.performClick();
        assertFalse(ImagePack.getManuallyAddedImagePack(a).isIncluded());

        // Tapping a picture opens it in EditActivity.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        // Position 1 of the grid is "a_duck". The absence of the "new" extra marks the tap as
        // editing an existing picture.
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("a_duck", edit.getStringExtra("imageID"));
        assertFalse(edit.hasExtra("new"));
    }

    /** Long-presses a picture of the grid and picks item i of the "Add Images" menu. */
    private static void addMenu(GridView grid, int i) {
        // The first grid picture is long-pressed. The two labels are asserted first, so callers
        // can rely on index 0 meaning collection and index 1 meaning downloads.
        ListAdapter items = SetupGroupsActivityTest.menu(grid.getChildAt(0), false);
        assertEquals("Add From Your Collection", items.getItem(0).toString());
        assertEquals("Download Image Packs", items.getItem(1).toString());
        SetupGroupsActivityTest.click(i);
    }

    @Test
    public void addsPickedPhotoToThisGroupOrOpensDownloads() throws Exception {
        // The result is an "animals" folder with one picture and metadata marking it included.
        File animals = SetupGroupsActivityTest.animalsPack();
        // The group list opens a group's screen.
        SetupGroupsActivity groups = Robolectric.buildActivity(SetupGroupsActivity.class).setup().get();
        // Row 0 of the group list is the manual pack, so row 1 is Animals and its intent opens
        // this screen for that pack.
        groups.getListView().performItemClick(null, 1, 1);
        Intent open = shadowOf(groups).getNextStartedActivity();
        SetupActivity a = Robolectric.buildActivity(SetupActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GalleryProvider.install(a.getCacheDir());
        GridView grid = a.findViewById(R.id.setup_grid);

        addMenu(grid, 0);
        // Picking from the collection starts a pick activity for a result, aimed at the external
        // images store.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        Intent picked = new Intent().setData(Uri.parse("content://media/external/images/media/42"));
        // Delivering the result as the picker would copies the photo into the animals folder,
        // named from the media id: 42 becomes "42.jpg". It then opens EditActivity flagged "new"
        // for this pack.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, picked);
        assertTrue(new File(animals, "42.jpg").length() > 0);
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("42.jpg", edit.getStringExtra("imageID"));
        assertTrue(edit.getBooleanExtra("new", false));
        assertEquals("animals", ((ImagePack) edit.getParcelableExtra("imagePack")).getId());

        // The same URI again would produce the existing "42.jpg", so the add is refused with a
        // toast.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, picked);
        assertEquals("Unable to load image", ShadowToast.getTextOfLatestToast());
        // A photo whose provider gives no file path is added all the same.
        picked.setData(Uri.parse("content://media/nopath/43"));
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, picked);
        assertTrue(new File(animals, "43.jpg").length() > 0);

        // The downloads entry opens the pack list and also finishes this screen.
        addMenu(grid, 1);
        assertEquals(ImagePackListActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}
