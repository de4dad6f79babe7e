/*
 * Builds the settings screen, which has a side drawer, a one-row list showing the current ringtone
 * folder, and a second list of help, feedback and about entries. The folder row is read from the
 * "settings" shared preferences under "r_cur_path", falling back to PathStore's default path.
 * Tapping that row starts ActivitySettingsChooseFolder for a result, and onActivityResult reads
 * the same preference again to refresh the row. The other rows open ActivityWebView with a title
 * and url, or open an email chooser. The lifecycle hooks report screen views and sessions to
 * Google Analytics, Flurry and the Facebook SDK, but only when the analytics boolean resource is
 * true.
 */
package com.fenritix.notification.ringtones.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.fenritix.notification.ringtones.MobogemApp;
import com.fenritix.notification.ringtones.R;
import com.fenritix.notification.ringtones.adapter.SettingsAdapter;
import com.fenritix.notification.ringtones.api.DisplayUtils;
import com.fenritix.notification.ringtones.api.PathStore;
import com.fenritix.notification.ringtones.api.SideMenuController;
import com.fenritix.notification.ringtones.classes.str_settings;

import java.util.ArrayList;
import java.util.List;

public class ActivitySettings extends AppCompatActivity {

    private DrawerLayout drawerLayout;
    /**
     * Links the drawer to the action bar home button. It needs syncState in onPostCreate and
     * configuration changes forwarded to it.
     */
    private ActionBarDrawerToggle drawerToggle;
    private SideMenuController drawerMenu;

    //ringtones list
    private final int itemTypeRingtones = 0;
    /**
     * Backs the folder list. Index 0 is the folder row, and onActivityResult relies on that
     * position.
     */
    private List<str_settings> settingsItems;
    private SettingsAdapter settingsAdapter;

    /**
     * Ids of the three rows in otherItems. Their values overlap itemTypeRingtones, but each
     * listener switches only on ids from its own list. Because these fields are final with
     * constant initialisers, they are compile-time constants, which is what lets them serve as
     * case labels.
     */
    private final int itemTypeHelp = 0;
    private final int itemTypeFeedback = 1;
    private final int itemTypeAbout = 2;

    /**
     * Matched in onActivityResult to recognise the reply from the folder chooser.
     */
    private final int requestCodeFolder = 1001;

    public ActivitySettings() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setTitle(R.string.menu_settings);

        FlurryAgent.init(this, getString(R.string.flurry_analytics));

        // Refreshes the static ringtoneStore shared with ActivityRingtones. The current value is
        // passed in and replaced with whatever DisplayUtils returns.
        ActivityRingtones.ringtoneStore = DisplayUtils.initRingtoneStore(getApplicationContext(), ActivityRingtones.ringtoneStore);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar must be installed here before getSupportActionBar is called on the next
        // line, otherwise that call has no bar to return.
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // While the drawer is open the title shows the app name, and it goes back to the settings
        // title when the drawer closes. The options menu is invalidated each time so it is rebuilt
        // for the new state.
        drawerToggle = new ActionBarDrawerToggle(this,drawerLayout,R.string.navigation_drawer_open,R.string.navigation_drawer_close){
            @Override
            public void onDrawerClosed(View view){
                setTitle(R.string.menu_settings);
                invalidateOptionsMenu();
            }
            @Override
            public void onDrawerOpened(View drawerView){
                setTitle(R.string.app_name);
                invalidateOptionsMenu();
            }
        };
        drawerToggle.setDrawerIndicatorEnabled(true);
        // Registering the toggle as a listener lets it receive open and close events and animate
        // its indicator.
        drawerLayout.addDrawerListener(drawerToggle);

        //init main menu + single entry...
        ListView menuList = (ListView)findViewById(R.id.MENU_LIST);
        drawerMenu = new SideMenuController();
        drawerMenu.setup(menuList, this, drawerLayout);

        // Declared final because the ringtone click listener below captures it to send the default
        // path.
        final PathStore pstore = new PathStore(getApplicationContext());
        SharedPreferences pref = getSharedPreferences("settings", MODE_PRIVATE);
        // If the key has never been written, the default path from PathStore is shown instead.
        String cur_path = pref.getString("r_cur_path", pstore.getDefaultPath());
        settingsItems = new ArrayList<str_settings>();
        //only item at moment
        settingsItems.add(new str_settings(itemTypeRingtones, getString(R.string.settings_ringtones_folder), cur_path, R.drawable.ic_folder_white_24dp));

        final List<str_settings> otherItems = new ArrayList<>();
        // These rows pass null as the subtitle.
        otherItems.add(new str_settings(itemTypeHelp, getString(R.string.settings_other_help), null, R.drawable.ic_help_white_24dp));
        otherItems.add(new str_settings(itemTypeFeedback, getString(R.string.settings_other_feedback), null, R.drawable.ic_email_white_24dp));
        otherItems.add(new str_settings(itemTypeAbout, getString(R.string.settings_other_about), null, R.drawable.ic_android_white_24dp));

