package com.facebook.appevents;

import android.app.Application;

/**
 * Stand-in for Facebook's app-events logger: there is no Facebook to report the app's activation
 * to, so activateApp records nothing.
 */
public class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
    }
}
