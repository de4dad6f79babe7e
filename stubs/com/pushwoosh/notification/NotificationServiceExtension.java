package com.pushwoosh.notification;

import android.content.Context;

/**
 * Stand-in for the push service's extension point: the app's subclass decides what a push opens.
 */
public abstract class NotificationServiceExtension {

    private Context applicationContext;

    public final Context getApplicationContext() {
        return applicationContext;
    }

    public final void handleMessage(Context applicationContext, PushMessage message) {
        this.applicationContext = applicationContext;
        startActivityForPushMessage(message);
    }

    protected abstract void startActivityForPushMessage(PushMessage message);
}
