package com.onesignal;

/**
 * Stand-in for OneSignal's OSNotificationAction: what the user did with a notification.
 */
public class OSNotificationAction
{
    public enum ActionType
    {
        Opened
    }

    public ActionType type;
}
