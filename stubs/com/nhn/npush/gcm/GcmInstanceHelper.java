// Stand-in for the NNI push client library (not available here): the GCM sender id the app registered with.
package com.nhn.npush.gcm;

import android.content.Context;

import com.nhn.npush.NPushMessaging;

public class GcmInstanceHelper {
    public static String getGcmSenderId(Context context) {
        return NPushMessaging.getData(context, "GCM Sender ID");
    }
}
