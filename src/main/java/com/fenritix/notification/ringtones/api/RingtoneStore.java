/*
 * Persists two lists of ringtones, favourites and downloads, each stored by Gson as a JSON array
 * under its own key in SharedPreferences. Every call reads the whole list, changes it and writes
 * it back, so no copy is held in memory between calls. The public methods are synchronized, so two
 * threads cannot interleave a read and a write on one instance. Adding replaces any entry with the
 * same id, so each id appears at most once per list.
 */
package com.fenritix.notification.ringtones.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenritix.notification.ringtones.classes.str_ringtone;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Favourite and downloaded ringtones, kept as JSON in the "ringtone_store" preferences. Entries
 * are matched by ringtone id.
 */
public class RingtoneStore {

    private static final String KEY_FAVORITES = "favorites";
    private static final String KEY_DOWNLOADED = "downloaded";

    private SharedPreferences preferences;
    private Gson gson = new Gson();

    public RingtoneStore(Context context) {
        preferences = context.getSharedPreferences("ringtone_store", Context.MODE_PRIVATE);
    }

    public synchronized str_ringtone getFavorite(str_ringtone ringtone) {
        return find(read(KEY_FAVORITES), ringtone);
    }

    public synchronized str_ringtone getDownloaded(str_ringtone ringtone) {
        return find(read(KEY_DOWNLOADED), ringtone);
    }

    public synchronized void addFavorite(str_ringtone ringtone) {
        add(KEY_FAVORITES, ringtone);
    }

    /**
     * A ringtone downloaded again replaces its earlier entry, so the newest path is kept.
     */
    public synchronized void addDownloaded(str_ringtone ringtone) {
        add(KEY_DOWNLOADED, ringtone);
    }

    public synchronized void removeFavorite(str_ringtone ringtone) {
        remove(KEY_FAVORITES, ringtone);
    }

    /**
     * Drops a downloaded ringtone; the file itself is left to the caller.
     */
    public synchronized void removeRingtone(str_ringtone ringtone) {
        remove(KEY_DOWNLOADED, ringtone);
    }

    public synchronized List<str_ringtone> getRingtones() {
        // Returns the favourites, oldest first by when each was last added.
        return read(KEY_FAVORITES);
    }

    public synchronized List<str_ringtone> getDownloadedRingtones() {
        return read(KEY_DOWNLOADED);
    }

    private List<str_ringtone> read(String key) {
        // An unset key reads as an empty JSON array, which gives an empty list.
        str_ringtone[] stored = gson.fromJson(preferences.getString(key, "[]"), str_ringtone[].class);
        // Wrapped in an ArrayList because the list from Arrays.asList has a fixed size, and add
        // and remove must change it.
        return new ArrayList<str_ringtone>(Arrays.asList(stored));
    }

    private str_ringtone find(List<str_ringtone> list, str_ringtone ringtone) {
        for (str_ringtone item : list) {
            // Matched on id alone; the stored entry's other fields may differ from the argument's.
            if (item.getId() == ringtone.getId()) return item;
        }
        return null;
    }

    private void add(String key, str_ringtone ringtone) {
        List<str_ringtone> list = read(key);
        // When nothing matches, removing null leaves the list unchanged and the new entry is
        // appended. A known id moves to the end with the new data.
        list.remove(find(list, ringtone));
        list.add(ringtone);
        // commit writes synchronously, so a read straight afterwards sees the change.
        preferences.edit().putString(key, gson.toJson(list)).commit();
    }

    private void remove(String key, str_ringtone ringtone) {
        List<str_ringtone> list = read(key);
        list.remove(find(list, ringtone));
        preferences.edit().putString(key, gson.toJson(list)).commit();
    }
}
