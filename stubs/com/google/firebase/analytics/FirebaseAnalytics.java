package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for Firebase Analytics: events are accepted and go nowhere.
 */
public final class FirebaseAnalytics {

    public static FirebaseAnalytics getInstance(Context context) {
        // Returns a new object, not a singleton.
        return new FirebaseAnalytics();
    }

    public void logEvent(String name, Bundle params) {
    }
}
