/*
 * Immutable record for one song, with id kept as a String and the duration and track number kept
 * as ints.
 */
package com.fenritix.notification.ringtones.classes;

public class str_song {

    private String id;
    private String artist;
    private String album;
    private int duration;
    private String track;
    private int n_track;
    private String url;

    /**
     * duration is the last argument, although it is declared fourth among the fields. n_track and
     * duration are both int, so a call that swaps them compiles and stores each value in the other
     * field.
     */
    public str_song(String id, String artist, String album, String track, int n_track, String url, int duration) {
        super();
        this.id = id;
        this.artist = artist;
        this.album = album;
        this.track = track;
        this.n_track = n_track;
        this.url = url;
        this.duration = duration;
    }

    public String getId() {
        return id;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getTrack() {
        return track;
    }

    public int getDuration() {
        return duration;
    }

    public int getN_track() {
        return n_track;
    }

    public String getUrl() {
        return url;
    }

}
