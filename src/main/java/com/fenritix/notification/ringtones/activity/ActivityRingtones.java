/*
 * Shows the main ringtone browser: a navigation drawer, a four-tab pager, a banner ad and a search
 * box in the toolbar. The activity also reacts to push messages and checks for app updates.
 * onCreate builds the UI, reads the starting tab from the launch intent, and registers for push.
 * It then handles any push payload in the intent and starts two background version checks. Push
 * payloads arrive through both onCreate and onNewIntent and go through handlePushMessage. That
 * method either reopens this activity on a given tab, fetches a ringtone and opens its detail
 * screen, or launches search. Analytics sessions are opened in onStart and closed in onStop, and
 * both only run when the analytics boolean resource is true.
 */
package com.fenritix.notification.ringtones.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.fenritix.notification.ringtones.MobogemApp;
import com.fenritix.notification.ringtones.R;
import com.fenritix.notification.ringtones.api.DisplayUtils;
import com.fenritix.notification.ringtones.api.RingtoneApi;
import com.fenritix.notification.ringtones.api.RingtoneStore;
import com.fenritix.notification.ringtones.api.SideMenuController;
import com.fenritix.notification.ringtones.classes.str_pager;
import com.fenritix.notification.ringtones.classes.str_pushwoosh;
import com.fenritix.notification.ringtones.classes.str_ringtone;
import com.fenritix.notification.ringtones.classes.str_version;
import com.fenritix.notification.ringtones.pager.TabbedPagerAdapter;
import com.pushwoosh.Pushwoosh;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class ActivityRingtones extends AppCompatActivity {
    /**
     * Static store that this activity and ActivityRingtonesCategory both initialise through
     * DisplayUtils.initRingtoneStore. The current value is passed in and whatever comes back
     * replaces it, so the instance outlives any single activity.
     */
    public static RingtoneStore ringtoneStore;
    private final String logTag = "ActivityRingtones";
    private ViewPager viewPager;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private MoPubView adView;
    private SideMenuController menuController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setTitle(R.string.menu_ringtones);

        // Tab index into the sections list built below: 0 categories, 1 featured, 2 popular, 3
        // new. Without the extra the pager opens on featured.
        int tabPosition = getIntent().getIntExtra("tab_position", 1);

        ringtoneStore = DisplayUtils.initRingtoneStore(getApplicationContext(), ringtoneStore);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Swaps the title between the screen name and the app name as the drawer closes or opens.
        // invalidateOptionsMenu makes onPrepareOptionsMenu run again, so the search item is hidden
        // while the drawer is open.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.navigation_drawer_open,
            R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View view) {
                setTitle(R.string.menu_ringtones);
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                setTitle(R.string.app_name);
                invalidateOptionsMenu();
            }
        };

        drawerToggle.setDrawerIndicatorEnabled(true);
        drawerLayout.addDrawerListener(drawerToggle);

        ListView lvMenu = (ListView) findViewById(R.id.MENU_LIST);
        menuController = new SideMenuController();
        // The side menu controller gets the drawer layout as well as the list, presumably so a
        // menu choice can act on the drawer.
        menuController.setup(lvMenu, this, drawerLayout);

        SmartTabLayout pageIndicator = (SmartTabLayout) findViewById(R.id.PAGE_INDICATOR);
        viewPager = (ViewPager) findViewById(R.id.PAGE_VIEW);

        // Fragments tabs
        final List<str_pager> sections = new ArrayList<>();
        sections.add(new str_pager(getString(R.string.menu_categories)));
        sections.add(new str_pager(getString(R.string.menu_featured)));
        sections.add(new str_pager(getString(R.string.menu_popular)));
        sections.add(new str_pager(getString(R.string.menu_new)));

        TabbedPagerAdapter pagerAdapter = new TabbedPagerAdapter(
            getSupportFragmentManager(), sections);
        viewPager.setAdapter(pagerAdapter);

        pageIndicator.setViewPager(viewPager);
        // Selects the tab after the adapter and indicator are attached, so the indicator shows the
        // requested page rather than the first one.
        viewPager.setCurrentItem(tabPosition);

        // MoPub ads
        adView = (MoPubView) findViewById(R.id.adview);
        adView.setAdUnitId(getString(R.string.mopub_banner));
        // Only clicks are acted on; each click logs a MainBannerClick Firebase event tagged with
        // this class name.
        adView.setBannerAdListener(new MoPubView.BannerAdListener() {
            @Override
            public void onBannerLoaded(MoPubView moPubView) {
            }

            @Override
            public void onBannerFailed(MoPubView moPubView, MoPubErrorCode moPubErrorCode) {
            }

            @Override
            public void onBannerClicked(MoPubView moPubView) {

                Bundle bundle = new Bundle();
                bundle.putString("Activity", ActivityRingtones.class.getName());
                FirebaseAnalytics.getInstance(getApplicationContext())
                    .logEvent("MainBannerClick", bundle);

            }

            @Override
            public void onBannerExpanded(MoPubView moPubView) {
            }

            @Override
            public void onBannerCollapsed(MoPubView moPubView) {
            }
        });
        adView.loadAd();

        // Push registrations
        Pushwoosh.getInstance().registerForPushNotifications();
        if ((getIntent() != null) && getIntent().hasExtra("PUSH_RECEIVE_EVENT")) {
            String pushMess = getIntent().getExtras().getString("PUSH_RECEIVE_EVENT");
            handlePushMessage(pushMess);
        }

        // Versions
        checkForUpdate();
        checkForForcedUpdate();
    }

    @Override
    protected void onStart() {

        // Google Analytics, a screen-view hit and a Flurry session are all skipped when the
        // analytics resource is false. onStop uses the same flag so start and stop calls stay
        // paired.
        if (getResources().getBoolean(R.bool.analytics)) {
            GoogleAnalytics.getInstance(getBaseContext()).reportActivityStart(this);

            // Google Analytics
            MobogemApp application = (MobogemApp) getApplication();
            Tracker tracker = application.getTracker();
            tracker.setScreenName(getClass().getName());
            tracker.send(new HitBuilders.ScreenViewBuilder().build());

            FlurryAgent.onStartSession(getApplicationContext(), getString(R.string.flurry_analytics));
            FlurryAgent.onPageView();
        }

        com.b.a.b_2.b(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        if (getResources().getBoolean(R.bool.analytics)) {
            GoogleAnalytics.getInstance(getBaseContext()).reportActivityStop(this);
            FlurryAgent.onEndSession(getApplicationContext());
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Releases the banner. The field is nulled so a repeated destroy cannot reach the released
        // view.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }

        super.onDestroy();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean drawerOpen = drawerLayout.isDrawerOpen(Gravity.START);
        // Hides the search action while the drawer is open and shows it otherwise.
        menu.findItem(R.id.action_search).setVisible(!drawerOpen);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        // Associate searchable configuration with the SearchView
        SearchManager searchManager =
            (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView =
            (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setSearchableInfo(
            searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(false);
        // A submitted query opens ActivityRingtonesSearch with the text in the search extra.
        // CLEAR_TOP removes any activities above an existing search screen. Returning true from
        // onQueryTextChange marks typing as handled, so nothing happens until the query is
        // submitted.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {

                Intent intent = new Intent(getApplicationContext(), ActivityRingtonesSearch.class);
                intent.putExtra("search", query);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                return true;
            }
        });

        // Returning true makes the inflated menu visible.
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggles
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Parses the JSON push payload with Gson and routes on the action string returned by
     * getMobogem. Each prefix is tested with indexOf == 0, which acts as startsWith, and the tests
     * are separate ifs, not else-ifs. Any failure is printed and otherwise ignored, including a
     * null payload, a null action, a non-numeric id or a decoding error.
     */
    private void handlePushMessage(String pushMess) {

        Log.i(logTag, pushMess);

        try {
            str_pushwoosh payload = new Gson().fromJson(pushMess, str_pushwoosh.class);

            String action = payload.getMobogem();

            // For example "ringtone-42" gives id 42, which is passed to openRingtone. A value like
            // "ringtones-popular" does not match here, because its character after "ringtone" is
            // "s", not "-".
            if (action.indexOf("ringtone-") == 0) {
                String ringtoneId = action.substring("ringtone-".length());
                long id = Long.parseLong(ringtoneId);
                Log.i("id", "" + id);

                openRingtone(id);
            }

            // Each of these four actions starts a new ActivityRingtones with the matching tab
            // index from the sections list. A "ringtones-recent" action opens index 3, the new
            // tab.
            if (action.indexOf("ringtones-categories") == 0) {
                startActivity(new Intent(getApplicationContext(), ActivityRingtones.class)
                    .putExtra("tab_position", 0));
            }
            if (action.indexOf("ringtones-featured") == 0) {
                startActivity(new Intent(getApplicationContext(), ActivityRingtones.class)
                    .putExtra("tab_position", 1));
            }
            if (action.indexOf("ringtones-popular") == 0) {
                startActivity(new Intent(getApplicationContext(), ActivityRingtones.class)
                    .putExtra("tab_position", 2));
            }
            if (action.indexOf("ringtones-recent") == 0) {
                startActivity(new Intent(getApplicationContext(), ActivityRingtones.class)
                    .putExtra("tab_position", 3));
            }

            if (action.indexOf("search-") == 0) {
                // The rest of the action is URL-decoded as UTF-8, so "search-rock%20music"
                // searches for "rock music". The launch flags match those used by the toolbar
                // search box.
                String query = URLDecoder.decode(action.substring("search-".length()), "utf-8");

                Intent intent = new Intent(getApplicationContext(), ActivityRingtonesSearch.class);
                intent.putExtra("search", query);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        } catch (Exception e) {
            // A bad payload only produces a stack trace; the activity keeps its current state.
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent replaces the stored intent, so later getIntent calls see this push rather than
        // the original launch intent.
        setIntent(intent);

        if ((intent != null) && intent.hasExtra("PUSH_RECEIVE_EVENT")) {
            String pushMess = intent.getExtras().getString("PUSH_RECEIVE_EVENT");
            handlePushMessage(pushMess);
        }
    }

    /**
     * Fetches the ringtone by id on a background thread; a network or parse error leaves the
     * result null. Back on the UI thread, the ringtone list is restarted and this instance
     * finished. The detail screen is then started last, so it sits on top of the fresh list.
     */
    private void openRingtone(final long ringtoneId) {

        new AsyncTask<Void, Void, str_ringtone>() {
            @Override
            protected str_ringtone doInBackground(Void... params) {
                str_ringtone ringtone = null;

                try {
                    RingtoneApi api = new RingtoneApi();
                    ringtone = api.getRingtone(ringtoneId);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return ringtone;
            }

            @Override
            protected void onPostExecute(str_ringtone ringtone) {
                onRingtoneFetched(ringtone);
            }

            protected void onRingtoneFetched(str_ringtone ringtone) {
                super.onPostExecute(ringtone);
                // Skips all navigation if the user already left this activity while the fetch was
                // running.
                if (isFinishing()) {
                    return;
                }

                // This runs even when the fetch failed, so a failed lookup still ends on a fresh
                // list screen.
                startActivity(new Intent(getApplicationContext(), ActivityRingtones.class));
                finish();

                if (ringtone != null) {
                    startActivity(
                        new Intent(getApplicationContext(), ActivityRingtoneView.class)
                            .putExtra("str_ringtone", ringtone));
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Asks RingtoneApi for update info in the background, with errors turned into a null result. A
     * dialog is shown only when the server's version code is higher than the installed one.
     */
    private void checkForUpdate() {
        new AsyncTask<Void, Void, str_version>() {
            @Override
            protected str_version doInBackground(Void... params) {

                str_version version = null;

                try {
                    RingtoneApi api = new RingtoneApi();
                    version = api.getUpdateInfo(getApplicationContext());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return version;
            }

            @Override
            protected void onPostExecute(str_version version) {
                onVersionFetched(version);
            }

            protected void onVersionFetched(final str_version version) {
                super.onPostExecute(version);
                if (isFinishing()) {
                    return;
                }

                if (version == null) {
                    return;
                }

                // Stays -1 if the package lookup fails. Any server version code of 0 or more then
                // counts as newer and the dialog is shown.
                int nVerCode = -1;

                try {
                    nVerCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                // For example, installed code 12 and server code 13 show the dialog; 13 against 13
                // does not.
                if (nVerCode < version.getVersionCode()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ActivityRingtones.this,
                        R.style.AlertDialogTheme)
                        .setTitle(version.getTitle())
                        .setMessage(version.getMessage())
                        .setCancelable(false)
                        .setPositiveButton(version.getBtnOKtext(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The OK button opens the server-supplied URL with ACTION_VIEW.
                                // Because the dialog is not cancelable, this button or the
                                // optional cancel button is the only way to close it.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(version.getUrl())));
                            }
                        });

                    // The cancel button is added only when the server asks for it. Its listener
                    // does nothing, so pressing it just dismisses the dialog.
                    if (version.isBtnCANCELvisible()) {
                        builder.setNegativeButton(version.getBtnCANCELtext(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        });
                    }

                    builder.show();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Works like checkForUpdate but asks getNewAppInfo for its data, and does not compare version
     * codes before building the same kind of dialog.
     */
    private void checkForForcedUpdate() {
        new AsyncTask<Void, Void, str_version>() {
            @Override
            protected str_version doInBackground(Void... params) {

                str_version version = null;

                try {
                    RingtoneApi api = new RingtoneApi();
                    version = api.getNewAppInfo(getApplicationContext());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return version;
            }

            @Override
            protected void onPostExecute(str_version version) {
                onVersionFetched(version);
            }

            protected void onVersionFetched(final str_version version) {
                super.onPostExecute(version);

                if (isFinishing()) {
                    return;
                }

                if (version == null) {
                    return;
                }

                // Shown whenever a message is returned, without comparing version codes
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityRingtones.this,
                    R.style.AlertDialogTheme)
                    .setTitle(version.getTitle())
                    .setMessage(version.getMessage())
                    .setCancelable(false)
                    .setPositiveButton(version.getBtnOKtext(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(version.getUrl())));
                        }
                    });

                if (version.isBtnCANCELvisible()) {
                    builder.setNegativeButton(version.getBtnCANCELtext(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    });
                }

                builder.show();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
