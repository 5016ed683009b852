// Stand-in for the FCM push client (not available here): registration gives the install a device
// id, kept until unregister; the app's push service (FcmBaseIntentService) is told of both.
package com.navercorp.npush;

import android.content.Context;
import android.content.Intent;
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
        tell(context, "registration_id", getDeviceId(context));
    }

    public static void unregister(Context context) {
        String deviceId = getDeviceId(context);
        prefs(context).edit().remove("deviceId").commit();
        if (deviceId != null) {
            tell(context, "unregistered", deviceId);
        }
    }

    private static void tell(Context context, String key, String value) {
        context.startService(new Intent(FcmBaseIntentService.ACTION_EVENT).setPackage(context.getPackageName())
                .putExtra(key, value));
    }

    public static String getDeviceId(Context context) {
        return prefs(context).getString("deviceId", null);
    }
}
