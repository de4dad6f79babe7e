/*
 * Builds and sends the app's HTTP GET requests for ringtone lists, single ringtones, ratings,
 * reports, promo messages and update or new-app dialogs, and turns each JSON body into a response
 * object with Gson. Every method joins baseUrl with one relative path, fills a HashMap of query
 * parameters that always includes "loc" (the device language), passes both to HttpFetcher.get and
 * parses the body. Category and search calls read the "settings" preferences to choose a premium
 * endpoint, and fetchPromoMessage writes the received message back to those preferences. Calls
 * block on the network, so they belong off the main thread.
 */
package com.fenritix.notification.ringtones.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import com.google.gson.Gson;
import com.fenritix.notification.ringtones.classes.str_categories;
import com.fenritix.notification.ringtones.classes.str_http_response;
import com.fenritix.notification.ringtones.classes.str_message;
import com.fenritix.notification.ringtones.classes.str_report;
import com.fenritix.notification.ringtones.classes.str_ringtone;
import com.fenritix.notification.ringtones.classes.str_ringtones;
import com.fenritix.notification.ringtones.classes.str_version;

import java.util.HashMap;
import java.util.Locale;

public class RingtoneApi {
	/**
	 * Absolute host URLs are public and static so other code can build download, thumbnail and
	 * icon links without an instance.
	 */
	public static String baseUrl = "http://api.example/android/app/";
    public static String wallpaperHostUrl = "http://wallpapers.example/";
    public static String wallpaperThumbUrl = "http://wallpaper-thumbs.example/";
    public static String ringtoneDownloadPath = "ringtones/dl.php";
    public static String wallpaperDownloadPath = "wallpapers/dl.php";
    public static String thumbnailUrl = "http://thumbs.example/";
    public static String iconsUrl = "http://api.example/android/app/icons/";

    /**
     * Relative paths, each appended to baseUrl to form an endpoint URL.
     */
    private String categoriesPath = "ringtones/cat_list.php";
    private String uploadCategoriesPath = "ringtones/upload_cat_list.php";
    private String featuredPath = "ringtones/featured.php";
    private String popularPath = "ringtones/popular.php";
    private String newPath = "ringtones/new.php";
    private String listPath = "ringtones/list.php";
    private String searchPath = "ringtones/search.php";
    private String campaignPath = "ringtones/campaign.php";
    private String morePath = "ringtones/more.php";
    private String ratePath = "ringtones/rate.php";
    private String reportPath = "ringtones/report.php";
    private String ringtonePath = "ringtones/ringtone.php";
    private String premiumCategoriesPath = "ringtones/cat_list_premium.php";
    private String premiumSearchPath = "ringtones/search_premium.php";
    private String payloadPath = "payload.php";
    private String trialPath = "trial.php";

    private String registerPath = "register.php";
    private String profilePath = "profile.php";
    private String loginPath = "login.php";
    private String verifyPath = "verify.php";
    private String recoverPath = "recover.php";
    private String userRingtonesPath = "ringtones/user_ringtones.php";
    private String userWallpapersPath = "wallpapers/user_wallpapers.php";
    private String uploadRingtonePath = "ringtones/upload.php";
    private String uploadWallpaperPath = "wallpapers/upload.php";

    private String messagePath = "message.php";
    /**
     * Both dialog paths point to the same script, and the "get" parameter ("update" or "newapp")
     * tells the two requests apart.
     */
    private final String newAppDialogPath = "dialog.php";
    private final String updateDialogPath = "dialog.php";

    /**
     * Ringtone categories
     */
    public str_categories getCategories(Context context) {
        // The premium endpoint is used when "ad_premium" is set or the stored trial end is still
        // in the future.
        SharedPreferences preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);

        boolean isPremium = preferences.getBoolean("ad_premium", false);
        // The trial end is kept in seconds, so the current time is divided by 1000 to match. With
        // the default of 0, the trial test is always false and only "ad_premium" can pick the
        // premium path. For example, a trial end of 1000 at a current time of 999 selects the
        // premium path.
        long trial_expired = preferences.getLong("trial_expired", 0);
        long currentTime = System.currentTimeMillis() / 1000;

        Log.i("isHideAd", "isPremium = " + isPremium + " isTrial = " + (trial_expired > currentTime));

        String url = baseUrl + (isPremium || trial_expired > currentTime ? premiumCategoriesPath : categoriesPath);
        HashMap<String, String> params = new HashMap<>();

        params.put("loc", Locale.getDefault().getLanguage());

        // When the body is empty, Gson returns null, so callers of these list methods must handle
        // a null result.
        str_http_response httpResponse = HttpFetcher.get(url, params);

