// Stand-in for the Cocos2d-x engine (not available here): the game's saved values (its UserDefault), kept in
// SharedPreferences.
package org.cocos2dx.lib;

import android.content.Context;
import android.content.SharedPreferences;

public class Cocos2dxHelper {
    private static SharedPreferences prefs;

    static void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
    }

    public static String getStringForKey(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public static void setStringForKey(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }
}
