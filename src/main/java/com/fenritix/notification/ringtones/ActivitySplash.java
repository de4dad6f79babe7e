/*
 * Shows the splash screen, then decides where the app opens: a ringtone, search or campaign screen
 * named by a deep link, or the main ringtone list after a launch interstitial ad. onCreate records
 * the launch intent, wires the ad listener, arms a 10-second fallback, starts a background promo
 * fetch and asks for deferred app link data. That callback resolves the link through
 * handleDeepLink and loads the ad only if no link took over navigation. The fields adDone, delay,
 * hasDeepLink and tabPosition are written by these callbacks and read later by the runnables that
 * openMainScreen posts on the handler.
 */
package com.fenritix.notification.ringtones;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.WindowManager;

import com.facebook.ads.AdSettings;
import com.facebook.applinks.AppLinkData;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.fenritix.notification.ringtones.activity.ActivityRingtoneView;
import com.fenritix.notification.ringtones.activity.ActivityRingtones;
import com.fenritix.notification.ringtones.activity.ActivityRingtonesSearch;
import com.fenritix.notification.ringtones.api.RingtoneApi;
import com.fenritix.notification.ringtones.classes.str_ringtone;

import java.net.URLDecoder;

public class ActivitySplash extends AppCompatActivity {

    /**
     * Built while the activity is constructed on the main thread, so the fallback timer and the
     * openMainScreen runnables run on the UI thread.
     */
    private Handler handler = new Handler();

    /**
     * Copied from the launch intent in onCreate so the deferred link callback can fall back to an
     * ACTION_VIEW link when no deferred link exists.
     */
    private String intentAction, dataString;

    private MoPubInterstitial interstitial;
    /**
     * True once the interstitial has loaded or failed; the 10-second fallback opens the main
     * screen only while it is still false.
     */
    private boolean adDone;

    /**
     * Set by handleDeepLink when a ringtone, search or campaign link takes over navigation; while
     * true the interstitial is not loaded.
     */
    private boolean hasDeepLink = false;

