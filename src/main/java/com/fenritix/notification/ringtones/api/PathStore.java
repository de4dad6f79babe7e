/*
 * Downloads ringtone audio from RingtoneApi's baseUrl plus its download path into a file. The file
 * lands either in the user's chosen ringtone folder or in a single preview file. Both routes go
 * through fetch, which streams the response in 8 KB chunks, reports progress, and stops early once
 * cancel has been called from another thread. The cancelled flag is shared by every transfer on
 * one instance, and nothing here clears it.
 */
package com.fenritix.notification.ringtones.api;

import android.content.Context;
import android.os.Environment;

import com.fenritix.notification.ringtones.classes.str_ringtone;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Where ringtones are saved, and their download from RingtoneApi's download path.
 */
public class PathStore {

    /**
     * volatile so a cancel from the UI thread is seen by the read loop running on the download
     * thread.
     */
    private volatile boolean cancelled;

    public PathStore(Context context) {
    }

    public String getDefaultPath() {
        // The public Ringtones directory on external storage, used when settings hold no chosen
        // folder.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES).getPath();
    }

    public void cancel() {
        cancelled = true;
    }

    /**
     * Saves the ringtone in the chosen folder (settings "r_cur_path") and returns a copy that
     * carries the file path, or null when the transfer fails or is cancelled. onComplete follows
     * every transfer, whatever its outcome.
     */
    public str_ringtone download(str_ringtone ringtone, Context context, DownloadListener listener) {
        // Falls back to the default ringtones directory when r_cur_path is unset.
        String folder = context.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("r_cur_path", getDefaultPath());
        String name = ringtone.getRingtone() == null ? "" : ringtone.getRingtone();
        // Keeps the server file name's extension: "song.ogg" gives ".ogg", while a name with no
        // dot, or a null name, gives ".mp3".
        String extension = name.lastIndexOf('.') < 0 ? ".mp3" : name.substring(name.lastIndexOf('.'));
        // Replaces characters not allowed in file names with underscores, so the title "A/B: C"
        // becomes "A_B_ C" plus the extension.
        File file = new File(folder, ringtone.getTitle().replaceAll("[\\\\/:*?\"<>|]", "_") + extension);
        try {
            // Through the finally, onComplete runs after success, failure, cancel or an exception
            // alike.
            if (!fetch(ringtone, file, listener)) return null;
        } finally {
            listener.onComplete();
        }
        // Builds a new object instead of changing the argument; its last value is the saved file's
        // path.
        return new str_ringtone(ringtone.getId(), ringtone.getTitle(), ringtone.getArtist(), ringtone.getUser_name(),
                ringtone.getRingtone(), ringtone.getCategory_name(), ringtone.getThumbnail(), ringtone.getAvg_rating(),
                ringtone.getDownload_count(), ringtone.getTotal_votes(), file.getPath());
    }

    /**
     * Saves the preview as preview.dat in the app's folder on external storage.
     */
    public boolean downloadPreview(str_ringtone ringtone, Context context) {
        // Every preview is written to the same file, so each new preview replaces the previous
        // one.
        File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + context.getPackageName() + "/preview/");
        // No listener is passed, so no progress is reported.
        return fetch(ringtone, new File(dir, "preview.dat"), null);
    }

    private boolean fetch(str_ringtone ringtone, File file, DownloadListener listener) {
        HttpURLConnection connection = null;
        try {
            // Creates any missing folders first, since FileOutputStream cannot create the parent
            // directory.
            file.getParentFile().mkdirs();
            // The ringtone is requested by its id as a query parameter.
            connection = (HttpURLConnection) new URL(RingtoneApi.baseUrl + RingtoneApi.ringtoneDownloadPath + "?id=" + ringtone.getId()).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Any status other than 200 returns false before the file is opened, so nothing is
            // written.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return false;
            // -1 when the server sends no length, and listeners then receive -1 as the total.
            int total = connection.getContentLength();
            int done = 0;
            InputStream input = connection.getInputStream();
            OutputStream output = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8 * 1024];
                int read;
                // cancelled is checked before each read, so a cancel takes effect within one
                // chunk.
                while (!cancelled && (read = input.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                    done += read;
                    if (listener != null) listener.onProgress(done, total);
                }
            } finally {
                // Both streams are closed even when a write fails, before the outer catch deletes
                // the file.
                output.close();
                input.close();
            }
            // A cancelled transfer leaves no partial file behind.
            if (cancelled) file.delete();
            return !cancelled;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a connect or read timeout after 15 seconds, removes the
            // partial file.
            file.delete();
            return false;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    public interface DownloadListener {

        void onProgress(int downloadedBytes, int totalBytes);

        void onComplete();
    }
}
