/*
 * Exercises the contact chooser that opens with a ringtone file URI as its data. One test filters
 * the list from the toolbar search box, taps a contact and reads that contact's custom ringtone
 * back from the contacts provider; the other denies the contacts write permission, checks that the
 * list is empty and a footer button is shown, then grants the permission and taps the footer to
 * load the contacts.
 */
package com.fenritix.notification.ringtones;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;

import com.fenritix.notification.ringtones.activity.ChooseContactActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Choosing a contact for a ringtone. */
public class ContactsTest extends AppTest {

    /**
     * Its encoded form is what must come back from the provider, since the check compares against
     * TONE.toString().
     */
    private static final Uri TONE = Uri.parse("file:///sdcard/Ringtones/Bright%20Chime.wav");

    @Test
    public void searchFiltersAndTapSetsTheContactsRingtone() throws Exception {
        host.launch(new Intent(host.app, ChooseContactActivity.class).setData(TONE));
        assertTrue(host.texts().containsAll(java.util.Arrays.asList("Ada Lane", "Bo Marsh", "Cleo Ash")));
        Toolbar toolbar = (Toolbar) host.top().findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("bo", false);
        host.settle(200);
        assertFalse(host.texts().contains("Ada Lane"));
        host.click("Bo Marsh");

        Cursor cursor = host.app.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts.CUSTOM_RINGTONE}, ContactsContract.Contacts.DISPLAY_NAME + " = ?", new String[]{"Bo Marsh"}, null);
        cursor.moveToFirst();
        assertEquals(TONE.toString(), cursor.getString(0));
        cursor.close();
        // After the tap the chooser has finished, so no activity is left on the stack.
        assertTrue(host.activities().isEmpty());
    }

    @Test
    public void withoutPermissionAFooterOffersToAskAgain() throws Exception {
        shadowOf(host.app).denyPermissions(Manifest.permission.WRITE_CONTACTS);
        host.launch(new Intent(host.app, ChooseContactActivity.class).setData(TONE));
        assertFalse(host.texts().contains("Ada Lane"));
        assertTrue(host.top().findViewById(R.id.FOOTER_BUTTON).isShown());

        shadowOf(host.app).grantPermissions(Manifest.permission.WRITE_CONTACTS);
        // The permission is granted before the tap, so asking again succeeds and the contacts
        // appear at once.
        host.click(host.top().findViewById(R.id.FOOTER_BUTTON));
        assertTrue(host.texts().contains("Ada Lane"));
    }
}
