/*
 * Changes how a push message opens the app: instead of the default launch, it starts the splash
 * activity and hands it the whole message serialized as a JSON string.
 */
package com.fenritix.notification.ringtones.service;

import android.content.Intent;

import com.fenritix.notification.ringtones.ActivitySplash;
import com.pushwoosh.notification.NotificationServiceExtension;
import com.pushwoosh.notification.PushMessage;

public class PushwooshNotificationServiceExtension extends NotificationServiceExtension {

    @Override
    protected void startActivityForPushMessage(PushMessage message) {
        Intent launchIntent = new Intent(this.getApplicationContext(), ActivitySplash.class);
        // NEW_TASK is required because the start comes from the application context rather than an
        // activity; RESET_TASK_IF_NEEDED lets an existing task be reset when it is brought
        // forward.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        launchIntent.putExtra("PUSH_RECEIVE_EVENT", message.toJson().toString());
        this.getApplicationContext().startActivity(launchIntent);

    }
}
