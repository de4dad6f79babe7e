/*
 * Tests the single ringtone screen, opened with ringtone 5 taken from the host. The helpers store
 * that ringtone in a field, which later assertions use to compare counts before and after server
 * calls, and read which drawable a button shows. Preview, download, set-as, favourite, share,
 * rating, report and navigation are driven by clicks, with the results read from files, system
 * settings, the shared ringtone store, toasts, outgoing intents and the reports the server
 * recorded. Set-as relies on a completed download, so download runs first.
 */
package com.fenritix.notification.ringtones;

import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.widget.AppCompatRatingBar;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenritix.notification.ringtones.activity.ActivityRingtoneView;
import com.fenritix.notification.ringtones.activity.ActivityRingtones;
import com.fenritix.notification.ringtones.activity.ActivityRingtonesCategory;
import com.fenritix.notification.ringtones.activity.ChooseContactActivity;
import com.fenritix.notification.ringtones.api.PathStore;
import com.fenritix.notification.ringtones.api.RingtoneApi;
import com.fenritix.notification.ringtones.classes.str_ringtone;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ringtone view. */
public class RingtoneViewTest extends AppTest {

    /**
     * Set by open, so it holds the values as they were before any action in the test.
     */
    private str_ringtone ringtone;

    private ActivityRingtoneView open() throws Exception {
        ringtone = host.ringtone(5);
        return (ActivityRingtoneView) host.launch(new Intent(host.app, ActivityRingtoneView.class).putExtra("str_ringtone", ringtone));
    }

