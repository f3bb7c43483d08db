/*
 * Checks SplashActivity's launch path: a ripple animation, a location permission request when no
 * position is known, and after six seconds a move to LoginActivity or MainActivity depending on
 * whether a user is stored, with eleven categories saved. start() launches through the package's
 * launcher intent, advances the main looper by six seconds, asserts the splash is finishing and
 * returns the class name of the screen it started. A separate test checks that leaving the splash
 * before the delay ends starts nothing.
 */
package eu.cylemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.skyfishjy.library.RippleBackground;

import eu.cylemex.models.User;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        Host.startServer();
    }

    /** Launches the manifest's launcher, lets the 6 s pass and returns the class of the next screen. */
    private static String start(boolean located) {
        // Launching through the launcher intent also checks that SplashActivity is the manifest's
        // launcher entry.
        SplashActivity splash = Host.launch(Host.app().getPackageManager().getLaunchIntentForPackage("eu.cylemex"));
        assertTrue(((RippleBackground) splash.findViewById(R.id.pulse)).isRippleAnimationRunning());
        // With a known position no permission is requested; otherwise fine location must be the
        // first permission asked for.
        if (located) {
            assertNull(shadowOf(splash).getLastRequestedPermission());
        } else {
            assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                    shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Intent next = Host.nextStarted();
        assertTrue(splash.isFinishing());
        assertEquals(11, Cylemex.preferenceHelper.getCategories().size());
        return next.getComponent().getClassName();
    }

    @Test
    public void splashLeftBeforeSixSecondsOpensNothing() throws Exception {
        Host.locate(39.6, 21.8);
        // The whole lifecycle runs through to destroy before the six-second delay expires.
        Robolectric.buildActivity(SplashActivity.class).create().start().resume().pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // The real-time sleep and the second idle give work from other threads time to reach the
        // looper before the check that no activity was started.
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
    }

    @Test
    public void withoutUserAsksLocationStoresCategoriesAndOpensLogin() {
        assertEquals(LoginActivity.class.getName(), start(false));
    }

    @Test
    public void withUserAndLocationRefreshesPositionAndOpensMain() {
        Host.locate(39.6, 21.8);
        Cylemex.preferenceHelper.saveUser(new User());
        String next = start(true);
        // The stored last location must be updated to the located position, within a tolerance of
        // 1e-4 degrees.
        assertEquals(39.6, Cylemex.preferenceHelper.getLastLocation().latitude, 1e-4);
        assertEquals(MainActivity.class.getName(), next);
    }
}
