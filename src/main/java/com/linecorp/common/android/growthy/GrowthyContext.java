/*
 * Declares the one shared object through which growthy's managers read and change session state:
 * the start flag, app and user settings, offline mode, the server communicater, play and finish
 * times, and launch referrer data. It only declares accessors. GrowthyOfflineManager and
 * HBScheduler take it in their constructors and reach the server communicater through it on each
 * send.
 */
package com.linecorp.common.android.growthy;

import android.content.Context;
import android.net.Uri;

import com.squareup.otto.Bus;

import java.util.Calendar;

/**
 * State shared by the growthy managers: settings, user, play times, launch data and the event bus.
 */
interface GrowthyContext {
    boolean isStarted();

    void setStarted(boolean f);

    Bus getEventBus();

    String getAppId();

    void setAppId(String appId);

    String getPhase();

    void setPhase(String phase);

    String getMarketCode();

    void setMarketCode(String marketCode);

    int getLoginType();

    void setLoginType(int loginType);

    String getUserId();

    void setUserId(String userId);

    int getUserState();

    void setUserState(int state);

    boolean getOfflineMode();

    void setOfflineMode(boolean offlineMode);

    Context getApplicationContext();

    void setApplicationContext(Context context);

    ServerCommunicater getServerCommunicater();

    void setServerCommunicater(ServerCommunicater serverCommunicater);

    String getAdvertisingIdentifier();

    boolean isAdvertisingIdentifierEnabled();

    Calendar getPlayStartTime();

    /**
     * Takes no argument, so the implementing class picks the start time itself.
     */
    void setPlayStartTime();

    long getPlayTime();

    String getPreviousFinishTime();

    /**
     * Pairs with saveFinishTimeToLocalCache, which writes the cached value that this call goes
     * back to.
     */
    void reset2LocalCachedFinishTime();

    void saveFinishTimeToLocalCache();

    long getReturnTime();

    String getInstallReferrer();

    void resetInstallReferrer();

    Uri getLaunchReferrerUri();

    void resetLaunchUri();

    String getLaunchUriTrackType();

    String getLaunchUriTrackId();

    String getPreviousNewAccount();

    void saveCurrentNewAccount();
}
