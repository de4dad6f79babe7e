/*
 * Shows one ringtone passed in by intent and lets the user preview it, download it, set it as
 * ringtone, notification or alarm sound or hand it to a contact picker, mark it favourite, share
 * it, rate it and report it. onCreate fills the views and wires the buttons. The download button
 * routes to requestDownloadRingtone or requestSetAsRingtone, depending on whether the static store
 * in ActivityRingtones already holds a downloaded copy. Those two methods and togglePreview first
 * secure a permission, and the permission and settings callbacks call the same method again after
 * a grant. Network work runs on plain threads or AsyncTasks and returns to the UI through the
 * handler or view posts. For non-premium users two interstitials are created in onCreate, loaded
 * in onResume, shown before the delayed download or set-as step, and destroyed in onDestroy.
 */
package com.fenritix.notification.ringtones.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.NavUtils;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.fenritix.notification.ringtones.MobogemApp;
import com.fenritix.notification.ringtones.R;
import com.fenritix.notification.ringtones.api.DisplayUtils;
import com.fenritix.notification.ringtones.api.PathStore;
import com.fenritix.notification.ringtones.api.RingtoneApi;
import com.fenritix.notification.ringtones.api.RingtonePlayer;
import com.fenritix.notification.ringtones.classes.str_category;
import com.fenritix.notification.ringtones.classes.str_ringtone;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Fields hold the single ringtone on screen, the preview player with its widgets, the two optional
 * ads, and choices made in dialogs that later callbacks read back.
 */
public class ActivityRingtoneView extends AppCompatActivity {
    /**
     * These are compile-time constants, which lets the callbacks use them as case labels.
     * requestCodeWriteSettings and requestCodeDownload share the value 2 without clashing because
     * one arrives in onActivityResult and the other in onRequestPermissionsResult.
     */
    private final int requestCodeWriteSettings = 2;
    /**
     * Comes back through onRequestPermissionsResult, so a storage grant resumes togglePreview.
     */
    private final int requestCodePlay = 3;
    /**
     * Comes back through onRequestPermissionsResult, so a storage grant resumes
     * requestSetAsRingtone.
     */
    private final int requestCodeSetAs = 4;
    private final int requestCodeDownload = 2;

    /**
     * Set once in onCreate from the intent extra. The methods below use it without a null check,
     * because onCreate finishes the activity before wiring any listener when it is missing.
     */
    private str_ringtone ringtone;

    /**
     * Created as the activity is instantiated on the main thread. Runnables posted to it from the
     * download and preview threads therefore update views on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Shows preview playback position. It is indeterminate while a preview is fetched from the
     * network and becomes determinate once the player reports progress.
     */
    private ProgressBar progressBar;
    /**
     * Its text and icon switch between download and set as, following whether the store holds a
     * downloaded copy.
     */
    private TextView downloadLabel;
    /**
     * Its icon alternates between play and pause to follow the player.
     */
    private ImageView playButton;

    /**
     * Set true as soon as a preview load starts, before the player has loaded anything. A second
     * tap while loading therefore takes the play/pause branch in togglePreview instead of starting
     * another load thread. It is cleared when the load fails and in onDestroy.
     */
    private boolean previewing;
    /**
     * Built in onCreate with the application context. Its listener drives progressBar and
     * playButton.
     */
    private RingtonePlayer player;

    /**
     * Both ads are null for premium users. They are created in onCreate only when isPremium is
     * false, and isPremium destroys and clears them whenever it returns true.
     */
    private MoPubInterstitial downloadAd;
    private MoPubInterstitial setAsAd;

    /**
     * Index picked in the set-as dialog: 0 ringtone, 1 notification, 2 alarm, anything else
     * contact. It is reset to 0 each time the dialog opens, matching the preselected item.
     */
    private int setAsType = 0;
    /**
     * Kept in a field so the scanner client callbacks, which are created before the connection
     * object exists, can reach the connection through it.
     */
    private MediaScannerConnection mediaScanner;
    /**
     * Shared by submitReport and submitRating. Each task's onPreExecute replaces it and its
     * onPostExecute dismisses and clears it.
     */
    private ProgressDialog progressDialog;
    /**
     * Zero-based index of the reason chosen in the report dialog. It is sent plus one.
     */
    private int reportIndex;

