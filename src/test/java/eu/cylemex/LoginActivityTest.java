/*
 * Robolectric tests of LoginActivity's Facebook, Google and skip paths against the local server.
 * open() gives the package a signing certificate, which the activity reads, and launches the
 * screen, optionally asking it to return to its caller. signIn() clicks a provider button and
 * answers the sign-in request it started with the given data, or a cancel for null. A valid token
 * stores the user in preferenceHelper and starts MainActivity, while a refused token or a cancel
 * shows the retry message. The last test checks that a changed default locale restarts the app at
 * the splash screen on resume.
 */
package eu.cylemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        Host.startServer();
    }

    private static LoginActivity open(boolean backToMain) {
        Host.sign();
        Intent intent = new Intent(Host.app(), LoginActivity.class);
        return Host.launch(backToMain ? intent.putExtra(LoginActivity.EXTRA_BACK_TO_MAIN, true) : intent);
    }

    /** Clicks the button; the host's sign-in screen answers with data (null: cancelled). */
    private static void signIn(Activity activity, int button, Intent data) {
        activity.findViewById(button).performClick();
        // The started request's own intent is passed back with the result, so the activity can
        // match the answer to its request.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
    }

    /** Waits for the "please try again" message, then lets it close. */
    private static void assertRetryMessage() {
        String retry = Host.app().getString(R.string.please_try_again);
        Host.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && retry.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString()));
        // Three seconds let the retry message close before the next sign-in starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private static Intent assertMainStarted(String userName) {
        Intent next = Host.nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The stored user's name, or null when no user is stored.
        assertEquals(userName, Cylemex.preferenceHelper.getUser() == null ? null : Cylemex.preferenceHelper.getUser().name);
        return next;
    }

    @Test
    public void facebookSignInStoresUserAndOpensMain() {
        LoginActivity activity = open(false);
        // Calling the helper directly checks that the requested read permissions reach the started
        // intent as its "permissions" extra.
        activity.mFacebookHelper.logInWithReadPermissions(Arrays.asList("email"));
        assertEquals(Arrays.asList("email"),
                shadowOf(activity).getNextStartedActivityForResult().intent.getStringArrayListExtra("permissions"));
        // The server's data maps this token to the user whose name is checked below.
        signIn(activity, R.id.facebook, new Intent().putExtra("access_token", "fb-token-maria"));
        Intent next = assertMainStarted("Maria Papadopoulou");
        // FLAG_ACTIVITY_CLEAR_TASK removes the login screen from the task beneath main.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void failedOrCancelledSignInAsksToRetryAndBackToMainReturnsToCaller() {
        LoginActivity activity = open(true);
        // When asked to return to the caller, the skip button is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.skip).getVisibility());
        // A token the server refuses, a cancelled Facebook sign-in and a cancelled Google sign-in
        // each show the retry message and store no user.
        signIn(activity, R.id.facebook, new Intent().putExtra("access_token", "fb-token-unknown"));
        assertRetryMessage();
        signIn(activity, R.id.facebook, null);
        assertRetryMessage();
        signIn(activity, R.id.google, null);
        assertRetryMessage();
        assertNull(Cylemex.preferenceHelper.getUser());
        signIn(activity, R.id.facebook, new Intent().putExtra("access_token", "fb-token-maria"));
        // After a good sign-in with the return extra set, login finishes, going back to the screen
        // that opened it.
        Host.await(activity::isFinishing);
    }

    @Test
    public void googleSignInStoresUserAndOpensMain() {
        signIn(open(false), R.id.google, new Intent().putExtra("id_token", "google-idtoken-nikos").putExtra("id", "nikos"));
        assertMainStarted("Nikos Georgiou");
    }

    @Test
    public void skipOpensMain() {
        open(false).findViewById(R.id.skip).performClick();
        Intent next = assertMainStarted(null);
        // Skipping starts main without clearing the task.
        assertEquals(0, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    @Test
    public void newSystemLanguageRestartsAtSplash() {
        Host.sign();
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        // A pause and resume under an unchanged locale starts nothing.
        controller.pause().resume();
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
        Locale before = Locale.getDefault();
        try {
            Locale.setDefault(new Locale("el"));
            // With the default locale now Greek, the next resume starts SplashActivity; the
            // finally block restores the locale for later tests.
            controller.pause().resume();
            assertEquals(SplashActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
        } finally {
            Locale.setDefault(before);
        }
    }
}
