/*
 * Robolectric tests of the emergency button on MainActivity, run against the local server that
 * Host starts before the class. Each test stores a signed-in user by access token, gives the
 * device a location, opens the arc menu and taps an emergency type. send() then confirms the
 * dialog, and Host.await runs the main looper until the app's message dialog shows, since network
 * answers arrive on that looper. The second test meets the refusals in order: no user, then no
 * location permission, then a user the server does not know, then no network.
 */
package eu.cylemex;

import static eu.cylemex.MapForNotificationsActivityTest.message;
import static eu.cylemex.MapForNotificationsActivityTest.text;
import static eu.cylemex.MapForNotificationsActivityTest.yes;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.view.View;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EmergencyTest {

    /**
     * The server must be started before the application is created, because startServer sets the
     * API address property that the app's client reads.
     */
    @BeforeClass
    public static void server() throws Exception {
        Host.startServer();
    }

    /** Taps the emergency type in the arc menu and confirms the dialog that asks to send it. */
    static void send(MainActivity activity, int type) {
        activity.findViewById(type).performClick();
        // The confirmation is read as the most recently shown dialog, so no other dialog may open
        // between the click and this line.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Nearby volunteers will be notified. Send the emergency?", text(confirm));
        yes(confirm);
    }

    @Test
    public void arcMenuSendsAnEmergency() throws Exception {
        MapForNotificationsActivityTest.signIn("acc-maria-7f3a");
        Host.locate(39.5601, 21.7702);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View menu = activity.findViewById(R.id.menu_layout);
        View button = activity.findViewById(R.id.emergency_button);
        button.performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertTrue(button.isSelected());
        // The second tap closes the menu; idling one second lets the delayed hiding finish before
        // visibility turns INVISIBLE.
        button.performClick();
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.INVISIBLE, menu.getVisibility());
        assertFalse(button.isSelected());

        button.performClick();
        // newIncident raises one incident and returns its id, and the emergency sent next is
        // expected to get the following id, e.g. 7 then 8.
        int next = MapForNotificationsActivityTest.newIncident("police") + 1;
        send(activity, R.id.police);
        Host.await(() -> message(activity) != null);
        // The text after the icon name is empty, so success shows only the ok icon.
        assertEquals("ic_dialog_ok: ", message(activity));
        // The server has the new incident.
        assertTrue(Cylemex.client.getCylemexService().emergencyResponse(next, false).execute().isSuccessful());

        // Choosing a kind closed the menu; one tap opens it again.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(1));
        button.performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
    }

    @Test
    public void emergencyNeedsUserAndLocationAndReportsFailure() {
        // No user is stored yet, so tapping a type shows the sign-in prompt instead of the send
        // confirmation.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.fire).performClick();
        AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("You must sign in to use the emergency button", text(login));
        yes(login);
        Intent next = Host.nextStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The extra asks LoginActivity to return to this screen after signing in.
        assertTrue(next.getBooleanExtra("EXTRA_BACK_TO_MAIN", false));

        MapForNotificationsActivityTest.signIn("acc-maria-7f3a");
        // With a user but no granted location, the tap requests the fine location permission
        // instead of sending.
        activity.findViewById(R.id.apinidotis).performClick();
        assertArrayEquals(new String[]{"android.permission.ACCESS_FINE_LOCATION"},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        Host.locate(39.5601, 21.7702);
        // The server refuses a user it does not know.
        MapForNotificationsActivityTest.signIn("acc-unknown");
        send(activity, R.id.apinidotis);
        Host.await(() -> message(activity) != null);
        assertEquals("ic_dialog_error: Volunteers could not be notified. Please try again.", message(activity));
        // Idling three seconds lets the error message close, so the next await waits for a new
        // message rather than finding this one.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // With no active network, the next send ends in the same error text.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        send(activity, R.id.apinidotis);
        Host.await(() -> message(activity) != null);
        assertEquals("ic_dialog_error: Volunteers could not be notified. Please try again.", message(activity));
    }
}