    @SuppressLint({"NewApi"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_ringtone_view);
        FlurryAgent.init(this, this.getString(R.string.flurry_analytics));
        // The download, favourite and set-as logic below all read this static store, so it is
        // prepared here, passing in its current value, before any of them can run.
        ActivityRingtones.ringtoneStore = DisplayUtils.initRingtoneStore(this.getApplicationContext(), ActivityRingtones.ringtoneStore);
        this.setSupportActionBar((Toolbar) this.findViewById(R.id.toolbar));
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The ringtone arrives as a serializable extra. Without it there is nothing to show, so
        // the activity finishes and returns before any view or listener can touch the null field.
        this.ringtone = (str_ringtone) this.getIntent().getSerializableExtra("str_ringtone");
        if (this.ringtone == null) {
            this.finish();
            return;
        }
        Typeface typeface = Typeface.createFromAsset(this.getAssets(), "fonts/Roboto-Regular.ttf");
        Typeface.createFromAsset(this.getAssets(), "fonts/Roboto-Light.ttf");
        // The image loader is a process-wide singleton, so it is only initialised when no earlier
        // screen has done it.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this.getApplicationContext()));
        }
        RelativeLayout layout = (RelativeLayout) this.findViewById(R.id.RINGTONE_BACKGROUND);
        TextView title = (TextView) this.findViewById(R.id.ITEM_TITLE);
        TextView subtitle = (TextView) this.findViewById(R.id.ITEM_SUBTITLE);
        ImageView imageView = (ImageView) this.findViewById(R.id.ITEM_ICON);
        RatingBar ratingBar = (RatingBar) this.findViewById(R.id.ITEM_RATING);
        title.setTypeface(typeface);
        subtitle.setTypeface(typeface);
        title.setText(this.ringtone.getTitle());
        subtitle.setText(this.ringtone.getCategory_name());
        ratingBar.setRating(this.ringtone.getAvg_rating());
        // Picks one of ten icon and background colour pairs from the title length, so a given
        // title always gets the same colours. A 5-character title gives 5 % 10 = 5 and the
        // ringtone_5 pair, while a 12-character title gives pair 2. A length is never negative, so
        // the remainder always falls in 0 to 9.
        switch (this.ringtone.getTitle().length() % 10){
            case 0:
                imageView.setBackgroundResource(R.drawable.ringtone_0);
                layout.setBackgroundResource(R.color.ringtone_0);
                break;
            case 1:
                imageView.setBackgroundResource(R.drawable.ringtone_1);
                layout.setBackgroundResource(R.color.ringtone_1);
                break;
            case 2:
                imageView.setBackgroundResource(R.drawable.ringtone_2);
                layout.setBackgroundResource(R.color.ringtone_2);
                break;
            case 3:
                imageView.setBackgroundResource(R.drawable.ringtone_3);
                layout.setBackgroundResource(R.color.ringtone_3);
                break;
            case 4:
                imageView.setBackgroundResource(R.drawable.ringtone_4);
                layout.setBackgroundResource(R.color.ringtone_4);
                break;
            case 5:
                imageView.setBackgroundResource(R.drawable.ringtone_5);
                layout.setBackgroundResource(R.color.ringtone_5);
                break;
            case 6:
                imageView.setBackgroundResource(R.drawable.ringtone_6);
                layout.setBackgroundResource(R.color.ringtone_6);
                break;
            case 7:
                imageView.setBackgroundResource(R.drawable.ringtone_7);
                layout.setBackgroundResource(R.color.ringtone_7);
                break;
            case 8:
                imageView.setBackgroundResource(R.drawable.ringtone_8);
                layout.setBackgroundResource(R.color.ringtone_8);
                break;
            case 9:
                imageView.setBackgroundResource(R.drawable.ringtone_9);
                layout.setBackgroundResource(R.color.ringtone_9);
                break;
            default:
                break;
        }
        this.progressBar = (ProgressBar) this.findViewById(R.id.RINGTONE_PROGRESS);
        this.downloadLabel = (TextView) this.findViewById(R.id.RINGTONE_DOWNLOAD);
        this.playButton = (ImageView) this.findViewById(R.id.RINGTONE_PLAY);
        final ImageView favorite = (ImageView) this.findViewById(R.id.RINGTONE_FAVORITE);
        ImageView share = (ImageView) this.findViewById(R.id.RINGTONE_SHARE);
        LinearLayout downloadButton = (LinearLayout) this.findViewById(R.id.RINGTONE_DOWNLOAD_BTN);
        this.downloadLabel.setTypeface(typeface);
        this.previewing = false;
        // onProgress switches the bar to determinate mode, ending the spinner that togglePreview
        // starts for network previews, and sets progress and max on each report. onFinished
        // restores the play icon and rewinds the bar to 0.
        this.player = new RingtonePlayer(this.getApplicationContext(), new RingtonePlayer.PlaybackListener() {
            @Override
            public void onProgress(int total, int progress) {
                ActivityRingtoneView.this.progressBar.setIndeterminate(false);
                ActivityRingtoneView.this.progressBar.setProgress(progress);
                ActivityRingtoneView.this.progressBar.setMax(total);
            }

            @Override
            public void onFinished() {
                ActivityRingtoneView.this.playButton.setImageResource(R.drawable.button_play);
                ActivityRingtoneView.this.progressBar.setProgress(0);
            }
        });
        // The first label mirrors the store: no downloaded copy means download, otherwise set as.
        // After a successful download, the background thread flips it to set as.
        if (ActivityRingtones.ringtoneStore.getDownloaded(this.ringtone) == null) {
            this.downloadLabel.setText(R.string.ringtone_download);
            this.downloadLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_file_download_white_24dp, 0,0, 0);

        } else {
            this.downloadLabel.setText(R.string.ringtone_set_as);
            this.downloadLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_adjust_white_24dp, 0,0, 0);
        }
        // The action is decided from the store at click time, not from the label. A download that
        // finished in the background is therefore honoured even before the label update has run.
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ActivityRingtones.ringtoneStore.getDownloaded(ActivityRingtoneView.this.ringtone) != null) {
                    ActivityRingtoneView.this.requestSetAsRingtone();
                } else {
                    ActivityRingtoneView.this.requestDownloadRingtone();
                }
            }
        });
        // An untinted white icon means not a favourite, and a red icon with a red tint means a
        // favourite. The click listener keeps these two looks in step with the store.
        if (ActivityRingtones.ringtoneStore.getFavorite(this.ringtone) == null) {
            favorite.setImageResource(R.drawable.ic_favorite_white_24dp);
            favorite.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        } else {
            favorite.setImageDrawable(ContextCompat.getDrawable(this.getApplicationContext(), R.drawable.ic_favorite_white_24dp_red));
            favorite.setColorFilter(this.getResources().getColor(R.color.red_A700), PorterDuff.Mode.SRC_ATOP);
        }
        // Reads the store on every click, adds or removes the ringtone, then swaps icon and tint
        // to match the new state.
        favorite.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                if (ActivityRingtones.ringtoneStore.getFavorite(ActivityRingtoneView.this.ringtone) == null) {
                    ActivityRingtones.ringtoneStore.addFavorite(ActivityRingtoneView.this.ringtone);
                    favorite.setImageDrawable(ContextCompat.getDrawable(ActivityRingtoneView.this.getApplicationContext(), R.drawable.ic_favorite_white_24dp_red));
                    favorite.setColorFilter(ActivityRingtoneView.this.getResources().getColor(R.color.red_A700), PorterDuff.Mode.SRC_ATOP);
                } else {
                    ActivityRingtones.ringtoneStore.removeFavorite(ActivityRingtoneView.this.ringtone);
                    favorite.setImageResource(R.drawable.ic_favorite_white_24dp);
                    favorite.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                }
            }
        });
        share.setOnClickListener((new View.OnClickListener() {
            public void onClick(View view) {
                // The shared text is a fixed link prefix with the ringtone id appended, followed
                // by a blank line and two hashtags. The subject extra is left empty.
                String url = "http://ringtones.example/r" + ActivityRingtoneView.this.ringtone.getId() + " \n\n #ToneShare #Ringtones";
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.SUBJECT", "");
                intent.putExtra("android.intent.extra.TEXT", url);
                // A chooser lets the user pick the receiving app. The share counts as one
                // analytics event whether or not the user completes it.
                ActivityRingtoneView.this.startActivity(Intent.createChooser(intent, ActivityRingtoneView.this.getString(R.string.share)));

                // The same event name goes to three analytics libraries, and the boolean resource
                // lets a build switch them all off together.
                if (ActivityRingtoneView.this.getResources().getBoolean(R.bool.analytics)) {
                    Tracker tracker = ((MobogemApp) ActivityRingtoneView.this.getApplication()).getTracker();
                    tracker.setScreenName(ActivityRingtoneView.class.getName());
                    tracker.send(new HitBuilders.EventBuilder("Ringtone", "Ringtone share").build());

                    // Logged to Flurry
                    Map<String, String> flurry = new HashMap<String, String>();
                    flurry.put("ScreenName", ActivityRingtoneView.class.getName());
                    flurry.put("Action", "Ringtone share");
                    FlurryAgent.onEvent("Ringtone", flurry);

                    // Logged to Facebook
                    AppEventsLogger logger = AppEventsLogger.newLogger(ActivityRingtoneView.this, ActivityRingtoneView.this.getString(R.string.facebook_app_id));
                    Bundle parameters = new Bundle();
                    parameters.putString("fb_description", "Ringtone share");
                    logger.logEvent("Ringtone", parameters);
                }
            }
        }));
        // All preview handling, including the permission request, lives in togglePreview.
        this.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityRingtoneView.this.togglePreview();
            }
        });
        // Ads exist only for non-premium users. Each interstitial listener below only logs
        // analytics and does nothing else with the ad.
        if (!this.isPremium()) {
            this.downloadAd = new MoPubInterstitial(this, this.getString(R.string.mopub_interstitial));
            // Listener for the ad shown before downloading. Each of its five callbacks logs one
            // event named after the callback, ending in download.
            this.downloadAd.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
                @Override
                public void onInterstitialShown(MoPubInterstitial interstitial) {
                    // Events are dropped once the activity is finishing, so nothing is logged for
                    // a screen the user is leaving.
                    if (!ActivityRingtoneView.this.isFinishing()) {
                        if (ActivityRingtoneView.this.getResources().getBoolean(R.bool.analytics)) {
                            Tracker tracker = ((MobogemApp) ActivityRingtoneView.this.getApplication()).getTracker();
                            tracker.setScreenName(ActivityRingtoneView.class.getName());
                            tracker.send(new HitBuilders.EventBuilder("Ads", "Interstitial shown download").build());

                            Map<String, String> flurry = new HashMap<String, String>();
                            flurry.put("ScreenName", ActivityRingtoneView.class.getName());
                            flurry.put("Action", "Interstitial shown download");
                            FlurryAgent.onEvent("Ads", flurry);

                            AppEventsLogger logger = AppEventsLogger.newLogger(ActivityRingtoneView.this, ActivityRingtoneView.this.getString(R.string.facebook_app_id));
                            Bundle parameters = new Bundle();
                            parameters.putString("fb_description", "Interstitial shown download");
                            logger.logEvent("Ads", parameters);
                        }
                    }
                }

                @Override
                public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                    if (!ActivityRingtoneView.this.isFinishing()) {
                        if (ActivityRingtoneView.this.getResources().getBoolean(R.bool.analytics)) {
                            Tracker tracker = ((MobogemApp) ActivityRingtoneView.this.getApplication()).getTracker();
                            tracker.setScreenName(ActivityRingtoneView.class.getName());
                            tracker.send(new HitBuilders.EventBuilder("Ads", "Interstitial loaded download").build());

                            Map<String, String> flurry = new HashMap<String, String>();
                            flurry.put("ScreenName", ActivityRingtoneView.class.getName());
                            flurry.put("Action", "Interstitial loaded download");
                            FlurryAgent.onEvent("Ads", flurry);

                            AppEventsLogger logger = AppEventsLogger.newLogger(ActivityRingtoneView.this, ActivityRingtoneView.this.getString(R.string.facebook_app_id));
                            Bundle parameters = new Bundle();
                            parameters.putString("fb_description", "Interstitial loaded download");
                            logger.logEvent("Ads", parameters);
                        }
                    }
                }

                @Override
                public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                    if (!ActivityRingtoneView.this.isFinishing()) {
                        if (ActivityRingtoneView.this.getResources().getBoolean(R.bool.analytics)) {
                            Tracker tracker = ((MobogemApp) ActivityRingtoneView.this.getApplication()).getTracker();
                            tracker.setScreenName(ActivityRingtoneView.class.getName());
                            tracker.send(new HitBuilders.EventBuilder("Ads", "Interstitial failed download").build());

                            Map<String, String> flurry = new HashMap<String, String>();
                            flurry.put("ScreenName", ActivityRingtoneView.class.getName());
                            flurry.put("Action", "Interstitial failed download");
                            FlurryAgent.onEvent("Ads", flurry);

                            AppEventsLogger logger = AppEventsLogger.newLogger(ActivityRingtoneView.this, ActivityRingtoneView.this.getString(R.string.facebook_app_id));
                            Bundle parameters = new Bundle();
                            parameters.putString("fb_description", "Interstitial failed download");
                            logger.logEvent("Ads", parameters);
                        }
                    }
                }

                @Override
                public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                    if (!ActivityRingtoneView.this.isFinishing()) {
                        if (ActivityRingtoneView.this.getResources().getBoolean(R.bool.analytics)) {
                            Tracker tracker = ((MobogemApp) ActivityRingtoneView.this.getApplication()).getTracker();
                            tracker.setScreenName(ActivityRingtoneView.class.getName());
                            tracker.send(new HitBuilders.EventBuilder("Ads", "Interstitial dismissed download").build());

                            Map<String, String> flurry = new HashMap<String, String>();
                            flurry.put("ScreenName", ActivityRingtoneView.class.getName());
                            flurry.put("Action", "Interstitial dismissed download");
                            FlurryAgent.onEvent("Ads", flurry);

                            AppEventsLogger logger = AppEventsLogger.newLogger(ActivityRingtoneView.this, ActivityRingtoneView.this.getString(R.string.facebook_app_id));
                            Bundle parameters = new Bundle();
                            parameters.putString("fb_description", "Interstitial dismissed download");
                            logger.logEvent("Ads", parameters);
                        }
                    }
                }

                @Override
                public void onInterstitialClicked(MoPubInterstitial interstitial) {
                    if (!ActivityRingtoneView.this.isFinishing()) {
                        if (ActivityRingtoneView.this.getResources().getBoolean(R.bool.analytics)) {
                            Tracker tracker = ((MobogemApp) ActivityRingtoneView.this.getApplication()).getTracker();
                            tracker.setScreenName(ActivityRingtoneView.class.getName());
                            tracker.send(new HitBuilders.EventBuilder("Ads", "Interstitial clicked download").build());

                            Map<String, String> flurry = new HashMap<String, String>();
                            flurry.put("ScreenName", ActivityRingtoneView.class.getName());
                            flurry.put("Action", "Interstitial clicked download");
                            FlurryAgent.onEvent("Ads", flurry);

                            AppEventsLogger logger = AppEventsLogger.newLogger(ActivityRingtoneView.this, ActivityRingtoneView.this.getString(R.string.facebook_app_id));
                            Bundle parameters = new Bundle();
                            parameters.putString("fb_description", "Interstitial clicked download");
                            logger.logEvent("Ads", parameters);

                            // Clicks are the only ad event also sent to Firebase. Both ads use the
                            // same event name there, and the Event value tells them apart.
                            Bundle bundle = new Bundle();
                            bundle.putString("Activity", ActivityRingtoneView.class.getName());
                            bundle.putString("Event", "Interstitial clicked download");
                            FirebaseAnalytics.getInstance(ActivityRingtoneView.this.getApplicationContext()).logEvent("RingtoneInterstitialClick", bundle);
                        }
                    }
                }
            });
            // Second interstitial, shown before the set-as dialog, with its own ad unit id. Its
            // listener mirrors the download one, with events ending in set as.
            this.setAsAd = new MoPubInterstitial(this, this.getString(R.string.mopub_interstitial_set_as));
            this.setAsAd.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {

                @Override
                public void onInterstitialShown(MoPubInterstitial interstitial) {
                    if (!ActivityRingtoneView.this.isFinishing()) {
                        if (ActivityRingtoneView.this.getResources().getBoolean(R.bool.analytics)) {
                            Tracker tracker = ((MobogemApp) ActivityRingtoneView.this.getApplication()).getTracker();
                            tracker.setScreenName(ActivityRingtoneView.class.getName());
                            tracker.send(new HitBuilders.EventBuilder("Ads", "Interstitial shown set as").build());

                            Map<String, String> flurry = new HashMap<String, String>();
                            flurry.put("ScreenName", ActivityRingtoneView.class.getName());
                            flurry.put("Action", "Interstitial shown set as");
                            FlurryAgent.onEvent("Ads", flurry);

                            AppEventsLogger logger = AppEventsLogger.newLogger(ActivityRingtoneView.this, ActivityRingtoneView.this.getString(R.string.facebook_app_id));
                            Bundle parameters = new Bundle();
                            parameters.putString("fb_description", "Interstitial shown set as");
                            logger.logEvent("Ads", parameters);
                        }
                    }
                }

                @Override
                public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                    if (!ActivityRingtoneView.this.isFinishing()) {
                        if (ActivityRingtoneView.this.getResources().getBoolean(R.bool.analytics)) {
                            Tracker tracker = ((MobogemApp) ActivityRingtoneView.this.getApplication()).getTracker();
                            tracker.setScreenName(ActivityRingtoneView.class.getName());
                            tracker.send(new HitBuilders.EventBuilder("Ads", "Interstitial loaded set as").build());

                            Map<String, String> flurry = new HashMap<String, String>();
                            flurry.put("ScreenName", ActivityRingtoneView.class.getName());
                            flurry.put("Action", "Interstitial loaded set as");
                            FlurryAgent.onEvent("Ads", flurry);

                            AppEventsLogger logger = AppEventsLogger.newLogger(ActivityRingtoneView.this, ActivityRingtoneView.this.getString(R.string.facebook_app_id));
                            Bundle parameters = new Bundle();
                            parameters.putString("fb_description", "Interstitial loaded set as");
                            logger.logEvent("Ads", parameters);
                        }
                    }
                }

                @Override
                public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                    if (!ActivityRingtoneView.this.isFinishing()) {
                        if (ActivityRingtoneView.this.getResources().getBoolean(R.bool.analytics)) {
                            Tracker tracker = ((MobogemApp) ActivityRingtoneView.this.getApplication()).getTracker();
                            tracker.setScreenName(ActivityRingtoneView.class.getName());
                            tracker.send(new HitBuilders.EventBuilder("Ads", "Interstitial failed set as").build());

                            Map<String, String> flurry = new HashMap<String, String>();
                            flurry.put("ScreenName", ActivityRingtoneView.class.getName());
                            flurry.put("Action", "Interstitial failed set as");
                            FlurryAgent.onEvent("Ads", flurry);

                            AppEventsLogger logger = AppEventsLogger.newLogger(ActivityRingtoneView.this, ActivityRingtoneView.this.getString(R.string.facebook_app_id));
                            Bundle parameters = new Bundle();
                            parameters.putString("fb_description", "Interstitial failed set as");
                            logger.logEvent("Ads", parameters);
                        }
                    }
                }

                @Override
                public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                    if (!ActivityRingtoneView.this.isFinishing()) {
                        if (ActivityRingtoneView.this.getResources().getBoolean(R.bool.analytics)) {
                            Tracker tracker = ((MobogemApp) ActivityRingtoneView.this.getApplication()).getTracker();
                            tracker.setScreenName(ActivityRingtoneView.class.getName());
                            tracker.send(new HitBuilders.EventBuilder("Ads", "Interstitial dismissed set as").build());

                            Map<String, String> flurry = new HashMap<String, String>();
                            flurry.put("ScreenName", ActivityRingtoneView.class.getName());
                            flurry.put("Action", "Interstitial dismissed set as");
                            FlurryAgent.onEvent("Ads", flurry);

                            AppEventsLogger logger = AppEventsLogger.newLogger(ActivityRingtoneView.this, ActivityRingtoneView.this.getString(R.string.facebook_app_id));
                            Bundle parameters = new Bundle();
                            parameters.putString("fb_description", "Interstitial dismissed set as");
                            logger.logEvent("Ads", parameters);
                        }
                    }
                }

                @Override
                public void onInterstitialClicked(MoPubInterstitial interstitial) {
                    if (!ActivityRingtoneView.this.isFinishing()) {
                        if (ActivityRingtoneView.this.getResources().getBoolean(R.bool.analytics)) {
                            Tracker tracker = ((MobogemApp) ActivityRingtoneView.this.getApplication()).getTracker();
                            tracker.setScreenName(ActivityRingtoneView.class.getName());
                            tracker.send(new HitBuilders.EventBuilder("Ads", "Interstitial clicked set as").build());

                            Map<String, String> flurry = new HashMap<String, String>();
                            flurry.put("ScreenName", ActivityRingtoneView.class.getName());
                            flurry.put("Action", "Interstitial clicked set as");
                            FlurryAgent.onEvent("Ads", flurry);

                            AppEventsLogger logger = AppEventsLogger.newLogger(ActivityRingtoneView.this, ActivityRingtoneView.this.getString(R.string.facebook_app_id));
                            Bundle parameters = new Bundle();
                            parameters.putString("fb_description", "Interstitial clicked set as");
                            logger.logEvent("Ads", parameters);

                            Bundle bundle = new Bundle();
                            bundle.putString("Activity", ActivityRingtoneView.class.getName());
                            bundle.putString("Event", "Interstitial clicked set as");
                            FirebaseAnalytics.getInstance(ActivityRingtoneView.this.getApplicationContext()).logEvent("RingtoneInterstitialClick", bundle);
                        }
                    }
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.getMenuInflater().inflate(R.menu.ringtone_view, menu);
        // Relabels the more-by item with the ringtone's category name, giving the moreBy text, a
        // space and the category.
        menu.findItem(R.id.action_more_categoty).setTitle(this.getString(R.string.action_moreBy) + " " + this.ringtone.getCategory_name());

        // Binds the search view to this activity's searchable info. A submitted query is still
        // routed explicitly to the search screen by the listener below.
        SearchManager searchManager = (SearchManager) this.getSystemService(SEARCH_SERVICE);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setSearchableInfo(searchManager.getSearchableInfo(this.getComponentName()));
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Returning true on each keystroke marks the change as handled, so nothing happens
            // until the query is submitted.
            public boolean onQueryTextChange(String newText) {
                return true;
            }

            public boolean onQueryTextSubmit(String query) {
                // The query travels under the search extra. CLEAR_TOP reuses a search screen
                // already in the task, and NO_ANIMATION suppresses the transition.
                Intent intent = new Intent(ActivityRingtoneView.this.getApplicationContext(), ActivityRingtonesSearch.class);
                intent.putExtra("search", query);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ActivityRingtoneView.this.startActivity(intent);
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // Up returns to the parent activity declared for this screen.
                NavUtils.navigateUpFromSameTask(this);
                break;
            case R.id.action_more_categoty:
                // Opens the category list with a category built from the name alone, using id 0.
                // The receiving screen gets no other category data from here.
                Intent detail = new Intent(this.getApplicationContext(), ActivityRingtonesCategory.class);
                detail.putExtra("str_category", new str_category(0, ringtone.getCategory_name(), "y"));
                this.startActivity(detail);
                break;
            case R.id.action_rate:
                this.showRateDialog();
                break;
            case R.id.action_report:
                // Reset before each dialog so a choice from an earlier dialog is not reused. The
                // value 0 matches the preselected item.
                this.reportIndex = 0;
    new AlertDialog.Builder(this, R.style.AlertDialogTheme)
        .setTitle(R.string.action_report)
        .setSingleChoiceItems(this.getResources().getStringArray(R.array.dialog_report_list), 0, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // Records the latest selection without closing the dialog. Only OK submits it.
                ActivityRingtoneView.this.reportIndex = which;
            }
        })
        .setPositiveButton(this.getResources().getString(R.string.context_ok), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialogInterface, int which) {
                // Dialog indices start at 0, so the first listed reason is sent as report 1 and
                // the third as report 3.
                ActivityRingtoneView.this.submitReport(ActivityRingtoneView.this.reportIndex + 1);
            }
        })
        .setNegativeButton(this.getResources().getString(R.string.context_cancel), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
            }
        })
    .show();
                break;
        }

        // Every item, handled or not, still goes to the superclass, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        if (this.getResources().getBoolean(R.bool.analytics)) {
            // The Facebook SDK is initialised lazily on first resume, before activateApp needs it.
            if (!FacebookSdk.isInitialized()) {
                FacebookSdk.sdkInitialize(this.getApplicationContext());
            }
            AppEventsLogger.activateApp(this, this.getString(R.string.facebook_app_id));
        }
        // isPremium runs on every resume, so premium status granted elsewhere destroys the ads at
        // this point. Otherwise both ads start loading so they may be ready when a button is
        // tapped.
        if (!this.isPremium()) {
            this.downloadAd.load();
            this.setAsAd.load();
        }
        super.onResume();
    }

    @Override
    protected void onStart() {
        if (this.getResources().getBoolean(R.bool.analytics)) {
            // Starts the Google Analytics and Flurry sessions and records a screen view. onStop
            // ends both under the same flag, keeping start and stop paired.
            GoogleAnalytics.getInstance(this.getBaseContext()).reportActivityStart(this);
            Tracker tracker = ((MobogemApp) this.getApplication()).getTracker();
            tracker.setScreenName(this.getClass().getName());
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
            FlurryAgent.onStartSession(this, this.getString(R.string.flurry_analytics));
            FlurryAgent.onPageView();
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        if (this.getResources().getBoolean(R.bool.analytics)) {
            GoogleAnalytics.getInstance(this.getBaseContext()).reportActivityStop(this);
            FlurryAgent.onEndSession(this);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Clears previewing and stops the player so playback does not outlive the screen. The ads
        // are destroyed and their fields nulled so any later null check skips them.
        this.previewing = false;
        if (this.player != null) {
            this.player.stop();
        }
        if (this.downloadAd != null) {
            this.downloadAd.destroy();
            this.downloadAd = null;
        }
        if (this.setAsAd != null) {
            this.setAsAd.destroy();
            this.setAsAd = null;
        }

        super.onDestroy();
    }

    // Get premium status
    private boolean isPremium() {
        // Premium means the purchase flag is set, or the stored trial end, in seconds, is still
        // ahead of the current time in seconds. With the default 0 no trial counts. A stored end
        // of 1000 against a current 900 counts as premium; a stored end of 900 against 1000 does
        // not.
        SharedPreferences sPref = this.getSharedPreferences("settings", 0);
        boolean ad_premium = sPref.getBoolean("ad_premium", false);
        long trial_expired = sPref.getLong("trial_expired", 0L);
        long timeNow = System.currentTimeMillis() / 1000L;
        Log.i("isHideAd", "isPremium = "+ ad_premium +" isTrial = "+ (trial_expired > timeNow));
        if (ad_premium || trial_expired > timeNow) {
            // As a side effect, a premium answer destroys and clears both ads. Callers get the
            // ad-free state simply by asking.
            if (this.downloadAd != null) {
                this.downloadAd.destroy();
                this.downloadAd = null;
            }
            if (this.setAsAd != null) {
                this.setAsAd.destroy();
                this.setAsAd = null;
            }

            return true;
        }

        return false;
    }

    // Download dialog
    private void downloadRingtone(final str_ringtone ringtone) {
        // Shows a progress dialog that back and outside taps cannot close, and downloads on a new
        // thread. The dialog closes from the listener's onComplete, while its cancel button asks
        // the path store to stop the transfer.
        if (!isFinishing()) {
            View customView = View.inflate(this, R.layout.dialog_download, null);

            final TextView progressKb = (TextView) customView.findViewById(R.id.DIALOG_PROGRESS_KB);
            final TextView progressPercent = (TextView) customView.findViewById(R.id.DIALOG_PROGRESS_PERCENT);
            final ProgressBar progress = (ProgressBar) customView.findViewById(R.id.DIALOG_PROGRESS);

            Typeface typeface_roboto_light = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
            progressKb.setTypeface(typeface_roboto_light);
            progressPercent.setTypeface(typeface_roboto_light);

            // The dialog starts with a waiting message and 0% until the first progress report
            // replaces them.
            progressKb.setText(R.string.dialog_waitings);
            progressPercent.setText("0%");
            progress.setProgress(0);

            // The cancel button and the download thread use the same path store, so cancel reaches
            // the running download.
            final PathStore pathStore = new PathStore(getApplicationContext());

            final AlertDialog dialog = new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                    .setTitle(R.string.dialog_download)
                    .setCancelable(false)
                    .setView(customView)
        .setNegativeButton(this.getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                pathStore.cancel();
            }
        }).show();

            // The download blocks, so it runs off the main thread. Every UI change from here is
            // posted back through a view or the handler.
            new Thread() {
                @Override
                public void run() {
                    final str_ringtone downloaded = pathStore.download(ringtone, getApplicationContext(), new PathStore.DownloadListener() {
                        @Override
                        public void onProgress(final int downloadedBytes, final int totalBytes) {
                            // Progress reports arrive on the download thread and are posted to the
                            // dialog's own view to update it.
                            progressKb.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isFinishing()) {
                                        // Percent is downloaded over total times 100, truncated to
                                        // an int. For example, 512000 of 1024000 bytes gives 50%,
                                        // shown as 500 of 1000 KB because both byte counts are
                                        // divided by 1024 in integer maths.
                                        int percent = (int) (100.0 / totalBytes * downloadedBytes);
                                        progressKb.setText(ActivityRingtoneView.this.getString(R.string.progress, String.valueOf(downloadedBytes / 1024), String.valueOf(totalBytes / 1024)));
                                        progressPercent.setText(percent + "%");
                                        progress.setProgress(percent);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onComplete() {
                            // Dismisses on the main thread through a view post. This is skipped
                            // once the activity is finishing.
                            if (!isFinishing()) {
                                progressKb.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.dismiss();
                                    }
                                });
                            }
                        }
                    });

                    // A null result means the download failed and brings up the network error
                    // toast. A result without a download path leads to nothing further.
                    if (downloaded != null) {
                        if (downloaded.getDownloadPath() != null) {
                            // Let the media store pick up the downloaded file
                            try {
                                // Once connected, the scanner client scans the downloaded file as
                                // audio. It disconnects when a completed scan reports that same
                                // path.
                                mediaScanner = new MediaScannerConnection(ActivityRingtoneView.this.getApplicationContext(), new MediaScannerConnection.MediaScannerConnectionClient() {
                                    public void onMediaScannerConnected() {
                                        if (!mediaScanner.isConnected()) {
                                            mediaScanner.connect();
                                        } else {
                                            mediaScanner.scanFile(downloaded.getDownloadPath(), "audio/*");
                                        }
                                    }

                                    public void onScanCompleted(String path, Uri uri) {
                                        if (path.equals(downloaded.getDownloadPath())) {
                                            mediaScanner.disconnect();
                                        }
                                    }
                                });

                                mediaScanner.connect();
                            } catch (Exception ex) {
                                // A scanner failure is only logged, so the download is still
                                // recorded and the label still changes.
                                Log.e(this.getClass().getName(), ex.getMessage());
                            }

                            // Recording the download in the shared store is what later makes the
                            // button open set as instead of download.
                            ActivityRingtones.ringtoneStore.addDownloaded(downloaded);

                            // The label and icon change on the main thread through the handler,
                            // because this code runs on the download thread.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    downloadLabel.setText(R.string.ringtone_set_as);
                                    downloadLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_adjust_white_24dp,
                                            0, 0, 0); // Left, top, right, bottom for set as
                                }
                            });

                            // The download is logged to the analytics libraries only after a
                            // successful result with a path.
                            if (ActivityRingtoneView.this.getResources().getBoolean(R.bool.analytics)) {
                                Tracker tracker = ((MobogemApp) ActivityRingtoneView.this.getApplication()).getTracker();
                                tracker.setScreenName(ActivityRingtoneView.class.getName());
                                tracker.send(new HitBuilders.EventBuilder("Ringtone", "Ringtone download").build());

                                Map<String, String> flurry = new HashMap<String, String>();
                                flurry.put("ScreenName", ActivityRingtoneView.class.getName());
                                flurry.put("Action", "Ringtone download");
                                FlurryAgent.onEvent("Ringtone", flurry);

                                AppEventsLogger logger = AppEventsLogger.newLogger(ActivityRingtoneView.this, ActivityRingtoneView.this.getString(R.string.facebook_app_id));
                                Bundle parameters = new Bundle();
                                parameters.putString("fb_description", "Ringtone download");
                                logger.logEvent("Ringtone", parameters);
                            }
                        }
                    } else {
                        handler.post(showNetworkError);
                    }
                }
            }.start();
        }
    }

    /**
     * Shared runnable that the download and preview threads post to show the internet error toast
     * on the main thread.
     */
    private Runnable showNetworkError = new Runnable() {
        @Override
        public void run() {
            Toast.makeText(getApplicationContext(), getString(R.string.error_internet), Toast.LENGTH_SHORT).show();
        }
    };

    @TargetApi(23)
    private void requestSetAsRingtone() {
        // Setting a default sound needs the write settings permission, so ask for it first
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (!Settings.System.canWrite(this))) {
            // The system settings screen returns through onActivityResult with
            // requestCodeWriteSettings. That callback calls this method again only if writing is
            // now allowed.
            Intent i = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            startActivityForResult(i, this.requestCodeWriteSettings);
        } else {
            // With settings writable or the platform below M, storage permission is checked next.
            // A grant comes back under requestCodeSetAs and re-enters here.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, this.requestCodeSetAs);
            } else {
                // When the set-as ad is ready, it is shown and the dialog waits 3000 ms behind it.
                // Otherwise the delay stays 0 and the dialog follows on the next handler turn.
                int delayTime = 0;
                if (this.setAsAd != null && this.setAsAd.isReady()) {
                    this.setAsAd.show();
                    delayTime = 3000;
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            // The downloaded copy is looked up from the store when the runnable
                            // runs, because the dialog needs its download path.
                            str_ringtone downloaded = ActivityRingtones.ringtoneStore.getDownloaded(ringtone);
                            showSetAsDialog(downloaded);
                        }
                    }
                }, delayTime);
            }
        }
    }

    /**
     * Expects a downloaded ringtone that has a download path. The file at that path is what
     * becomes the chosen sound or is handed to the contact chooser.
     */
    private void showSetAsDialog(final str_ringtone ringtone) {
        if (!isFinishing()) {
            String downloadPath = ringtone.getDownloadPath();
            final File file = new File(downloadPath);
            long fileSize = file.length();

            // Collects media columns for the file: its path, title, size in bytes read from the
            // file, an audio MIME type, the artist and a fixed duration of 1111. The OK handler
            // adds the type flags to the same values.
            final ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, downloadPath);
            values.put(MediaStore.MediaColumns.TITLE, ringtone.getTitle());
            values.put(MediaStore.MediaColumns.SIZE, fileSize);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
            values.put(MediaStore.Audio.Media.ARTIST, ringtone.getArtist());
            values.put(MediaStore.Audio.Media.DURATION, 1111);
            // Matches the preselected first choice, so pressing OK without touching the list sets
            // a ringtone.
            this.setAsType = 0; // Ringtone default

            new AlertDialog.Builder(this, R.style.AlertDialogTheme)
        .setTitle(R.string.dialog_title_set_ringtone_as)
        .setSingleChoiceItems(new String[]{getResources().getString(R.string.set_type_ringtone),
            getResources().getString(R.string.set_type_notification), getResources().getString(R.string.set_type_alarm), getResources().getString(R.string.set_type_contact)},
                0, new DialogInterface.OnClickListener() {

              public void onClick(DialogInterface dialog, int selectedButton) {
                  // Stores the highlighted choice. Nothing is applied until OK.
                  ActivityRingtoneView.this.setAsType = selectedButton;
              }
            })
        .setPositiveButton(getResources().getString(R.string.context_ok), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialogInterface, int which) {
                        String description;

                        // Each branch marks the file as music and sets exactly one of ringtone,
                        // notification or alarm to true, or none of them for contact. It also
                        // picks the label used in the analytics event.
                        if (ActivityRingtoneView.this.setAsType == 1) {
                            description = getResources().getString(R.string.set_type_notification);
                            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                            values.put(MediaStore.Audio.Media.IS_MUSIC, true);
                            values.put(MediaStore.Audio.Media.IS_ALARM, false);
                            values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                        } else if (ActivityRingtoneView.this.setAsType == 2) {
                            description = getResources().getString(R.string.set_type_alarm);
                            values.put(MediaStore.Audio.Media.IS_ALARM, true);
                            values.put(MediaStore.Audio.Media.IS_MUSIC, true);
                            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                            values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                        } else if (ActivityRingtoneView.this.setAsType == 0) {
                            description = getResources().getString(R.string.set_type_ringtone);
                            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                            values.put(MediaStore.Audio.Media.IS_MUSIC, true);
                            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                            values.put(MediaStore.Audio.Media.IS_ALARM, false);
                        } else {
                            description = getResources().getString(R.string.set_type_contact);
                            values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                            values.put(MediaStore.Audio.Media.IS_MUSIC, true);
                            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                            values.put(MediaStore.Audio.Media.IS_ALARM, false);
                        }

                        // The file is turned into a Uri once, and that Uri serves both as the
                        // activity result and as the new default sound.
                        Uri uri = DisplayUtils.getFileUri(ActivityRingtoneView.this.getApplicationContext(), file);
                        // Reports the chosen Uri to any caller that started this activity for a
                        // result.
                        ActivityRingtoneView.this.setResult(RESULT_OK, (new Intent()).setData(uri));

                        // Choices 0 to 2 replace the matching system default, which relies on the
                        // write-settings permission requested earlier. The toast shows the artist,
                        // a dash, the title and a per-type message.
                        if (ActivityRingtoneView.this.setAsType == 1) {
                            RingtoneManager.setActualDefaultRingtoneUri(ActivityRingtoneView.this, RingtoneManager.TYPE_NOTIFICATION, uri);
                            Toast.makeText(getApplicationContext(), ringtone.getArtist() + " - " + ringtone.getTitle() + " " + getString(R.string.toast_notification), Toast.LENGTH_SHORT).show();
                        } else if (ActivityRingtoneView.this.setAsType == 2) {
                            RingtoneManager.setActualDefaultRingtoneUri(ActivityRingtoneView.this, RingtoneManager.TYPE_ALARM, uri);
                            Toast.makeText(getApplicationContext(), ringtone.getArtist() + " - " + ringtone.getTitle() + " " + getString(R.string.toast_alarm), Toast.LENGTH_SHORT).show();
                        } else if (ActivityRingtoneView.this.setAsType == 0) {
                            RingtoneManager.setActualDefaultRingtoneUri(ActivityRingtoneView.this, RingtoneManager.TYPE_RINGTONE, uri);
                            Toast.makeText(getApplicationContext(), ringtone.getArtist() + " - " + ringtone.getTitle() + " " + getString(R.string.toast_ringtone), Toast.LENGTH_SHORT).show();
                        } else {
                            // Any other index opens the contact chooser with the file Uri. A
                            // failure to start it is only logged.
                            try {
                                Intent intent = new Intent(getApplicationContext(), ChooseContactActivity.class);
                                intent.setAction(Intent.ACTION_EDIT);
                                intent.setData(uri);
                                startActivity(intent);
                            } catch (Exception ex) {
                                Log.e("Ringdroid", "Couldn't open Choose Contact window");
                            }
                        }

                        // The event text ends with the localised type label, so the same action is
                        // logged under different names per language.
                        if (ActivityRingtoneView.this.getResources().getBoolean(R.bool.analytics)) {
                            Tracker tracker = ((MobogemApp) ActivityRingtoneView.this.getApplication()).getTracker();
                            tracker.setScreenName(ActivityRingtoneView.class.getName());
                            tracker.send(new HitBuilders.EventBuilder("Ringtone", "Ringtone set as " + description).build());

                            Map<String, String> flurry = new HashMap<String, String>();
                            flurry.put("ScreenName", ActivityRingtoneView.class.getName());
                            flurry.put("Action", "Ringtone set as " + description);
                            FlurryAgent.onEvent("Ringtone", flurry);

                            AppEventsLogger logger = AppEventsLogger.newLogger(ActivityRingtoneView.this, ActivityRingtoneView.this.getString(R.string.facebook_app_id));
                            Bundle parameters = new Bundle();
                            parameters.putString("fb_description", "Ringtone set as " + description);
                            logger.logEvent("Ringtone", parameters);
                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.context_cancel), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
        }
    }

    /**
     * Sends the report on the thread pool while a progress dialog is shown. The status defaults to
     * 1, so an exception counts as failure. A result of 0 means the server accepted it and shows
     * the thanks toast; 1 shows the internet error toast.
     */
    private void submitReport(final int report) {
        (new AsyncTask<Void, Void, Integer>() {
            protected Integer doInBackground(Void... params) {
                int status = 1;

                try {
                    // The server's response flag maps true to 0 and false to 1.
                    status = (new RingtoneApi()).reportRingtone(ringtone.getId(), report, getApplicationContext()).isResponse() ? 0 : 1;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                return status;
            }

            protected void onPreExecute() {
                super.onPreExecute();
                ActivityRingtoneView.this.progressDialog = new ProgressDialog(ActivityRingtoneView.this, R.style.AlertDialogTheme);
                ActivityRingtoneView.this.progressDialog.setMessage(ActivityRingtoneView.this.getString(R.string.footer_loading));
                ActivityRingtoneView.this.progressDialog.show();
            }

            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                // A result arriving after the activity has begun finishing is dropped, and so is
                // the dialog handling.
                if (!ActivityRingtoneView.this.isFinishing()) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    switch (result) {
                        case 0:
                            Toast.makeText(getApplicationContext(), R.string.toast_report_ringtone, Toast.LENGTH_SHORT).show();
                            break;
                        case 1:
                            Toast.makeText(getApplicationContext(), R.string.error_internet, Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            }

        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Follows the same pattern as submitReport, but for a rating. On failure the rate dialog opens
     * again so the user can retry.
     */
    private void submitRating(final str_ringtone ringtone, final float rating) {
        (new AsyncTask<Void, Void, Integer>() {
            protected Integer doInBackground(Void... params) {
                int status = 1;

                try {
                    status = (new RingtoneApi()).rateRingtone(ringtone.getId(), rating, getApplicationContext()).isResponse() ? 0 : 1;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                return status;
            }

            protected void onPreExecute() {
                super.onPreExecute();
                ActivityRingtoneView.this.progressDialog = new ProgressDialog(ActivityRingtoneView.this, R.style.AlertDialogTheme);
                ActivityRingtoneView.this.progressDialog.setMessage(ActivityRingtoneView.this.getString(R.string.footer_loading));
                ActivityRingtoneView.this.progressDialog.show();
            }

            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                if (!ActivityRingtoneView.this.isFinishing()) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    switch (result) {
                        case 0:
                            Toast.makeText(getApplicationContext(), R.string.toast_rate_ringtone, Toast.LENGTH_SHORT).show();
                            break;
                        case 1:
                            Toast.makeText(getApplicationContext(), R.string.error_internet, Toast.LENGTH_SHORT).show();
                            // Reopens the rating dialog after the error toast. The earlier
                            // dialog's choice is not carried over.
                            showRateDialog();
                            break;
                    }
                }
            }

        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // for Marshmallow(API 23) we need obtain a runtime permission
    @TargetApi(23)
    private void requestDownloadRingtone() {
        // External storage permission comes first, then the optional ad and a 3000 ms delay before
        // the download dialog. A grant returns under requestCodeDownload and calls this method
        // again.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, this.requestCodeDownload);
        } else {
            // Holds the chosen delay. It stays 0 for premium users, because their downloadAd is
            // null.
            int delayTime = 0;
            if (this.downloadAd != null && this.downloadAd.isReady()) {
                this.downloadAd.show();
                delayTime = 3000;
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Passes the ringtone field, because the download needs the entry shown on
                    // screen rather than a stored copy.
                    downloadRingtone(ringtone);
                }
            }, delayTime);
        }
    }

    // for Marshmallow(API 23) we need obtain a runtime permission
    @TargetApi(23)
    private void togglePreview() {
        // Storage permission is needed for the preview file. A grant returns under requestCodePlay
        // and calls this method again.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, this.requestCodePlay);
        } else {
            final str_ringtone downloaded = ActivityRingtones.ringtoneStore.getDownloaded(ringtone);

            // && binds tighter than ||, so this reads: a live, unreleased player, or a load
            // already in progress. Either way the tap only toggles play and pause. A second tap
            // during a network load therefore plays or pauses the player rather than starting a
            // new thread.
            if (this.player != null && !this.player.isReleased() || this.previewing) {
                if (this.player != null) {
                    if (!this.player.isPlaying()) {
                        this.player.play();
                        this.playButton.setImageResource(R.drawable.button_pause);
                    } else {
                        this.player.pause();
                        this.playButton.setImageResource(R.drawable.button_play);
                    }
                }
            } else {
                // Otherwise a fresh load begins. The flag is set before the thread starts so later
                // taps take the branch above.
                this.previewing = true;

                // Only a network preview shows a spinner; a local file loads without one.
                if (downloaded == null) {
                    this.progressBar.setIndeterminate(true);
                }

                new Thread() {
                    @Override
                    public void run() {
                        String dataSource = null;

                        // A downloaded copy plays from its local path, and only when there is none
                        // is a preview fetched first.
                        if (downloaded != null) {
                            dataSource = downloaded.getDownloadPath();
                        }

                        try {
                            if (dataSource == null) {
                                PathStore pathStore = new PathStore(getApplicationContext());

                                // After a successful fetch, the player reads preview.dat from a
                                // preview folder under the app's data directory on external
                                // storage. A failed fetch clears the flag and posts both the error
                                // toast and the player reset.
                                if (pathStore.downloadPreview(ringtone, getApplicationContext())) {
                                    File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + ActivityRingtoneView.this.getPackageName() + "/preview/");
                                    File file = new File(dir.getPath(), "preview.dat");

                                    if (!isFinishing()) {
                                        player.load(file.getPath());
                                    }
                                } else {
                                    previewing = false;
                                    handler.post(showNetworkError);
                                    handler.post(resetPlayer);
                                }
                            } else {
                                player.load(dataSource);
                            }

                            // play runs after either load and is skipped if the activity is
                            // finishing.
                            if (!isFinishing()) {
                                player.play();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            previewing = false;
                            handler.post(showNetworkError);
                            handler.post(resetPlayer);
                        }
                    }
                }.start();

                // The pause icon is set at once, before the thread has loaded anything, so the tap
                // gives immediate feedback.
                this.playButton.setImageResource(R.drawable.button_pause);
            }
        }

    }

    /**
     * Runs on the main thread through the handler. It stops the player and returns the button and
     * bar to idle, ending any spinner.
     */
    private Runnable resetPlayer = new Runnable() {
        @Override
        public void run() {
            if (player != null) {
                player.stop();
            }

            playButton.setImageResource(R.drawable.button_play);
            progressBar.setProgress(0);
            progressBar.setIndeterminate(false);
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Each case looks for the storage permission in the returned arrays and, only on a grant,
        // re-runs the action that asked for it. A denial, or empty arrays when the request was
        // interrupted, does nothing.
        switch (requestCode) {
            case requestCodeDownload:
                for (int i = 0; i < permissions.length; i++) {
                    if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            requestDownloadRingtone();
                        }

                        // This break stops at the first matching entry, and the break after the
                        // loop ends the case.
                        break;
                    }
                }
                break;
            case requestCodePlay:
                for (int i = 0; i < permissions.length; i++) {
                    if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            togglePreview();
                        }

                        break;
                    }
                }
                break;
            case requestCodeSetAs:
                for (int i = 0; i < permissions.length; i++) {
                    if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            requestSetAsRingtone();
                        }

                        break;
                    }
                }
                break;
        }
    }

    @TargetApi(23)
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the write-settings screen is handled here. Its result code is not consulted;
        // canWrite alone decides whether set as is retried.
        switch (requestCode) {
            case requestCodeWriteSettings:
                if (Settings.System.canWrite(this)) {
                    requestSetAsRingtone();
                }
                break;
        }
    }

    /**
     * Builds the rating dialog from a layout holding a rating bar. Done sends the bar's current
     * value through submitRating, and Cancel just closes the dialog.
     */
    private void showRateDialog() {
        View customView = View.inflate(this, R.layout.dialog_ringtone_rate, null);
        final AppCompatRatingBar ratingBar = (AppCompatRatingBar) customView.findViewById(R.id.DIALOG_RATE);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme)
        .setTitle(R.string.dialog_rate_title)
        .setView(customView)
        .setPositiveButton(this.getString(R.string.dialog_rate_done), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // Reads the rating when Done is pressed, so the last position of the bar
                        // is what gets sent.
                        ActivityRingtoneView.this.submitRating(ringtone, ratingBar.getRating());
                    }
                })
                .setNegativeButton(this.getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.show();
    }

}
