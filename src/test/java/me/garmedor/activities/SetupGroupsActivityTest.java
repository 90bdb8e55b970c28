/*
 * Robolectric tests of the group list screen, plus static helpers that other tests reuse. menu
 * opens a row's context menu or the add button's menu and returns the items of the resulting
 * dialog, and click then picks one by index. animalsPack writes a one-picture pack straight to
 * storage. The tests check the group rows, whose menus toggle inclusion through the metadata file
 * and offer Revert only for a downloaded pack. They also add a picked photo to the manual pack,
 * refuse a duplicate while EditActivity is open, and show that Cancel deletes the new file.
 */
package me.garmedor.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import me.garmedor.GalleryProvider;
import me.garmedor.R;
import me.garmedor.data.ImagePack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SetupGroupsActivityTest {

    /** Long-presses a list row, or taps the add button, and returns the menu's items. */
    static ListAdapter menu(View v, boolean tap) {
        // The add button opens its menu on a tap, while list rows need a long press.
        if (tap) v.performClick();
        else v.performLongClick();
        // Idling lets the dialog be shown before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // This assumes the latest dialog is an AlertDialog backed by a list of items.
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
    }

    static void click(int i) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Writes a downloaded, included group "animals" with one picture, and returns its folder. */
    static File animalsPack() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The folder name under packs becomes the pack id, here "animals".
        File animals = new File(app.getFilesDir(), "packs/animals");
        animals.mkdirs();
        new File(animals, "cat.jpg").createNewFile();
        FileWriter w = new FileWriter(new File(animals, ImagePack.getMetaFileName()));
        // The metadata is one "name,included" line, the same format the test below reads back from
        // the manual pack.
        w.write("Animals,true");
        w.close();
        return animals;
    }

    @Test
    public void listsGroupsAndIncludesOrExcludesThem() throws Exception {
        animalsPack();
        SetupGroupsActivity a = Robolectric.buildActivity(SetupGroupsActivity.class).setup().get();
        ListView list = a.getListView();
        assertEquals("Choose Images", ((TextView) a.findViewById(R.id.titletext)).getText().toString());
        // The manual pack plus Animals gives "2 groups".
        assertEquals("2 groups", ((TextView) a.findViewById(R.id.editgroups_num_groups)).getText().toString());
        assertEquals("My Image Collection (13)", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("Animals (1)", ((TextView) list.getChildAt(1)).getText().toString());

        // The manual pack starts excluded: only Include is enabled, and there is no Revert.
        ListAdapter items = menu(list.getChildAt(0), false);
        assertEquals(2, items.getCount());
        assertTrue(((MenuItem) items.getItem(0)).isEnabled());
        assertFalse(((MenuItem) items.getItem(1)).isEnabled());
        click(0);
        // Including writes the manual pack's metadata under packs/_manual.
        File meta = new File(a.getFilesDir(), "packs/_manual/" + ImagePack.getMetaFileName());
        // The comparison is exact, so the file must hold no trailing newline.
        assertEquals("My Image Collection,true", new String(Files.readAllBytes(meta.toPath())));

        items = menu(list.getChildAt(0), false);
        assertFalse(((MenuItem) items.getItem(0)).isEnabled());
        assertTrue(((MenuItem) items.getItem(1)).isEnabled());
        click(1);
        assertEquals("My Image Collection,false", new String(Files.readAllBytes(meta.toPath())));

        // A downloaded pack also offers Revert.
        assertEquals("Revert to Original", ((MenuItem) menu(list.getChildAt(1), false).getItem(2)).getTitle());
    }

    @Test
    public void addsPickedPhotoAndRefusesDuplicate() throws Exception {
        SetupGroupsActivity a = Robolectric.buildActivity(SetupGroupsActivity.class).setup().get();
        GalleryProvider.install(a.getCacheDir());
        View add = a.findViewById(R.id.editgroups_add_image);

        // The add button offers the same two entries: 1 opens the pack list and 0 starts a pick.
        menu(add, true);
        click(1);
        assertEquals(ImagePackListActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        menu(add, true);
        click(0);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());

        Intent picked = new Intent().setData(Uri.parse("content://media/external/images/media/42"));
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, picked);
        // With no group chosen, the photo goes into the manual pack's folder as "42.jpg".
        File photo = new File(a.getFilesDir(), "packs/_manual/42.jpg");
        assertTrue(photo.length() > 0);
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("42.jpg", edit.getStringExtra("imageID"));
        assertTrue(edit.getBooleanExtra("new", false));

        // The new picture opens with Keep and Cancel; Cancel removes it.
        EditActivity e = Robolectric.buildActivity(EditActivity.class, edit).setup().get();
        assertEquals("Keep", ((TextView) e.findViewById(R.id.edit_save)).getText().toString());
        TextView cancel = e.findViewById(R.id.edit_remove);
        assertEquals("Cancel", cancel.getText().toString());
        // While the new picture is still open in EditActivity, delivering the same URI again
        // triggers the duplicate toast and leaves the file in place.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, picked);
        assertEquals("Image already exists, cannot add a duplicate", ShadowToast.getTextOfLatestToast());
        // Cancel on a new picture deletes its file and finishes the editor.
        cancel.performClick();
        assertFalse(photo.exists());
        assertTrue(e.isFinishing());
    }
}
