/*
 * Shows the ringtones of one category, passed as a serialized str_category extra, in three tabs
 * sorted by downloads, rating and date. The screen also has a toolbar search box that opens
 * ActivityRingtonesSearch. A banner ad is loaded only when isAdFree finds no premium flag and no
 * running trial in the "settings" preferences. onResume checks again, so a banner created earlier
 * is destroyed once the user becomes ad-free. Analytics work in onStart, onStop and onResume runs
 * only when the analytics boolean resource is true.
 */
package com.fenritix.notification.ringtones.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.fenritix.notification.ringtones.MobogemApp;
import com.fenritix.notification.ringtones.R;
import com.fenritix.notification.ringtones.api.DisplayUtils;
import com.fenritix.notification.ringtones.classes.str_category;
import com.fenritix.notification.ringtones.classes.str_pager;
import com.fenritix.notification.ringtones.pager.CategoryPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ActivityRingtonesCategory extends AppCompatActivity {
    /**
     * Stays null when the user was ad-free at creation time, and is set back to null once
     * destroyed. The null checks in onDestroy and isAdFree depend on this.
     */
    private MoPubView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringtone_category);

        // Flurry is initialised here, before onStart opens a Flurry session for this screen.
        FlurryAgent.init(this, getString(R.string.flurry_analytics));

        // Initialises the store shared with ActivityRingtones, in case this screen is opened
        // without that activity having run first.
        ActivityRingtones.ringtoneStore = DisplayUtils.initRingtoneStore(getApplicationContext(), ActivityRingtones.ringtoneStore);

        str_category categoryObject = (str_category) getIntent().getSerializableExtra("str_category");

        // Without a category there is nothing to show, so the activity closes and none of the
        // views below are set up.
        if (categoryObject == null) {
            finish();
        } else {
            setTitle(categoryObject.getCategory_name());

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            SmartTabLayout pageIndicator = (SmartTabLayout) findViewById(R.id.PAGE_INDICATOR);
            ViewPager viewPager = (ViewPager) findViewById(R.id.PAGE_VIEW);

            // Each tab carries the category name and a sort key: downloads, rating or date. The
            // keys are handed to CategoryPagerAdapter.
            List<str_pager> sections = new ArrayList<>();
            sections.add(new str_pager(getString(R.string.menu_popular), categoryObject.getCategory_name(), "downloads"));
            sections.add(new str_pager(getString(R.string.categoty_rating), categoryObject.getCategory_name(), "rating"));
            sections.add(new str_pager(getString(R.string.menu_new), categoryObject.getCategory_name(), "date"));

            CategoryPagerAdapter pagerAdapter = new CategoryPagerAdapter(getSupportFragmentManager(), sections);
            viewPager.setAdapter(pagerAdapter);

            pageIndicator.setViewPager(viewPager);
            // Always opens on the first tab, sorted by downloads.
            viewPager.setCurrentItem(0);

            // MoPub ads
            if (!isAdFree()) {
                adView = (MoPubView) findViewById(R.id.adview);
                adView.setAdUnitId(getString(R.string.mopub_banner));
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
                        bundle.putString("Activity", ActivityRingtonesCategory.class.getName());
                        FirebaseAnalytics.getInstance(getApplicationContext())
                            .logEvent("RingtoneBannerClick", bundle);

                    }

                    @Override
                    public void onBannerExpanded(MoPubView moPubView) {
                    }

                    @Override
                    public void onBannerCollapsed(MoPubView moPubView) {
                    }
                });
                adView.loadAd();
            }
        }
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

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow finishes this screen, returning to whatever launched it. The item
        // is still passed on to the default handling afterwards.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Initialises the Facebook SDK only if it is not yet initialised, then records an app
        // activation under the configured app id.
        if (getResources().getBoolean(R.bool.analytics)) {
            if (!FacebookSdk.isInitialized()) {
                FacebookSdk.sdkInitialize(getApplicationContext());
            }
            AppEventsLogger.activateApp(this, getString(R.string.facebook_app_id));
        }

        // The result is ignored here. The call's side effect destroys a banner created earlier if
        // the user became premium or started a trial since onCreate.
        isAdFree();

        super.onResume();
    }

    @Override
    protected void onStart() {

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

        if (adView != null) {
            adView.destroy();
            adView = null;
        }

        super.onDestroy();
    }

    /**
     * Returns true when the "ad_premium" preference is set or the "trial_expired" time is still in
     * the future. In that case it also destroys and clears any existing banner. Missing
     * preferences count as not premium and as an expired trial, since the defaults are false and
     * 0.
     */
    private boolean isAdFree() {

        boolean isAdFree = false;
        boolean isPremium = false;
        boolean isTrial = false;

        SharedPreferences sharedSettings = getSharedPreferences("settings", 0);
        isPremium = sharedSettings.getBoolean("ad_premium", false);

        // Trial expiry is stored in seconds
        long trial_expired = sharedSettings.getLong("trial_expired", 0);
        // Current time converted to seconds to match the stored value. For example, trial_expired
        // 1000 against now 900 means the trial is still running; at now 1000 it has ended, because
        // the test is strictly greater.
        long now = System.currentTimeMillis() / 1000;
        if (trial_expired > now) {
            isTrial = true;
        }

        Log.i("isHideAd", "isPremium = " + isPremium + " isTrial = " + isTrial);

        // Either condition alone is enough to hide ads.
        if (isPremium || isTrial) {

            isAdFree = true;

            if (adView != null) {
                adView.destroy();
                adView = null;
            }

        }

        return isAdFree;

    }

}
