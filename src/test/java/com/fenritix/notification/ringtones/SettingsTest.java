/*
 * Tests the settings screen and its folder chooser by driving them through the host helper from
 * AppTest: it launches activities, clicks entries by their visible text, lets pending work settle
 * and reads the top activity, toasts and saved settings. One test follows a folder from the
 * settings list into the chooser and back, checking that it is saved under r_cur_path and shown.
 * Another checks that the chooser refuses the root and a path it can't write. The last checks that
 * Help and About open web pages and that Feedback sends out a mail intent.
 */
package com.fenritix.notification.ringtones;

import android.content.Intent;
import android.webkit.WebView;

import com.fenritix.notification.ringtones.activity.ActivitySettings;
import com.fenritix.notification.ringtones.activity.ActivitySettingsChooseFolder;
import com.fenritix.notification.ringtones.activity.ActivityWebView;
import com.fenritix.notification.ringtones.api.PathStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings and the folder chooser. */
public class SettingsTest extends AppTest {

    private void choose(String folder) throws Exception {
        // Opens the chooser directly, without the settings screen: KEY_PATH names the setting it
        // saves into, read back later as r_cur_path, and DEFAULT_PATH is the folder it starts in.
        host.launch(new Intent(host.app, ActivitySettingsChooseFolder.class).putExtra("KEY_PATH", "r_cur_path").putExtra("DEFAULT_PATH", folder));
    }

    private void accept() throws Exception {
        // Presses accept on whichever activity is on top, then settles so that any finish or toast
        // has happened before the caller asserts.
        shadowOf(host.top()).clickMenuItem(R.id.action_accept);
        host.settle(200);
    }

    @Test
    public void chosenFolderIsSavedAndShown() throws Exception {
        String defaultPath = new PathStore(host.app).getDefaultPath();
        // Creates a real subfolder so the chooser lists an entry named Tones to click.
        new File(defaultPath, "Tones").mkdirs();
        host.launch(new Intent(host.app, ActivitySettings.class));
        // The settings list shows the current folder, here still the default, as text that opens
        // the chooser when clicked.
        host.click(defaultPath);
        assertTrue(host.top() instanceof ActivitySettingsChooseFolder);
        host.click("Tones");
        // Entering Tones shows the new path, defaultPath plus /Tones, as the action bar subtitle.
        assertEquals(defaultPath + "/Tones", host.top().getTitle() == null ? null : ((android.support.v7.app.AppCompatActivity) host.top()).getSupportActionBar().getSubtitle());
        accept();
        assertTrue(host.top() instanceof ActivitySettings);
        assertEquals(defaultPath + "/Tones", setting("r_cur_path"));
        assertTrue(host.texts().contains(defaultPath + "/Tones"));
    }

    @Test
    public void chooserRefusesTheRootAndAFolderItCannotWrite() throws Exception {
        choose("/tmp");
        // From /tmp, one step up reaches the root, which is refused with the system-folder toast.
        host.click(host.app.getString(R.string.settings_folder_up));
        assertEquals(host.app.getString(R.string.settings_folder_system), ShadowToast.getTextOfLatestToast());

        // The path below is under a regular file, so it can't be created or written.
        File plainFile = File.createTempFile("not", ".dir");
        choose(plainFile.getPath() + "/sub");
        // Accepting it shows the read-only toast, keeps the chooser open and leaves the setting
        // unset.
        accept();
        assertEquals(host.app.getString(R.string.settings_folder_only_read), ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() instanceof ActivitySettingsChooseFolder);
        assertNull(setting("r_cur_path"));
    }

    @Test
    public void helpAboutAndFeedback() throws Exception {
        host.launch(new Intent(host.app, ActivitySettings.class));
        String[] pages = {host.app.getString(R.string.settings_other_help), host.app.getString(R.string.settings_other_about)};
        for (String page : pages) {
            host.click(page);
            assertTrue(host.top() instanceof ActivityWebView);
            assertEquals(page, host.top().getTitle().toString());
            assertTrue(shadowOf((WebView) host.top().findViewById(R.id.WEB_VIEW)).getLastLoadedUrl().endsWith(".html"));
            // Closing the page brings settings back on top, so the next entry can be clicked.
            host.top().finish();
            host.settle(200);
        }
        host.click(host.app.getString(R.string.settings_other_feedback));
        // Feedback leaves the app: the last recorded outside intent is a chooser-style wrapper
        // that carries the mail intent in EXTRA_INTENT.
        Intent mail = host.outside.get(host.outside.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getDataString().startsWith("mailto:"));
    }
}
