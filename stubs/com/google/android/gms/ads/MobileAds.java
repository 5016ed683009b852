// Stand-in for the Google Mobile Ads SDK (an ad service, not available here): initialization, which completes at once.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    private static boolean initialized;

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        initialized = true;
        listener.onInitializationComplete(new InitializationStatus());
    }

    /** Whether initialize has run. */
    public static boolean isInitialized() {
        return initialized;
    }
}
