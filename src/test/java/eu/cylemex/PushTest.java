/*
 * Feeds push payloads to the NotificationExtender service and checks both the notification it
 * posts and the screen opened when that notification is tapped. push() starts the service with an
 * id, title, text and an additional_data JSON string, then returns the posted notification whose
 * title equals the id, failing if there is none. tap() fires the content intent and drains the
 * main looper; Host.follow then yields the activity that was started. Emergency payloads carry an
 * en and an el text block, and the tests check which block is shown for a given device language.
 */
package eu.cylemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @BeforeClass
    public static void server() throws Exception {
        Host.startServer();
    }

    /** An emergency push's data, with texts in Greek and English (for devices in other languages). */
    static String emergency(int incidentId, String kind) {
        // incident_id and the en block are the fields that later tests rename to make the payload
        // incomplete.
        return "{type:'emergency',latitude:39.5575,longitude:21.7695,kind:'" + kind + "',incident_id:" + incidentId
                + ",en:{address:'Ermou 12',emergency_title:'Fire'},el:{address:'Ερμού 12',emergency_title:'Φωτιά'}}";
    }

    /** Delivers a push through the stand-in service and returns the notification shown for it. */
    static Notification push(String id, String data) {
        Intent intent = new Intent(Host.app(), NotificationExtender.class).putExtra("notification_id", id)
                .putExtra("title", id).putExtra("text", "Cylemex").putExtra("additional_data", data);
        Robolectric.buildService(NotificationExtender.class, intent).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The title is set to the id, so the id is what tells this notification apart from those
        // posted by earlier pushes in the same test.
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            if (id.equals(notification.extras.getString(Notification.EXTRA_TITLE))) {
                return notification;
            }
        }
        throw new AssertionError("no notification " + id);
    }

    /** Taps the notification. */
    static void tap(Notification notification) throws Exception {
        // Sending the PendingIntent performs the start it wraps; idling lets that activity launch
        // be recorded.
        notification.contentIntent.send();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void pushIsGroupedByItsIdAndOnlyOffersAutoCancel() {
        Notification offer = push("n-offer", "{type:'offer',offer_id:201}");
        Notification emergency = push("n-emergency", emergency(1, "fire"));
        // Each notification's group is its own id, so separate pushes are not bundled together.
        assertEquals("n-offer", offer.getGroup());
        assertEquals("n-emergency", emergency.getGroup());
        // Only the offer carries FLAG_AUTO_CANCEL; the emergency notification is not dismissed
        // when tapped.
        assertEquals(Notification.FLAG_AUTO_CANCEL, offer.flags & Notification.FLAG_AUTO_CANCEL);
        assertEquals(0, emergency.flags & Notification.FLAG_AUTO_CANCEL);
        // A push without data shows too.
        assertEquals("n-plain", push("n-plain", null).getGroup());
    }

    /**
     * Under German, which has no block of its own in the payload, the emergency screen shows the
     * English texts.
     */
    @Test
    @Config(qualifiers = "de")
    public void tappedPushOpensItsScreen() throws Exception {
        tap(push("n1", "{type:'offer',offer_id:201}"));
        CompanyDetailsActivity details = Host.follow();
        assertEquals("Pineios Cafe", ((TextView) details.findViewById(R.id.companu_name_text)).getText().toString());
        assertEquals("Every morning before 10:00.",
                ((TextView) details.findViewById(R.id.offer_description_text)).getText().toString());

        tap(push("n2", emergency(1, "fire")));
        MapForNotificationsActivity map = Host.follow();
        assertEquals("Fire", ((TextView) map.findViewById(R.id.emergency_type)).getText().toString());
        assertEquals("Ermou 12", ((TextView) map.findViewById(R.id.emergency_address)).getText().toString());
    }

    /**
     * With Greek as the device language the el block is used, and the title comes from
     * emergency_title rather than from the kind, which here is police.
     */
    @Test
    @Config(qualifiers = "el")
    public void emergencyTextsFollowTheDeviceLanguage() throws Exception {
        tap(push("n1", emergency(1, "police")));
        MapForNotificationsActivity map = Host.follow();
        assertEquals("Φωτιά", ((TextView) map.findViewById(R.id.emergency_type)).getText().toString());
    }

    @Test
    public void pushWithAMissingFieldOpensNothing() throws Exception {
        // Each payload lacks something: an offer without offer_id, an emergency without
        // incident_id, data without a type, and an emergency whose en block is renamed while the
        // device uses the default language.
        tap(push("n1", "{type:'offer'}"));
        tap(push("n2", emergency(1, "fire").replace("incident_id", "incident")));
        tap(push("n3", "{offer_id:201}"));
        tap(push("n4", emergency(1, "fire").replace("en:", "de:")));
        // None of the four taps may start an activity.
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
    }
}
