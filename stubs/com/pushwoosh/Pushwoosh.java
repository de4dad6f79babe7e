package com.pushwoosh;

import android.content.Context;
import android.content.pm.PackageManager;

import com.pushwoosh.notification.NotificationServiceExtension;
import com.pushwoosh.notification.PushMessage;

/**
 * Stand-in for the push service: registration is a no-op, and a delivered payload is handed, with
 * the application context, to the extension class that the manifest names under
 * "com.pushwoosh.notification_service_extension".
 */
public class Pushwoosh {

    private static final Pushwoosh instance = new Pushwoosh();

    public static Pushwoosh getInstance() {
        return instance;
    }

    /**
     * Does nothing, so no push token is ever requested or sent.
     */
    public void registerForPushNotifications() {
    }

    /**
     * What the service does when a push arrives: payload is the push's JSON.
     */
    public void deliver(Context context, String payload) throws Exception {
        String name = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                .metaData.getString("com.pushwoosh.notification_service_extension");
        NotificationServiceExtension extension = (NotificationServiceExtension) Class.forName(name).newInstance();
        extension.handleMessage(context.getApplicationContext(), new PushMessage(payload));
    }
}
