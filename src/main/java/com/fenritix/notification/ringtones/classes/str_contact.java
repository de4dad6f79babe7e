/*
 * Holds one contact's details and an optional picture. The contact counts, last contact time and
 * starred flag are all stored as Strings.
 */
package com.fenritix.notification.ringtones.classes;

import android.graphics.Bitmap;

import com.fenritix.notification.ringtones.api.DisplayUtils;

public class str_contact {

    private int id;
    private String custom_ringtone;
    private String display_name;
    private String last_time_contacted;
    private String times_contacted;
    private String starred;
    private Bitmap image;

    /**
     * starred arrives before times_contacted, the reverse of the field order; both are Strings, so
     * a call that swaps them still compiles.
     */
    public str_contact(int id, String custom_ringtone, String display_name, String last_time_contacted,
                       String starred, String times_contacted, Bitmap image) {
        super();
        this.id = id;
        this.custom_ringtone = custom_ringtone;
        this.display_name = display_name;
        this.last_time_contacted = last_time_contacted;
        this.starred = starred;
        this.times_contacted = times_contacted;

        // A given picture is replaced by DisplayUtils.getRoundedBitmap, called with half its
        // height, for example 96 for a 192-pixel-tall image. null stays null, so getImage can
        // return null.
        this.image = image == null ? null : DisplayUtils.getRoundedBitmap(image, image.getHeight() / 2);
    }

    public int getId() {
        return id;
    }

    public String getCustom_ringtone() {
        return custom_ringtone;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public Bitmap getImage() {
        return image;
    }

    public String getLast_time_contacted() {
        return last_time_contacted;
    }

    public String getStarred() {
        return starred;
    }

    public String getTimes_contacted() {
        return times_contacted;
    }

}
