/*
 * Registers a device's push details with a push server over HTTP, and keeps the last successful
 * registration in private SharedPreferences so that an identical request is not sent again.
 * registerClientInfo first compares its input with the decrypted stored record. It then parks the
 * values in an in-memory pending record, builds a JSON body with a request-id header and hands it
 * to ServerCommunicator. Only a success response, delivered to the listener callback, writes the
 * pending record to preferences, each field encrypted, and clears it. Reading the stored record
 * tries the seed-based decryption first and, when that throws, the key-name form, then rewrites
 * the values in the seed form.
 */
package com.linecorp.game.pushadapter.android.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.linecorp.game.commons.extra.AES128;
import com.linecorp.game.commons.extra.JsonBody;
import com.linecorp.game.commons.extra.Log;
import com.linecorp.game.pushadapter.android.constant.PushAdapterConstants;
import com.linecorp.game.pushadapter.android.http.domain.HttpReqParams;
import com.linecorp.game.pushadapter.android.http.domain.HttpResData;
import com.linecorp.game.pushadapter.android.http.domain.ReqRegisterBody;
import com.linecorp.game.pushadapter.android.http.domain.ResRegisterBody;
import com.linecorp.game.pushadapter.android.service.ServerCommunicator;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class PushAdapterCore {

    private static final String TAG = (PushAdapterCore.class.getName());

    /**
     * Static, so every instance shares this one monitor; it guards the pending record between the
     * call that fills it and the callback that persists it.
     */
    private static final Object syncLock = new Object[0];

    private static final String PREF_PUSH_ADAPTER_CORE      = "PushAdapterCore_Prefs";
    /**
     * Holds the four encrypted fields under the keys "deviceId", "MID", "languageCd" and
     * "countryCd"; the writer and the reader must use the same key names.
     */
    private SharedPreferences   prefsPushAdapter            = null;
    private final Context       applicationContext;

    /**
     * Passed together with the application context to each seed-based AES128 call, in both the
     * write path and the first read path.
     */
    private final static int    ENCRYPTION_SEED             = 75017611;

    private ServerCommunicator  serverCommunicator          = null;
    /**
     * Pending record: filled before a request is queued, and written to preferences and cleared
     * only on a success response; a later call made before that response replaces its values.
     */
    private PushAdapterDeviceInfo pushAdapterDeviceInfo    = null;


    private Gson                gson                        = new GsonBuilder().disableHtmlEscaping().create();

    /**
     * Only forwards the URL and timeout to the communicator that a constructor built; neither
     * value is checked here.
     */
    public void setServerInfo(final String url, final int connectionTimeout) {

        if (serverCommunicator != null) {
            Log.d(TAG, " serverUrl:" + url +
                       ", connectionTimeout:" + connectionTimeout);
            serverCommunicator.setServerInfo(url, connectionTimeout);
        } else {
            Log.d(TAG, "serverCommunicator is null");
        }
    }

    /**
     * Returns as soon as the request is handed to the communicator; the server's answer is seen
     * only in the listener below, and this method reports nothing to its caller.
     */
    public void registerClientInfo(final String txid,
                                   final String appId,
                                   final String mid,
                                   final String deviceId,
                                   final String notiType,
                                   final String langCd,
                                   final String countryCd) {

        Log.d(TAG, "txid:" + txid + ", appId:" + appId +
                   ", mid:" + mid + ", deviceId:" + deviceId);

        // Only these four inputs are required; langCd, countryCd and notiType may be null, and a
        // missing id ends the call without a log of the reason.
        if ((txid == null ||
             appId == null ||
             mid == null ||
             deviceId == null) == true) return;

        // The check ignores appId and notiType. For example, stored d1/m1/ko/KR and input
        // d1/m1/ko/KR with any appId return here, while input d1/m1/ja/KR is sent.
        if (isDeviceInfoDuplicated(deviceId, mid, langCd, countryCd) == true) {
            Log.d(TAG, "[registerClientInfo] isDeviceIdDuplicated is true");
            return;
        }

        String inputNotiType;
        // A null or empty notiType sends notifySvc "gcm"; any other value, whitespace included, is
        // sent as given.
        if ((notiType == null ||
            (notiType != null && notiType.length() <= 0)) == true) {
            Log.d(TAG, "input notiType:" + notiType + "(gcm), countryCode:" + countryCd + ", languageCode:" + langCd);
            inputNotiType = "gcm";
        } else {
            Log.d(TAG, "notiType:" + notiType + ", countryCode:" + countryCd + ", languageCode:" + langCd);
            inputNotiType = notiType;
        }

        final HttpReqParams httpReqParams = new HttpReqParams();

        final ReqRegisterBody body = new ReqRegisterBody();
        body.setAppId(appId);
        body.setMid(mid);
        body.setDeviceId(deviceId);
        body.setCountryCd(countryCd);
        body.setLangCd(langCd);
        body.setNotifySvc(inputNotiType);

        // Must run before the request is queued, because the success callback persists whatever
        // pending record exists when it runs.
        temporaryStoreDeviceInfo(body);

        Log.d(TAG, "registerClientInfo data :" + gson.toJson(body).toString());
        httpReqParams.setEntity(gson.toJson(body).toString());

        final Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        // The same txid is sent as the X-LGC-RequestId header and is also passed to the
        // communicator, which hands it back to the listener.
        headers.put("X-LGC-RequestId", txid);
        httpReqParams.setHeaders(headers);

        final boolean isAddedPushQueue = true;
        serverCommunicator.registerPushServer(isAddedPushQueue, txid, httpReqParams, new ServerCommunicator.Listener() {
            @Override
            public void onResultServer(String txid, HttpResData httpResData, int statusCode, Exception e) {
                Log.d(TAG, "txid:" + txid + ", code:" + statusCode + ", e:" + e);

                // Only status 200 can lead to persisting. Any other status only logs, so the
                // stored record stays as it was and the same input is sent again on the next call.
                if (HttpURLConnection.HTTP_OK == statusCode) {
                    if (httpResData != null) {
                        Log.d(TAG, "received body:" + httpResData.getResBody());
                        if (httpResData.getResBody() == null) {
                            Log.e(TAG, "HTTP_OK, but received httpResData.getResBody() is :" + httpResData.getResBody());
                            return;
                        }

                        // A body that is not JSON, or is JSON null, is not a registration.
                        ResRegisterBody resBody = JsonBody.parse(gson, TAG, httpResData.getResBody(), ResRegisterBody.class);
                        // JsonBody.parse yields null for a body it cannot map, and the callback
                        // then ends without persisting.
                        if (resBody == null) {
                            return;
                        }
                        if (resBody.isSuccess() == true) {
                            Log.d(TAG, "registerPushServer is successed. txid:" + txid);

                            // Moves the pending record into encrypted preferences and clears it,
                            // so the next identical call is caught by the duplicate check.
                            storeDeviceInfo();

                        } else {
                            Log.e(TAG, "PushServer server error. resBody.data:" + resBody.getData().toString());
                        }

                    } else {
                        Log.e(TAG, "HTTP_OK[0], but received httpResData is :" + httpResData);
                    }

                } else {
                    if (httpResData != null) {
                        Log.d(TAG, "HTTP_NOT_OK[1], received httpResData.body:" + httpResData.getResBody());
                        if (e != null)
                            Log.e(TAG, "HTTP_NOT_OK[1], received e:" + e.toString());
                    } else {
                        if (e != null)
                            Log.d(TAG, "HTTP_NOT_OK[2], received httpResData.body is null. Code:" + statusCode +
                                       ", e:" + e.toString());
                        else
                            Log.d(TAG, "HTTP_NOT_OK[2], received httpResData.body is null. Code:" + statusCode);
                    }
                }
            }
        });

        Log.d(TAG, "is finished.");

        return;
    }

    /**
     * Builds the communicator with its no-argument constructor; mode 0 is Context.MODE_PRIVATE, so
     * the preferences file belongs to this app only.
     */
    public PushAdapterCore(final Context context, final String debugLevel) {
        applicationContext = context.getApplicationContext();
        prefsPushAdapter = context.getSharedPreferences(PREF_PUSH_ADAPTER_CORE, 0);

        setDebugLevel(debugLevel);

        if (serverCommunicator == null) {
            serverCommunicator = new ServerCommunicator();
        }
    }

    /**
     * Same as the other constructor, except that the communicator is created with directUrl and
     * connectionTimeout.
     */
    public PushAdapterCore(final Context context,
                           final String directUrl,
                           final int connectionTimeout,
                           final String debugLevel) {
        applicationContext = context.getApplicationContext();
        prefsPushAdapter = context.getSharedPreferences(PREF_PUSH_ADAPTER_CORE, 0);

        setDebugLevel(debugLevel);

        if (serverCommunicator == null) {
            serverCommunicator = new ServerCommunicator(directUrl, connectionTimeout);
        }
    }

    private void setDebugLevel(final String debugLevel) {

        android.util.Log.i(TAG, "Set Debug Level: " + debugLevel);

        // HIGH maps to DEBUG, MIDDLE to INFO and LOW to ERROR, ignoring case; NONE, any other text
        // and null leave the logging level unchanged.
        if ("HIGH".equalsIgnoreCase(debugLevel) == true) {
            Log.setLoggingLevel(android.util.Log.DEBUG);

        } else if ("MIDDLE".equalsIgnoreCase(debugLevel) == true) {
            Log.setLoggingLevel(android.util.Log.INFO);

        } else if ("LOW".equalsIgnoreCase(debugLevel) == true) {
            Log.setLoggingLevel(android.util.Log.ERROR);

        } else if ("NONE".equalsIgnoreCase(debugLevel) == true) {
            android.util.Log.i(TAG, "DON'T DISPLAY DEBUG LOG. debugLevel: " + debugLevel);
        }

        Log.d(TAG, " version:" + PushAdapterConstants.getVersion());
    }

    /**
     * Returns true only when all four stored fields are non-empty and each equals its input; an
     * empty or unreadable stored record always counts as new.
     */
    private boolean isDeviceInfoDuplicated(final String inputDeviceId,
                                           final String inMid,
                                           final String inputLanguageCode,
                                           final String inputCountryCode) {
        Log.d(TAG, "is called.");

        boolean isDuplicated = false;

        final PushAdapterDeviceInfo previousDeviceInfo;
        previousDeviceInfo = getDeviceInfoFromSharedPreference();
        // A stored record missing any field, for example after a failed decryption, is treated as
        // absent, so the request goes out.
        if (TextUtils.isEmpty(previousDeviceInfo.getDeviceId()) == false &&
            TextUtils.isEmpty(previousDeviceInfo.getMid()) == false && 
            TextUtils.isEmpty(previousDeviceInfo.getLangCd()) == false && 
            TextUtils.isEmpty(previousDeviceInfo.getCountryCd()) == false) {

            Log.d(TAG, "previous deviceInfo:" + previousDeviceInfo.toString() +
                       ", inputDeviceId:" + inputDeviceId + "" +
                       ", inMid:" + inMid + "" +
                       ", inLanguageCode:" + inputLanguageCode +
                       ", inCountryCode:" + inputCountryCode);

            // equals returns false for a null input, so a call with a null langCd or countryCd is
            // never a duplicate.
            if (previousDeviceInfo.getDeviceId().equals(inputDeviceId) == true &&
                previousDeviceInfo.getMid().equals(inMid) == true && 
                previousDeviceInfo.getLangCd().equals(inputLanguageCode) == true &&
                previousDeviceInfo.getCountryCd().equals(inputCountryCode) == true) {

                Log.d(TAG, "inputDeviceInfo is the duplicated with the previous deviceInfo.");
                isDuplicated = true;
            } else {
                isDuplicated = false;
            }

        } else {
            Log.d(TAG, "The previous stored deviceInfo might have empty field.");
        }

        Log.d(TAG, "is finished.");
        return isDuplicated;
    }

    /**
     * Copies only the four fields used by the duplicate check; appId and notifySvc are not kept.
     */
    private void temporaryStoreDeviceInfo(final ReqRegisterBody body) {
        Log.d(TAG, "is called.");

        synchronized (syncLock) {
            if (pushAdapterDeviceInfo == null) {
                pushAdapterDeviceInfo = new PushAdapterDeviceInfo();
            }

            // Overwrites any earlier pending values, so when two calls overlap, the values of the
            // later call are the ones a success response persists.
            pushAdapterDeviceInfo.setDeviceId(body.getDeviceId());
            pushAdapterDeviceInfo.setMid(body.getMid());
            pushAdapterDeviceInfo.setLangCd(body.getLangCd());
            pushAdapterDeviceInfo.setCountryCd(body.getCountryCd());

            Log.d(TAG, "pushAdapterDeviceInfo is setted: " + pushAdapterDeviceInfo.toString());
        }

        Log.d(TAG, "is finished.");
    }

    /**
     * Called from the listener thread; holds the shared lock so that the write and the clearing
     * happen together with respect to temporaryStoreDeviceInfo.
     */
    private void storeDeviceInfo() {
        Log.d(TAG, "is called.");

        synchronized (syncLock) {
            setDeviceInfoToSharedPreference(pushAdapterDeviceInfo);
            Log.d(TAG, "mDeviceInfo is copied to sharedPreference.");
            pushAdapterDeviceInfo = null;
        }

        Log.d(TAG, "is finished.");
    }

    /**
     * Encrypts the four fields with the seed and writes them in one editor commit.
     */
    private void setDeviceInfoToSharedPreference(final PushAdapterDeviceInfo deviceInfo) {
        Log.d(TAG, "is called.");

        final SharedPreferences.Editor editor = prefsPushAdapter.edit();

        try {
            // All four values are encrypted before any putString, so an exception here leaves the
            // editor empty and commit keeps the previously stored values intact.
            final String encDeviceId    = AES128.encrypt(applicationContext, ENCRYPTION_SEED, deviceInfo.getDeviceId());
            final String encMid         = AES128.encrypt(applicationContext, ENCRYPTION_SEED, deviceInfo.getMid());
            final String encLanguageCd  = AES128.encrypt(applicationContext, ENCRYPTION_SEED, deviceInfo.getLangCd());
            final String encCountryCd   = AES128.encrypt(applicationContext, ENCRYPTION_SEED, deviceInfo.getCountryCd());
            Log.d(TAG, "SET - DeviceInfo:" + deviceInfo.toString() + ", encDeviceId:" + encDeviceId);

            editor.putString("deviceId",    encDeviceId);
            editor.putString("MID",         encMid);
            editor.putString("languageCd",  encLanguageCd);
            editor.putString("countryCd",   encCountryCd);
        } catch (Exception e) {
            Log.e(TAG, "Could not store deviceInfo. e:" + e.toString());
        }

        // commit writes synchronously on the calling thread; its boolean result is not used.
        editor.commit();
        Log.d(TAG, "is finished.");
    }

    /**
     * Returns a fresh object every time; its fields are set only when all four stored strings are
     * non-empty and a decryption path succeeds.
     */
    private PushAdapterDeviceInfo getDeviceInfoFromSharedPreference() {
        Log.d(TAG, "is called.");

        final PushAdapterDeviceInfo deviceInfo = new PushAdapterDeviceInfo();

        // A missing key reads as "", which the length check below treats the same as an empty
        // stored value.
        String encDeviceId      = prefsPushAdapter.getString("deviceId",    "");
        String encMid           = prefsPushAdapter.getString("MID",         "");
        String encLanguageCd    = prefsPushAdapter.getString("languageCd",  "");
        String encCountryCd     = prefsPushAdapter.getString("countryCd",   "");

        if (encDeviceId.length() > 0 &&
            encMid.length() > 0 && 
            encLanguageCd.length() > 0 && 
            encCountryCd.length() > 0) {
            // The first path decrypts with the context and seed, the same form that
            // setDeviceInfoToSharedPreference writes.
            try {
                deviceInfo.setDeviceId(AES128.decrypt(applicationContext, ENCRYPTION_SEED, encDeviceId));
                deviceInfo.setMid(AES128.decrypt(applicationContext, ENCRYPTION_SEED, encMid));
                deviceInfo.setLangCd(AES128.decrypt(applicationContext, ENCRYPTION_SEED, encLanguageCd));
                deviceInfo.setCountryCd(AES128.decrypt(applicationContext, ENCRYPTION_SEED, encCountryCd));
                Log.d(TAG, "GET - stored DeviceInfo:" + deviceInfo.toString());
            } catch (Exception e1) {
                // Fields set before the exception stay on deviceInfo; the second path overwrites
                // all four if it succeeds.
                Log.e(TAG, "Could not get stored deviceInfo[step:1]. e:" + e1.toString());

                try {
                    // fall back to key-name decryption, then re-store the values encrypted with the seed
                    final String decDeviceId    = AES128.decrypt("deviceId", encDeviceId);
                    final String decMid         = AES128.decrypt("MID", encMid);
                    final String decLanguageCd  = AES128.decrypt("languageCd", encLanguageCd);
                    final String decCountryCd   = AES128.decrypt("countryCd", encCountryCd);
                    Log.d(TAG, "decDeviceId[after]:" + decDeviceId);
                    Log.d(TAG, "decMid[after]:" + decMid);
                    Log.d(TAG, "decLanguageCd[after]:" + decLanguageCd);
                    Log.d(TAG, "decCountryCd[after]:" + decCountryCd);
                    deviceInfo.setDeviceId(decDeviceId);
                    deviceInfo.setMid(decMid);
                    deviceInfo.setLangCd(decLanguageCd);
                    deviceInfo.setCountryCd(decCountryCd);

                    // Only deviceId and MID are checked before rewriting; empty language or
                    // country values are still re-encrypted and stored.
                    if (decDeviceId.length() > 0 &&
                        decMid.length() > 0) {
                        try {
                            Log.d(TAG, "STORED   : encDeviceId:" + encDeviceId);
                            Log.d(TAG, "STORED   : encMid:" + encMid);
                            Log.d(TAG, "STORED   : encLanguageCd:" + encLanguageCd);
                            Log.d(TAG, "STORED   : encCountryCd:" + encCountryCd);

                            // Re-encrypting in the seed form means the next read succeeds on the
                            // first path and does not reach this fallback again.
                            String reEncDeviceId = AES128.encrypt(applicationContext, ENCRYPTION_SEED, decDeviceId);
                            String reEncMid = AES128.encrypt(applicationContext, ENCRYPTION_SEED, decMid);
                            String reEncLanguageCd = AES128.encrypt(applicationContext, ENCRYPTION_SEED, decLanguageCd);
                            String reEncCountryCd = AES128.encrypt(applicationContext, ENCRYPTION_SEED, decCountryCd);
                            Log.d(TAG, "RE-STORED: encDeviceId:" + reEncDeviceId);
                            Log.d(TAG, "RE-STORED: encMid:" + reEncMid);
                            Log.d(TAG, "RE-STORED: encLanguageCd:" + reEncLanguageCd);
                            Log.d(TAG, "RE-STORED: encCountryCd:" + reEncCountryCd);

                            // The rewrite is skipped when either re-encrypted id is empty, which
                            // leaves the old stored values in place.
                            if (reEncDeviceId.length() > 0 && reEncMid.length() > 0) {
                                final SharedPreferences.Editor editor = prefsPushAdapter.edit();
                                editor.putString("deviceId", reEncDeviceId);
                                editor.putString("MID", reEncMid);
                                editor.putString("languageCd", reEncLanguageCd);
                                editor.putString("countryCd", reEncCountryCd);
                                editor.commit();
                            }

                        } catch (Exception e3) {
                            Log.e(TAG, "Could not store deviceInfo info. e:" + e3.toString());
                        }
                    }
                } catch  (Exception e2) {
                    // When both decryption paths fail, the returned object holds only what the
                    // first path managed to set, and the duplicate check then finds an empty
                    // field.
                    e2.printStackTrace();
                    Log.e(TAG, "Could not decrypt data[step:2]. e2:" + e2.toString());
                }
            }
        }

        Log.d(TAG, "is finished.");

        // Callers test each field with TextUtils.isEmpty, so fields that were never set count as
        // an empty record.
        return deviceInfo;
    }
}
