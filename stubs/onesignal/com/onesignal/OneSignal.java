/*
 * init() stores the application context and the opened handler in static fields.
 * cancelNotification reads that context, so it works only after init() has run. OpenedReceiver
 * rebuilds the payload with NotificationExtenderService.readPayload from the push extras that the
 * content intent carries. It then passes the result to whichever handler the latest init() stored,
 * and skips that step when the handler is null.
 */
package com.onesignal;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Stand-in for the OneSignal SDK. init() registers, on the application context, the receiver of
 * taps on the notifications that NotificationExtenderService posts, and hands each tap to the
 * opened handler. Tags are only kept in a map here. cancelNotification removes a posted
 * notification.
 */
public class OneSignal
{
    static final String ACTION_OPENED = "com.onesignal.NOTIFICATION_OPENED";
    static final String EXTRA_ANDROID_NOTIFICATION_ID = "android_notification_id";
    static final String EXTRA_AUTO_CANCEL = "auto_cancel";

    private static Context appContext;

    private static NotificationOpenedHandler openedHandler;

    private static final Map<String, String> tags = new HashMap<>();

    public interface NotificationOpenedHandler
    {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public static class Builder
    {
        private final Context context;

        private NotificationOpenedHandler handler;

        Builder(Context context)
        {
            this.context = context;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler)
        {
            this.handler = handler;
            return this;
        }

        public void init()
        {
            appContext = context.getApplicationContext();
            openedHandler = handler;
            IntentFilter filter = new IntentFilter(ACTION_OPENED);
            if (Build.VERSION.SDK_INT >= 33)
            {
                appContext.registerReceiver(new OpenedReceiver(), filter,
                        Context.RECEIVER_NOT_EXPORTED);
            }
            else
            {
                appContext.registerReceiver(new OpenedReceiver(), filter);
            }
        }
    }

    public static Builder startInit(Context context)
    {
        return new Builder(context);
    }

    public static void sendTag(String key, String value)
    {
        tags.put(key, value);
    }

    public static void sendTags(JSONObject keyValues)
    {
        Iterator<String> keys = keyValues.keys();
        while (keys.hasNext())
        {
            String key = keys.next();
            tags.put(key, String.valueOf(keyValues.opt(key)));
        }
    }

    public static void deleteTag(String key)
    {
        tags.remove(key);
    }

    public static void cancelNotification(int id)
    {
        NotificationManager manager = (NotificationManager) appContext.getSystemService(
                Context.NOTIFICATION_SERVICE);
        manager.cancel(id);
    }

    /**
     * Receives the content intent of a tapped notification.
     */
    private static class OpenedReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            OSNotification notification = new OSNotification();
            notification.payload = NotificationExtenderService.readPayload(intent);
            notification.androidNotificationId = intent.getIntExtra(EXTRA_ANDROID_NOTIFICATION_ID,
                    0);

            // A tap on a device removes an auto-cancel notification; a sent content intent does
            // not, so it is done here.
            if (intent.getBooleanExtra(EXTRA_AUTO_CANCEL, false))
            {
                cancelNotification(notification.androidNotificationId);
            }

            OSNotificationAction action = new OSNotificationAction();
            action.type = OSNotificationAction.ActionType.Opened;
            OSNotificationOpenResult result = new OSNotificationOpenResult();
            result.notification = notification;
            result.action = action;
            if (openedHandler != null)
            {
                openedHandler.notificationOpened(result);
            }
        }
    }
}
