/*
 * Sets up and feeds the NeloLog crash and log reporting library. initNeloLog reads the app's
 * version name from the package manager and passes it, with a fixed collector host, port and
 * project name, to NeloLog.init. The other methods forward to NeloLog's static calls: a user id,
 * custom key/value fields, and a message sent at one of five levels. sendNeloLogWithLogLevel can
 * also attach a "Stability" custom field before the message goes out.
 */
package com.linecorp.game.android.sdk.nelo;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.linecorp.game.android.sdk.constants.Constants;
import com.nhncorp.nelo2.android.NeloLog;

public class NeloLogConfigure {
    public static final String TAG = "NeloConfigure";
    private final Context mContext;
    private final Activity mActivity;
    
    public NeloLogConfigure(Context context) {
        // The cast throws ClassCastException at construction if the given context is not an
        // Activity, so callers must pass an Activity.
        this.mActivity = (Activity)context;
        this.mContext = context;
    }
    
    public boolean initNeloLog () {
        boolean result = false;

        // 버전 조회
        String version = "";
        try {
            // If the lookup fails, the error is logged and version stays empty, but init below
            // still runs with that empty version.
            PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            version = pi.versionName;
        } catch (Exception e) {
            Log.e(TAG, "[initNeloLog()] fail :" + e.toString());
        }

        // NELO_PROJECT_NAME : nelo 에서 생성한 프로젝트명
        // version : nelo 에 표시될 앱 버전
        try {
            // result stays false when init throws, so a false return covers both a refused init
            // and an exception.
            result = NeloLog.init(mActivity.getApplication(), "log-collector.example", 10006, Constants.NELO_PROJECT_NAME, version);
        } catch (Exception e) {
            Log.e(TAG, "initNeloLog() Nelo init fail:" + e.toString());
        }
        return result;
    }
    
    public void setNeloLogUserID (String userID) {
        NeloLog.setUserID(userID);
    }
    
    public void setNeloLogCustomField (String strKey, String strValue) {
        NeloLog.putCustomMessage(strKey, strValue);
    }
    
    public void removeNeloLogCustomField (String strKey){
        NeloLog.removeCustomMessage(strKey);
    }
    
    public void sendNeloLogWithLogLevel (int level, String strStability, String category, String msg, String stacktrace) {
        
        // A null strStability throws NullPointerException here. An empty one skips the update but
        // does not remove a Stability field set by an earlier call, so the old value stays
        // attached.
        if(strStability.length() > 0) {
            setNeloLogCustomField("Stability", strStability);
        }
        
        // level : 0 debug, 1 info, 2 warn, 3 error, 4 fatal
        switch (level) {
        case 0:
            if(stacktrace.length() > 0) {
                NeloLog.debug(category, msg, stacktrace);
            } else {
                NeloLog.debug(category, msg);
            }
            break;
        case 1:
            if(stacktrace.length() > 0) {
                NeloLog.info(category, msg, stacktrace);
            } else {
                NeloLog.info(category, msg);
            }
            break;
        case 2:
            if(stacktrace.length() > 0) {
                NeloLog.warn(category, msg, stacktrace);
            } else {
                NeloLog.warn(category, msg);
            }
            break;
        case 3:
            if(stacktrace.length() > 0) {
                NeloLog.error(category, msg, stacktrace);
            } else {
                NeloLog.error(category, msg);
            }
            break;
        case 4:
            if(stacktrace.length() > 0) {
                NeloLog.fatal(category, msg, stacktrace);
            } else {
                NeloLog.fatal(category, msg);
            }
            break;
        default:
            break;
        }
    }
}
