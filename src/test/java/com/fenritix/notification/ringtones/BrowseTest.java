/*
 * Drives the browsing screens through the shared host and checks what they show: category paging,
 * search results and the empty message, the toolbar search box, the more-by lists, the promo
 * close, and how premium or a running trial changes lists and banners. Most checks wait on a
 * condition instead of a fixed delay, then settle briefly to prove that nothing more arrives. The
 * network retry helper points the API client at a failing address, then restores it and sends
 * connectivity broadcasts by hand.
 */
package com.fenritix.notification.ringtones;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;

import com.fenritix.notification.ringtones.activity.ActivityRingtones;
import com.fenritix.notification.ringtones.activity.ActivityRingtonesCategory;
import com.fenritix.notification.ringtones.activity.ActivityRingtonesMore;
import com.fenritix.notification.ringtones.activity.ActivityRingtonesSearch;
import com.fenritix.notification.ringtones.api.RingtoneApi;
import com.fenritix.notification.ringtones.classes.str_category;
import com.mopub.mobileads.MoPubView;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Main tabs, category screen, search and campaign, more-by, retry when the network is back, premium and trial. */
public class BrowseTest extends AppTest {

    /**
     * Writes both flags with commit, so the next launched screen reads them at once; trial_expired
     * is in seconds, matching the now value computed from currentTimeMillis / 1000 below.
     */
    private void premium(boolean premium, long trialExpired) {
        host.app.getSharedPreferences("settings", 0).edit().putBoolean("ad_premium", premium).putLong("trial_expired", trialExpired).commit();
    }

    private String bannerUnit() {
        // Reads the ad unit of the top screen's banner view; the premium test expects it to be
        // null while a trial runs.
        return ((MoPubView) host.top().findViewById(R.id.adview)).getAdUnitId();
    }

    @Test
    public void categoriesTabOpensACategoryPagedTwentyAtATime() throws Exception {
        host.launch(new Intent(host.app, ActivityRingtones.class).putExtra("tab_position", 0));
        host.until(() -> host.texts().contains("Nature"));
        // A free user's category tab does not list this premium category; the premium test later
        // expects it once premium is set.
        assertFalse(host.texts().contains("Studio Collection"));
        host.click("Notifications");
        host.until(() -> host.top() instanceof ActivityRingtonesCategory && rows(R.id.RINGTONES_LIST) == 20);
        assertEquals("Notifications", host.top().getTitle().toString());
        assertTrue(host.texts().containsAll(java.util.Arrays.asList("Popular", "Top rated", "New", host.ringtone(9).getTitle())));

        // The first page holds 20 rows; scrolling to the end loads the remaining 3, giving 23, and
        // a second scroll must add nothing, which the settle and the exact check confirm.
        host.scrollToEnd((RecyclerView) host.top().findViewById(R.id.RINGTONES_LIST));
        host.until(() -> rows(R.id.RINGTONES_LIST) == 23);
        host.scrollToEnd((RecyclerView) host.top().findViewById(R.id.RINGTONES_LIST));
        host.settle(500);
        assertEquals(23, rows(R.id.RINGTONES_LIST));
    }

    @Test
    public void premiumOrRunningTrialUsesPremiumListsAndHidesBanners() throws Exception {
        // A trial that ended 60 seconds ago counts as free: the premium search finds nothing and
        // the normal banner unit is set. A trial ending 600 seconds from now gives 3 premium
        // results and no banner unit.
        long now = System.currentTimeMillis() / 1000;
        premium(false, now - 60);
        launch(ActivityRingtonesSearch.class, "search", "studio");
        host.until(() -> host.texts().contains("Nothing here yet"));
        assertEquals(host.app.getString(R.string.mopub_banner), bannerUnit());

        premium(false, now + 600);
        launch(ActivityRingtonesSearch.class, "search", "studio");
        host.until(() -> rows(R.id.RINGTONES_LIST) == 3);
        assertNull(bannerUnit());

        premium(true, 0);
        host.launch(new Intent(host.app, ActivityRingtones.class).putExtra("tab_position", 0));
        host.until(() -> host.texts().contains("Studio Collection"));
    }

