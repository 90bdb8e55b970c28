package me.garmedor.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.GridView;

import me.garmedor.R;
import me.garmedor.data.ImagePack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetupActivityTest {

    @Test
    public void showsPicturesAndIncludesOrExcludesGroup() {
        ImagePack pack = ImagePack.getManuallyAddedImagePack(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetupActivity.class)
                .putExtra("imagePack", pack);
        SetupActivity a = Robolectric.buildActivity(SetupActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        GridView grid = a.findViewById(R.id.setup_grid);
        assertEquals(13, grid.getAdapter().getCount());
        CheckBox include = a.findViewById(R.id.setup_include_checked);
        assertEquals("Include these (13) images in game", include.getText().toString());
        assertFalse(include.isChecked());

        include.performClick();
        assertTrue(ImagePack.getManuallyAddedImagePack(a).isIncluded());
        include.performClick();
        assertFalse(ImagePack.getManuallyAddedImagePack(a).isIncluded());

        // Tapping a picture opens it in EditActivity.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("a_duck", edit.getStringExtra("imageID"));
        assertFalse(edit.hasExtra("new"));
    }
}
