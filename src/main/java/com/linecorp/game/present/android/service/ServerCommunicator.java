/*
 * Each public method picks a path from PresentConstants.apiPath and hands it to post or get, which
 * check the HttpReqParams, join the URL as serverUrl + "/" + path and call the static HttpClient.
 * A missing header map, or a missing entity for a POST, is reported as ERROR_INVALID_PARAMETER
 * with null data and nothing is sent. Replies go through response, which turns the body stream
 * into text inside an HttpResData. setServerInfo has to run first: serverUrl starts null, and
 * string joining would make the URL begin with null/.
 */
package com.linecorp.game.present.android.service;

import com.linecorp.game.commons.extra.Log;
import com.linecorp.game.present.android.constant.PresentConstants;
import com.linecorp.game.present.android.http.HttpClient;
import com.linecorp.game.pushadapter.android.http.domain.HttpReqParams;
import com.linecorp.game.pushadapter.android.http.domain.HttpResData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Sends the present requests to {serverUrl}/{PresentConstants.apiPath}: sending and accepting are
 * POSTs with a body, the count, metadata and list are GETs.
 */
public class ServerCommunicator {
    private static final String TAG = ServerCommunicator.class.getName();

    private String serverUrl = null;
    /**
     * Kept whenever setServerInfo is given zero or a negative timeout.
     */
    private int connectionTimeout = 10000;

    public ServerCommunicator() {
    }

    public void setServerInfo(String url, int connTimeout) {
        Log.d(TAG, " set serverUrl:" + url + ", connectionTimeout:" + connTimeout);
        serverUrl = url;
        // A non-positive value keeps the previous timeout, which is still passed to HttpClient
        // below.
        if (connTimeout > 0) {
            connectionTimeout = connTimeout;
        }
        // A static call, so the timeout is set on HttpClient itself, not on this instance.
        HttpClient.setConnectionTimeout(connectionTimeout);
    }

    public void sendPresent(boolean async, String reqId, HttpReqParams httpReqParams, Listener lsnr) {
        post(async, PresentConstants.apiPath.get("sendPresent"), reqId, httpReqParams, lsnr);
    }

    public void acceptPresent(boolean async, String reqId, HttpReqParams httpReqParams, Listener lsnr) {
        post(async, PresentConstants.apiPath.get("acceptPresent"), reqId, httpReqParams, lsnr);
    }

    public void getPendingCount(boolean async, String reqId, HttpReqParams httpReqParams, Listener lsnr) {
        get(async, PresentConstants.apiPath.get("getPendingCount"), reqId, httpReqParams, lsnr);
    }

    /**
     * presentId is joined straight onto the path text with nothing between them; a null id becomes
     * the text null.
     */
    public void getPresentMetaData(boolean async, String reqId, String presentId, HttpReqParams httpReqParams,
            Listener lsnr) {
        get(async, PresentConstants.apiPath.get("getPresentMetaData") + presentId, reqId, httpReqParams, lsnr);
    }

    public void getPendingList(boolean async, String reqId, HttpReqParams httpReqParams, Listener lsnr) {
        get(async, PresentConstants.apiPath.get("getPendingList"), reqId, httpReqParams, lsnr);
    }

    /**
     * A POST needs both headers and entity; params are not checked and go on as they are, null or
     * not.
     */
    private void post(boolean async, String path, String reqId, HttpReqParams httpReqParams, Listener lsnr) {
        if (httpReqParams.getHeaders() == null || httpReqParams.getEntity() == null) {
            // With no listener the rejected request is dropped with nothing logged.
            if (lsnr != null) {
                lsnr.onResultServer(reqId, null, PresentConstants.ERROR_INVALID_PARAMETER, null);
            }
            return;
        }
        HttpClient.aSyncPost(async, serverUrl + "/" + path, reqId, httpReqParams.getParams(),
                httpReqParams.getHeaders(), httpReqParams.getEntity(), response(lsnr));
    }

    private void get(boolean async, String path, String reqId, HttpReqParams httpReqParams, Listener lsnr) {
        if (httpReqParams.getHeaders() == null) {
            if (lsnr != null) {
                lsnr.onResultServer(reqId, null, PresentConstants.ERROR_INVALID_PARAMETER, null);
            }
            return;
        }
        HttpClient.aSyncGet(async, serverUrl + "/" + path, reqId, httpReqParams.getParams(),
                httpReqParams.getHeaders(), response(lsnr));
    }

    /**
     * A null listener does not stop the request from being sent; it is only logged when the reply
     * arrives.
     */
    private static HttpClient.Response response(final Listener lsnr) {
        return new HttpClient.Response() {
            @Override
            public void onResponse(String txId, InputStream inputStream, int code, Exception e) {
                Log.d(TAG, "onResponse txid:" + txId + ", code:" + code + ", e:" + e);
                if (lsnr == null) {
                    Log.e(TAG, "Listener should be registered !!!");
                    return;
                }
                // Without a stream the listener gets null data plus the code and exception as
                // given.
                if (inputStream == null) {
                    lsnr.onResultServer(txId, null, code, e);
                    return;
                }
                // resCode stays 0; the HTTP code reaches the listener only as the separate code
                // argument.
                HttpResData resData = new HttpResData();
                resData.setResBody(convertStreamToString(inputStream));
                // Stamped after the whole body has been read.
                resData.setResTime(System.currentTimeMillis());
                lsnr.onResultServer(txId, resData, code, e);
            }
        };
    }

    /**
     * Each line gets a \n, so "a\r\nb" comes back as "a\nb\n"; on a read error the text read so
     * far is returned, and the stream is closed in every case.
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

    public interface Listener {
        public void onResultServer(String txid, HttpResData resData, int code, Exception e);
    }
}
