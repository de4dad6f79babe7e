/*
 * Holds only public static final String constants, grouped by name prefix: keys for settings,
 * trial and profile data, an SKU value, and analytics labels and categories. Nothing here reads or
 * writes any storage; the values matter only where other code passes them along.
 */
package com.fenritix.notification.ringtones.classes;

public class Const {

    /**
     * ADS_PREMIUM ("ad_premium") and SKU_ADS_DISABLE ("premium") hold different strings, so one
     * cannot stand in for the other.
     */
    public static final String ADS_PREMIUM = "ad_premium";

    public static final String MESSAGE_PROMO_VISIBLE = "message_promo_visible";

    public static final String MESSAGE_PROMO = "message_promo";


    public static final String TRIAL_EXPIRED = "trial_expired";

    /**
     * The identifier name and its value differ; the value "count_points" is the string that is
     * actually passed along.
     */
    public static final String TRIAL_POINT = "count_points";

    public static final String RINGTONES_CURRENT_PATH = "r_cur_path"; // ringtones current
    public static final String WALLPAPERS_CURRENT_PATH = "w_cur_path"; // wallpapers current

    public static final String SKU_ADS_DISABLE = "premium";

    public static final String USER_PROFILE = "us_profile";
    public static final String USER_PASSWORD = "us_password";

    public static final String SETTINGS_FILE = "settings";


    /**
     * Interstitial labels come in sets of three per event: a bare form plus " download" and " set
     * as" variants. Keeping that pattern means adding all three for a new event.
     */
    public static final String ANALISTICS_ADS = "Ads";
    public static final String ANALISTICS_ADS_CLICKED_DOWNLOAD = "Interstitial clicked download";
    public static final String ANALISTICS_ADS_CLICKED_SET_AS = "Interstitial clicked set as";
    public static final String ANALISTICS_ADS_CLICKED = "Interstitial clicked";
    public static final String ANALISTICS_ADS_DISMISSED_DOWNLOAD = "Interstitial dismissed download";
    public static final String ANALISTICS_ADS_DISMISSED_SET_AS = "Interstitial dismissed set as";
    public static final String ANALISTICS_ADS_DISMISSED = "Interstitial dismissed";
    public static final String ANALISTICS_ADS_FAILED_DOWNLOAD = "Interstitial failed download";
    public static final String ANALISTICS_ADS_FAILED_SET_AS = "Interstitial failed set as";
    public static final String ANALISTICS_ADS_FAILED = "Interstitial failed";
    public static final String ANALISTICS_ADS_LOADED_DOWNLOAD = "Interstitial loaded download";
    public static final String ANALISTICS_ADS_LOADED_SET_AS = "Interstitial loaded set as";
    public static final String ANALISTICS_ADS_LOADED = "Interstitial loaded";
    public static final String ANALISTICS_ADS_SHOWN_DOWNLOAD = "Interstitial shown download";
    public static final String ANALISTICS_ADS_SHOWN_SET_AS = "Interstitial shown set as";
    public static final String ANALISTICS_ADS_SHOWN = "Interstitial shown";

    /**
     * Identifiers spelled ANALISTICS and CATEGOTY are the names other code refers to, so renaming
     * one means changing every reference.
     */
    public static final String ANALISTICS_CATEGOTY_RINGTONE = "Ringtone";
    public static final String ANALISTICS_CATEGOTY_WALLPAPER = "Wallpaper";
    public static final String ANALISTICS_CATEGOTY_PREMIUM = "Premium";

    public static final String ANALISTICS_RINGTONE_DOWNLOAD = "Ringtone download";
    public static final String ANALISTICS_RINGTONE_SET_AS = "Ringtone set as";
    public static final String ANALISTICS_RINGTONE_SHARE = "Ringtone share";

    public static final String ANALISTICS_WALLPAPER_DOWNLOAD = "Wallpaper download";
    public static final String ANALISTICS_WALLPAPER_SET_AS = "Wallpaper set as";
    public static final String ANALISTICS_WALLPAPER_SHARE = "Wallpaper share";

    /**
     * The value itself reads "Registred", so correcting it changes the emitted label string, not
     * just the code spelling.
     */
    public static final String ANALISTICS_PROFILE_REGISTRED = "Profile Registred";
    public static final String ANALISTICS_PREMIUM_PURCHASE = "Premium purchase";
    public static final String ANALISTICS_PREMIUM_TRIAL = "Premium trial";

}
