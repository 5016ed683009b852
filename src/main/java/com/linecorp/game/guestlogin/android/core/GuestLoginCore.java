/*
 * Runs guest authentication against a remote auth server and keeps the resulting credentials in
 * private SharedPreferences, encrypted with AES128. createInstance builds the one shared instance,
 * which loads any stored credentials and picks the next request type: 4097 for a new user, 4098
 * for a token refresh, or 0 when the stored tokens are still good. executeGuestLoginAuth either
 * answers the listener at once or starts a GuestLoginAuthService, which is given the static
 * Handler. The Handler reads the reply from the Message, updates the shared auth info, saves it
 * and calls the listener. Callers must set a listener after createInstance and before executing.
 */
package com.linecorp.game.guestlogin.android.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;

import com.linecorp.game.commons.extra.AES128;
import com.linecorp.game.commons.extra.Log;
import com.linecorp.game.guestlogin.android.domain.GuestAuth;
import com.linecorp.game.guestlogin.android.service.GuestLoginAuthService;

import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 실제 게스트 인증 요청 프로세스를 담당하는 클래스입니다.<br />
 * 서비스 객체와 핸들러를 통해 메시지로 게스트 인증 요청 데이터를 전달받아 게스트 인증 서버에 인증을 요청합니다.<br />
 */
public final class GuestLoginCore {
    private static final String LOG_TAG = GuestLoginCore.class.getName();
    /**
     * DO NOT MODIFY THE VALUES.
     */
    private static final int SDK_BUILD_VERSION = 3;
    private static final int SDK_MAJOR_VERSION = 1;
    private static final int SDK_MINOR_VERSION = 1;
    private static final int SDK_PATCH_VERSION = 4;
    /**
     * Every current-scheme AES128 encrypt and decrypt call passes this value together with the app
     * context, so stored values are read back with the same value they were written with.
     */
    private static final int ENCRYPTION_SEED = 75017621;
    /**
     * Name of the private preferences file. It holds the keys UUID, MID, accessToken, refreshToken
     * and expiresDate, which are written by the Handler, checkSavedGuestLoginAuthInfo and
     * resetStoredData.
     */
    private static final String PREF_CURRENT_USER = "currentGuestUser";
    /**
     * Hours before expiry at which a refresh is requested. checkExpiresDateToSendRefreshToken
     * turns it into 60*60*1000*2 = 7,200,000 ms.
     */
    private static final int REFRESH_TIME_THRESHOLD = 2;
    /**
     * Guards sInstance in getInstance and createInstance. isInitialized reads sInstance without
     * taking it.
     */
    private static final Object sInstanceLock = new Object[0];
    private static GuestLoginCore sInstance;
    private final String strAppId;
    private final String strServerUrl;
    private final int iConnectionTimeout;
    /**
     * The static context, preferences and shared objects below are set by the constructor and read
     * by the static Handler, so the Handler only works after createInstance.
     */
    private static Context mMainAppContext;
    private static String mMainAppPackageName;

    private static Resources mMainAppResources;

    private static SharedPreferences mPrefs;
    /**
     * The single auth info object shared by the Handler, executeGuestLoginAuth and the service;
     * every reply and every reload writes into it in place.
     */
    private static GuestLoginAuthInfo mGuestLoginAuthInfoInstance;
    /**
     * Non-null from the moment executeGuestLoginAuth starts a request until the Handler receives
     * its reply; while it is non-null, further execute calls start nothing.
     */
    private static GuestLoginAuthService mGuestLoginAuthServiceInstance;
    private static GuestLoginAuthListener mGuestLoginAuthListenerInstance;
    /**
     * The no-argument Handler constructor attaches to the Looper of the thread that initialises
     * this class, so replies are handled on that thread. msg.what carries the request type, arg1
     * the HTTP status and obj the response body or error text.
     */
    private static final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            Log.d(LOG_TAG, "Received MSG." + msg.what + ", " + msg.arg1 + ", " + msg.arg2);
            // With no auth info there is nowhere to store a reply, so the message is dropped and
            // the listener is not called.
            if(mGuestLoginAuthInfoInstance == null) {
                Log.e(LOG_TAG, "GuestLoginAuthInfo is null!!!");
                Log.d(LOG_TAG, "Received MSG end.");
                return;
            }

            JSONObject jsonObj = null;

