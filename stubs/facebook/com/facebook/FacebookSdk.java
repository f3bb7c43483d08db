package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK entry point: keeps the application context given at start
 * (the app uses it as its own application context) and the debug flag. Nothing talks to Facebook.
 */
public final class FacebookSdk {

    private static Context sApplicationContext;
    private static boolean sDebugEnabled;

    private FacebookSdk() {
    }

    /**
     * Called once by the Application at start; keeps the application context of the given one.
     */
    public static synchronized void sdkInitialize(Context context) {
        sApplicationContext = context.getApplicationContext();
    }

    /**
     * The context given to sdkInitialize, null before it.
     */
    public static Context getApplicationContext() {
        return sApplicationContext;
    }

    public static void setIsDebugEnabled(boolean enabled) {
        sDebugEnabled = enabled;
    }
}
