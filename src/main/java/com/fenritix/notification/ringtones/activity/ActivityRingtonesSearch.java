/*
 * Lists ringtones page by page, either for a search query or, when no query is given, for a named
 * campaign, both taken from the launching intent. onCreate picks the mode, sets the title and
 * builds a RecyclerView whose scroll listener calls loadRingtones near the end of the list.
 * loadRingtones runs one AsyncTask at a time; it calls the search or campaign endpoint with offset
 * and pageSize, appends the rows to the list shared with the adapter, and returns a status. That
 * status shows more rows, ends paging with an empty message if nothing was ever found, or shows an
 * error and waits for a CONNECT broadcast to retry. Only search mode gets a search box, and the
 * banner ad is dropped for premium or trial users.
 */
package com.fenritix.notification.ringtones.activity;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.fenritix.notification.ringtones.MobogemApp;
import com.fenritix.notification.ringtones.R;
import com.fenritix.notification.ringtones.adapter.RingtoneAdapter;
import com.fenritix.notification.ringtones.api.DisplayUtils;
import com.fenritix.notification.ringtones.api.RingtoneApi;
import com.fenritix.notification.ringtones.classes.str_ringtone;
import com.fenritix.notification.ringtones.classes.str_ringtones;
import com.fenritix.notification.ringtones.ui.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class ActivityRingtonesSearch extends AppCompatActivity {

    /**
     * Created in onCreate after the mode check, so it is null if that check finishes the activity
     * early.
     */
    private RingtoneAdapter adapter;
    private List<str_ringtone> ringtones;
    /**
     * True while a page is in flight, and left true after a failed or final page; only a full page
     * clears it, which stops the scroll listener from asking again.
     */
    private boolean loading;
    /**
     * Start position for the next request, advanced by pageSize after each fetch that does not
     * throw: 0, then 20, then 40.
     */
    private int offset = 0;
    private int pageSize = 20;
    /**
     * A stopped scroll within this many rows of the end triggers the next page.
     */
    private int loadThreshold = 10;
    private String searchQuery;
    private String campaign;
    private InternetStatusReceiver internetStatusReceiver;
    /**
     * True from a request's start to its result, so a retry or a second start cannot run the same
     * page twice.
     */
    private boolean requestRunning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringtone_search);

        FlurryAgent.init(this, getString(R.string.flurry_analytics));

        // Assigns the shared static ringtone store the value that DisplayUtils.initRingtoneStore
        // returns for its current value, before any ringtone row is bound.
        ActivityRingtones.ringtoneStore = DisplayUtils.initRingtoneStore(getApplicationContext(), ActivityRingtones.ringtoneStore);

        // The campaign extra is read only when no search extra exists, so a query wins when both
        // are present.
        searchQuery = getIntent().getStringExtra("search");

        if (searchQuery == null) {

            campaign = getIntent().getStringExtra("campaign");
        }

        // With neither extra, there is nothing to load, and the screen closes before any view is
        // set up.
        if (searchQuery == null && campaign == null) {

            finish();
            return;
        }

        // A query such as bell gives the title_search string, a space and bell; a campaign gives
        // the campaign name alone.
        setTitle(searchQuery == null ? campaign : getString(R.string.title_search) + " " + searchQuery);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Kept as a local; after setup only the scroll listener and the adapter use it.
        RecyclerView ringtonesList = (RecyclerView) findViewById(R.id.RINGTONES_LIST);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        ringtonesList.setLayoutManager(layoutManager);
        ringtonesList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                super.onScrollStateChanged(recyclerView, newState);

                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                int visibleItemCount = recyclerView.getChildCount();
                int totalItemCount = adapter.getItemCount();

                // Example with 40 rows loaded: first visible position 25 plus 6 children gives 31,
                // which reaches 40 - 10 = 30, so the next page loads once scrolling stops.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && firstVisibleItem + visibleItemCount >= totalItemCount - loadThreshold) {

                    if (!loading) {

                        // Marking loading before the call stops a second idle event from queuing
                        // another request before onPreExecute runs.
                        loading = true;
                        loadRingtones();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // The adapter receives this same list, and each background fetch appends to it.
        ringtones = new ArrayList<>();

        // Removal has no effect here; a row tap opens ActivityRingtoneView with the chosen
        // ringtone under the str_ringtone key.
        adapter = new RingtoneAdapter(this, ringtones) {

            @Override
            public void onRemoveClick(str_ringtone ringtone) {
            }

            @Override
            public void onRingtoneClick(str_ringtone ringtone) {

                Intent playSound = new Intent(getApplicationContext(), ActivityRingtoneView.class).putExtra("str_ringtone", ringtone);
                startActivity(playSound);
            }
        };

        ringtonesList.setAdapter(adapter);
        ringtonesList.addItemDecoration(new DividerItemDecoration(this));

        // The first page, at offset 0, is requested before the banner is set up.
        loadRingtones();

        // The banner is built only for users who are not ad-free; of its callbacks, only a click
        // does anything, logging RingtoneBannerClick with this activity's name.
        if (!isAdFree()) {

            adView = (MoPubView) findViewById(R.id.adview);
            adView.setAdUnitId(getString(R.string.mopub_banner));

            adView.setBannerAdListener(new MoPubView.BannerAdListener() {

                @Override
                public void onBannerLoaded(MoPubView banner) {
                }

                @Override
                public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                }

                @Override
                public void onBannerClicked(MoPubView banner) {

                    Bundle bundle = new Bundle();
                    bundle.putString("Activity", ActivityRingtonesSearch.class.getName());
                    FirebaseAnalytics.getInstance(getApplicationContext()).logEvent("RingtoneBannerClick", bundle);
                }

                @Override
                public void onBannerExpanded(MoPubView banner) {
                }

                @Override
                public void onBannerCollapsed(MoPubView banner) {
                }
            });

            adView.loadAd();
        }
    }

    /**
     * Nulled whenever it is destroyed, by isAdFree or by onDestroy, so neither destroys it twice.
     */
    private MoPubView adView;

    @Override
    protected void onResume() {

        // Called for its side effect: a banner already showing is removed if the user became
        // premium or started a trial meanwhile.
        isAdFree();

        super.onResume();
    }

    @Override
    protected void onStart() {

        // Both start and stop reporting depend on the same analytics resource, so sessions open
        // and close together.
        if (getResources().getBoolean(R.bool.analytics)) {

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

        if (getResources().getBoolean(R.bool.analytics)) {

            GoogleAnalytics.getInstance(getBaseContext()).reportActivityStop(this);

            FlurryAgent.onEndSession(getApplicationContext());
        }

        super.onStop();
    }

    @Override
    public void onDestroy() {

        // The adapter is null when onCreate finished early; the retry receiver and the banner are
        // also released so nothing holds this activity.
        if (adapter != null) {
            adapter.release();
        }
        unregisterInternetStatusReceiver();

        if (adView != null) {

            adView.destroy();
            adView = null;
        }

        super.onDestroy();
    }

    private boolean isAdFree() {

        SharedPreferences sp = getSharedPreferences("settings", MODE_PRIVATE);
        boolean isPremium = sp.getBoolean("ad_premium", false);
        long trialExpired = sp.getLong("trial_expired", 0);
        // Both sides are in seconds: with the clock at 500 seconds, a stored 600 counts as trial
        // and the default 0 does not.
        boolean isTrial = trialExpired > System.currentTimeMillis() / 1000;

        Log.i("isHideAd", "isPremium = " + isPremium + " isTrial = " + isTrial);

        // Either flag alone hides ads; a live banner is destroyed at once.
        boolean hideAd = isPremium || isTrial;

        if (hideAd) {

            if (adView != null) {

                adView.destroy();
                adView = null;
            }
        }

        return hideAd;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // campaign listings show no search box
        if (searchQuery != null) {

            getMenuInflater().inflate(R.menu.main, menu);

            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setIconifiedByDefault(false);

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String query) {
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {

                    // Each submitted query starts this same activity again with the new text as
                    // its search extra, using the same launch flags as the list screens.
                    Intent searchIntent = new Intent(getApplicationContext(), ActivityRingtonesSearch.class);
                    searchIntent.putExtra("search", query);
                    searchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    searchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    searchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(searchIntent);

                    return true;
                }
            });
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The up arrow just finishes this activity.
            case android.R.id.home:

                finish();

                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void loadRingtones() {

        // Ignores the call while a task is running, so a scroll trigger and a connectivity retry
        // cannot both fetch the same offset.
        if (requestRunning) return;

        new AsyncTask<Void, Void, Integer>() {

            @Override
            protected void onPreExecute() {

                requestRunning = true;
                adapter.setLoadingState(true, false);
                // Hides any empty-result message while a page is in flight; the final-page branch
                // may show it again.
                adapter.setShowEmpty(false);
                // Also set here so that a retry from the receiver, which skips the scroll
                // listener, still marks paging busy.
                loading = true;

                super.onPreExecute();
            }

            // 0: full page loaded, 1: request failed, 2: last page loaded
            @Override
            protected Integer doInBackground(Void... params) {

                Integer status;

                try {

                    str_ringtones ringtoneList;
                    RingtoneApi api = new RingtoneApi();

                    // searchQuery is null only when onCreate accepted a campaign, so the campaign
                    // endpoint is used; both calls take the same offset and pageSize.
                    if (searchQuery == null) {

                        ringtoneList = api.getCampaignRingtones(campaign, offset, pageSize, getApplicationContext());

                    } else {

                        ringtoneList = api.searchRingtones(searchQuery, offset, pageSize, getApplicationContext());
                    }

                    ringtones.addAll(ringtoneList.getRingtonesList());
                    // Reached only when the API call returned, so after an exception the next
                    // attempt uses the same offset.
                    offset += pageSize;
                    // A page exactly pageSize long may have a successor: 20 rows give 0, while 13
                    // or 0 rows give 2.
                    status = ringtoneList.getRingtonesList().size() == pageSize ? 0 : 2;

                } catch (Exception e) {

                    e.printStackTrace();
                    status = 1;
                }

                return status;
            }

            @Override
            protected void onPostExecute(Integer status) {

                handleResult(status);
            }

            protected void handleResult(Integer status) {

                super.onPostExecute(status);
                // Reset before the finishing check so later calls are never blocked; a finishing
                // activity skips all adapter and receiver work.
                requestRunning = false;

                if (ActivityRingtonesSearch.this.isFinishing()) {
                    return;
                }

                switch (status) {

                    case 0:

                        // Only this branch clears loading and re-enables scroll paging; any
                        // pending retry receiver is removed.
                        adapter.setRingtones(ringtones);
                        loading = false;
                        unregisterInternetStatusReceiver();

                        break;

                    case 1:

                        // Switches the adapter to its error state; the receiver, registered once,
                        // retries via loadRingtones on a CONNECT broadcast.
                        adapter.setLoadingState(false, true);

                        // retry once the connection comes back
                        if (internetStatusReceiver == null) {

                            IntentFilter intentFilter = new IntentFilter("internet_status");
                            internetStatusReceiver = new InternetStatusReceiver();
                            registerReceiver(internetStatusReceiver, intentFilter);
                        }

                        break;

                    case 2:

                        // Paging ends here because loading is left true.
                        adapter.setRingtones(ringtones);
                        adapter.setLoadingState(false, false);

                        // The empty message shows only when the final page leaves the whole list
                        // empty, e.g. a first page of 0 rows; a short page after earlier results
                        // shows none.
                        if (ringtones.size() == 0) {

                            adapter.setShowEmpty(true);
                        }

                        unregisterInternetStatusReceiver();

                        break;
                }
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Unregisters and clears the receiver if one is held, swallowing any exception from
     * unregisterReceiver; it is called after each success and from onDestroy.
     */
    private void unregisterInternetStatusReceiver() {

        try {

            if (internetStatusReceiver != null) {

                unregisterReceiver(internetStatusReceiver);
                internetStatusReceiver = null;
            }

        } catch (Exception e) {

        }
    }

    /**
     * Registered only after a failed request and removed after the next success or on destroy;
     * being an inner class lets it restart loading on this activity.
     */
    public class InternetStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            try {

                // A broadcast lacking the command extra throws here, and the exception is caught
                // and printed; commands other than CONNECT do nothing.
                if (intent.getStringExtra("command").equals("CONNECT")) {

                    loadRingtones();
                }

            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }
}
