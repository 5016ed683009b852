// Stand-in for the FCM push client (not available here): registration gives the install a device
// id, kept until unregister.
package com.navercorp.npush;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FcmMessaging {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("fcm_messaging", Context.MODE_PRIVATE);
    }

    public static void register(Context context, String senderId) {
        if (getDeviceId(context) == null) {
            prefs(context).edit().putString("deviceId", "fcm-" + UUID.randomUUID()).commit();
        }
    }

    public static void unregister(Context context) {
        prefs(context).edit().remove("deviceId").commit();
    }

    public static String getDeviceId(Context context) {
        return prefs(context).getString("deviceId", null);
    }
}
