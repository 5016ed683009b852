/*
 * Reports the current connection kind from a context stored once by initialize, with a fallback
 * answer for each missing piece.
 */
package com.linecorp.common.android.growthy;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The kind of network the device is on: "wifi", "mobile", "none", or "unknown" before initialize.
 */
class NetworkReachability {
    private static Context sContext;

    static synchronized void initialize(Context context) {
        // Keeps the application context rather than the one passed in, so an activity given here
        // is not held.
        sContext = context.getApplicationContext();
    }

    @SuppressWarnings("deprecation")
    static synchronized String getCurrentNetworkType() {
        if (sContext == null) {
            return "unknown";
        }
        ConnectivityManager cm = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both read as none.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Any connected type other than Wi-Fi, Ethernet for example, reports mobile.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }
}
