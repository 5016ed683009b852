/*
 * Holds the analytics SDK's runtime state, in memory and in shared preferences. The constructor
 * copies the property values, defaults the market code, picks a collector endpoint from the phase,
 * and registers a ServerCommunicater on an Otto bus that accepts posts from any thread. Play start
 * time lives only in memory. User state and the last finish time are kept in the "SCC_Play"
 * preferences file. Install referrer and launch URI are kept in "SCC_PrefName", where
 * GrowthyManager.saveLaunchUri writes the URI. The last saved account is kept in
 * "SCC_New_Account".
 */
package com.linecorp.common.android.growthy;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.linecorp.game.commons.extra.Log;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

class GrowthyContextImp implements GrowthyContext {

    private static final String TAG = GrowthyContextImp.class.getName();

    private boolean mStarted = false;
    private String mAppId;
    private String mPhase;
    private String mMarketCode;
    private Bus mEventBus;
    private Context mAndroidContext;
    private ServerCommunicater mServerCommunicator;
    private int mLoginType;
    private String mUserId;
    private boolean mOfflineMode;
    /**
     * Null until setPlayStartTime runs; getPlayTime reports 0 while it is null.
     */
    private Calendar mPlayStartTime;

    public GrowthyContextImp(Context androidContext, GrowthyManager.GrowthyProperty growthyProperty) {

        mAndroidContext = androidContext;
        // ThreadEnforcer.ANY lets events be posted and handled on whatever thread calls post, not
        // only the main thread.
        mEventBus = new Bus(ThreadEnforcer.ANY);
        mAppId = growthyProperty.mAppID;
        mPhase = growthyProperty.mPhase;
        mMarketCode = growthyProperty.mMarketCode;
        mOfflineMode = growthyProperty.mOfflineMode;

        // TextUtils.isEmpty covers both null and "", so either one falls back to "gp".
        if (TextUtils.isEmpty(mMarketCode)) {
            Log.d(TAG, "market.code is null, so set gp (dafault value)");
            mMarketCode = "gp";
        }

        // set endpoint
        String endPoint;

        // The phase match ignores case, so "Real" and "REAL" both select the release endpoint. Any
        // other value, including null, throws before a communicator is created.
        if ("sandbox".equalsIgnoreCase(mPhase)) {
            endPoint = "https://sandbox.collector.example";
        } else if ("alpha".equalsIgnoreCase(mPhase)) {
            endPoint = "https://staging.collector.example";
        } else if ("real".equalsIgnoreCase(mPhase)) {
            endPoint = "https://release.collector.example";
        } else {
            throw new IllegalStateException("Phase(growthy.properties) allows SANDBOX or ALPHA or "
                    + "REAL.");
        }

        // Every field read from the property is assigned above this line, so the communicator sees
        // a filled-in context when it is given this.
        mServerCommunicator = new ServerCommunicater(endPoint, this);
        mEventBus.register(mServerCommunicator);
    }

    @Override
    public boolean isStarted() {
        return mStarted;
    }

    @Override
    public void setStarted(boolean f) {
        mStarted = f;
    }

    @Override
    public Bus getEventBus() {
        return mEventBus;
    }

    @Override
    public String getAppId() {
        return mAppId;
    }

    @Override
    public void setAppId(String appId) {
        mAppId = appId;
    }

    @Override
    public String getPhase() {
        return mPhase;
    }

    @Override
    public void setPhase(String phase) {
        mPhase = phase;
    }

    @Override
    public String getMarketCode() {
        return mMarketCode;
    }

    @Override
    public void setMarketCode(String marketCode) {
        mMarketCode = marketCode;
    }

    @Override
    public int getLoginType() {
        return mLoginType;
    }

    @Override
    public void setLoginType(int loginType) {
        mLoginType = loginType;
    }

    @Override
    public String getUserId() {
        return mUserId;
    }

    @Override
    public void setUserId(String userId) {
        mUserId = userId;
    }

    @Override
    public int getUserState() {
        // Returns 0 until setUserState has stored a value.
        SharedPreferences playSettings = getApplicationContext().getSharedPreferences("SCC_Play", Context.MODE_PRIVATE);
        int state = playSettings.getInt("SCC_UserState", 0);
        return state;
    }