    /**
     * -1 means no tab extra is sent; tab links set 0 to 3 (categories, featured, popular, recent),
     * and openMainScreen passes the value as tab_position.
     */
    private int tabPosition = -1;
    /**
     * Milliseconds openMainScreen waits before launching; starts at 100 and is set to 0 on ad
     * failure, on dismissal or when the fallback fires.
     */
    private int delay = 100;

    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // get intent data
        Intent intent = getIntent();
        intentAction = intent.getAction();
        dataString = intent.getDataString();
        com.b.a.b_2.a(new com.b.a.b_2.b_3(3, 4));
        // translucent status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // test ads
        AdSettings.addTestDevice("40f3784217f7117186be802988314546");
        AdSettings.addTestDevice("0E1E3E71229CF3F1D2FD2EFB40AF596E");
        AdSettings.addTestDevice("DA2325D05CB3FFBC3D9DF29E4396C101");
        // init flags
        adDone = false;
        // launch interstitial
        interstitial = new MoPubInterstitial(this, getString(R.string.mopub_interstitial_launch));
        // A loaded ad is shown at once and the main screen then waits for its dismissal; a failed
        // ad opens the main screen with no delay.
        interstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial moPubInterstitial) {
                adDone = true;
                moPubInterstitial.show();
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial moPubInterstitial, MoPubErrorCode moPubErrorCode) {
                // Marking adDone keeps the fallback timer idle, so only this path moves on to the
                // main screen.
                adDone = true;
                delay = 0;
                openMainScreen();
            }

            @Override
            public void onInterstitialShown(MoPubInterstitial moPubInterstitial) {}

            @Override
            public void onInterstitialClicked(MoPubInterstitial moPubInterstitial) {
                Bundle params = new Bundle();
                params.putString("Activity", ActivitySplash.class.getName());
                FirebaseAnalytics.getInstance(getApplicationContext()).logEvent("InterstitialClick", params);
            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial moPubInterstitial) {
                delay = 0;
                openMainScreen();
            }
        });

        // open main screen if no ad has arrived in time
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the ad loaded, even while it is still on screen, this does nothing, because
                // dismissal opens the main screen instead.
                if (!adDone) {
                    delay = 0;
                    openMainScreen();
                }
            }
        }, 10000);

        onNewIntent(getIntent());
        // Runs on its own thread and is not awaited, so navigation never waits for it.
        prefetchRingtones();

        AppLinkData.fetchDeferredAppLinkData(this,
            new AppLinkData.CompletionHandler() {
                @Override
                public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                    // handle
                    if (appLinkData != null) {
                        // A Facebook deferred link wins over the launch intent's data.
                        // String.valueOf turns a null target URI into the text null, which matches
                        // no link prefix.
                        handleDeepLink(String.valueOf(appLinkData.getTargetUri()));
                    } else {
                        Log.i("Facebook deep link", "null");
                        if (Intent.ACTION_VIEW.equals(intentAction) && dataString != null) {
                            handleDeepLink(dataString);
                        }
                    }
                    // check if deep link loading
                    if (!hasDeepLink) {
                        // Tab links leave hasDeepLink false, so the ad still loads and the main
                        // screen later opens on the chosen tab.
                        if (interstitial == null) {
                            openMainScreen();
                        } else {
                            interstitial.load();
                        }
                    }
                }
            }
        );

    }

    /**
     * Posts the launch after delay ms. The timeout, ad failure and dismissal can each call this,
     * and the isFinishing check lets only the first run start ActivityRingtones: that run calls
     * finish, so any later run sees the activity finishing and does nothing.
     */
    private void openMainScreen() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    Intent intent = new Intent(getApplicationContext(), ActivityRingtones.class);
                    // Forwards the push event text when the splash was started from a push, so the
                    // main screen receives it too.
                    if (getIntent().hasExtra("PUSH_RECEIVE_EVENT")) {
                        intent.putExtra("PUSH_RECEIVE_EVENT", getIntent().getStringExtra("PUSH_RECEIVE_EVENT"));
                    }
                    if (tabPosition != -1) {
                        intent.putExtra("tab_position", tabPosition);
                    }
                    startActivity(intent);
                    finish();
                }
            }
        }, delay);
    }

    @Override
    protected void onStart() {
        // init analytics
        if (getResources().getBoolean(R.bool.analytics)) {
            GoogleAnalytics.getInstance(getBaseContext()).reportActivityStart(this);
            Tracker t = ((MobogemApp) getApplication()).getTracker();
            t.setScreenName(getClass().getName());
            t.send(new HitBuilders.ScreenViewBuilder().build());

            FlurryAgent.onStartSession(getApplicationContext(), getString(R.string.flurry_analytics));
            FlurryAgent.onPageView();
        }
        com.b.a.b_2.a(this);
        // super.
        super.onStart();
    }

    @Override
    protected void onStop() {
        // stop analytics
        if (getResources().getBoolean(R.bool.analytics)) {
            // Mirrors onStart, ending the same Google Analytics and Flurry sessions under the same
            // flag.
            GoogleAnalytics.getInstance(getBaseContext()).reportActivityStop(this);
            FlurryAgent.onEndSession(getApplicationContext());
        }
        // super.
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the interstitial created in onCreate, whether or not it was loaded or shown.
        interstitial.destroy();
    }

    /**
     * Fetches a ringtone by id off the main thread. The thread pool executor lets it run in
     * parallel with other AsyncTasks, and any exception leaves the result null.
     */
    private void openRingtone(final long ringtoneId) {
        new AsyncTask<Void, Long, str_ringtone>() {
            @Override
            protected str_ringtone doInBackground(Void... params) {
                // create result
                str_ringtone result = null;
                try {
                    RingtoneApi ringtoneApi = new RingtoneApi();
                    result = ringtoneApi.getRingtone(ringtoneId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(str_ringtone result) {
                super.onPostExecute(result);
                if (!isFinishing()) {
                    // The main list is always started and the splash finished; the ringtone view
                    // opens on top only when the fetch returned a ringtone, which is passed whole
                    // as the str_ringtone extra.
                    startActivity(new Intent(getApplicationContext(), ActivityRingtones.class));
                    finish();
                    if (result != null) {
                        startActivity(new Intent(getApplicationContext(), ActivityRingtoneView.class).putExtra("str_ringtone", result));
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Starts a plain thread that asks RingtoneApi for the promo message with the application
     * context; failures are only printed.
     */
    private void prefetchRingtones() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    RingtoneApi ringtoneApi = new RingtoneApi();
                    ringtoneApi.fetchPromoMessage(getApplicationContext());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    private void handleDeepLink(String url) {
        Log.i("deep link", "url: " + url);
        String dataString = url.replace("fenritix-notification-ringtones://", "");
        dataString = dataString.replace("fenritix-notification-ringtones:", "");
        // strip appended target url
        if (dataString.contains("?target_url")) {
            dataString = dataString.substring(0, dataString.indexOf("?target_url"));
        }
        Log.i("deep link", "dataString: " + dataString);
        // single ringtone
        if (dataString.indexOf("ringtone-") == 0) {
            try {
                dataString = dataString.substring("ringtone-".length());
                // A non-numeric id such as ringtone-abc throws here. The catch lets the method
                // fall through to the other prefixes, none of which match, so hasDeepLink stays
                // false and the ad flow continues.
                long ringtoneId = Long.parseLong(dataString);
                Log.i("id", ringtoneId + "");
                // skip the interstitial
                hasDeepLink = true;
                // open ringtone
                openRingtone(ringtoneId);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Tab links only record tabPosition; navigation still goes through the ad and
        // openMainScreen.
        if (dataString.indexOf("ringtones-categories") == 0) {
            tabPosition = 0;
        }
        if (dataString.indexOf("ringtones-featured") == 0) {
            tabPosition = 1;
        }
        if (dataString.indexOf("ringtones-popular") == 0) {
            tabPosition = 2;
        }
        if (dataString.indexOf("ringtones-recent") == 0) {
            tabPosition = 3;
        }
        // search query
        if (dataString.indexOf("search-") == 0) {
            // skip the interstitial
            hasDeepLink = true;
            // main screen stays below the search screen
            Intent startActivityIntent = new Intent(getApplicationContext(), ActivityRingtones.class);
            startActivity(startActivityIntent);
            try {
                // Decodes the query after search-, so search-rock%20songs becomes rock songs;
                // URLDecoder also turns plus signs into spaces.
                dataString = URLDecoder.decode(dataString.substring("search-".length()), "utf-8");
                Intent searchIntent = new Intent(getApplicationContext(), ActivityRingtonesSearch.class);
                searchIntent.putExtra("search", dataString);
                searchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                searchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                searchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(searchIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // the main screen is already started, also when the link cannot be decoded
            finish();
        } else if (dataString.indexOf("campaign-") == 0) { // ringtones by campaign
            // skip the interstitial
            hasDeepLink = true;
            // main screen stays below the search screen
            Intent startActivityIntent = new Intent(getApplicationContext(), ActivityRingtones.class);
            startActivity(startActivityIntent);
            try {
                dataString = URLDecoder.decode(dataString.substring("campaign-".length()), "utf-8");
                Intent searchIntent = new Intent(getApplicationContext(), ActivityRingtonesSearch.class);
                // Same flow as search, but the decoded text goes in the campaign extra; for
                // example campaign-summer%2B2 becomes summer+2.
                searchIntent.putExtra("campaign", dataString);
                searchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                searchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                searchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(searchIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // the main screen is already started, also when the link cannot be decoded
            finish();
        }
    }

}
