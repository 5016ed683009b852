// Stand-in for the NNI push client library (not available here): the app's stored push values, and the keep-alive check
// of its subscription.
package com.nhn.npush;

import android.content.Context;

import com.nhn.nni.Logger;

public class NPushMessaging {

    public static String getData(Context context, String key) {
        return context.getSharedPreferences("npush", Context.MODE_PRIVATE).getString(key, null);
    }

    public static void setData(Context context, String key, String value) {
        context.getSharedPreferences("npush", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static class NNIMessaging {
        public static void requestCheckKeepAlive(Context context, String serviceName, String targetId) {
            Logger.debug("keep-alive check for " + serviceName + " " + targetId);
        }
    }
}
