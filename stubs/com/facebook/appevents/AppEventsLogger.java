package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for Facebook's app-event analytics: events are accepted and go nowhere.
 */
public class AppEventsLogger {

    public static void activateApp(Context context, String applicationId) {
    }

    public static AppEventsLogger newLogger(Context context, String applicationId) {
        return new AppEventsLogger();
    }

    /**
     * Drops the event instead of queuing it.
     */
    public void logEvent(String eventName, Bundle parameters) {
    }
}
