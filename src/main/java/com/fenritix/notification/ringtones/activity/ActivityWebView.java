/*
 * Shows a web page in a WebView under a toolbar, titled from the launching intent. Both the
 * "title" and "url" extras are required; if either is null, the activity finishes before the
 * toolbar is set up. The home button closes the screen, and the lifecycle hooks report analytics
 * under the same resource flag as the other screens.
 */
package com.fenritix.notification.ringtones.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.fenritix.notification.ringtones.MobogemApp;
import com.fenritix.notification.ringtones.R;

public class ActivityWebView extends AppCompatActivity {

    public ActivityWebView(){
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        // Flurry is initialised here, before onStart opens a session with it.
        FlurryAgent.init(this, getString(R.string.flurry_analytics));
        String title = getIntent().getStringExtra("title");
        String url = getIntent().getStringExtra("url");
        //let say we dont accept { null } title strings

        if ((title == null) || (url == null)) {
            finish();
            return;
        }
        setTitle(title);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //get and load now

        WebView wv = (WebView)findViewById(R.id.WEB_VIEW);
        // The page loads once in onCreate.
        wv.loadUrl(url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // finish closes the screen and returns to the activity that opened it.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Track session and actions
     */

    @Override
    protected void onResume() {
        // When the analytics flag is false, onResume, onStart and onStop skip all tracking.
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
