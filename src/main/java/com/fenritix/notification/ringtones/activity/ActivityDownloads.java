/*
 * Shows the downloads screen: a toolbar with a navigation drawer, one pager page and a banner ad
 * that appears unless the user has premium or an unexpired trial. onCreate builds all of this in
 * order: layout, analytics init, the shared ActivityRingtones.ringtoneStore, drawer toggle, side
 * menu, pager and then the ad. The remaining lifecycle methods pass events to the drawer toggle,
 * start and stop analytics sessions when the analytics resource flag is set, and release the
 * banner. isAdsRemoved reads the "settings" preferences, and it runs both before the ad is created
 * and on every resume, destroying the banner once ads should be hidden.
 */
package com.fenritix.notification.ringtones.activity;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.fenritix.notification.ringtones.MobogemApp;
import com.fenritix.notification.ringtones.R;
import com.fenritix.notification.ringtones.api.DisplayUtils;
import com.fenritix.notification.ringtones.api.SideMenuController;
import com.fenritix.notification.ringtones.classes.str_pager;
import com.fenritix.notification.ringtones.pager.PlainPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ActivityDownloads extends AppCompatActivity {

    /**
     * Stays null when ads are removed at creation, and is set back to null by isAdsRemoved or
     * onDestroy after destroy(), so every use checks for null first.
     */
    private MoPubView adView;
    private ListView menuList;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;

    private SideMenuController sideMenu;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        setTitle(R.string.menu_downloads);
        FlurryAgent.init(this, getString(R.string.flurry_analytics));
        // ringtoneStore is a static field of ActivityRingtones. Its current value is passed in and
        // the result is written back, so every screen that runs this line reads and replaces the
        // same shared field.
        ActivityRingtones.ringtoneStore = DisplayUtils.initRingtoneStore(getApplicationContext(), ActivityRingtones.ringtoneStore);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Needs setSupportActionBar to have run first, so that the action bar whose up button is
        // enabled here is the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The subclass swaps the title while the drawer is open: the app name when open, this
        // screen's title again when closed.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            /** Called when a drawer has settled in a completely closed state. */
            @Override
            public void onDrawerClosed(View view) {
                setTitle(R.string.menu_downloads);
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }

            /** Called when a drawer has settled in a completely open state. */
            @Override
            public void onDrawerOpened(View drawerView) {
                setTitle(R.string.app_name);
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }
        };


        // Registering the toggle as a drawer listener is what makes the open/closed callbacks
        // above fire and the indicator animate.
        drawerToggle.setDrawerIndicatorEnabled(true);
        drawerLayout.addDrawerListener(drawerToggle);
        menuList = (ListView) findViewById(R.id.MENU_LIST);
        sideMenu = new SideMenuController();
        sideMenu.setup(menuList, this, drawerLayout);

        final SmartTabLayout viewPagerTab = (SmartTabLayout) findViewById(R.id.PAGE_INDICATOR);
        final ViewPager viewPager = (ViewPager) findViewById(R.id.PAGE_VIEW);

        // Only one page is listed, so the tab strip is hidden and never seen.
        viewPagerTab.setVisibility(View.GONE);
        List<str_pager> listPager = new ArrayList<>();
        listPager.add(new str_pager(getString(R.string.menu_ringtones)));

        PlainPagerAdapter pagerAdapter = new PlainPagerAdapter(getSupportFragmentManager(), listPager);

        viewPager.setAdapter(pagerAdapter);
        viewPagerTab.setViewPager(viewPager);
        viewPager.setCurrentItem(0);

        //Banner Ads
        if(!isAdsRemoved()){
            // Reached only when isAdsRemoved returned false; adView was still null during that
            // call, so it had nothing to destroy.
            adView = (MoPubView)findViewById(R.id.adview);
            adView.setAdUnitId(getString(R.string.mopub_banner));

            adView.setBannerAdListener(new MoPubView.BannerAdListener() {
                @Override
                public void onBannerLoaded(MoPubView banner) {

                }

                @Override
                public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {

                }

                // Of all the banner callbacks, only a click has an effect: it logs a
                // "RingtoneBannerClick" event tagged with this activity's class name.
                @Override
                public void onBannerClicked(MoPubView banner) {
                    Bundle bundle = new Bundle();
                    bundle.putString("Activity", ActivityDownloads.class.getName());
                    FirebaseAnalytics.getInstance(getApplicationContext()).logEvent("RingtoneBannerClick", bundle);
                }

                @Override
                public void onBannerExpanded(MoPubView banner) {

                }

                @Override
                public void onBannerCollapsed(MoPubView banner) {

                }
            });
            // Loading starts only after the listener is attached, so a click on the first banner
            // shown is already logged.
            adView.loadAd();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Activate the navigation drawer toggle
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
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        // The result is ignored; the call is made for its side effect of destroying the banner if
        // premium or a trial became active while this screen was in the background.
        isAdsRemoved();
        super.onResume();
    }

    @Override
    protected void onStart() {
        // The analytics resource flag gates both the start here and the matching stop in onStop,
        // so sessions are opened and closed in pairs.
        if(getResources().getBoolean(R.bool.analytics)){
            GoogleAnalytics.getInstance(getBaseContext()).reportActivityStart(this);

            Tracker tracker = ((MobogemApp) getApplication()).getTracker();
            tracker.setScreenName(getClass().getName());
            tracker.send(new HitBuilders.ScreenViewBuilder().build());

            FlurryAgent.onStartSession(getApplicationContext(), getString(R.string.flurry_analytics));
            FlurryAgent.onPageView();
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        if(getResources().getBoolean(R.bool.analytics)) {
            GoogleAnalytics.getInstance(getBaseContext()).reportActivityStop(this);

            FlurryAgent.onEndSession(getApplicationContext());
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The null check prevents a second destroy when isAdsRemoved already released the banner
        // or no banner was created.
        if(adView!=null) {
            adView.destroy();
            adView = null;
        }
        super.onDestroy();
    }

    /**
     * Returns true when the "ad_premium" flag is set or "trial_expired" lies in the future,
     * destroying any live banner on the way. Example: trial_expired = 1000 and current_time = 900
     * gives true; a missing key reads as 0, which is never after the current time, so only the
     * premium flag can hide ads then.
     */
    private boolean isAdsRemoved() {
        SharedPreferences preferences = getSharedPreferences("settings",0);
        boolean isPremium = preferences.getBoolean("ad_premium",false) != false;
        long trial_expired = preferences.getLong("trial_expired", 0);
        // Milliseconds are divided down to seconds, so trial_expired must be stored in seconds for
        // this comparison to hold.
        long current_time = System.currentTimeMillis()/1000;

        boolean isTrial = trial_expired>current_time;
        Log.i("isHideAd","isPremium = "+isPremium+" isTrial = "+ isTrial);
        if(isPremium || trial_expired>current_time) {
            if(adView!=null) {
                adView.destroy();
                adView = null;
            }
            return true;
        }else{
            return false;
        }
    }

}
