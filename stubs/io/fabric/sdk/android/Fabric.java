package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for the Fabric kit loader: the kits are not started.
 */
public class Fabric {

    /**
     * Empty body, unlike Fabric, which initializes each kit passed in.
     */
    public static void with(Context context, Object... kits) {
    }
}
