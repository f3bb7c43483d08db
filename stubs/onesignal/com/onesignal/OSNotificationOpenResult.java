package com.onesignal;

/**
 * Stand-in for OneSignal's OSNotificationOpenResult: handed to the opened handler on a tap.
 */
public class OSNotificationOpenResult
{
    public OSNotification notification;
    public OSNotificationAction action;
}
