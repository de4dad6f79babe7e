/*
 * Application class that, at process start, sets up crash reporting, Facebook app events and
 * Flurry, and creates the shared StorageManager. It also lazily builds the Google Analytics
 * tracker that activities fetch through getTracker.
 */
package com.fenritix.notification.ringtones;

import android.support.multidex.MultiDexApplication;

import io.fabric.sdk.android.Fabric;

import com.crashlytics.android.Crashlytics;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.fenritix.notification.ringtones.api.StorageManager;

public class MobogemApp extends MultiDexApplication {
	// google analytics
	private Tracker tracker;
	// local storage
    private StorageManager dataStore;

	@Override
	public void onCreate() {
		super.onCreate();
		// init fabric
		Fabric.with(this, new Crashlytics());
		// facebook analytics
		AppEventsLogger.activateApp(this, getString(R.string.facebook_app_id));
        // init Flurry
		FlurryAgent.init(this, getString(R.string.flurry_analytics));
        // init data store
        dataStore = new StorageManager(getApplicationContext());
	}

    /**
     * Gets the default {@link Tracker} for this {@link android.app.Application}.
     * @return tracker
     */
    public synchronized Tracker getTracker() {
        // Synchronized, so concurrent first calls build only one tracker. The tracker is
        // configured from the google_analystics XML resource with exception, auto-activity and
        // advertising-id reporting turned on.
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.google_analystics);
            // config
            tracker.enableExceptionReporting(true);
            tracker.enableAutoActivityTracking(true);
            tracker.enableAdvertisingIdCollection(true);
        }
        return tracker;
    }

    public StorageManager getDataStore() {
        // Set in onCreate, so it is available once the application has started.
        return dataStore;
    }
}
