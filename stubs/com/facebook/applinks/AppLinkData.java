package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Facebook's deferred app-link lookup, whose server can't be had: it answers on the
 * main thread that there is no deferred link.
 */
public class AppLinkData {

    private Uri targetUri;

    public Uri getTargetUri() {
        return targetUri;
    }

    /**
     * Ignores the context, which the real call uses to find the app ID.
     */
    public static void fetchDeferredAppLinkData(Context context, final CompletionHandler handler) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.onDeferredAppLinkDataFetched(null);
            }
        });
    }

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }
}
