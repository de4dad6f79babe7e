/*
 * Handles a system broadcast by checking the active network. When one is connected, it sends an
 * "internet_status" intent with command CONNECT, delivered only inside this app's package. Losing
 * the network sends nothing.
 */
package com.fenritix.notification.ringtones.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells the screens waiting on "internet_status" that the network is back, with command CONNECT.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // null when there is no active network, which the next check handles.
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network != null && network.isConnected()) {
            // setPackage keeps receivers in other apps from getting this broadcast.
            context.sendBroadcast(new Intent("internet_status").putExtra("command", "CONNECT").setPackage(context.getPackageName()));
        }
    }
}
