// Stand-in for the NNI push client library (not available here): its reconnection backoff, kept in SharedPreferences.
package com.nhn.nni;

import android.content.Context;

public class NNIPreferences {
    public static void resetBackoff(Context context) {
        context.getSharedPreferences("nni", Context.MODE_PRIVATE).edit().remove("backoff").commit();
    }
}
