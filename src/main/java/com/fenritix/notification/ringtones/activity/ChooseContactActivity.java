/*
 * Assigns a ringtone, passed as the intent's data URI, to a contact the user picks from a
 * searchable list. loadContacts fetches rows through DisplayUtils.queryContacts, but on API 23 and
 * above it first checks WRITE_CONTACTS. Without that permission it requests it and shows a
 * full-height footer with a retry button. Each change to the search text reloads the list and
 * remembers the query, so a later permission grant reloads with the same filter. Tapping a contact
 * writes the ringtone URI into that contact's CUSTOM_RINGTONE column, shows a toast and finishes.
 */
package com.fenritix.notification.ringtones.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.fenritix.notification.ringtones.MobogemApp;
import com.fenritix.notification.ringtones.R;
import com.fenritix.notification.ringtones.adapter.ContactAdapter;
import com.fenritix.notification.ringtones.api.DisplayUtils;
import com.fenritix.notification.ringtones.classes.str_contact;

import java.util.ArrayList;
import java.util.List;

public class ChooseContactActivity extends AppCompatActivity {

    /**
     * Passed to requestPermissions. The result handler matches on the permission name, not on this
     * code.
     */
    private final int permissionRequestCode = 2;

    /**
     * The ringtone to assign. Without it there is nothing to do, so onCreate finishes.
     */
    private Uri ringtoneUri;

    private ContactAdapter contactAdapter;
    /**
     * Replaced on each load. setRingtoneForContact indexes into it by list position, which works
     * because the adapter is given the same list.
     */
    private List<str_contact> contacts;
    private ListView contactList;
    private View footerView;
    /**
     * The last search text typed, reused when permission is granted later.
     */
    private String searchQuery = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        ringtoneUri = intent.getData();
        // The else branch keeps the layout and listeners from being built when there is no URI.
        if (ringtoneUri == null){
            finish();
        }
        else {
            setContentView(R.layout.activity_choose_contacts);
            setTitle(R.string.choose_contact_title);

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            contactList = (ListView)findViewById(R.id.RINGTONES_LIST);

            Typeface custom_font = Typeface.createFromAsset(getAssets(),"fonts/Roboto-Regular.ttf");

            LayoutInflater inflater = getLayoutInflater();
            footerView = inflater.inflate(R.layout.footer_permission_error, contactList, false);

            //change footer so we can center properly
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

            // The footer height is the screen height minus the status bar, 1dp, and a 48dp toolbar
            // plus one pixel. At density 3 with a 1920px screen and a 72px status bar, that gives
            // 1920 - 72 - 3 - 145 = 1700px, so the footer fills the space below the toolbar and
            // its content can be centred.
            final int height = displaymetrics.heightPixels;
            final int statusBarHeight = DisplayUtils.getStatusBarHeight(getApplicationContext(), getResources());
            final int navBarHeight = DisplayUtils.dpToPx(getApplicationContext(), 1);
            final int toolbarHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics()) + 1;
            final int footerHeight = height - statusBarHeight - navBarHeight - toolbarHeight;

            LinearLayout footerLayout = (LinearLayout)footerView.findViewById(R.id.FOOTER_LAYOUT);
            // Setting the height works because the footer was inflated against contactList, which
            // gave it layout params.
            footerLayout.getLayoutParams().height = footerHeight;

