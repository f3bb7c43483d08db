package com.onesignal;

/**
 * Stand-in for OneSignal's OSNotificationReceivedResult: a push arriving, before it is shown.
 */
public class OSNotificationReceivedResult
{
    public OSNotificationPayload payload;
}
