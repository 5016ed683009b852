/*
 * Sends analytics requests to a server as asynchronous POSTs. Most public send methods build a URL
 * from the base address mServerIP plus a fixed path, turn their arguments into a JSON object or
 * array, and run the JSON text through Encrypt.getEncrypt with the app ID. The result goes to the
 * private sendRequestAsyncPost, which calls HttpClient.aSyncPost with the shared header map and
 * forwards the response to the caller's Listener. The header map is built in the constructor and
 * rebuilt when a GrowthyUserChangedEvent is delivered to onGrowthyUserChanged, so later requests
 * carry the new user's data.
 */
package com.linecorp.common.android.growthy;

import com.linecorp.common.android.growthy.httpclient.HttpClient;
import com.linecorp.game.commons.extra.Log;
import com.squareup.otto.Subscribe;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ServerCommunicater {

    /**
     * Callback given the response stream, HTTP status code and any exception that HttpClient
     * reports for one request.
     */
    public interface Listener {

        void onResultServer(InputStream inputStream, int responseCode, Exception e);
    }

    private static final String TAG = ServerCommunicater.class.getName();

    private String mServerIP = null;
    private GrowthyContext mContext = null;
    /**
     * Replaced as a whole by updateHttpHeaders rather than edited in place, so a request that
     * already holds a reference keeps the old map.
     */
    private HashMap<String, String> mHttpHeaders = null;

    ServerCommunicater(String serverIP, GrowthyContext context) {
        mServerIP = serverIP;
        mContext = context;
        // Must run before any send method, since both sendRequestAsyncPost overloads read
        // mHttpHeaders.
        updateHttpHeaders();
    }

    String getServerIP() {
        return mServerIP;
    }

    /**
     * Affects only URLs built after this call; the headers are not rebuilt.
     */
    void setServerIP(String serverIP) {
        mServerIP = serverIP;
    }

    @Subscribe
    public void onGrowthyUserChanged(GrowthyUserChangedEvent event) {
        updateHttpHeaders();
    }

    /**
     * Combines device info, the stored device UUID (UUIDManager may create one on its first call),
     * user ID, login type and market code into one UA string. The app ID header is sent as is,
     * while the UA header carries that string after Encrypt.getEncrypt.
     */
    private void updateHttpHeaders() {
        String xUA = DeviceInfos.getGrowthyUa(mContext.getApplicationContext(), mContext.getAppId(),
                UUIDManager.get(mContext.getApplicationContext()), mContext.getUserId(),
                mContext.getLoginType(), mContext.getMarketCode());
        Log.d(TAG, "X-Growthy-UA : " + xUA);

        HashMap<String, String> httpHeaders = new HashMap<String, String>();
        httpHeaders.put("X-Growthy-App-ID", mContext.getAppId());
        httpHeaders.put("X-Growthy-UA", Encrypt.getEncrypt(mContext.getAppId(), xUA));

        // Publishing the finished map in one assignment means a sender never sees a half-filled
        // map.
        mHttpHeaders = httpHeaders;
    }

    public void sendHeartbeat(final Listener listener) {
        // Heartbeat and new-account calls carry no data, so the body is the empty string with the
        // default headers.
        sendRequestAsyncPost(mServerIP + "/v2/common/heartbeat", null, "", listener);
    }

    public void sendNewAccount(final Listener listener) {
        sendRequestAsyncPost(mServerIP + "/v2/common/new-account", null, "", listener);
    }

    /**
     * If building the JSON throws, the error is only logged: no request is sent and the listener
     * is never called. The same holds for the other JSON-building senders below.
     */
    public void sendPlayTime(final long playTime, final Listener listener) {
        try {

            JSONObject json = new JSONObject();
            json.put("playTime", playTime);

            sendRequestAsyncPost(mServerIP + "/v2/common/time/play", null, Encrypt.getEncrypt(mContext.getAppId(), json.toString()), listener);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "JSON exception.", e);
        }
    }

    public void sendReturnTime(final long returnTime, final Listener listener) {
        try {

            JSONObject json = new JSONObject();
            json.put("returnTime", returnTime);

            sendRequestAsyncPost(mServerIP + "/v2/common/time/return", null, Encrypt.getEncrypt(mContext.getAppId(), json.toString()), listener);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "JSON exception.", e);
        }
    }

    public void sendLaunchReferrer(final String type, final String trackId, final Listener listener) {
        try {

            JSONObject json = new JSONObject();
            json.put("type", type);
            json.put("trackId", trackId);

            sendRequestAsyncPost(mServerIP + "/v2/event/launch", null, Encrypt.getEncrypt(mContext.getAppId(), json.toString()), listener);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "JSON exception.", e);
        }
    }

    public void sendAdvertisingID(final String adTrackId, final boolean isAdTrack, final Listener listener) {
        try {

            JSONObject json = new JSONObject();
            json.put("adTrackId", adTrackId);
            json.put("isAdTrack", isAdTrack);

            sendRequestAsyncPost(mServerIP + "/v2/common/ad-track", null, Encrypt.getEncrypt(mContext.getAppId(), json.toString()), listener);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "JSON exception.", e);
        }
    }

    public void sendInstallReferrer(final String referrer, final Listener listener) {
        try {

            JSONObject json = new JSONObject();
            json.put("referrer", referrer);

            sendRequestAsyncPost(mServerIP + "/v2/event/install", null, Encrypt.getEncrypt(mContext.getAppId(), json.toString()), listener);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "JSON exception.", e);
        }
    }

    /**
     * With update true the URL gets a bare query flag, for example base + "/v2/profile?update";
     * json must not be null.
     */
    public void sendProfile(final JSONObject json, final boolean update, final Listener listener) {

        String option = update ? "?update" : "";

        sendRequestAsyncPost(mServerIP + "/v2/profile" + option, null, Encrypt.getEncrypt(mContext.getAppId(), json.toString()), listener);
    }

    /**
     * Copies the list into a JSON array in order, so an empty list still sends the encoded text of
     * "[]". The three methods below differ from this one only in the path.
     */
    public void sendEvents(final List<JSONObject> list, final Listener listener) {
        JSONArray jsonArray = new JSONArray();

        for (JSONObject eventJson : list) {
            jsonArray.put(eventJson);
        }

        sendRequestAsyncPost(mServerIP + "/v2/event", null, Encrypt.getEncrypt(mContext.getAppId(), jsonArray.toString()), listener);
    }

    public void sendPresentSentEvents(final List<JSONObject> list, final Listener listener) {
        JSONArray jsonArray = new JSONArray();

        for (JSONObject eventJson : list) {
            jsonArray.put(eventJson);
        }

        sendRequestAsyncPost(mServerIP + "/v2/event/present/send", null, Encrypt.getEncrypt(mContext.getAppId(), jsonArray.toString()), listener);

    }

    public void sendPresentReceivedEvents(final List<JSONObject> list, final Listener listener) {
        JSONArray jsonArray = new JSONArray();

        for (JSONObject eventJson : list) {
            jsonArray.put(eventJson);
        }

        sendRequestAsyncPost(mServerIP + "/v2/event/present/receive", null, Encrypt.getEncrypt(mContext.getAppId(), jsonArray.toString()), listener);

    }

    public void sendSequentialEvents(final List<JSONObject> list, final Listener listener) {
        JSONArray jsonArray = new JSONArray();

        for (JSONObject eventJson : list) {
            jsonArray.put(eventJson);
        }

        sendRequestAsyncPost(mServerIP + "/v2/event/sequence", null, Encrypt.getEncrypt(mContext.getAppId(), jsonArray.toString()), listener);

    }

    /**
     * Unlike the other senders, the body is not passed through Encrypt.getEncrypt, and the path
     * has no /v2 prefix.
     */
    public void sendOfflineIndexes(final List<String> list, final Listener listener) {
        String url = mServerIP + "/offline/bulk";
        // Copies the shared headers so the Content-type override stays local to this request.
        Map<String, String> headers = new HashMap<String, String>(mHttpHeaders);
        headers.put("Content-type", "text/plain");

        StringBuilder builder = new StringBuilder();
        // Joins the entries with newlines and no trailing one; ["a","b","c"] becomes "a\nb\nc",
        // and an empty list sends "".
        for (int i = 0; i < list.size(); i++) {
            builder.append(list.get(i));
            if (i < list.size() - 1) {
                builder.append('\n');
            }
        }

        sendRequestAsyncPost(url, null, headers, builder.toString(), listener);
    }

    /**
     * Uses the header map current at the time of the call.
     */
    private void sendRequestAsyncPost(String urlString, Map<String, String> params, String content, final Listener listener) {
        sendRequestAsyncPost(urlString, params, mHttpHeaders, content, listener);
    }

    private void sendRequestAsyncPost(String urlString, Map<String, String> params, Map<String, String> httpHeaders, String content, final Listener listener) {
        HttpClient.aSyncPost(false, urlString, params, httpHeaders, content, new HttpClient.Response() {

            @Override
            public void onResponse(InputStream inputStream, int responseCode, Exception e) {
                Log.d(TAG, "sendRequestAsyncGet onResponse code : " + responseCode);
                // A null listener is allowed; the response is then only logged.
                if (listener != null) {
                    listener.onResultServer(inputStream, responseCode, e);
                }
            }
        });
    }

}
