/*
 * Serializable ringtone record holding identity, text fields, download and rating figures, and an
 * optional local download path. Every field is set in a constructor, and only download_path can
 * change afterwards, through setDownloadPath.
 */
package com.fenritix.notification.ringtones.classes;

import java.io.Serializable;

public class str_ringtone implements Serializable {

    /**
     * Set explicitly to 1L, so adding a field does not by itself make older serialized copies
     * unreadable.
     */
    private static final long serialVersionUID = 1L;

    private long id;
    private String title;
    private String artist;
    private String ringtone;

    private long download_count;
    private float avg_rating;
    private long total_votes;

    private String user_name;
    private String category_name;

    private String thumbnail;

    private String download_path;


    /**
     * Argument order differs from field order: user_name comes before ringtone, and avg_rating
     * comes before download_count and total_votes. Both counts are long, and a long also widens to
     * float, so a call with these three swapped still compiles. This form leaves download_path
     * null.
     */
    public str_ringtone(long id, String title, String artist, String user_name, String ringtone, String category_name,
                        String thumbnail, float avg_rating, long download_count, long total_votes) {
        super();
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.user_name = user_name;
        this.ringtone = ringtone;
        this.category_name = category_name;
        this.thumbnail = thumbnail;

        this.avg_rating = avg_rating;
        this.download_count = download_count;
        this.total_votes = total_votes;

    }

    /**
     * Same as the ten-argument form, with download_path taken from the last argument.
     */
    public str_ringtone(long id, String title, String artist, String user_name, String ringtone, String category_name,
                        String thumbnail, float avg_rating, long download_count, long total_votes, String download_path) {
        super();
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.user_name = user_name;
        this.ringtone = ringtone;
        this.category_name = category_name;
        this.thumbnail = thumbnail;

        this.avg_rating = avg_rating;
        this.download_count = download_count;
        this.total_votes = total_votes;

        this.download_path = download_path;

    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getRingtone() {
        return ringtone;
    }

    public String getCategory_name() {
        return category_name;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public float getAvg_rating() {
        return avg_rating;
    }

    public long getDownload_count() {
        return download_count;
    }

    public long getTotal_votes() {
        return total_votes;
    }

    /**
     * Null when the object was built by the shorter constructor and the path was never set.
     */
    public String getDownloadPath() {
        return download_path;
    }

    public void setDownloadPath(String download_path) { this.download_path = download_path; }

}