    @Test
    public void promoCloseIsRemembered() throws Exception {
        host.launch(new Intent(host.app, ActivitySplash.class));
        String promo = "Winter sounds are here: try the new chimes!";
        host.until(() -> host.texts().contains(promo));
        // Closing the promo stores message_promo_visible as false, and the relaunch shows the
        // promo stays hidden once the list has loaded.
        host.click(host.top().findViewById(R.id.HEADER_DONE));
        assertFalse(host.app.getSharedPreferences("settings", 0).getBoolean("message_promo_visible", true));
        host.launch(new Intent(host.app, ActivityRingtones.class));
        host.until(() -> host.texts().contains("Glass Chime"));
        assertFalse(host.texts().contains(promo));
    }

    @Test
    public void searchPagesAndSaysWhenNothingMatches() throws Exception {
        launch(ActivityRingtonesSearch.class, "search", "chime");
        host.until(() -> rows(R.id.RINGTONES_LIST) == 20);
        host.scrollToEnd((RecyclerView) host.top().findViewById(R.id.RINGTONES_LIST));
        // The second page of "chime" adds 2 rows to the first 20, and the empty message must not
        // appear next to real results.
        host.until(() -> rows(R.id.RINGTONES_LIST) == 22);
        assertFalse(host.texts().contains("Nothing here yet"));

        launch(ActivityRingtonesSearch.class, "search", "no such sound");
        host.until(() -> host.texts().contains("Nothing here yet"));
    }

    @Test
    public void toolbarSearchBoxOpensANewSearch() throws Exception {
        host.launch(new Intent(host.app, ActivityRingtones.class));
        Toolbar toolbar = (Toolbar) host.top().findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("rain", true);
        host.settle(300);
        assertTrue(host.top() instanceof ActivityRingtonesSearch);
        assertEquals("Search rain", host.top().getTitle().toString());
    }

    @Test
    public void moreListsOneArtistOrOneUser() throws Exception {
        launch(ActivityRingtonesMore.class, "artist", "Lumen Drift");
        host.until(() -> rows(R.id.RINGTONES_LIST) == 5);
        assertEquals("Lumen Drift", host.top().getTitle().toString());
        launch(ActivityRingtonesMore.class, "user_name", "tonesmith");
        host.until(() -> rows(R.id.RINGTONES_LIST) == 7);

        // With both an artist and a user name the stack stays at the two earlier screens, so a
        // screen given both extras does not remain.
        host.launch(new Intent(host.app, ActivityRingtonesMore.class).putExtra("artist", "Lumen Drift").putExtra("user_name", "tonesmith"));
        assertEquals(2, host.activities().size());
    }

    /** Opens the screen offline; a network change with no connection loads nothing, and two at once with one load the page once. */
    private void retriesOnceTheNetworkIsBack(Intent screen, int page) throws Exception {
        // The saved base URL is restored right after the error text appears, so the later retry
        // reaches the working server.
        String server = RingtoneApi.baseUrl;
        RingtoneApi.baseUrl = "http://127.0.0.1:1/";
        host.launch(screen);
        String error = host.app.getString(R.string.error_internet);
        host.until(() -> host.texts().contains(error));
        RingtoneApi.baseUrl = server;

        ConnectivityManager connectivity = (ConnectivityManager) host.app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // A broadcast that reports no connection must not trigger a load, so the list stays at 0
        // rows.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.settle(500);
        assertEquals(0, rows(R.id.RINGTONES_LIST));

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Two broadcasts while connected must still load one page: a double load would show twice
        // the page count in the check after the settle.
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.until(() -> rows(R.id.RINGTONES_LIST) == page);
        host.settle(500);
        assertEquals(page, rows(R.id.RINGTONES_LIST));
    }

    @Test
    public void failedLoadRetriesOnceTheNetworkIsBack() throws Exception {
        // Each screen is checked against its own first page size: 20 for search and category, 5
        // for the artist list.
        retriesOnceTheNetworkIsBack(new Intent(host.app, ActivityRingtonesSearch.class).putExtra("search", "chime"), 20);
        retriesOnceTheNetworkIsBack(new Intent(host.app, ActivityRingtonesMore.class).putExtra("artist", "Lumen Drift"), 5);
        retriesOnceTheNetworkIsBack(new Intent(host.app, ActivityRingtonesCategory.class)
                .putExtra("str_category", new str_category(0, "Notifications", "y")), 20);
    }
}
