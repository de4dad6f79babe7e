/*
 * Wraps the same "settings" preferences file that the adapters and PathStore read, and writes the
 * featured_seen flag to it.
 */
package com.fenritix.notification.ringtones.api;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small app-wide flags, kept in the "settings" preferences.
 */
public class StorageManager {

    private SharedPreferences preferences;

    public StorageManager(Context context) {
        preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public void setFeaturedSeen(boolean seen) {
        // apply writes in the background, unlike the commit used elsewhere, so this returns before
        // the disk write ends.
        preferences.edit().putBoolean("featured_seen", seen).apply();
    }
}