        return new Gson().fromJson(httpResponse.getBody(), str_categories.class);
    }

    /**
     * Featured ringtones
     */
    public str_ringtones getFeatured() {
        String url = baseUrl + featuredPath;
        HashMap<String, String> params = new HashMap<>();

        params.put("loc", Locale.getDefault().getLanguage());

        str_http_response httpResponse = HttpFetcher.get(url, params);

        return new Gson().fromJson(httpResponse.getBody(), str_ringtones.class);
    }

    /**
     * Popular ringtones
     */
    public str_ringtones getPopular() {
        String url = baseUrl + popularPath;
        HashMap<String, String> params = new HashMap<>();

        params.put("loc", Locale.getDefault().getLanguage());

        str_http_response httpResponse = HttpFetcher.get(url, params);

        return new Gson().fromJson(httpResponse.getBody(), str_ringtones.class);
    }

    /**
     * New ringtones
     */
    public str_ringtones getNew() {
        String url = baseUrl + newPath;
        HashMap<String, String> params = new HashMap<>();

        params.put("loc", Locale.getDefault().getLanguage());

        str_http_response httpResponse = HttpFetcher.get(url, params);

        return new Gson().fromJson(httpResponse.getBody(), str_ringtones.class);
    }

    /**
     * Get single ringtone information
     * @param ringtoneId ringtone ID
     */
    public str_ringtone getRingtone(long ringtoneId) {
        String url = baseUrl + ringtonePath;
        HashMap<String, String> params = new HashMap<>();

        // The ID is sent as its decimal text; the server's reply is parsed as a JSON array, not as
        // one object.
        params.put("id", String.valueOf(ringtoneId));
        params.put("loc", Locale.getDefault().getLanguage());

        str_http_response httpResponse = HttpFetcher.get(url, params);

        // An empty body (a failed request) or an empty array gives null.
        str_ringtone[] ringtones = new Gson().fromJson(httpResponse.getBody(), str_ringtone[].class);
        return ringtones == null || ringtones.length == 0 ? null : ringtones[0];
    }

    /**
     * List ringtones in category
     * @param category category
     * @param start start position
     * @param count number of ringtones
     * @param sort sent as "opt" when not null
     * @param order sent as "sort" when not null
     */
    public str_ringtones listRingtones(String category, int start, int count, String sort, String order, Context context) {
        String url = baseUrl + listPath;
        HashMap<String, String> params = new HashMap<>();

        // Paging uses "s" for the zero-based start offset and "n" for the page size, for example
        // s=20 and n=20 for the second page of twenty.
        params.put("v", category);
        params.put("s", String.valueOf(start));
        params.put("n", String.valueOf(count));
        params.put("loc", Locale.getDefault().getLanguage());

        // Optional parameters are left out of the query entirely when null rather than sent as
        // empty values.
        if (sort != null) {
            params.put("opt", sort);
        }

        if (order != null) {
            params.put("sort", order);
        }

        str_http_response httpResponse = HttpFetcher.get(url, params);

        return new Gson().fromJson(httpResponse.getBody(), str_ringtones.class);
    }

    /**
     * More ringtones
     * @param artist Ringtone artist
     *
     * @param start start position
     * @param count number of ringtones
     */
    public str_ringtones getMoreRingtones(String user, String artist, int start, int count, Context context) {
        String url = baseUrl + morePath;
        HashMap<String, String> params = new HashMap<>();

        // Artist and user are independent filters: either, both or neither may be sent.
        if (artist != null) {
            params.put("artist", artist);
        }

        if (user != null) {
            params.put("user", user);
        }

        params.put("s", String.valueOf(start));
        params.put("n", String.valueOf(count));
        params.put("loc", Locale.getDefault().getLanguage());

        str_http_response httpResponse = HttpFetcher.get(url, params);

        return new Gson().fromJson(httpResponse.getBody(), str_ringtones.class);
    }

    /**
     * Search ringtones by query
     * @param query search query
     * @param start start position
     * @param count number of ringtones
     */
    public str_ringtones searchRingtones(String query, int start, int count, Context context) {
        SharedPreferences preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);

        boolean isPremium = preferences.getBoolean("ad_premium", false);
        long trial_expired = preferences.getLong("trial_expired", 0);
        long currentTime = System.currentTimeMillis() / 1000;

        // Uses the same premium-or-trial test as getCategories, so a user in trial sees premium
        // results in both lists and search.
        String url = baseUrl + (isPremium || trial_expired > currentTime ? premiumSearchPath : searchPath);
        HashMap<String, String> params = new HashMap<>();

        // The raw query text goes in "v"; any encoding is left to HttpFetcher.
        params.put("v", query);
        params.put("s", String.valueOf(start));
        params.put("n", String.valueOf(count));
        params.put("loc", Locale.getDefault().getLanguage());

        str_http_response httpResponse = HttpFetcher.get(url, params);

        return new Gson().fromJson(httpResponse.getBody(), str_ringtones.class);
    }

    /**
     * Campaign ringtones
     * @param campaign Campaign
     * @param start start position
     * @param count number of ringtones
     */
    public str_ringtones getCampaignRingtones(String campaign, int start, int count, Context context) {
        String url = baseUrl + this.campaignPath;
        HashMap<String, String> params = new HashMap<>();

        // The campaign name is sent in "v", the same key that listRingtones uses for the category.
        params.put("v", campaign);
        params.put("s", String.valueOf(start));
        params.put("n", String.valueOf(count));
        params.put("loc", Locale.getDefault().getLanguage());

        str_http_response httpResponse = HttpFetcher.get(url, params);

        return new Gson().fromJson(httpResponse.getBody(), str_ringtones.class);
    }

    /**
     * Rate Ringtone
     * @param ringtoneId Ringtone ID
     * @param rating Rating value
     * @param context Activity context
     */
    public str_report rateRingtone(long ringtoneId, float rating, Context context) {
        String url = baseUrl + ratePath;
        HashMap<String, String> params = new HashMap<>();

        params.put("id", String.valueOf(ringtoneId));
        // String.valueOf on a float always gives a decimal point, so a rating of 4 is sent as
        // "4.0".
        params.put("rating", String.valueOf(rating));
        // The "ip" parameter carries the device's Settings.Secure ANDROID_ID, not a network
        // address, so the server can tell devices apart for rating and reporting.
        params.put("ip", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        params.put("loc", Locale.getDefault().getLanguage());

        str_http_response httpResponse = HttpFetcher.get(url, params);

        return new Gson().fromJson(httpResponse.getBody(), str_report.class);
    }

    /**
     * Report ringtone
     * @param ringtoneId Ringtone ID
     * @param violation Vialation type
     * @param context Activity context
     */
    public str_report reportRingtone(long ringtoneId, int violation, Context context) {
        String url = baseUrl + reportPath;
        HashMap<String, String> params = new HashMap<>();

        params.put("id", String.valueOf(ringtoneId));
        // The violation type is sent as a plain integer code in "r".
        params.put("r", String.valueOf(violation));
        params.put("ip", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        params.put("loc", Locale.getDefault().getLanguage());

        str_http_response httpResponse = HttpFetcher.get(url, params);

        return new Gson().fromJson(httpResponse.getBody(), str_report.class);
    }

    /**
     * Fetch promotion message information
     */
    public str_message fetchPromoMessage(Context context) {
        String url = baseUrl + messagePath;
        HashMap<String, String> params = new HashMap<>();

        params.put("loc", Locale.getDefault().getLanguage());

        str_http_response httpResponse = HttpFetcher.get(url, params);

        str_message message = new Gson().fromJson(httpResponse.getBody(), str_message.class);

        //Message
        SharedPreferences preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // An empty string default means a first non-empty message always counts as changed.
        String currentPromoMessage = preferences.getString("message_promo", "");

        // A failed request gives a null message and leaves the stored one.
        if (message != null && !message.getMessage().equals(currentPromoMessage)) {
            SharedPreferences.Editor editor = preferences.edit();

            editor.putString("message_promo", message.getMessage());
            // The message is marked visible only when its text is not empty, so an empty message
            // hides the promo.
            editor.putBoolean("message_promo_visible", !message.getMessage().equals(""));
            // commit() writes synchronously, which fits the background thread these calls run on.
            editor.commit();
        }

        return message;
    }

    /**
     * Get new update information
     * @param context Activity context
     */
    public str_version getUpdateInfo(Context context) {
        String url = baseUrl + updateDialogPath;
        HashMap<String, String> params = new HashMap<>();

        params.put("get", "update");
        params.put("loc", Locale.getDefault().getLanguage());
        // The package name lets one endpoint serve update and new-app information for several
        // apps.
        params.put("app", context.getPackageName());

        str_http_response httpResponse = HttpFetcher.get(url, params);

        return new Gson().fromJson(httpResponse.getBody(), str_version.class);
    }

    /**
     * Get new app information
     * @param context Activity context
     */
    public str_version getNewAppInfo(Context context) {
        String url = baseUrl + newAppDialogPath;
        HashMap<String, String> params = new HashMap<>();

        params.put("get", "newapp");
        params.put("loc", Locale.getDefault().getLanguage());
        params.put("app", context.getPackageName());

        str_http_response httpResponse = HttpFetcher.get(url, params);

        return new Gson().fromJson(httpResponse.getBody(), str_version.class);
    }


}