        ListView ringtonesList = (ListView)findViewById(R.id.RINGTONES_LIST);
        ListView otherList = (ListView)findViewById(R.id.SETTINGS_OTHER_LIST);

        TextView other_label = (TextView)findViewById(R.id.SETTINGS_OTHER);
        Typeface custom_font = Typeface.createFromAsset(getAssets(),"fonts/Roboto-Regular.ttf");
        other_label.setTypeface(custom_font);

        ringtonesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The switch uses the row's id rather than its position, so rows can be reordered
                // without changing the handlers.
                switch(settingsItems.get(position).getId()){
                    case itemTypeRingtones:
                        Intent chooser = new Intent(getApplicationContext(), ActivitySettingsChooseFolder.class);

                        // The chooser receives the preference key, not a path, so it reads and
                        // writes the same "r_cur_path" entry. The default path lets it fall back
                        // the same way this screen does.
                        chooser.putExtra("KEY_PATH", "r_cur_path");
                        chooser.putExtra("DEFAULT_PATH", pstore.getDefaultPath());

                        // Launching for a result is what makes onActivityResult run and refresh
                        // the row when the chooser closes.
                        startActivityForResult(chooser, requestCodeFolder);
                        break;
                }
            }
        });
        otherList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                switch(otherItems.get(position).getId()){
                    case itemTypeHelp:
                        Intent help = new Intent(getApplicationContext(), ActivityWebView.class);
                        help.putExtra("title", getString(R.string.settings_other_help));
                        // ActivityWebView requires both the title and url extras and finishes at
                        // once if either is missing.
                        help.putExtra("url", "http://apps.example/android/app-rw/help.html");
                        startActivity(help);
                        break;
                    case itemTypeFeedback:
                        String subject = getString(R.string.settings_other_feedback) + " " + getString(R.string.app_name);
                        // ACTION_SENDTO with a mailto URI limits the handlers to email apps. The
                        // subject and body are URI-encoded so spaces and symbols survive. The
                        // subject is the feedback label, a space, then the app name.
                        Intent mail = new Intent(Intent.ACTION_SENDTO);
                        mail.setData(Uri.parse("mailto:support@apps.example?subject="+ Uri.encode(subject) +"&body="+ Uri.encode(" ")));
                        startActivity(Intent.createChooser(mail, getString(R.string.settings_other_feedback)));
                        break;
                    case itemTypeAbout:
                        Intent about = new Intent(getApplicationContext(), ActivityWebView.class);
                        about.putExtra("title", getString(R.string.settings_other_about));
                        about.putExtra("url", "http://apps.example/android/app-rw/about.html");
                        startActivity(about);
                        break;
                }
            }
        });

        // Kept in a field so onActivityResult can push the updated row. The second adapter stays
        // local because its rows never change.
        settingsAdapter = new SettingsAdapter(this, settingsItems);
        SettingsAdapter otherAdapter = new SettingsAdapter(this, otherItems);

        ringtonesList.setAdapter(settingsAdapter);
        otherList.setAdapter(otherAdapter);

        DisplayUtils.styleListView(ringtonesList);
        DisplayUtils.styleListView(otherList);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        switch (requestCode) {
            case requestCodeFolder:
                //refresh the shown folder after a new one was chosen
                if (resultCode == RESULT_OK) {
                    final PathStore pstore = new PathStore(getApplicationContext());
                    SharedPreferences pref = getSharedPreferences("settings", MODE_PRIVATE);
                    // The chooser commits the chosen path to this same preference before it
                    // finishes, so the new value is read from there.
                    String cur_path = pref.getString("r_cur_path", pstore.getDefaultPath());

                    // Updates the folder row's subtitle, then hands the list back to the adapter
                    // so it redraws.
                    settingsItems.get(0).setSub(cur_path);
                    settingsAdapter.setItems(settingsItems);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public boolean onOptionsItemSelected(MenuItem item){
        // The toggle gets the first chance at the item, so the home icon opens and closes the
        // drawer. Only items it does not handle reach super.
        if(drawerToggle.onOptionsItemSelected(item)){
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState){
        super.onPostCreate(savedInstanceState);
        // Called after the activity has restored its state, so the drawer indicator matches
        // whether the drawer is open or closed.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }


    /**
     * Track session and actions
     */

    @Override
    protected void onResume() {
        // The analytics resource flag gates all tracking in onResume, onStart and onStop.
        if (getResources().getBoolean(R.bool.analytics)) {
            // Initialises the Facebook SDK only if it has not already been initialised, before
            // activateApp is called.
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
            // This cast requires the application class to be MobogemApp; otherwise it throws
            // ClassCastException.
            MobogemApp application = (MobogemApp) getApplication();
            Tracker tracker = application.getTracker();
            tracker.setScreenName(getClass().getName());
            tracker.send(new HitBuilders.ScreenViewBuilder().build());

            // The Flurry session started here is ended in onStop, so each visible period counts as
            // one session with one page view.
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
