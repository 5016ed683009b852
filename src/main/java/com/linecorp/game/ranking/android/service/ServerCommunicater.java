/*
 * Posts each ranking call to serverUrl plus the path Constants.apiPath maps the API name to, and
 * hands the outcome to a Listener. The public send methods only choose the API name. The private
 * send validates the request, builds the URL and posts through HttpClient.aSyncPost, passing the
 * async flag straight through. Its callback turns the response stream into an HttpResData holding
 * the body text and the receive time.
 */
package com.linecorp.game.ranking.android.service;

import com.linecorp.game.commons.extra.Log;
import com.linecorp.game.ranking.android.constant.Constants;
import com.linecorp.game.ranking.android.http.HttpClient;
import com.linecorp.game.pushadapter.android.http.domain.HttpReqParams;
import com.linecorp.game.pushadapter.android.http.domain.HttpResData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Sends the ranking requests to {serverUrl}/{Constants.apiPath} and hands the answers on.
 */
public class ServerCommunicater {
    private static final String TAG = ServerCommunicater.class.getName();

    private String serverUrl = null;
    private int connectionTimeout = 10000;

    /**
     * The timeout goes into HttpClient through a static setter, so it applies to every HttpClient
     * request, and the most recently built instance wins. Zero or a negative value keeps the 10000
     * ms default.
     */
    public ServerCommunicater(String url, int timeout) {
        this.serverUrl = url;
        if (timeout > 0) {
            connectionTimeout = timeout;
        }
        HttpClient.setConnectionTimeout(connectionTimeout);
    }

    public void sendRankingMetaInfo(boolean async, String txid, HttpReqParams httpReqParams, Listener lsnr) {
        send(async, "getRankingMetaInfo", txid, httpReqParams, lsnr);
    }

    public void sendGetScore(boolean async, String txid, HttpReqParams httpReqParams, Listener lsnr) {
        send(async, "getScore", txid, httpReqParams, lsnr);
    }

    public void sendSetScore(boolean async, String txid, HttpReqParams httpReqParams, Listener lsnr) {
        send(async, "setScore", txid, httpReqParams, lsnr);
    }

    public void sendGetSortedScoresData(boolean async, boolean isPrev, int factor, String txid,
            HttpReqParams httpReqParams, Listener lsnr) {
        // isPrev selects the previous period's sorted scores instead of the current period's.
        send(async, isPrev ? "getPrevSortedScoresData" : "getSortedScoresData", txid, httpReqParams, lsnr);
    }

    private void send(boolean async, String api, String txid, HttpReqParams httpReqParams, final Listener lsnr) {
        // A request without headers or an entity never reaches the network. The listener, if any,
        // is told at once with ERROR_INVALID_PARAMETER and null data.
        if (httpReqParams.getHeaders() == null || httpReqParams.getEntity() == null) {
            if (lsnr != null) {
                lsnr.onResultServer(txid, null, Constants.ERROR_INVALID_PARAMETER, null);
            }
            return;
        }
        // Adding an API means adding its name to Constants.apiPath, since the path segment is
        // looked up there.
        String url = serverUrl + "/" + Constants.apiPath.get(api);
        HttpClient.aSyncPost(async, url, txid, httpReqParams.getParams(), httpReqParams.getHeaders(),
                httpReqParams.getEntity(), new HttpClient.Response() {
            @Override
            public void onResponse(String txId, InputStream inputStream, int code, Exception e) {
                Log.d(TAG, "onResponse txid:" + txId + ", code:" + code + ", e:" + e);
                if (lsnr == null) {
                    Log.e(TAG, "Listener should be registered !!!");
                    return;
                }
                // With no stream, the listener gets null data plus whatever code and exception
                // HttpClient passed.
                if (inputStream == null) {
                    lsnr.onResultServer(txId, null, code, e);
                    return;
                }
                HttpResData resData = new HttpResData();
                resData.setResBody(convertStreamToString(inputStream));
                resData.setResTime(System.currentTimeMillis());
                lsnr.onResultServer(txId, resData, code, e);
            }
        });
    }

    /**
     * Reads UTF-8 line by line and appends a newline after each line. So a body of lines a and b
     * separated by CRLF comes back as a, LF, b, LF. On a read error it logs and returns what was
     * read so far. The stream is closed in the finally block in every case.
     */
    private static String convertStreamToString(InputStream is) {
        StringBuilder sb = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            for (String line; (line = reader.readLine()) != null; ) {
                sb.append(line).append("\n");
            }
        } catch (IOException e) {
            Log.e(TAG, e.toString(), e);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                Log.e(TAG, e.toString(), e);
            }
        }
        return sb.toString();
    }

    /**
     * Called for every outcome of send: invalid input, a response without a stream, or a response
     * whose body has been read.
     */
    public interface Listener {
        public void onResultServer(String txid, HttpResData httpResData, int code, Exception e);
    }
}
