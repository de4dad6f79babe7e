/*
 * Checks how the app starts: the launcher path through the splash screen, deep links that route
 * through the splash to a tab, a ringtone, a search or a campaign, push payloads that name their
 * action in userdata or inside the title, and the dialogs read from the server catalogue. The last
 * test writes a modified copy of the catalogue to a temporary folder and restarts the host with
 * it.
 */
package com.fenritix.notification.ringtones;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;

import com.fenritix.notification.ringtones.activity.ActivityRingtoneView;
import com.fenritix.notification.ringtones.activity.ActivityRingtones;
import com.fenritix.notification.ringtones.activity.ActivityRingtonesSearch;
import com.fenritix.notification.ringtones.api.RingtoneApi;
import com.pushwoosh.Pushwoosh;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Launch, deep links, push messages and update dialogs. */
public class LaunchTest extends AppTest {

    /**
     * Every link enters through the splash screen, just as a link opened from outside the app
     * would.
     */
    private void open(String link) throws Exception {
        host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(host.app, ActivitySplash.class));
    }

    /**
     * Returns the index of the page shown in the main screen's pager.
     */
    private int tab() {
        return ((ViewPager) host.top().findViewById(R.id.PAGE_VIEW)).getCurrentItem();
    }

    @Test
    public void launcherOpensMainScreenWithFeaturedRingtones() throws Exception {
        host.launch(new Intent(host.app, ActivitySplash.class).setAction(Intent.ACTION_MAIN));
        host.until(() -> host.top() instanceof ActivityRingtones && host.texts().contains("Glass Chime"));
        // The launcher opens tab 1, and the splash has finished, leaving only the main screen.
        assertEquals(1, tab());
        assertEquals(1, host.activities().size());
        assertEquals("Winter sounds are here: try the new chimes!", setting("message_promo"));

        // With the server unreachable the fetch returns null, yet the promo stored earlier stays
        // as it was.
        RingtoneApi.baseUrl = "http://127.0.0.1:1/";
        assertNull(new RingtoneApi().fetchPromoMessage(host.app));
        assertEquals("Winter sounds are here: try the new chimes!", setting("message_promo"));
    }

    @Test
    public void ringtoneLinkOpensItsViewAboveTheMainScreen() throws Exception {
        open("fenritix-notification-ringtones://ringtone-5");
        host.until(() -> host.top() instanceof ActivityRingtoneView);
        assertTrue(host.texts().contains("Bright Chime"));
        // The main screen sits below the ringtone view, so going back lands on it.
        assertTrue(host.activities().get(0) instanceof ActivityRingtones);
    }

    @Test
    public void linkToAnUnknownRingtoneOpensOnlyTheMainScreen() throws Exception {
        open("fenritix-notification-ringtones://ringtone-999");
        host.until(() -> host.top() instanceof ActivityRingtones);
        // The settle gives a failed ringtone lookup time to open a screen; none must appear.
        host.settle(500);
        assertEquals(1, host.activities().size());
        assertNull(new RingtoneApi().getRingtone(999));
    }

    @Test
    public void tabLinkOpensThatTab() throws Exception {
        open("fenritix-notification-ringtones://ringtones-popular");
        host.until(() -> host.top() instanceof ActivityRingtones);
        // The "popular" link selects tab 2.
        assertEquals(2, tab());
    }

    @Test
    public void searchAndCampaignLinksOpenTheirLists() throws Exception {
        open("fenritix-notification-ringtones://search-chime");
        host.until(() -> host.top() instanceof ActivityRingtonesSearch && rows(R.id.RINGTONES_LIST) == 20);
        assertEquals("Search chime", host.top().getTitle().toString());

        // A campaign link without the double slash is still routed; its list is titled with the
        // campaign name and holds 3 rows.
        open("fenritix-notification-ringtones:campaign-winter");
        host.until(() -> "winter".equals(host.top().getTitle().toString()) && rows(R.id.RINGTONES_LIST) == 3);
    }

    @Test
    public void pushOpensTheTabItNames() throws Exception {
        // Delivering the push starts an activity on the shadow application; the test launches that
        // intent itself.
        Pushwoosh.getInstance().deliver(host.app, "{\"userdata\":{\"mobogem\":\"ringtones-popular\"}}");
        host.launch(shadowOf(host.app).getNextStartedActivity());
        // The push opens the main screen twice, with the tab set on the top one.
        host.until(() -> host.top() instanceof ActivityRingtones && host.activities().size() == 2);
        assertEquals(2, tab());
    }

    @Test
    public void pushWithItsActionInTheTitleOpensSearch() throws Exception {
        // Here the action is a JSON string inside the title, and the encoded space is decoded for
        // the screen title.
        Pushwoosh.getInstance().deliver(host.app, "{\"title\":\"{\\\"mobogem\\\":\\\"search-rain%20drops\\\"}\"}");
        host.launch(shadowOf(host.app).getNextStartedActivity());
        host.until(() -> host.top() instanceof ActivityRingtonesSearch);
        assertEquals("Search rain drops", host.top().getTitle().toString());
    }

    @Test
    public void updateDialogOpensTheServersLink() throws Exception {
        host.launch(new Intent(host.app, ActivityRingtones.class));
        host.until(() -> host.texts().contains("New version available"));
        host.click("Update");
        // The last intent sent out of the app carries the link from the server's update dialog.
        Intent view = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1/update", view.getDataString());
    }

    @Test
    public void secondDialogShowsWheneverSentAndUpdateOnlyWhenNewer() throws Exception {
        File folder = Files.createTempDirectory("catalogue").toFile();
        // The catalogue's version code is lowered to 1 and a newapp dialog with version code 0 is
        // added; the assertion guards against either replace matching nothing.
        String json = new String(Files.readAllBytes(new File("stubs/apiserver/catalogue.json").toPath()), "UTF-8")
                .replace("\"versionCode\": 2", "\"versionCode\": 1")
                .replace("\"dialogs\": {", "\"dialogs\": {\"newapp\": {\"versionCode\": 0, \"title\": \"Try our new app\", \"message\": \"m\","
                        + " \"url\": \"http://127.0.0.1/new\", \"btnOKtext\": \"Get it\"},");
        assertTrue(json.contains("Try our new app") && json.contains("\"versionCode\": 1"));
        File catalogue = new File(folder, "catalogue.json");
        Files.write(catalogue.toPath(), json.getBytes("UTF-8"));
        // An empty audio folder is made beside the copy before the host is restarted with it.
        new File(folder, "audio").mkdir();
        host.stop();
        host = new AppHost(catalogue);

        host.launch(new Intent(host.app, ActivityRingtones.class));
        host.until(() -> host.texts().contains("Try our new app"));
        host.settle(500);
        // The added dialog shows, while the update dialog stays hidden with the version code
        // lowered to 1.
        assertFalse(host.texts().contains("New version available"));
    }
}
