package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK's initialisation (analytics only); it only remembers that it ran.
 */
public final class FacebookSdk {

    private static boolean initialized;

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static synchronized void sdkInitialize(Context context) {
        // Only sets the flag; the context is ignored.
        initialized = true;
    }
}
