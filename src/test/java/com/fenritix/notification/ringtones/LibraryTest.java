/*
 * Covers favourites, downloads, the side menu and the RingtoneStore under them. The screen tests
 * swap the shared static store on ActivityRingtones for a new one, so the screens and the test use
 * the same store. The store test builds separate RingtoneStore instances on the same app to show
 * what each call changes and that the data survives a reload.
 */
package com.fenritix.notification.ringtones;

import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import com.fenritix.notification.ringtones.activity.ActivityDownloads;
import com.fenritix.notification.ringtones.activity.ActivityFavorites;
import com.fenritix.notification.ringtones.activity.ActivityRingtones;
import com.fenritix.notification.ringtones.activity.ActivitySettings;
import com.fenritix.notification.ringtones.api.DisplayUtils;
import com.fenritix.notification.ringtones.api.RingtoneStore;
import com.fenritix.notification.ringtones.classes.str_ringtone;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Favourites, downloads, side menu, and the store they rest on. */
public class LibraryTest extends AppTest {

    /**
     * Copies every field of the ringtone and adds a download path, since the store keeps that path
     * on the downloaded entry.
     */
    private static str_ringtone saved(str_ringtone r, String path) {
        return new str_ringtone(r.getId(), r.getTitle(), r.getArtist(), r.getUser_name(), r.getRingtone(), r.getCategory_name(),
                r.getThumbnail(), r.getAvg_rating(), r.getDownload_count(), r.getTotal_votes(), path);
    }

    /**
     * Cancelling the dialog must leave the row in place; only confirming removes it, leaving the
     * list empty with its empty message.
     */
    private void remove(String title) throws Exception {
        host.until(() -> host.texts().contains(title));
        host.click(host.top().findViewById(R.id.ITEM_REMOVE));
        host.click(host.app.getString(R.string.dialog_cancel));
        assertTrue(host.texts().contains(title));
        host.click(host.top().findViewById(R.id.ITEM_REMOVE));
        host.click(host.app.getString(R.string.dialog_rate_done));
        assertFalse(host.texts().contains(title));
        assertTrue(host.texts().contains("Nothing here yet"));
    }

    @Test
    public void favouritesScreenRemovesAfterConfirming() throws Exception {
        // The store is assigned to the static field before launch so the screen reads the ringtone
        // added here.
        RingtoneStore store = ActivityRingtones.ringtoneStore = DisplayUtils.initRingtoneStore(host.app, null);
        store.addFavorite(host.ringtone(5));
        host.launch(new Intent(host.app, ActivityFavorites.class));
        remove("Bright Chime");
        assertTrue(store.getRingtones().isEmpty());
    }

    @Test
    public void downloadsScreenRemovesTheEntryAndItsFile() throws Exception {
        File file = File.createTempFile("tone", ".wav");
        RingtoneStore store = ActivityRingtones.ringtoneStore = DisplayUtils.initRingtoneStore(host.app, null);
        store.addDownloaded(saved(host.ringtone(5), file.getPath()));
        host.launch(new Intent(host.app, ActivityDownloads.class));
        remove("Bright Chime");
        // Removing a download also deletes its file from disk.
        assertFalse(file.exists());
        assertTrue(store.getDownloadedRingtones().isEmpty());
    }

    @Test
    public void storeKeepsFavouritesAndDownloadsApartAndPersists() throws Exception {
        RingtoneStore store = new RingtoneStore(host.app);
        str_ringtone ringtone = host.ringtone(5);
        store.addFavorite(ringtone);
        // A second download of the same ringtone replaces the first, so only one entry remains and
        // it holds the later path.
        store.addDownloaded(saved(ringtone, "/old.wav"));
        store.addDownloaded(saved(ringtone, "/new.wav"));
        assertEquals(1, store.getDownloadedRingtones().size());

        // A new store on the same app reads back what the first one saved.
        RingtoneStore reloaded = new RingtoneStore(host.app);
        assertEquals("/new.wav", reloaded.getDownloaded(ringtone).getDownloadPath());
        // removeRingtone drops only the downloaded entry; the favourite stays until
        // removeFavorite.
        reloaded.removeRingtone(ringtone);
        assertNull(reloaded.getDownloaded(ringtone));
        assertEquals(5, reloaded.getFavorite(ringtone).getId());
        reloaded.removeFavorite(ringtone);
        assertTrue(new RingtoneStore(host.app).getRingtones().isEmpty());
    }

    @Test
    public void sideMenuOpensFavouritesDownloadsAndSettings() throws Exception {
        host.launch(new Intent(host.app, ActivityRingtones.class));
        Class<?>[] screens = {ActivityFavorites.class, ActivityDownloads.class, ActivitySettings.class};
        int[] titles = {R.string.menu_favorites, R.string.menu_downloads, R.string.menu_settings};
        for (int i = 0; i < screens.length; i++) {
            // The drawer is looked up on every pass because each click leaves a different screen
            // on top.
            DrawerLayout drawer = (DrawerLayout) host.top().findViewById(R.id.drawer_layout);
            // Opening without animation lets a short settle make the menu items ready to click.
            drawer.openDrawer(GravityCompat.START, false);
            host.settle(300);
            host.click(host.app.getString(titles[i]));
            assertEquals(screens[i], host.top().getClass());
        }
    }
}
