/*
 * Starts the app the way a launcher would and follows it to the home screen and on to each screen
 * the home toolbar opens. The launcher activity is looked up from the manifest, so the test keeps
 * working if that entry changes. It first waits for the sound to end, then tries a tap on each of
 * three views. No next screen is ever run. The tests only read the intent recorded on the shadow
 * of the activity that started it.
 */
package me.garmedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import java.time.Duration;

import me.garmedor.activities.GameActivity;
import me.garmedor.activities.HelpActivity;
import me.garmedor.activities.HomeActivity;
import me.garmedor.activities.SetupGroupsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the app as a launcher does: the manifest's MAIN/LAUNCHER activity, then the home screen.
 * README's start command runs this class.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void sounds() {
        // Every MediaPlayer reports a 300 ms sound that is ready at once, so advancing the main
        // looper 300 ms lets the launch sound finish.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    private Activity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Looks for the activity with MAIN and LAUNCHER in this package only, and takes whichever
        // class the manifest names.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        assertNotNull("no launcher activity in the manifest", launcher);
        Class<? extends Activity> cls = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume, so its start-up code has
        // run before the test acts on it.
        return Robolectric.buildActivity(cls, main).setup().get();
    }

    private static void assertOpened(Activity from, Class<?> expected) {
        // Each call takes the intent it returns off the queue, so checking the same activity again
        // sees only screens opened after the last check.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing opened", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
    }

    @Test
    public void launcherSplashReachesHomeWhenItsSoundEnds() throws Exception {
        Activity splash = launch();
        assertTrue(RuntimeEnvironment.getApplication() instanceof WMApplication);
        // Nothing may open while the launch sound is still playing.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertOpened(splash, HomeActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void tapOnSplashReachesHome() throws Exception {
        // The launch is repeated for each view because the first tap finishes the screen; a tap on
        // the root or on either child must be enough.
        for (int view : new int[] {R.id.splash, R.id.splash_image, R.id.splash_text}) {
            Activity splash = launch();
            splash.findViewById(view).performClick();
            assertOpened(splash, HomeActivity.class);
            assertTrue(splash.isFinishing());
        }
    }

    @Test
    public void homeButtonsOpenTheirScreens() {
        // Home is built on its own here, not reached through the launcher.
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_goto_game).performClick();
        assertOpened(home, GameActivity.class);
        home.findViewById(R.id.home_setup).performClick();
        assertOpened(home, SetupGroupsActivity.class);
        home.findViewById(R.id.home_help).performClick();
        assertOpened(home, HelpActivity.class);
    }
}
