package com.flurry.android;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for the Flurry analytics agent: sessions and events are accepted and go nowhere.
 */
public final class FlurryAgent {

    /**
     * The key is ignored and never checked.
     */
    public static void init(Context context, String apiKey) {
    }

    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }

    public static void onPageView() {
    }

    public static void onEvent(String eventId, Map<String, String> parameters) {
    }
}
