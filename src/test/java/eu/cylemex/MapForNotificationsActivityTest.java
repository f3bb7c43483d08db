/*
 * Robolectric tests of MapForNotificationsActivity, the screen a volunteer opens from an emergency
 * push, plus helpers that EmergencyTest imports. newIncident raises an emergency on the local
 * server through its HTTP API as one user. opened() signs in a second user, taps a push for that
 * incident and returns the intent it starts, which the tests launch to read the map, pins and
 * message dialog. They cover accepting an incident, leaving right after accepting, an incident
 * someone has already taken, and accepting while offline. message() and text() read dialogs, and
 * yes() clicks the positive button and then idles the main looper.
 */
package eu.cylemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonParser;

import eu.cylemex.models.User;

import java.io.InputStreamReader;
import java.net.URL;
import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MapForNotificationsActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        Host.startServer();
    }

    /** Stores a signed-in user with the server's access token. */
    static void signIn(String accessToken) {
        // Only the access token is set; the server tells users apart by it.
        User user = new User();
        user.accessToken = accessToken;
        Cylemex.preferenceHelper.saveUser(user);
    }

    /** Another user (Maria) raises an emergency on the server; returns its id. */
    static int newIncident(String type) throws Exception {
        // The request goes straight to the server rather than through the app's client; the
        // incident lies at the coordinates the map test later expects.
        URL url = new URL("http://127.0.0.1:" + Host.server.getPort() + "/web/api/emergency/" + type
                + "?latitude=39.5575&longitude=21.7695&accessToken=acc-maria-7f3a");
        try (InputStreamReader in = new InputStreamReader(url.openStream())) {
            // The server's JSON reply carries the new incident's id in its "ID" field.
            return JsonParser.parseReader(in).getAsJsonObject().get("ID").getAsInt();
        }
    }

    /** The icon and text of the app's message dialog, null while none (or a bare spinner) shows. */
    static String message(BaseActivity activity) {
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("PROGRESS_FRAGMENT_DIALOG_TAG");
        Dialog dialog = fragment == null ? null : fragment.getDialog();
        // A dialog with its icon hidden is only a loading spinner, so it counts as no message.
        if (dialog == null || dialog.findViewById(R.id.icon).getVisibility() != View.VISIBLE) {
            return null;
        }
        ImageView icon = dialog.findViewById(R.id.icon);
        // The icon's resource entry name joined to the text, e.g. "ic_dialog_ok: Thank you for
        // responding!".
        return activity.getResources().getResourceEntryName(shadowOf(icon.getDrawable()).getCreatedFromResId())
                + ": " + ((TextView) dialog.findViewById(R.id.message)).getText();
    }

    static String text(Dialog dialog) {
        // AlertDialog shows its message in the platform's android.R.id.message view.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Taps the dialog's "yes" (its click arrives through the main looper). */
    static void yes(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Opens the emergency screen from a tapped push, as a volunteer (Nikos). */
    static Intent opened(int incidentId) throws Exception {
        signIn("acc-nikos-2c9d");
        // The push is tagged "n" plus the incident id and carries a fire emergency for that id.
        PushTest.tap(PushTest.push("n" + incidentId, PushTest.emergency(incidentId, "fire")));
        return Host.nextStarted();
    }

    static GoogleMap map(MapForNotificationsActivity activity) {
        // getMapAsync answers through a callback, so a one-slot array carries the map out while
        // await runs the looper until it arrives.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        Host.await(() -> map[0] != null);
        return map[0];
    }

    @Test
    public void acceptedEmergencyHidesButtonsAndOffersDirections() throws Exception {
        int id = newIncident("fire");
        Intent opened = opened(id);
        MapForNotificationsActivity activity = Host.launch(opened);
        // The toolbar colour and the message icon follow the incident type, fire here.
        assertEquals(activity.getColor(R.color.emergency_fire),
                ((ColorDrawable) activity.findViewById(R.id.my_toolbar).getBackground()).getColor());
        ImageView icon = activity.findViewById(R.id.emergency_message_icon);
        assertEquals(R.drawable.emergency_fire_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
        GoogleMap map = map(activity);
        // The camera centres on the incident at zoom 17.
        assertEquals(new LatLng(39.5575, 21.7695), map.getCameraPosition().target);
        assertEquals(17, map.getCameraPosition().zoom, 0);
        ViewGroup area = (ViewGroup) activity.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        // The map area holds three pin views, each a TextView whose tag is its Marker: the
        // incident pin first, then two with the poi icon.
        Host.await(() -> area.getChildCount() == 3);
        int[] pins = {R.drawable.emergency_fire_map_icon, R.drawable.poi_map_icon, R.drawable.poi_map_icon};
        LatLng[] points = {new LatLng(39.5575, 21.7695), new LatLng(39.5621, 21.7735), new LatLng(39.5477, 21.7609)};
        for (int i = 0; i < 3; i++) {
            TextView pin = (TextView) area.getChildAt(i);
            assertEquals(pins[i], shadowOf(pin.getCompoundDrawables()[1]).getCreatedFromResId());
            assertEquals(points[i], ((Marker) pin.getTag()).getPosition());
        }

        View buttons = activity.findViewById(R.id.button_container);
        activity.findViewById(R.id.accept_button).performClick();
        Host.await(() -> message(activity) != null);
        assertEquals("ic_dialog_ok: Thank you for responding!", message(activity));
        // After a successful accept the accept and decline buttons are hidden.
        assertEquals(View.GONE, buttons.getVisibility());
        // The server now answers false to another acceptance of the same incident.
        assertFalse(Cylemex.client.getCylemexService().emergencyResponse(id, true).execute().body());
        // Two seconds after the thank-you message, the directions question is shown.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AlertDialog directions = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Get directions to the incident?", text(directions));
        yes(directions);
        // Yes starts a maps URL built from the incident's coordinates and its type label.
        assertEquals("http://maps.google.com/maps?q=loc:39.5575,21.7695 (Fire)",
                shadowOf(Host.app()).getNextStartedActivity().getDataString());

        // The accepted notification reopens without the buttons.
        MapForNotificationsActivity again = Host.launch(opened);
        // The map must be ready before the button state is read.
        map(again);
        assertEquals(View.GONE, again.findViewById(R.id.button_container).getVisibility());
    }

    @Test
    public void leavingRightAfterAcceptingShowsNoDirections() throws Exception {
        // The controller is kept so the test can pause, stop and destroy the activity.
        ActivityController<MapForNotificationsActivity> controller =
                Robolectric.buildActivity(MapForNotificationsActivity.class, opened(newIncident("fire"))).setup();
        MapForNotificationsActivity activity = controller.get();
        map(activity);
        activity.findViewById(R.id.accept_button).performClick();
        Host.await(() -> message(activity) != null);
        Dialog shown = ShadowDialog.getLatestDialog();
        // The screen is destroyed while the thank-you shows; three seconds later the latest dialog
        // is still that one, so no directions question appeared.
        controller.pause().stop().destroy();
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertSame(shown, ShadowDialog.getLatestDialog());
    }

    @Test
    public void takenEmergencyIsRefusedAndDeclineOrBackCloses() throws Exception {
        // Incident 2 of the data is taken already.
        Intent opened = opened(2);
        MapForNotificationsActivity activity = Host.launch(opened);
        activity.findViewById(R.id.accept_button).performClick();
        Host.await(() -> message(activity) != null);
        // The refusal uses the error icon and leaves the buttons visible, so the volunteer can
        // still decline.
        assertEquals("ic_dialog_error: Someone else has already responded", message(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_container).getVisibility());

        activity.findViewById(R.id.decline_button).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Decline this emergency?", text(confirm));
        yes(confirm);
        // Confirming the decline finishes the screen.
        assertTrue(activity.isFinishing());

        // Accept while offline tells the answer was not sent, and back still closes the screen.
        MapForNotificationsActivity other = Host.launch(opened);
        ConnectivityManager network = (ConnectivityManager) other.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is saved and put back before back is pressed.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        other.findViewById(R.id.accept_button).performClick();
        // Running pending transactions attaches the loading dialog fragment at once, so
        // isShowingLoading is already true.
        other.getSupportFragmentManager().executePendingTransactions();
        assertTrue(other.isShowingLoading());
        // Host.message reads only the dialog's text, without the icon.
        Host.await(() -> "Something went wrong. Please try again.".equals(Host.message(other)));
        shadowOf(other.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Three seconds later the message has closed and loading has ended.
        assertFalse(other.isShowingLoading());
        shadowOf(network).setActiveNetworkInfo(online);
        // Back closes the screen even after the failed send.
        other.onBackPressed();
        assertTrue(other.isFinishing());
        // The answers to both declines arrive after the screens close.
        Host.await(() -> !activity.isShowingLoading() && !other.isShowingLoading());
    }
}
