/*
 * Plays whole rounds of GameActivity on a board of nine images. A prompt sound names the wanted
 * image. A wrong tap shows the error mark and repeats the prompt. A right tap shows the correct
 * mark and prompts another image, and after all nine the win view shows. Either a tap on it or the
 * end of the win sound starts a new round. Every MediaPlayer created is kept in order, so a test
 * finds the wanted tile by matching the latest sound's resource name against a tile's image name.
 * Further tests cover recreation, a low volume warning and shake detection.
 */
package me.garmedor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import me.garmedor.R;
import me.garmedor.ui.ImageTile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    /** Shadows of every MediaPlayer made, in order; the source res id tells what was played. */
    private final List<ShadowMediaPlayer> played = new ArrayList<>();

    @Before
    public void sounds() {
        // Each sound lasts 300 ms and is ready at once, so idling the looper 300 ms lets the
        // current sound end.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // Shadows are added in creation order, so the last entry is the newest sound.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> played.add(shadow));
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private String lastSound() {
        return RuntimeEnvironment.getApplication().getResources()
                .getResourceEntryName(played.get(played.size() - 1).getSourceResId());
    }

    private static List<ImageTile> tiles(GameActivity game) {
        List<ImageTile> tiles = new ArrayList<>();
        ViewGroup grid = game.findViewById(R.id.grid);
        for (int r = 0; r < grid.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) grid.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                tiles.add((ImageTile) row.getChildAt(c));
            }
        }
        return tiles;
    }

    private static String imageOf(ImageTile tile) {
        // The picture is always the tile's first child, since ImageTile adds it before its two
        // marks, and its tag holds the image id.
        String id = (String) tile.getChildAt(0).getTag();
        // Keeps what follows the last slash, so a tag x/y/cat gives cat; a tag with no slash stays
        // whole, as lastIndexOf gives -1 and adding 1 gives 0.
        return id.substring(id.lastIndexOf('/') + 1);
    }

    private ImageTile tileOf(GameActivity game, String name) {
        for (ImageTile tile : tiles(game)) {
            if (imageOf(tile).equals(name)) {
                return tile;
            }
        }
        // Fails the test when the latest prompt names no tile on the board.
        throw new AssertionError("no tile " + name);
    }

    private static String title(GameActivity game) {
        return ((TextView) game.findViewById(R.id.titletext)).getText().toString();
    }

    private static boolean shown(View v) {
        return v.getVisibility() == View.VISIBLE;
    }

    @Test
    public void roundPlaysToWinAndTapOnWinStartsNext() throws Exception {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // The title counts the images still to find, 9 at the start and 8 after one is found.
        assertEquals("9 Images", title(game));
        List<ImageTile> tiles = tiles(game);
        assertEquals(9, tiles.size());
        // Thumbnails load off-thread.
        long end = System.nanoTime() + 10_000_000_000L;
        for (ImageTile tile : tiles) {
            ImageView picture = (ImageView) tile.getChildAt(0);
            while (picture.getDrawable() == null && System.nanoTime() < end) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNotNull(picture.getDrawable());
            assertTrue(!shown(tile.getCorrectView()) && !shown(tile.getErrorView()));
        }

        // The prompt played at start names the first wanted image.
        String wanted = lastSound();
        // Takes tile 0 unless it is the wanted one, in which case tile 1.
        ImageTile wrong = tiles.get(imageOf(tiles.get(0)).equals(wanted) ? 1 : 0);
        wrong.performClick();
        assertTrue(shown(wrong.getErrorView()));
        assertEquals(wanted, lastSound());
        // Taps are ignored while the wanted sound is said again.
        tileOf(game, wanted).performClick();
        assertTrue(!shown(tileOf(game, wanted).getCorrectView()));
        // Once the repeated 300 ms prompt ends, the error mark is hidden again.
        idle(300);
        assertTrue(!shown(wrong.getErrorView()));

        ImageView win = game.findViewById(R.id.win);
        // Each pass finds the wanted tile; a second tap on that tile must create no sound and show
        // no error mark.
        for (int found = 0; found < 9; found++) {
            assertTrue(!shown(win));
            ImageTile right = tileOf(game, wanted);
            right.performClick();
            assertTrue(shown(right.getCorrectView()));
            int sounds = played.size();
            right.performClick();
            assertEquals("a found tile counts for nothing", sounds, played.size());
            assertTrue(!shown(right.getErrorView()));
            // After each of the first eight finds the next prompt names a different image; the
            // ninth find is followed by the win sound instead.
            if (found < 8) {
                assertNotEquals(wanted, lastSound());
                wanted = lastSound();
            }
        }
        assertTrue(shown(win));
        assertEquals("dp_win", lastSound());

        // A tap on the win view starts the next round at once: the view hides, no tile keeps a
        // mark, and the board again holds nine images.
        win.performClick();
        assertTrue(!shown(win));
        assertEquals("9 Images", title(game));
        for (ImageTile tile : tiles(game)) {
            assertTrue(!shown(tile.getCorrectView()));
        }
        assertEquals(9, tiles(game).size());
        // tileOf throws unless the new prompt names a tile on the new board.
        tileOf(game, lastSound());
    }

    @Test
    public void winSoundEndingStartsNextRound() {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Nine right taps, each on the tile named by the latest prompt, end the round.
        for (int found = 0; found < 9; found++) {
            tileOf(game, lastSound()).performClick();
        }
        ImageTile old = tiles(game).get(0);
        // Letting the 300 ms win sound end starts the next round without any tap.
        idle(300);
        assertTrue(!shown(game.findViewById(R.id.win)));
        assertEquals(9, tiles(game).size());
        // A different first tile object shows that the grid was built again.
        assertNotEquals(old, tiles(game).get(0));
        assertTrue(!shown(tiles(game).get(0).getCorrectView()));
        tileOf(game, lastSound());
        // A tap on the hidden win view after the round started changes nothing.
        int sounds = played.size();
        game.findViewById(R.id.win).performClick();
        assertEquals(sounds, played.size());
    }

    @Test
    public void rotationKeepsRoundAndAsksSameImage() {
        // The controller is kept so recreate can rebuild the activity as a rotation does.
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity game = controller.get();
        List<String> order = new ArrayList<>();
        for (ImageTile tile : tiles(game)) {
            order.add(imageOf(tile));
        }
        String found = lastSound();
        tileOf(game, found).performClick();
        String wanted = lastSound();
        controller.recreate();
        game = controller.get();
        List<String> after = new ArrayList<>();
        for (ImageTile tile : tiles(game)) {
            after.add(imageOf(tile));
        }
        // The rebuilt board keeps the same images in the same order and the found tile's mark, and
        // it prompts the same image again.
        assertEquals(order, after);
        assertEquals("8 Images", title(game));
        assertTrue(shown(tileOf(game, found).getCorrectView()));
        assertEquals(wanted, lastSound());
        tileOf(game, wanted).performClick();
        assertTrue(shown(tileOf(game, wanted).getCorrectView()));
    }

    @Test
    public void lowMusicVolumeAsksToTurnItUp() {
        AudioManager am = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // Volume 3 gives no warning while 2 does, so the warning starts at 2 or below.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        Robolectric.buildActivity(GameActivity.class).setup();
        assertNull(ShadowToast.getTextOfLatestToast());

        am.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
        Robolectric.buildActivity(GameActivity.class).setup();
        assertEquals("Please turn up your volume to play", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shakeReplaysPromptButGentleMovesDoNot() {
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is added before the activity is built, so the game finds one when it
        // starts listening.
        Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sm).addSensor(accel);
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        String wanted = lastSound();
        int sounds = played.size();

        // Swings of 10 m/s^2 every 20 ms, but only every 600 ms apart: no shake.
        long t = 1000000000L;
        float[] still = {0f, 0f, 9.8f};
        float[] swing = {10f, 0f, 9.8f};
        // Each still to swing step changes by 10 m/s^2 in 20 ms, 500 per second, above the
        // threshold of 250. The 600 ms pause exceeds the 500 ms gap, though, so the count restarts
        // at 1 every time. The swing back to still across 620 ms gives only about 16.
        for (int i = 0; i < 5; i++) {
            send(sm, accel, still, t);
            send(sm, accel, swing, t += 20000000L);
            t += 600000000L;
        }
        // Gentle moves of 1 m/s^2 every 20 ms: no shake.
        for (int i = 0; i < 10; i++) {
            // A change of 1 m/s^2 in 20 ms is 50 per second, under the threshold, so no step
            // counts.
            send(sm, accel, i % 2 == 0 ? still : new float[] {1f, 0f, 9.8f}, t += 20000000L);
        }
        assertEquals(sounds, played.size());

        // Four strong swings in quick succession: a shake.
        for (int i = 0; i < 4; i++) {
            // The first swing follows the last gentle reading {1, 0, 9.8}, a change of 9 in 20 ms
            // or 450 per second; each later step changes by 10, or 500. That makes four forces 20
            // ms apart, and since no shake came before, the fourth reports one.
            send(sm, accel, i % 2 == 0 ? swing : still, t += 20000000L);
        }
        assertEquals(sounds + 1, played.size());
        // The shake replays the prompt for the same wanted image.
        assertEquals(wanted, lastSound());
    }

    private static void send(SensorManager sm, Sensor accel, float[] values, long timestamp) {
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accel).setValues(values.clone()).setTimestamp(timestamp).build());
    }
}
