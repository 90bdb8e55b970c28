/*
 * Robolectric tests of ImagePack storage. The first removes stock pictures from the manual pack
 * and checks that the order, the count and a fresh reload all agree, down to an empty list. The
 * second builds a pack folder by hand and checks which folders become packs and the pack's display
 * details. It also checks that listing only included packs falls back to the manual pack when no
 * other pack is included. Finally, removing a pack's last picture makes the pack stop being local.
 */
package me.garmedor.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImagePackTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void removingStockImagesKeepsTheOthersAndCount() {
        // The manual pack starts with 13 stock pictures.
        ImagePack manual = ImagePack.getManuallyAddedImagePack(context);
        assertEquals(13, manual.getNumberOfImages());
        // A separate copy, so that the expected list does not change with the pack's own list.
        List<String> expected = new ArrayList<String>(manual.getListOfImages());
        // first, middle and last entry of the stored stock list
        for (String id : new String[] {"a_dog", "a_horse", "a_zebra"}) {
            // Removing the first, a middle and the last entry must keep the remaining entries in
            // their stored order.
            manual.removeItem(id);
            expected.remove(id);
        }
        assertEquals(expected, manual.getListOfImages());
        assertEquals(10, manual.getNumberOfImages());
        // A freshly loaded manual pack also reports 10, so the removals are persisted.
        assertEquals(10, ImagePack.getManuallyAddedImagePack(context).getNumberOfImages());

        // the only entry left
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("stock_list", "a_duck").commit();
        ImagePack.getManuallyAddedImagePack(context).removeItem("a_duck");
        manual = ImagePack.getManuallyAddedImagePack(context);
        assertEquals(0, manual.getNumberOfImages());
        assertTrue(manual.getListOfImages().isEmpty());
    }

    @Test
    public void localPacksComeFromFoldersWithMetadata() throws Exception {
        File packs = new File(context.getFilesDir(), "packs");
        File animals = new File(packs, "animals");
        animals.mkdirs();
        // The metadata gives the display name and marks the pack excluded.
        Files.write(new File(animals, ImagePack.getMetaFileName()).toPath(), "Animals,false".getBytes());
        new File(animals, "big_cat.jpg").createNewFile();
        new File(animals, "big_cat.mp3").createNewFile();
        // A folder without a metadata file is not listed, so only the manual pack and Animals
        // appear.
        new File(packs, "no_metadata").mkdirs();

        List<ImagePack> all = ImagePack.getListOfLocalImagePacks(context, false);
        assertEquals(2, all.size());
        assertTrue(all.get(0).isManual());
        ImagePack pack = all.get(1);
        assertEquals("animals", pack.getId());
        // The name is followed by the picture count in parentheses. The mp3 is not counted, so the
        // count is 1.
        assertEquals("Animals (1)", pack.toString());
        assertFalse(pack.isIncluded());
        assertEquals("http://www.picture-packs.example/packs/android/animals.zip", pack.getDownloadZipUrl());
        // The extension is dropped, underscores become spaces and only the first letter is
        // capitalized: "big_cat.jpg" becomes "Big cat".
        assertEquals("Big cat", pack.getFriendlyImageName("big_cat.jpg"));
        // The audio is found as the mp3 that shares the picture's base name.
        assertTrue(pack.hasAudio("big_cat.jpg"));

        // Nothing included: the manual pack is still offered, so a round has pictures.
        List<ImagePack> included = ImagePack.getListOfLocalImagePacks(context, true);
        assertEquals(1, included.size());
        assertTrue(included.get(0).isManual());

        // Once Animals is included, it is the only included pack and the manual pack is no longer
        // added as a fallback.
        pack.Include();
        included = ImagePack.getListOfLocalImagePacks(context, true);
        assertEquals(1, included.size());
        assertEquals("animals", included.get(0).getId());
        assertTrue(included.get(0).isIncluded());

        // Removing the only picture makes the pack non-local, so the full listing shrinks to the
        // manual pack.
        pack.removeItem("big_cat.jpg");
        assertFalse(pack.isLocal());
        assertEquals(1, ImagePack.getListOfLocalImagePacks(context, false).size());
    }
}