    private int image(int id) {
        // Reads which drawable resource the image view was given, to tell the play and pause or
        // favourite states apart.
        return shadowOf(((ImageView) host.top().findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void download() throws Exception {
        host.click(host.top().findViewById(R.id.RINGTONE_DOWNLOAD_BTN));
        // A download is done once the shared store holds an entry for the ringtone.
        host.until(() -> ActivityRingtones.ringtoneStore.getDownloaded(ringtone) != null);
    }

    @Test
    public void showsDetailsAndPlaysAndPausesThePreview() throws Exception {
        open();
        assertTrue(host.texts().contains("Bright Chime") && host.texts().contains("Notifications"));
        host.click(host.top().findViewById(R.id.RINGTONE_PLAY));
        File preview = new File(Environment.getExternalStorageDirectory(), "Android/data/" + host.app.getPackageName() + "/preview/preview.dat");
        // The preview counts as fetched once its file is as long as the source audio file.
        host.until(() -> preview.length() == new File("stubs/apiserver/audio/tone_b.wav").length());
        assertEquals(R.drawable.button_pause, image(R.id.RINGTONE_PLAY));
        host.click(host.top().findViewById(R.id.RINGTONE_PLAY));
        assertEquals(R.drawable.button_play, image(R.id.RINGTONE_PLAY));
    }

    @Test
    public void downloadSavesTheFileAndTurnsTheButtonToSetAs() throws Exception {
        open();
        download();
        File file = new File(ActivityRingtones.ringtoneStore.getDownloaded(ringtone).getDownloadPath());
        // The file is saved in the default folder, named after the ringtone title with a .wav
        // extension.
        assertEquals(new File(new PathStore(host.app).getDefaultPath(), "Bright Chime.wav"), file);
        assertEquals(new File("stubs/apiserver/audio/tone_b.wav").length(), file.length());
        host.until(() -> host.texts().contains(host.app.getString(R.string.ringtone_set_as)));
        // The server's download count for ringtone 5 rises by one.
        assertEquals(ringtone.getDownload_count() + 1, host.ringtone(5).getDownload_count());
    }

    @Test
    public void failedDownloadShowsTheErrorAndStoresNothing() throws Exception {
        open();
        // The address is broken only after the screen opened, so the view works but the download
        // fails with the internet error toast.
        RingtoneApi.baseUrl = "http://127.0.0.1:1/";
        host.click(host.top().findViewById(R.id.RINGTONE_DOWNLOAD_BTN));
        host.until(() -> host.app.getString(R.string.error_internet).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ActivityRingtones.ringtoneStore.getDownloaded(ringtone));
    }

    @Test
    public void cancelledOrRefusedTransferReturnsNothingAndEndsOnce() throws Exception {
        AtomicInteger completions = new AtomicInteger();
        PathStore.DownloadListener listener = new PathStore.DownloadListener() {
            public void onProgress(int downloadedBytes, int totalBytes) {
            }

            public void onComplete() {
                completions.incrementAndGet();
            }
        };
        PathStore cancelled = new PathStore(host.app);
        // Cancelling before the download starts makes it return null and write no file.
        cancelled.cancel();
        assertNull(cancelled.download(host.ringtone(5), host.app, listener));
        assertFalse(new File(new PathStore(host.app).getDefaultPath(), "Bright Chime.wav").exists());
        // Id 999 has no ringtone, so the download returns null; each of the two failed transfers
        // calls onComplete once, giving 2.
        str_ringtone unknown = new str_ringtone(999, "Gone", "a", "u", "x.wav", "c", "", 0, 0, 0);
        assertNull(new PathStore(host.app).download(unknown, host.app, listener));
        assertEquals(2, completions.get());
    }

    @Test
    public void setAsRingtoneNotificationOrContact() throws Exception {
        open();
        download();
        String uri = android.net.Uri.fromFile(new File(ActivityRingtones.ringtoneStore.getDownloaded(ringtone).getDownloadPath())).toString();

        // Confirming without picking a type sets the phone ringtone to the downloaded file's URI.
        host.click(host.top().findViewById(R.id.RINGTONE_DOWNLOAD_BTN));
        host.click(host.app.getString(R.string.context_ok));
        assertEquals(uri, Settings.System.getString(host.app.getContentResolver(), Settings.System.RINGTONE));

        host.click(host.top().findViewById(R.id.RINGTONE_DOWNLOAD_BTN));
        host.click(host.app.getString(R.string.set_type_notification));
        host.click(host.app.getString(R.string.context_ok));
        assertEquals(uri, Settings.System.getString(host.app.getContentResolver(), Settings.System.NOTIFICATION_SOUND));

        // Picking contact opens the contact chooser with the file URI as its data instead of
        // writing a setting.
        host.click(host.top().findViewById(R.id.RINGTONE_DOWNLOAD_BTN));
        host.click(host.app.getString(R.string.set_type_contact));
        host.click(host.app.getString(R.string.context_ok));
        assertTrue(host.top() instanceof ChooseContactActivity);
        assertEquals(uri, host.top().getIntent().getDataString());
    }

    @Test
    public void favouriteToggles() throws Exception {
        open();
        // The first click stores a favourite and turns the icon red; the second click removes it
        // again.
        host.click(host.top().findViewById(R.id.RINGTONE_FAVORITE));
        assertNotNull(ActivityRingtones.ringtoneStore.getFavorite(ringtone));
        assertEquals(R.drawable.ic_favorite_white_24dp_red, image(R.id.RINGTONE_FAVORITE));
        host.click(host.top().findViewById(R.id.RINGTONE_FAVORITE));
        assertNull(ActivityRingtones.ringtoneStore.getFavorite(ringtone));
    }

    @Test
    public void shareSendsTheRingtonesLink() throws Exception {
        open();
        host.click(host.top().findViewById(R.id.RINGTONE_SHARE));
        Intent chooser = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text starts with the ringtone's link followed by a space.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("http://ringtones.example/r5 "));
    }

    @Test
    public void ratingAndReportReachTheServer() throws Exception {
        open();
        shadowOf(host.top()).clickMenuItem(R.id.action_rate);
        host.settle(200);
        AppCompatRatingBar stars = null;
        // The rate dialog is found among all shown dialogs by the rating bar it holds.
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.DIALOG_RATE) != null) stars = (AppCompatRatingBar) dialog.findViewById(R.id.DIALOG_RATE);
        }
        stars.setRating(4);
        host.click(host.app.getString(R.string.dialog_rate_done));
        // Submitting 4 stars adds one vote on the server, then a thank-you toast appears.
        host.until(() -> host.ringtone(5).getTotal_votes() == ringtone.getTotal_votes() + 1);
        host.until(() -> host.app.getString(R.string.toast_rate_ringtone).equals(ShadowToast.getTextOfLatestToast()));

        shadowOf(host.top()).clickMenuItem(R.id.action_report);
        host.settle(200);
        // Picking the third reason sends r=3, so the code is the list position plus one;
        // confirming with no choice sends r=1.
        host.click(host.app.getResources().getStringArray(R.array.dialog_report_list)[2]);
        host.click(host.app.getString(R.string.context_ok));
        host.until(() -> host.server.reports().size() == 1);
        assertTrue(host.server.reports().get(0).startsWith("id=5 r=3 "));

        shadowOf(host.top()).clickMenuItem(R.id.action_report);
        host.settle(200);
        host.click(host.app.getString(R.string.context_ok));
        host.until(() -> host.server.reports().size() == 2);
        assertTrue(host.server.reports().get(1).startsWith("id=5 r=1 "));
    }

    @Test
    public void moreByCategoryAndUp() throws Exception {
        host.launch(new Intent(host.app, ActivityRingtones.class));
        open();
        // The more-by-category menu item opens the category of the ringtone, titled with its name.
        shadowOf(host.top()).clickMenuItem(R.id.action_more_categoty);
        host.settle(200);
        assertTrue(host.top() instanceof ActivityRingtonesCategory);
        assertEquals("Notifications", host.top().getTitle().toString());
        host.top().finish();
        host.settle(200);

        // Up from the view returns to the main screen already below it, leaving one activity.
        shadowOf(host.top()).clickMenuItem(android.R.id.home);
        host.settle(300);
        assertTrue(host.top() instanceof ActivityRingtones);
        assertEquals(1, host.activities().size());
    }
}
