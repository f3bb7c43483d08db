package com.onesignal;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for OneSignal's NotificationExtenderService. A push arrives as an Intent started on the
 * app's subclass (action "com.onesignal.NotificationExtender") with the String extras
 * "notification_id", "title", "text" and, optionally, "additional_data" (the custom data as a
 * JSON object string). onStartCommand hands it to onNotificationProcessing at once;
 * displayNotification posts it through NotificationManager under a random Android id, with a
 * content intent that reaches the handler registered by OneSignal.startInit(...).init().
 */
public abstract class NotificationExtenderService extends Service
{
    static final String EXTRA_NOTIFICATION_ID = "notification_id";
    static final String EXTRA_TITLE = "title";
    static final String EXTRA_TEXT = "text";
    static final String EXTRA_ADDITIONAL_DATA = "additional_data";

    private static final String CHANNEL_ID = "onesignal_default";

    private static final Random random = new Random();

    /**
     * The push being processed, read by displayNotification.
     */
    private Intent push;

    public static class OverrideSettings
    {
        public NotificationCompat.Extender extender;
    }

    /**
     * Returns true when it showed the push with displayNotification; on false the push is shown
     * unchanged.
     */
    protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        push = intent;
        OSNotificationReceivedResult receivedResult = new OSNotificationReceivedResult();
        receivedResult.payload = readPayload(intent);
        if (!onNotificationProcessing(receivedResult))
        {
            displayNotification(new OverrideSettings());
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    /**
     * Builds the notification for the current push, lets the override extender change it, and
     * posts it.
     */
    protected void displayNotification(OverrideSettings overrideSettings)
    {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26)
        {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        int icon = getApplicationInfo().icon != 0 ? getApplicationInfo().icon
                : android.R.drawable.ic_dialog_info;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(push.getStringExtra(EXTRA_TITLE))
                .setContentText(push.getStringExtra(EXTRA_TEXT));
        if (overrideSettings.extender != null)
        {
            builder = overrideSettings.extender.extend(builder);
        }
        Notification notification = builder.build();

        // The tap comes back to OneSignal's receiver with the push and the Android id.
        int androidNotificationId = 1 + random.nextInt(Integer.MAX_VALUE - 1);
        Intent opened = new Intent(OneSignal.ACTION_OPENED)
                .setPackage(getPackageName())
                .putExtras(push)
                .putExtra(OneSignal.EXTRA_ANDROID_NOTIFICATION_ID, androidNotificationId)
                .putExtra(OneSignal.EXTRA_AUTO_CANCEL,
                        (notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        notification.contentIntent = PendingIntent.getBroadcast(this, androidNotificationId, opened,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        manager.notify(androidNotificationId, notification);
    }

    /**
     * Reads the push extras described at the top of this file.
     */
    static OSNotificationPayload readPayload(Intent intent)
    {
        OSNotificationPayload payload = new OSNotificationPayload();
        payload.notificationID = intent.getStringExtra(EXTRA_NOTIFICATION_ID);
        payload.title = intent.getStringExtra(EXTRA_TITLE);
        payload.body = intent.getStringExtra(EXTRA_TEXT);
        String data = intent.getStringExtra(EXTRA_ADDITIONAL_DATA);
        if (data != null)
        {
            try
            {
                payload.additionalData = new JSONObject(data);
            }
            catch (JSONException e)
            {
                throw new IllegalArgumentException("additional_data is not a JSON object", e);
            }
        }
        return payload;
    }
}
