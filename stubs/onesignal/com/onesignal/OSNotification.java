package com.onesignal;

/**
 * Stand-in for OneSignal's OSNotification: a shown push and the id it was posted under.
 */
public class OSNotification
{
    public OSNotificationPayload payload;
    public int androidNotificationId;
}
