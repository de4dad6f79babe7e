/*
 * Shows the favorites screen with the same structure as the downloads screen: toolbar, navigation
 * drawer, a single page served by ListPagerAdapter and a banner ad hidden for premium or trial
 * users. onCreate sets up analytics, the shared ActivityRingtones.ringtoneStore, drawer, side
 * menu, pager and ad in that order. The lifecycle overrides pass events to the drawer toggle, open
 * and close analytics sessions when the analytics resource flag allows it, and destroy the banner.
 * isAdsRemoved decides from the "settings" preferences whether ads show, both before the banner
 * exists and again on every resume.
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
import com.fenritix.notification.ringtones.pager.ListPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ActivityFavorites extends AppCompatActivity {

    /**
     * Null whenever no banner is live: ads were removed at creation, or the banner was destroyed
     * by isAdsRemoved or onDestroy.
     */
    private MoPubView adView;
    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;

    private SideMenuController sideMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        setTitle(R.string.menu_favorites);
        //Initialize FlurryAgent
        FlurryAgent.init(this, getString(R.string.flurry_analytics));
        //Initialize Ringtones
        ActivityRingtones.ringtoneStore = DisplayUtils.initRingtoneStore(getApplicationContext(), ActivityRingtones.ringtoneStore);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Relies on the preceding setSupportActionBar so the toolbar is the action bar whose up
        // button is turned on.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        /*
        Drawer Menu Controllers
         */

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // While the drawer is open the title reads as the app name; on close it goes back to the
        // favorites title.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            /** Called when a drawer has settled in a completely closed state. */
            @Override
            public void onDrawerClosed(View view) {
                setTitle(R.string.menu_favorites);
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }


            /** Called when a drawer has settled in a completely open state. */
            @Override
            public void onDrawerOpened(View drawerView) {
                setTitle(R.string.app_name);
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }
        };



        // As a drawer listener the toggle receives the open/close events that run the title
        // callbacks and move the indicator.
        drawerToggle.setDrawerIndicatorEnabled(true);
        drawerLayout.addDrawerListener(drawerToggle);

        ListView menuList = (ListView) findViewById(R.id.MENU_LIST);

        sideMenu = new SideMenuController();
        sideMenu.setup(menuList, this, drawerLayout);

        final SmartTabLayout viewPagerTab = (SmartTabLayout) findViewById(R.id.PAGE_INDICATOR);
        final ViewPager viewPager = (ViewPager) findViewById(R.id.PAGE_VIEW);
        List<str_pager> listPager = new ArrayList<>();
        listPager.add(new str_pager(getString(R.string.menu_ringtones)));

        ListPagerAdapter pagerAdapter = new ListPagerAdapter(getSupportFragmentManager(), listPager);
        viewPager.setAdapter(pagerAdapter);
        viewPagerTab.setViewPager(viewPager);
        viewPager.setCurrentItem(0);
        // With only one page in the list, the tab strip is hidden after being bound to the pager.
        viewPagerTab.setVisibility(View.GONE);

        //Banner Ads
        if(!isAdsRemoved()){

            // Only runs when isAdsRemoved returned false; adView was null during that call, so
            // nothing was destroyed there.
            adView = (MoPubView)findViewById(R.id.adview);
            adView.setAdUnitId(getString(R.string.mopub_banner));
            adView.setBannerAdListener(new MoPubView.BannerAdListener() {
                @Override
                public void onBannerLoaded(MoPubView banner) {

                }

                @Override
                public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {

                }

                // A click is the only banner event acted on, logging "RingtoneBannerClick" with
                // this activity's class name.
                @Override
                public void onBannerClicked(MoPubView banner) {
                    Bundle bundle = new Bundle();
                    bundle.putString("Activity", ActivityFavorites.class.getName());
                    FirebaseAnalytics.getInstance(getApplicationContext()).logEvent("RingtoneBannerClick", bundle);
                }

                @Override
                public void onBannerExpanded(MoPubView banner) {

                }

                @Override
                public void onBannerCollapsed(MoPubView banner) {

                }
            });
            // The listener is in place before loading begins, so clicks on the first banner are
            // already reported.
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
        // The return value is discarded; what matters is that a banner still showing is destroyed
        // if premium or a trial started while away from this screen.
        isAdsRemoved();
        super.onResume();
    }

    @Override
    protected void onStart() {
        // The same resource flag guards onStop, so each analytics session started here is ended
        // there.
        if(getResources().getBoolean(R.bool.analytics)) {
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
        // Guarded because the banner may never have been created or may already be destroyed by
        // isAdsRemoved.
        if(adView!=null) {
            adView.destroy();
            adView = null;
        }
        super.onDestroy();
    }

    /**
     * True when "ad_premium" is set or "trial_expired", compared in seconds, is later than now, in
     * which case any live banner is also destroyed. Example: trial_expired = 500 with current_time
     * = 600 gives false unless premium is set; an absent key reads as 0 and never counts as a
     * trial.
     */
    private boolean isAdsRemoved() {
        SharedPreferences preferences = getSharedPreferences("settings",0);
        boolean isPremium = preferences.getBoolean("ad_premium",false) != false;
        long trial_expired = preferences.getLong("trial_expired", 0);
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