    @Override
    public void setUserState(int state) {
        SharedPreferences playSettings = getApplicationContext().getSharedPreferences("SCC_Play", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = playSettings.edit();
        editor.putInt("SCC_UserState", state);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following getUserState already sees the new value.
        editor.apply();
    }

    @Override
    public boolean getOfflineMode() {
        return mOfflineMode;
    }

    @Override
    public void setOfflineMode(boolean offlineMode) {
        mOfflineMode = offlineMode;
    }

    @Override
    public Context getApplicationContext() {
        return mAndroidContext;
    }

    @Override
    public void setApplicationContext(Context context) {
        mAndroidContext = context;
    }

    @Override
    public ServerCommunicater getServerCommunicater() {
        return mServerCommunicator;
    }

    @Override
    public void setServerCommunicater(ServerCommunicater serverCommunicater) {
        mServerCommunicator = serverCommunicater;
    }

    @Override
    public String getAdvertisingIdentifier() {
        return AdvertisingIdHelper.getASIdentifier(this.getApplicationContext());
    }

    @Override
    public boolean isAdvertisingIdentifierEnabled(){
        return AdvertisingIdHelper.getASIdentifierEnabled(this.getApplicationContext());
    }

    @Override
    public Calendar getPlayStartTime() {
        return mPlayStartTime;
    }

    @Override
    public void setPlayStartTime() {
        // The Calendar is created once and then reused, so a reference taken from getPlayStartTime
        // sees each later restart.
        if(mPlayStartTime == null) {
            mPlayStartTime = Calendar.getInstance();
        }
        Date day = new Date();
        mPlayStartTime.setTime(day);

        Log.d(TAG, "mStartTime :" + mPlayStartTime.getTimeInMillis()
                + ", date:" + new Date(mPlayStartTime.getTimeInMillis()));
    }

    @Override
    public long getPlayTime() {
        long mGamePlayedTime = 0; // playtime(sec.)
        // Without a recorded start, play time is 0.
        if(mPlayStartTime == null) return mGamePlayedTime;

        Calendar newcal = Calendar.getInstance();
        Date day = new Date();
        newcal.setTime(day);

        long finishTime = newcal.getTimeInMillis();

        // Integer division truncates to whole seconds. For example, a start at 10:00:00.000 and a
        // call at 10:02:30.900 gives 150900 ms / 1000 = 150.
        mGamePlayedTime = (finishTime - mPlayStartTime.getTimeInMillis()) / 1000;
        Log.d(TAG, "PlayTime is " + mGamePlayedTime + "!!!!");


        // A gap under one second already truncates to 0. A negative gap, such as after the clock
        // moved back, is clamped to 0.
        if (mGamePlayedTime <= 0) {
            Log.d(TAG, "PlayTime is not under 0 seconds. playtime:" + mGamePlayedTime);
            mGamePlayedTime = 0;
        }
        Log.d(TAG, ">>> PlayTime:" + mGamePlayedTime );

        return mGamePlayedTime;
    }

    @Override
    public String getPreviousFinishTime() {
        SharedPreferences playSettings = getApplicationContext().getSharedPreferences("SCC_Play", Context.MODE_PRIVATE);
        String finishTime = playSettings.getString("SCC_FinishTime", null);
        return finishTime;
    }

    @Override
    public void reset2LocalCachedFinishTime() {
        Log.d(TAG, "is called.");
        SharedPreferences playSettings = getApplicationContext().getSharedPreferences("SCC_Play", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = playSettings.edit();
        // Writing null for a key removes it, so getPreviousFinishTime returns null again
        // afterwards.
        editor.putString("SCC_FinishTime", null);
        editor.commit();
        Log.d(TAG, "is finished.");
    }

    @Override
    public void saveFinishTimeToLocalCache() {
        Log.d(TAG, "is called.");
        SharedPreferences playSettings = getApplicationContext().getSharedPreferences("SCC_Play", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = playSettings.edit();
        // The finish time is stored in seconds as wall-clock local time, not plain epoch time. The
        // time-zone offset, including any daylight shift, is added to the UTC milliseconds. At an
        // offset of +9 hours this adds 32,400,000 ms, which is 32,400 seconds.
        int finish_time = 0;

        Calendar newcal = Calendar.getInstance();
        Date day = new Date();
        newcal.setTime(day);

        DateFormat dateFormat = DateFormat.getInstance();

        // local time in seconds
        finish_time = (int) ((newcal.getTimeInMillis() + newcal.getTimeZone().getOffset(newcal.getTimeInMillis())) / 1000);

        // The value is stored as a decimal string, which getReturnTime parses back with
        // Integer.parseInt.
        editor.putString("SCC_FinishTime", String.valueOf(finish_time));
        Log.d(TAG, "save finish time : " + finish_time + ", formatted:" + dateFormat.format(newcal.getTime()));
        editor.commit();

        Log.d(TAG, "save finish time : " + dateFormat.format(newcal.getTime()));
        Log.d(TAG, "is finished.");
    }

    @Override
    public long getReturnTime() {
        long mReturnTime = 0; // (min.)
        int finish_time = 0;

        String prevFinishTime = getPreviousFinishTime();

        Log.d(TAG, "Stored prevFinishTime : " + prevFinishTime);

        if (prevFinishTime != null) {
            try {
                Calendar newcal = Calendar.getInstance();
                Date day = new Date();
                newcal.setTime(day);
                // Uses the same local-seconds formula as saveFinishTimeToLocalCache, so the two
                // values can be compared directly.
                finish_time = (int) ((newcal.getTimeInMillis() + newcal.getTimeZone().getOffset(newcal.getTimeInMillis())) / 1000);

                // The result is whole minutes. For example, a stored 1000000 and a current 1000150
                // give 150 / 60 = 2.
                mReturnTime = (finish_time - Integer.parseInt(prevFinishTime)) / 60; // visit time - last play time (min.)
                Log.d(TAG, "returnTime(min) : " + mReturnTime);
                // A gap shorter than one minute, or a negative one, is reported as 1. A result of
                // 0 therefore only means no finish time was stored.
                if (mReturnTime <= 0)
                    mReturnTime = 1;

            } catch (Exception e) {
                // A stored value that cannot be parsed is removed and 0 is returned, since
                // parseInt throws before mReturnTime is assigned.
                reset2LocalCachedFinishTime();
            }
        }
        return mReturnTime;
    }

    @Override
    public String getInstallReferrer() {
        SharedPreferences playSettings = getApplicationContext().getSharedPreferences("SCC_PrefName", Context.MODE_PRIVATE);
        String installReferrer = playSettings.getString("InstallReferrer", null);
        return installReferrer;
    }

    @Override
    public void resetInstallReferrer() {
        SharedPreferences playSettings = getApplicationContext().getSharedPreferences("SCC_PrefName", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = playSettings.edit();
        editor.putString("InstallReferrer", null);
        editor.commit();
    }

    @Override
    public Uri getLaunchReferrerUri() {
        SharedPreferences playSettings = getApplicationContext().getSharedPreferences("SCC_PrefName", Context.MODE_PRIVATE);
        String launchUriStr = playSettings.getString("LaunchURI", null);
        Uri launchUri = null;
        // Both a missing key and an empty string count as no launch URI.
        if (TextUtils.isEmpty(launchUriStr)) {
            Log.d(TAG, "Launch Uri does not exist.");
        } else {
            launchUri = Uri.parse(launchUriStr);

            if (launchUri == null) {
                Log.d(TAG, "Launch Uri is null.");
                resetLaunchUri();
            }
        }
        return launchUri;        
    }

    @Override
    public void resetLaunchUri() {
        Log.d(TAG, "is called.");
        SharedPreferences playSettings = getApplicationContext().getSharedPreferences("SCC_PrefName", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = playSettings.edit();
        editor.putString("LaunchURI", null);
        editor.commit();
        Log.d(TAG, "is finished.");
    }

    @Override
    public String getLaunchUriTrackType() {
        String launchUriTrackType = null;

        Uri launchUri = getLaunchReferrerUri();
        
        if (launchUri != null) {
            // If the URI has no "trtype" value, it is removed from storage. A later call to
            // getLaunchUriTrackId then returns null, so the order of the two calls matters.
            launchUriTrackType = queryToMap(launchUri.getQuery()).get("trtype");
            if (TextUtils.isEmpty(launchUriTrackType)) {
                resetLaunchUri();
            }
        }
                
        return launchUriTrackType;
    }

    @Override
    public String getLaunchUriTrackId() {
        String launchUriTrackId = null;

        Uri launchUri = getLaunchReferrerUri();
        
        if (launchUri != null) {
            // Same rule as for the track type: a URI without a "trid" value is removed from
            // storage.
            launchUriTrackId = queryToMap(launchUri.getQuery()).get("trid");
            if (TextUtils.isEmpty(launchUriTrackId)) {
                resetLaunchUri();
            }
        }
        
        return launchUriTrackId;
    }

    /**
     * Splits a raw query on "&" and then "=", with no URL decoding. For example,
     * "trtype=a&trid=7&x" becomes {trtype=a, trid=7}. A null query gives an empty map.
     */
    private static Map<String, String> queryToMap(String query) {
        Map<String, String> params = new HashMap<String, String>();

        if (query != null) {
            String[] strs = query.split("&");

            for (String keyValue : strs) {
                String[] pair = keyValue.split("=");
                // Parts without a value are skipped. Both "x" and "k=" split to a single element,
                // because split drops trailing empty strings. In "a=b=c" only "b" is kept, and a
                // repeated key keeps its last value.
                if (pair.length > 1) {
                    String key = pair[0];
                    params.put(key, pair[1]);
                }
            }
        }
        return params;
    }

    @Override
    public String getPreviousNewAccount() {
        SharedPreferences accountData = getApplicationContext().getSharedPreferences("SCC_New_Account", Context.MODE_PRIVATE);
        // Returns "" rather than null when no account has been saved.
        String account = accountData.getString("SCC_Account", "");
        return account;
    }

    @Override
    public void saveCurrentNewAccount() {
        SharedPreferences accountData = getApplicationContext().getSharedPreferences("SCC_New_Account", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = accountData.edit();
        // Stores the current user id, which setUserId sets, so it must be set before this call.
        editor.putString("SCC_Account", getUserId());
        editor.commit();
    }
}