            switch (msg.what) {
                // Reply to a new-user request. On success it stores the UUID, MID, both tokens and
                // the expiry.
                case 4097 :
                    // Only HTTP 200 bodies are parsed as JSON. Any other status goes to the else
                    // branch, where obj is treated as the error text.
                    if (msg.arg1 == 200 ) {

                        try {
                            jsonObj = new JSONObject((String)msg.obj);

                            // A body status of 0 means success. Any other value is passed to the
                            // listener with its statusMessage and null auth data.
                            int statusCode = jsonObj.getInt("statusCode");
                            if (statusCode == 0) {
                                // success case
                                mGuestLoginAuthInfoInstance.setStrMID(jsonObj.getString("MID"));
                                mGuestLoginAuthInfoInstance.setStrAccessToken(jsonObj.getString("accessToken"));
                                mGuestLoginAuthInfoInstance.setStrRefreshToken(jsonObj.getString("refreshToken"));
                                // expireTime is in seconds. Multiplying by 1000L makes the product
                                // long, so 3,000,000 s becomes 3,000,000,000 ms without int
                                // overflow. For example, expireTime 3600 sets the expiry one hour
                                // from now.
                                mGuestLoginAuthInfoInstance.setExpiresDate(new Date(System.currentTimeMillis() + (jsonObj.getInt("expireTime") * 1000L)));
                                // Updates the in-memory state at once, although
                                // executeGuestLoginAuth reloads from preferences before it checks
                                // this flag.
                                mGuestLoginAuthInfoInstance.setAlreadyAuthorized(true);

                                // All four values are encrypted before any put. An encryption
                                // failure therefore leaves the preferences unchanged, while memory
                                // and the listener still see success.
                                SharedPreferences.Editor editor = mPrefs.edit();
                                try {
                                    String encUUID = AES128.encrypt(mMainAppContext, ENCRYPTION_SEED, mGuestLoginAuthInfoInstance.getStrUUID());
                                    String encMID = AES128.encrypt(mMainAppContext, ENCRYPTION_SEED, mGuestLoginAuthInfoInstance.getStrMID());
                                    String encAccessToken = AES128.encrypt(mMainAppContext, ENCRYPTION_SEED, mGuestLoginAuthInfoInstance.getStrAccessToken());
                                    String encRefreshToken = AES128.encrypt(mMainAppContext, ENCRYPTION_SEED, mGuestLoginAuthInfoInstance.getStrRefreshToken());
                                    Log.d(LOG_TAG, encUUID + ", " + encMID + ", "
                                            + encAccessToken + ", " + encRefreshToken);

                                    editor.putString("UUID", encUUID);
                                    editor.putString("MID", encMID);
                                    editor.putString("accessToken", encAccessToken);
                                    editor.putString("refreshToken", encRefreshToken);
                                    editor.putLong("expiresDate", mGuestLoginAuthInfoInstance.getExpiresDate().getTime());
                                } catch (Exception e) {
                                    Log.e(LOG_TAG, "Could not save user info. e:" + e.toString());
                                }
                                // commit writes synchronously on the Handler thread, so the data
                                // is on disk before the listener runs.
                                editor.commit();

                                if(mGuestLoginAuthListenerInstance != null) {
                                    Log.i(LOG_TAG, "ADD_USER is sucessed.");
                                    // getAuthInfo builds a new GuestAuth snapshot from the shared
                                    // info just updated.
                                    mGuestLoginAuthListenerInstance.onAuthAsyncComplete(
                                            jsonObj.getInt("statusCode"), jsonObj.getString("statusMessage"), getInstance().getAuthInfo());
                                } else {
                                    Log.e(LOG_TAG, "GuestLoginAuthListenerInstance is null!");
                                }
                            } else {
                                // error case
                                // fail to guest auth.
                                if(mGuestLoginAuthListenerInstance != null) {
                                    Log.i(LOG_TAG, "ADD_USER is failed.");
                                    mGuestLoginAuthListenerInstance.onAuthAsyncComplete(
                                            jsonObj.getInt("statusCode"), jsonObj.getString("statusMessage"), null);
                                } else {
                                    Log.e(LOG_TAG, "GuestLoginAuthListenerInstance is null!");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if(mGuestLoginAuthListenerInstance != null) {
                                Log.e(LOG_TAG, "server returns valid data, but it fails on JSON parsing.");
                                mGuestLoginAuthListenerInstance.onAuthAsyncComplete(
                                        msg.arg1,
                                        "server returns valid data, but it fails on JSON parsing. e : " + e.toString(),
                                        null);
                            } else {
                                Log.e(LOG_TAG, "GuestLoginAuthListenerInstance is null!");
                            }
                        }
                    } else {
                        // server returns HTTP error.
                        if(mGuestLoginAuthListenerInstance != null) {
                            // For a non-200 reply, arg1 is reported as the status code and obj is
                            // cast to String as the message.
                            String error = (String)msg.obj;
                            Log.e(LOG_TAG, "server returns HTTP error. message: " + error);
                            mGuestLoginAuthListenerInstance.onAuthAsyncComplete(
                                    msg.arg1,
                                    error,
                                    null);
                        } else {
                            Log.e(LOG_TAG, "GuestLoginAuthListenerInstance is null!");
                        }
                    }
                    Log.d(LOG_TAG, "ADD_USER message receive end. isForceStop:" + mGuestLoginAuthServiceInstance.isRunning());
                    Log.d(LOG_TAG, "ADD_USER CHEK!!!" + mGuestLoginAuthInfoInstance.getGuestLoginAuthInfo());
                    // Clearing the service lets the next executeGuestLoginAuth create a fresh one.
                    // The preceding log line calls isRunning on it, so it is cleared only after
                    // that call.
                    mGuestLoginAuthServiceInstance = null;
                    break;
                // Reply to a refresh request. It follows the same flow as 4097, but the UUID and
                // MID are left as they are in memory and in preferences.
                case 4098 :
                    if (msg.arg1 == 200 ) {

                        try {
                            jsonObj = new JSONObject((String)msg.obj);

                            int statusCode = jsonObj.getInt("statusCode");
                            if (statusCode == 0) {
                                // success case
                                mGuestLoginAuthInfoInstance.setStrAccessToken(jsonObj.getString("accessToken"));
                                mGuestLoginAuthInfoInstance.setStrRefreshToken(jsonObj.getString("refreshToken"));
                                mGuestLoginAuthInfoInstance.setExpiresDate(new Date(System.currentTimeMillis() + (jsonObj.getInt("expireTime") * 1000L)));
                                mGuestLoginAuthInfoInstance.setAlreadyAuthorized(true);

                                SharedPreferences.Editor editor = mPrefs.edit();
                                try {
                                    // TODO : encUUID, encMID는 상태값으로 안가지고 있어도 되는지 확인.
                                    String encAccessToken = AES128.encrypt(mMainAppContext, ENCRYPTION_SEED, mGuestLoginAuthInfoInstance.getStrAccessToken());
                                    String encRefreshToken = AES128.encrypt(mMainAppContext, ENCRYPTION_SEED, mGuestLoginAuthInfoInstance.getStrRefreshToken());
                                    Log.d(LOG_TAG, encAccessToken + ", " + encRefreshToken);

                                    editor.putString("accessToken", encAccessToken);
                                    editor.putString("refreshToken", encRefreshToken);
                                    editor.putLong("expiresDate", mGuestLoginAuthInfoInstance.getExpiresDate().getTime());
                                } catch (Exception e) {
                                    Log.e(LOG_TAG, "Could not save user info. e:" + e.toString());
                                }
                                editor.commit();

                                if(mGuestLoginAuthListenerInstance != null) {
                                    Log.i(LOG_TAG, "REFRESH_TOKEN is sucessed.");
                                    mGuestLoginAuthListenerInstance.onAuthAsyncComplete(
                                            jsonObj.getInt("statusCode"), jsonObj.getString("statusMessage"), getInstance().getAuthInfo());
                                } else {
                                    Log.e(LOG_TAG, "GuestLoginAuthListenerInstance is null!");
                                }
                            } else {
                                // error case
                                // fail to guest auth.
                                if(mGuestLoginAuthListenerInstance != null) {
                                    Log.i(LOG_TAG, "REFRESH_TOKEN is failed.");
                                    mGuestLoginAuthListenerInstance.onAuthAsyncComplete(
                                            jsonObj.getInt("statusCode"), jsonObj.getString("statusMessage"), null);
                                } else {
                                    Log.e(LOG_TAG, "GuestLoginAuthListenerInstance is null!");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if(mGuestLoginAuthListenerInstance != null) {
                                Log.e(LOG_TAG, "server returns valid data, but it fails on JSON parsing.");
                                mGuestLoginAuthListenerInstance.onAuthAsyncComplete(
                                        msg.arg1,
                                        "server returns valid data, but it fails on JSON parsing. e : " + e.toString(),
                                        null);
                            } else {
                                Log.e(LOG_TAG, "GuestLoginAuthListenerInstance is null!");
                            }
                        }
                    } else {
                        // server returns HTTP error.
                        if(mGuestLoginAuthListenerInstance != null) {
                            String error = (String)msg.obj;
                            Log.e(LOG_TAG, "server returns HTTP error. message: " + error);
                            mGuestLoginAuthListenerInstance.onAuthAsyncComplete(
                                    msg.arg1,
                                    error,
                                    null);
                        } else {
                            Log.e(LOG_TAG, "GuestLoginAuthListenerInstance is null!");
                        }
                    }
                    Log.d(LOG_TAG, "REFRESH_TOKEN message receive end. isForceStop:" + mGuestLoginAuthServiceInstance.isRunning());
                    Log.d(LOG_TAG, "REFRESH_TOKEN CHEK!!!" + mGuestLoginAuthInfoInstance.getGuestLoginAuthInfo());
                    mGuestLoginAuthServiceInstance = null;
                    break;
                default:
                    break;
            }
            Log.d(LOG_TAG, "Received MSG end.");
        }
    };

    /**
     * Stores the server settings, fills the static context and preferences, installs a fresh auth
     * info and clears any service and listener. It then loads the saved credentials, which sets
     * the initial request type.
     */
    private GuestLoginCore(Context context, String appId, String authServerUrl, int connectionTimeout) {
        Log.d(LOG_TAG, "constructor is called. context:" + context
                + ", appId:" + appId
                + ", authServerUrl:" + authServerUrl
                + ", connectionTimeout:" + connectionTimeout);
        Log.i(LOG_TAG, "version:" + getVersion());

        this.strAppId = appId;
        this.strServerUrl = authServerUrl;
        this.iConnectionTimeout = connectionTimeout;
        mMainAppContext = context;
        mMainAppPackageName = mMainAppContext.getPackageName();
        mMainAppResources = mMainAppContext.getResources();
        // MODE_PRIVATE keeps the file readable only by this app's user ID.
        mPrefs = mMainAppContext.getSharedPreferences(PREF_CURRENT_USER, Context.MODE_PRIVATE);

        Log.i(LOG_TAG, "Context:" + mMainAppContext);
        Log.i(LOG_TAG, "PackageName:" + mMainAppPackageName);
        Log.d(LOG_TAG, "Resources:" + mMainAppResources);

        setGuestLoginAuthInfoInstance(new GuestLoginAuthInfo());
        mGuestLoginAuthServiceInstance = null;
        // Any listener from an earlier instance is dropped, so setGuestLoginAuthListenerInstance
        // must be called after createInstance.
        mGuestLoginAuthListenerInstance = null;

        checkSavedGuestLoginAuthInfo();
        Log.d(LOG_TAG, "constructor is finished.");
    }

    /**
     * Returns the global instance of the GuestLoginCore.
     * @return the global instance, or null if it has not been created.
     */
    public static GuestLoginCore getInstance() {
        Log.d(LOG_TAG, "is called.");
        // Returns null until createInstance succeeds. The Handler calls this to build the
        // GuestAuth it passes to the listener.
        synchronized (sInstanceLock) {
            return sInstance;
        }
    }

    /**
     * Returns <code>true</code> if the global instance is not null.
     * @return <code>true</code> if the global instance is not null.
     * <code>false</code> if the global instance is null.
     */
    public static boolean isInitialized() {
        Log.d(LOG_TAG, "is called.");
        return sInstance != null;
    }

    /**
     * Create the global instance of the GuestLoginCore.<br>
     * 게스트 인증 요청 객체를 생성합니다.
     * @param context A pointer to the application context.
     * @param serverUrl The URL of the GuestAuth server.
     * @param debugLevel Debugging message level of logcat. The following are available.: NONE, LOW, MIDDLE, HIGH
     * @return if success: true, else if fail: false.
     */
    public static boolean createInstance(Context context, String appId, String serverUrl, int connectionTimeout, String debugLevel) {
        // The level is set first so that the logging below already honours it.
        setDebugLevel(debugLevel);
        Log.d(LOG_TAG, "is called. context:" + context
                + ", appId:" + appId
                + ", serverUrl:" + serverUrl
                + ", connectionTimeout:" + connectionTimeout);


        // create the global instance of GuestLoginCore.
        synchronized (sInstanceLock) {
            // Only the first successful call builds the instance. Later calls return false and
            // ignore their arguments, including a new server URL or timeout.
            if (sInstance == null) {
                if (null == appId) {
                    Log.e(LOG_TAG, "appId is null.");
                    return false;
                }
                if (null == serverUrl) {
                    Log.e(LOG_TAG, "serverUrl is null.");
                    return false;
                }
                // The constructor runs while sInstanceLock is held, so a concurrent getInstance
                // waits until loading from preferences has finished.
                sInstance = new GuestLoginCore(context, appId, serverUrl, connectionTimeout);
                Log.d(LOG_TAG, "GuestLoginAuthInfo : " + sInstance.getGuestLoginAuthInfoInstance().getGuestLoginAuthInfo());
                Log.d(LOG_TAG, "is finished. sInstance : " + sInstance);
                // sInstance was just assigned, so this branch always returns true.
                return (sInstance != null) ? true : false;
            } else {
                Log.d(LOG_TAG, "sInstance is not null. Reuses the previous instance.");
                return false;
            }
        }
    }

    /**
     * Matching ignores case. A null or unrecognised string matches nothing and leaves the logging
     * level unchanged. NONE only writes a notice through android.util.Log and changes no level.
     */
    private static void setDebugLevel(String debugLevel) {
        android.util.Log.i(LOG_TAG, "Set Debug Level: " + debugLevel);

        if ("HIGH".equalsIgnoreCase(debugLevel)) {
            Log.setLoggingLevel(3);
        }
        else if ("MIDDLE".equalsIgnoreCase(debugLevel)) {
            Log.setLoggingLevel(4);
        }
        else if ("LOW".equalsIgnoreCase(debugLevel)) {
            Log.setLoggingLevel(6);
        }
        else if ("NONE".equalsIgnoreCase(debugLevel)) {
            android.util.Log.i(LOG_TAG, "DON'T DISPLAY DEBUG LOG. debugLevel: "+ debugLevel);
        }
    }

    /**
     * Rebuilds the shared auth info from preferences and sets isAlreadyAuthorized and requestType.
     * It returns false only when there is no info object or when stored data cannot be decrypted
     * by either scheme.
     */
    private boolean checkSavedGuestLoginAuthInfo() {
        Log.d(LOG_TAG, "is called.");

        // check saved data. Then copy it to GuestLoginAuthInfoInstance.
        if(mGuestLoginAuthInfoInstance == null) {
            Log.e(LOG_TAG, "GuestLoginAuthInfoInstance is null.");
            return false;
        }

        // 먼저 저장된 데이터를 확인하여 UUID 및 회원 인증 데이터를 생성한다.

        mGuestLoginAuthInfoInstance.setStrAppID(strAppId);

        // A missing key reads as an empty string. Empty values skip decryption and stay empty,
        // which later leads to the new-user path.
        String encUUID = mPrefs.getString("UUID", "");
        String encMID = mPrefs.getString("MID", "");
        String encAccessToken = mPrefs.getString("accessToken", "");
        String encRefreshToken = mPrefs.getString("refreshToken", "");
        Log.d(LOG_TAG, "STORED encUUID:" + encUUID);
        Log.d(LOG_TAG, "STORED encMID:" + encMID);
        Log.d(LOG_TAG, "STORED encAccessToken:" + encAccessToken);
        Log.d(LOG_TAG, "STORED encRefreshToken:" + encRefreshToken);
        try {
            // If any decrypt throws, the values set by earlier lines stay in place and the catch
            // block below overwrites all four.
            mGuestLoginAuthInfoInstance.setStrUUID((encUUID.length() > 0) ? AES128.decrypt(mMainAppContext, ENCRYPTION_SEED, encUUID) : "");
            mGuestLoginAuthInfoInstance.setStrMID((encMID.length() > 0) ? AES128.decrypt(mMainAppContext, ENCRYPTION_SEED, encMID) : "");
            mGuestLoginAuthInfoInstance.setStrAccessToken((encAccessToken.length() > 0) ? AES128.decrypt(mMainAppContext, ENCRYPTION_SEED, encAccessToken) : "");
            mGuestLoginAuthInfoInstance.setStrRefreshToken((encRefreshToken.length() > 0) ? AES128.decrypt(mMainAppContext, ENCRYPTION_SEED, encRefreshToken) : "");
        } catch (Exception e) {
            // 이전 방식의 키로 복호화한 뒤 현재 방식으로 다시 암호화하여 저장한다.
            Log.e(LOG_TAG, "Could not get any stored data[step:1]. e:" + e.toString());

            String strUUID = "";
            String strMID = "";
            String strAccessToken = "";
            String strRefreshToken = "";
            try {
                // Decrypts with the two-argument AES128.decrypt, given each preference name as its
                // first argument. On success, all four values are re-encrypted with the current
                // scheme and saved, so the next load takes the first path.
                strUUID = (encUUID.length() > 0) ? AES128.decrypt("UUID", encUUID) : "";
                strMID = (encMID.length() > 0) ? AES128.decrypt("MID", encMID) : "";
                strAccessToken = (encAccessToken.length() > 0) ? AES128.decrypt("accessToken", encAccessToken) : "";
                strRefreshToken = (encRefreshToken.length() > 0) ? AES128.decrypt("refreshToken", encRefreshToken) : "";
                Log.d(LOG_TAG, "decUUID[before]:" + strUUID);
                Log.d(LOG_TAG, "decMID[before]:" + strMID);
                Log.d(LOG_TAG, "decAccessToken[before]:" + (strAccessToken.length() > 0 ? "****" : ""));
                Log.d(LOG_TAG, "decRefreshToken[before]:" + (strRefreshToken.length() > 0 ? "****" : ""));

                mGuestLoginAuthInfoInstance.setStrUUID(strUUID);
                mGuestLoginAuthInfoInstance.setStrMID(strMID);
                mGuestLoginAuthInfoInstance.setStrAccessToken(strAccessToken);
                mGuestLoginAuthInfoInstance.setStrRefreshToken(strRefreshToken);
                Log.d(LOG_TAG, "strUUID[after]:" + mGuestLoginAuthInfoInstance.getStrUUID());
                Log.d(LOG_TAG, "StrMID[after]:" + mGuestLoginAuthInfoInstance.getStrMID());
                Log.d(LOG_TAG, "StrAccessToken[after]:" + (mGuestLoginAuthInfoInstance.getStrAccessToken().length() > 0 ? "****" : ""));
                Log.d(LOG_TAG, "StrRefreshToken[after]:" + (mGuestLoginAuthInfoInstance.getStrRefreshToken().length() > 0 ? "****" : ""));

                // expiresDate is stored as a plain long and is not encrypted, so it is not
                // rewritten here.
                SharedPreferences.Editor editor = mPrefs.edit();
                try {
                    encUUID = AES128.encrypt(mMainAppContext, ENCRYPTION_SEED, mGuestLoginAuthInfoInstance.getStrUUID());
                    encMID = AES128.encrypt(mMainAppContext, ENCRYPTION_SEED, mGuestLoginAuthInfoInstance.getStrMID());
                    encAccessToken = AES128.encrypt(mMainAppContext, ENCRYPTION_SEED, mGuestLoginAuthInfoInstance.getStrAccessToken());
                    encRefreshToken = AES128.encrypt(mMainAppContext, ENCRYPTION_SEED, mGuestLoginAuthInfoInstance.getStrRefreshToken());
                    Log.d(LOG_TAG, "RE-STORE encUUID:" + encUUID);
                    Log.d(LOG_TAG, "RE-STORE encMID:" + encMID);
                    Log.d(LOG_TAG, "RE-STORE encAccessToken:" + encAccessToken);
                    Log.d(LOG_TAG, "RE-STORE encRefreshToken:" + encRefreshToken);

                    editor.putString("UUID", encUUID);
                    editor.putString("MID", encMID);
                    editor.putString("accessToken", encAccessToken);
                    editor.putString("refreshToken", encRefreshToken);
                } catch (Exception ex) {
                    Log.e(LOG_TAG, "Could not save user info. e:" + ex.toString());
                }
                editor.commit();
            } catch (Exception e2) {
                e2.printStackTrace();
                Log.e(LOG_TAG, "Could not decrypt data[step:2]. e2:" + e2.toString());
                // Returns before the expiry and request type are set, so both keep the values from
                // the previous load or reply.
                return false;
            }
        }

        // A missing expiry reads as 0, the epoch. The difference in
        // checkExpiresDateToSendRefreshToken is then negative, so a stored user with no expiry
        // always gets a refresh.
        Long lExpiresDate = mPrefs.getLong("expiresDate", 0);
        Log.d(LOG_TAG, "STORED expiresDate:" + lExpiresDate);

        Date expiresDate = new Date(lExpiresDate);
        mGuestLoginAuthInfoInstance.setExpiresDate(expiresDate);

        // A non-empty UUID and MID count as an already registered user. Whether the access token
        // is empty is not checked here.
        if (mGuestLoginAuthInfoInstance.getStrUUID().length() > 0
                && mGuestLoginAuthInfoInstance.getStrMID().length() > 0) {
            // UUID, MID가 있다는 것은 이미 동의한 유저라는 가정으로 처리한다. 물론 서버에서 인증하지 않은 상태만 가지고 있을 수도 있지만 지금은 그렇게 처리함.
            mGuestLoginAuthInfoInstance.setAlreadyAuthorized(true);

            // Request type 4098 makes executeGuestLoginAuth send a refresh even though the user is
            // marked authorized.
            if (true == checkExpiresDateToSendRefreshToken()) {
                // 만료시간이 2시간 이내로 다가오면 RefreshToken을 서버에 보내 갱신한다.
                mGuestLoginAuthInfoInstance.setRequestType(4098);
            } else {
                mGuestLoginAuthInfoInstance.setRequestType(0);
                Log.d(LOG_TAG, "Don't need to refresh token. Use the previous stored information.");
            }
        } else {
            // A random UUID string is 36 characters. Removing the four dashes leaves 32 hex
            // characters, sent with the 4097 request and saved by the Handler on success.
            mGuestLoginAuthInfoInstance.setStrUUID(UUID.randomUUID().toString().replaceAll("-", ""));
            mGuestLoginAuthInfoInstance.setAlreadyAuthorized(false);
            mGuestLoginAuthInfoInstance.setRequestType(4097);
        }

        Log.d(LOG_TAG, " isAlreadyAuthorized:" + mGuestLoginAuthInfoInstance.isAlreadyAuthorized()
                + ", requestType:" + mGuestLoginAuthInfoInstance.getRequestType());
        Log.d(LOG_TAG, " is finished.");
        return true;
    }

    /**
     * Returns true when the stored expiry is at most two hours away. For example, 90 minutes left
     * gives 5,400,000 ≤ 7,200,000, so true; 3 hours left gives 10,800,000, so false; an expiry
     * already past gives a negative value, so true.
     */
    private boolean checkExpiresDateToSendRefreshToken() {
        Log.d(LOG_TAG, "is called.");

        Boolean needSend = false;
        Date currentDate = new Date(System.currentTimeMillis());
        Date expiresDate = mGuestLoginAuthInfoInstance.getExpiresDate();
        Log.d(LOG_TAG, "Current date:" + currentDate.toString() + ", expires date:" + expiresDate.toString());

        Long diff = expiresDate.getTime() - currentDate.getTime();
        // 60*60*1000*2 is computed in int and equals 7,200,000, well inside int range. The
        // comparison then widens it to long.
        if (diff <= (60 * 60 * 1000 * REFRESH_TIME_THRESHOLD)) {
            Log.d(LOG_TAG, "Need to refresh!!! now:"
                    + currentDate.getTime() + ", expires:" + expiresDate.getTime()
                    + ", ldiff:" + diff);
            needSend = true;
        }

        Log.d(LOG_TAG, "is returned: " + needSend);
        Log.d(LOG_TAG, "is finished.");
        return needSend;
    }

    /**
     * 게스트 인증 요청 프로세스를 수행합니다. 내부적으로 서비스를 생성하여 비동기 통신으로 인증 프로세스를 진행합니다.
     */
    public boolean executeGuestLoginAuth() {
        Log.d(LOG_TAG, "is called.");

        // Without a listener there is no way to report a result, so nothing is started and false
        // is returned.
        if (mMainAppContext == null || mGuestLoginAuthListenerInstance == null) {
            Log.e(LOG_TAG, "GuestLoginAuthListenerInstance is null.");
            return false;
        }

        // Reloads from preferences on every call, so changes written by the Handler or by
        // resetStoredData decide the request type.
        checkSavedGuestLoginAuthInfo();

        // An authorized user whose tokens are not near expiry is answered at once, on the caller's
        // thread, with status 0 and the stored data. No network request is made.
        if (mGuestLoginAuthInfoInstance.isAlreadyAuthorized() &&
                mGuestLoginAuthInfoInstance.getRequestType() != 4098) {
            // authorized already.
            Log.d(LOG_TAG, "checkAuthInfo." + mGuestLoginAuthInfoInstance.getGuestLoginAuthInfo());
            mGuestLoginAuthListenerInstance.onAuthAsyncComplete(
                    0, "You already authorized by GuestAuth server", getAuthInfo());
        } else {
            // At most one service exists at a time. While a request is pending the call does
            // nothing and still returns true, and the pending reply goes to the current listener.
            if (mGuestLoginAuthServiceInstance == null) {
                Log.d(LOG_TAG, "GuestLoginAuthServiceInstance is null. Create a new instance with handler. handler:" + mHandler);
                mGuestLoginAuthServiceInstance = new GuestLoginAuthService(mGuestLoginAuthInfoInstance, mHandler, strServerUrl, iConnectionTimeout);
                // The auth info, with its request type already set by
                // checkSavedGuestLoginAuthInfo, is passed in before start.
                mGuestLoginAuthServiceInstance.prepareToSendAuthRequest(mGuestLoginAuthInfoInstance);
                Log.d(LOG_TAG, "isRunning:" + mGuestLoginAuthServiceInstance.isRunning());
                Log.d(LOG_TAG, "checkAuthInfo:" + mGuestLoginAuthInfoInstance.getGuestLoginAuthInfo());
                mGuestLoginAuthServiceInstance.start();
            } else {
                if (mGuestLoginAuthServiceInstance != null && mGuestLoginAuthServiceInstance.isRunning()) {
                    Log.d(LOG_TAG, "isRunning:" + mGuestLoginAuthServiceInstance.isRunning() + ". Do Nothing!");
                }
            }
        }
        Log.d(LOG_TAG, "is finished");
        return true;
    }

    /**
     * Copies the MID, tokens and expiry (as epoch milliseconds) into a new GuestAuth. The UUID is
     * not included.
     */
    private GuestAuth getAuthInfo() {
        Log.d(LOG_TAG, "is called.");
        if (mGuestLoginAuthInfoInstance == null) {
            Log.e(LOG_TAG, "GuestLoginAuthInfoInstance is null.");
            return null;
        }

        GuestAuth authInfo = new GuestAuth();
        authInfo.setMid(mGuestLoginAuthInfoInstance.getStrMID());
        authInfo.setAccessToken(mGuestLoginAuthInfoInstance.getStrAccessToken());
        authInfo.setRefreshToken(mGuestLoginAuthInfoInstance.getStrRefreshToken());
        authInfo.setExpiresDate(mGuestLoginAuthInfoInstance.getExpiresDate().getTime());
        Log.d(LOG_TAG, "is finished. authInfo:" + authInfo.toString());
        return authInfo;
    }

    /**
     * GuestLoginAuthListener 를 설정하여 인증 프로세스의 콜백을 받습니다.<br>
     * @param listener GuestLoginAuthListener 를 상속한 listener 객체 (콜백)
     */
    public void setGuestLoginAuthListenerInstance(GuestLoginAuthListener listener) {
        Log.d(LOG_TAG, "is called.");

        // instanceof is false only for null here, so passing null clears the listener.
        if (listener instanceof GuestLoginAuthListener) {
            mGuestLoginAuthListenerInstance = listener;

        } else {
            mGuestLoginAuthListenerInstance = null;
        }

        Log.d(LOG_TAG, "is finished.");
    }

    private GuestLoginAuthInfo getGuestLoginAuthInfoInstance() {
        Log.d(LOG_TAG, "is called.");
        return mGuestLoginAuthInfoInstance;
    }

    private void setGuestLoginAuthInfoInstance(GuestLoginAuthInfo info) {
        Log.d(LOG_TAG, "is called.");
        mGuestLoginAuthInfoInstance = info;
        Log.d(LOG_TAG, "is finished.");
    }

    /**
     * 저장된 유저 정보를 모두 삭제하고 초기 상태로 돌립니다.
     * @return 성공시 true, 실패시 false를 반환합니다.
     */
    public boolean resetStoredData() {
        // Overwrites every key with an empty string and the expiry with 0 instead of removing the
        // keys. The next checkSavedGuestLoginAuthInfo reads them as empty, makes a new UUID and
        // selects request type 4097.
        Log.d(LOG_TAG, "is called.");

        if(mPrefs == null || mGuestLoginAuthInfoInstance == null) {
            Log.e(LOG_TAG, "GuestLoginAuthInfoInstance is null.");
            return false;
        }
        mGuestLoginAuthInfoInstance.resetStoredAuthInfo();

        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString("UUID", "");
        editor.putString("MID", "");
        editor.putString("accessToken", "");
        editor.putString("refreshToken", "");
        editor.putLong("expiresDate", 0);
        // commit runs synchronously, so a following executeGuestLoginAuth already reads the
        // cleared values.
        editor.commit();

        Log.d(LOG_TAG, "is finished.");
        return true;
    }

    private String getVersion() {
        //Builds a string representing the SDK version and returns it.
        String version = SDK_MAJOR_VERSION + "." + SDK_MINOR_VERSION + "." + SDK_PATCH_VERSION + "." + SDK_BUILD_VERSION;
        return version;
    }
}
