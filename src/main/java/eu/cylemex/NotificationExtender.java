package eu.cylemex;

import android.support.v4.app.NotificationCompat;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationReceivedResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes OneSignal notifications before display: groups each one by its notification id and keeps
 * emergencies from auto-cancelling.
 */
public class NotificationExtender extends NotificationExtenderService
{
    /**
     * Read later by the extender callback, so they are fields rather than locals.
     */
    String notificationGroup;
    String type;

    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult)
    {
        boolean processingOk = true;
        JSONObject data = receivedResult.payload.additionalData;
        notificationGroup =  receivedResult.payload.notificationID;

        try
        {
            // Read the type of the notification; a push without data has none.
            type = data == null ? "" : (String)data.get("type");

            // Override the settings of the notification
            OverrideSettings overrideSettings = new OverrideSettings();
            overrideSettings.extender = new NotificationCompat.Extender()
            {
                @Override
                public NotificationCompat.Builder extend(NotificationCompat.Builder builder)
                {
                    // Group by the notification id.
                    // Emergencies are not cancelled automatically when tapped.
                    return builder.setAutoCancel(!type.equals("emergency"))
                            .setGroup(notificationGroup);
                }
            };

            // set the settings
            displayNotification(overrideSettings);

        }
        catch (JSONException e)
        {
            // False reports that displayNotification was not called.
            processingOk = false;
            e.printStackTrace();
        }

        // Return true if you used displayNotification to show the notification
        return processingOk;
    }

}
