/*
 * Wraps NPush/FCM registration for the game. getNPushDeviceId reads the FCM device id straight
 * from the context. initPushAdapterCore lazily builds the single PushAdapterCore with the stored
 * context and log level. setClientInfoToPushServer forwards to that core, so it must be called
 * after initPushAdapterCore or it only logs an error and returns.
 */
package com.linecorp.game.android.sdk.npush;

import android.content.Context;
import android.util.Log;

import com.linecorp.game.pushadapter.android.core.PushAdapterCore;
import com.navercorp.npush.FcmMessaging;

public class NPushConfigure {
    public static final String TAG = NPushConfigure.class.getSimpleName();
    private PushAdapterCore pushAdapterCore = null;
    
    private final Context context;
    private final String logLevel;
    
    public NPushConfigure(Context context, String logLevel) {
        this.context = context;
        this.logLevel = logLevel;
    }
    
    public String getNPushDeviceId () {
        return FcmMessaging.getDeviceId(context);
    }
    
    public void initPushAdapterCore (String bid, int gameid){
        // Only the first call creates the core; later calls with a different bid or gameid are
        // ignored.
        if(pushAdapterCore == null) {
            pushAdapterCore = new PushAdapterCore(context, bid, gameid, logLevel);
        }
    }
    
    public void setClientInfoToPushServer (String deviceid, String mlogtrackid, String userid, String charid, String charlevel, String server, String nstoken) {
        if(pushAdapterCore == null){
            Log.e(TAG, "pushAdapterCore is null");
            return;
        }
        pushAdapterCore.registerClientInfo(deviceid, mlogtrackid, userid, charid, charlevel, server, nstoken);
    }
}