            TextView footerTitle = (TextView)footerView.findViewById(R.id.FOOTER_TITLE);
            final Drawable warningIcon = DisplayUtils.tintDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_warning_144dp), ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
            footerTitle.setCompoundDrawablesWithIntrinsicBounds(null, warningIcon, null, null);
            footerTitle.setTypeface(custom_font);

            Button footerButton = (Button)footerView.findViewById(R.id.FOOTER_BUTTON);
            footerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Retry reloads without a filter and checks the permission again.
                    loadContacts("");
                }
            });

            contacts = new ArrayList<>();

            // Adding the footer before setAdapter and removing it right away makes the list wrap
            // its adapter. That lets loadContacts add and remove the footer later, which older
            // Android versions do not allow once an adapter is set.
            contactList.addFooterView(footerView, null, false);
            contactAdapter = new ContactAdapter(this, contacts);
            contactList.setAdapter(contactAdapter);
            contactList.removeFooterView(footerView);

            contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    // The footer was added as not selectable, so taps reach this handler only for
                    // contact rows, and position indexes contacts directly.
                    setRingtoneForContact(position);
                }

            });

            loadContacts("");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        // Get the SearchView and set the searchable configuration
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        // Assumes current activity is the searchable activity
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Keeps the search field expanded instead of collapsing it to an icon.
        searchView.setIconifiedByDefault(false);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                searchQuery = newText;
                loadContacts(newText);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String s) {
                return true;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    private void setRingtoneForContact(int position){
        str_contact contact = contacts.get(position);

        String id = String.valueOf(contact.getId());
        String contactDisplayName = contact.getDisplay_name();

        // Appending the id to Contacts.CONTENT_URI addresses that single contact row.
        Uri target = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, id);
        ContentValues values = new ContentValues();
        // The URI is stored as a string in the contact's custom ringtone column.
        values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, ringtoneUri.toString());
        // Writing here requires WRITE_CONTACTS, which loadContacts checked before any rows were
        // shown.
        getContentResolver().update(target, values, null, null);

        Toast.makeText(this, getResources().getText(R.string.success_contact_ringtone) + " " + contactDisplayName, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults){
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Looks for the WRITE_CONTACTS entry and reloads only if it was granted. On denial the
        // footer stays visible. The loop stops at the first match.
        for(int i = 0;i < permissions.length;i++){
            if(permissions[i].equals(Manifest.permission.WRITE_CONTACTS)){
                if(grantResults[i] == PackageManager.PERMISSION_GRANTED){
                    loadContacts(searchQuery);
                }
                break;
            }
        }
    }

    /**
     * Marks the method for API 23 because requestPermissions is only reached after the SDK_INT
     * check below.
     */
    @TargetApi(23)
    private void loadContacts(String query){

        // Removing the footer first means each call starts without one, so at most one is ever
        // attached.
        contactList.removeFooterView(footerView);

        boolean ok = false;
        // Below API 23, permissions are granted at install, so the contacts are loaded directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                // The request is asynchronous. The footer shows in the meantime, and the answer
                // arrives in onRequestPermissionsResult.
                requestPermissions(new String[]{Manifest.permission.WRITE_CONTACTS}, permissionRequestCode);
                contactList.addFooterView(footerView, null, false);
            }else{
                ok = true;
            }
        }else{
            ok  = true;
        }


        if(ok) {
            // The field and the adapter get the same new list, so a tapped position maps to the
            // right contact.
            contacts = DisplayUtils.queryContacts(this, query);
            contactAdapter.setContacts(contacts);
        }
    }

    /**
     * Track session and actions
     */

    @Override
    protected void onResume() {
        // The same analytics gating applies here as on the other screens.
        if (getResources().getBoolean(R.bool.analytics)) {
            if (!FacebookSdk.isInitialized()) {
                FacebookSdk.sdkInitialize(getApplicationContext());
            }
            AppEventsLogger.activateApp(this, getString(R.string.facebook_app_id));
        }
        super.onResume();
    }

    @Override
    protected void onStart() {
        if (getResources().getBoolean(R.bool.analytics)) {
            //google analytics
            GoogleAnalytics.getInstance(getBaseContext()).reportActivityStart(this);
            // This cast requires the application class to be MobogemApp.
            MobogemApp application = (MobogemApp) getApplication();
            Tracker tracker = application.getTracker();
            tracker.setScreenName(getClass().getName());
            tracker.send(new HitBuilders.ScreenViewBuilder().build());

            FlurryAgent.onStartSession(getApplicationContext(), getString(R.string.flurry_analytics));
            FlurryAgent.onPageView();
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        if (getResources().getBoolean(R.bool.analytics)) {
            //google analytics
            GoogleAnalytics.getInstance(getBaseContext()).reportActivityStop(this);

            FlurryAgent.onEndSession(getApplicationContext());
        }
        super.onStop();
    }
}
