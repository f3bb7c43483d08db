package com.onesignal;

import org.json.JSONObject;

/**
 * Stand-in for OneSignal's OSNotificationPayload: the content of one push.
 */
public class OSNotificationPayload
{
    public String notificationID;
    public String title;
    public String body;
    /**
     * The push's custom data, or null when the push carries none.
     */
    public JSONObject additionalData;
}
