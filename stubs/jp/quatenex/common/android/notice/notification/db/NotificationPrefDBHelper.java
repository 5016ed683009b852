// Stand-in for the notice service library (not available here): the notices already shown on this device.
package jp.quatenex.common.android.notice.notification.db;

import android.content.Context;
import android.content.SharedPreferences;

public class NotificationPrefDBHelper {
    private final SharedPreferences prefs;

    public NotificationPrefDBHelper(Context context) {
        prefs = context.getSharedPreferences("notification_pref", Context.MODE_PRIVATE);
    }

    public void deleteTable() {
        prefs.edit().clear().commit();
    }
}
