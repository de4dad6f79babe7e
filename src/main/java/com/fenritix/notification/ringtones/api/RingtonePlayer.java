/*
 * Plays one audio stream from a URL and reports progress and completion to a PlaybackListener.
 * load must run first, because play, pause and stop do nothing without a player. play starts a
 * self-repeating tick on the handler that reports the position every 200 ms until playback stops.
 * stop releases the player, so another load is needed before playing again.
 */
package com.fenritix.notification.ringtones.api;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.SystemClock;

import java.io.IOException;

public class RingtonePlayer {

    private PlaybackListener listener;
    private MediaPlayer player = null;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * this object, and both listener callbacks run there.
     */
    private Handler handler = new Handler();

    public RingtonePlayer(Context context, PlaybackListener listener) {
        this.listener = listener;
    }


    /**
     * prepare blocks until the source is ready, and its IOException passes to the caller. On
     * completion, onFinished is reported 300 ms later through the handler.
     */
    public void load(String url) throws IOException {
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setDataSource(url);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        listener.onFinished();
                    }
                };

                handler.postDelayed(r, 300);
            }
        });
        player.prepare();

    }

    public void play() {
        if (player != null) {
            player.start();
            // A tick still pending from before a pause would start a second loop.
            handler.removeCallbacksAndMessages(this);
            updateProgress();
        }
    }

    /**
     * Leaves the tick in place; the next tick finds the player not playing and posts no further
     * tick.
     */
    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    public void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public boolean isReleased() {
        return player == null;
    }

    public boolean isPlaying() {
        return player == null ? false : player.isPlaying();
    }


    /**
     * Both values are in 200 ms units: 4500 ms into a 30000 ms clip gives progress 22 and max 150.
     * The tick reposts itself tagged with this object, so play can cancel it. It ends once the
     * player is paused, stopped or finished.
     */
    private void updateProgress() {
        try {
            if (player != null && player.isPlaying()) {

                int progress = player.getCurrentPosition() / 200;
                int max = player.getDuration() / 200;

                listener.onProgress(max, progress);

                if (player.isPlaying()) {
                    try {
                        Runnable r = new Runnable() {
                            @Override
                            public void run() {
                                updateProgress();
                            }
                        };
                        handler.postAtTime(r, this, SystemClock.uptimeMillis() + 200);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public interface PlaybackListener {

        void onFinished();

        void onProgress(int max, int progress);

    }

}
