/*
 * Sends a login-verification POST to a configured server through HttpClient and passes the outcome
 * back to a caller-supplied Listener, matched by a transaction id. The two-argument constructor or
 * setServerInfo stores the base URL and pushes a connection timeout into HttpClient, and
 * doLoginVerify builds its request URL from that stored base, so one of them has to run first.
 * doLoginVerify checks its parameters, appends the verify API path and hands the request to
 * sendRequestAsyncPost. That method's callback reads the response body with convertStreamToString
 * and wraps it in an HttpResData. Parameter errors and missing response streams reach the listener
 * with null data, while a missing listener or transaction id is only logged.
 */
package com.linecorp.game.authadapter.android.service;

import com.linecorp.game.authadapter.android.constant.AuthAdapterConstants;
import com.linecorp.game.authadapter.android.http.HttpClient;
import com.linecorp.game.pushadapter.android.http.domain.HttpReqParams;
import com.linecorp.game.pushadapter.android.http.domain.HttpResData;
import com.linecorp.game.commons.extra.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

public class ServerCommunicator {
    
    private static final String TAG = ServerCommunicator.class.getName();
    
    /**
     * Base URL that request paths are appended to; it stays null until the two-argument
     * constructor or setServerInfo sets it.
     */
    private String serverIP = null;
    /**
     * Last accepted positive timeout, handed to HttpClient; it starts at 10000 and is only
     * replaced by a value greater than zero.
     */
    private int connectionTimeout = 10000;
    
    /**
     * Leaves the base URL null and does not touch HttpClient's timeout, so setServerInfo is needed
     * before doLoginVerify can build a usable URL.
     */
    public ServerCommunicator(){        
    }
    
    public ServerCommunicator(String url, int timeout){
        this.serverIP = url;
        
        // A non-positive timeout is ignored, so a timeout of 0 keeps the default 10000.
        if(timeout > 0){
            connectionTimeout = timeout;
        }

        // The timeout goes to HttpClient through a static setter rather than being kept with each
        // request, and it is pushed even when the argument was rejected.
        HttpClient.setConnectionTimeout(connectionTimeout);
    }
    
    /**
     * Replaces the base URL unconditionally but the timeout only when positive: calling
     * setServerInfo(u, -1) after a 5000 timeout keeps 5000 and sends it to HttpClient again.
     */
    public void setServerInfo(String url, int connTimeout){
        Log.d(TAG, " set serverUrl:" + url + ", connectionTimeout:" + connTimeout);
        serverIP = url;
        if(connTimeout > 0){
            connectionTimeout = connTimeout;
        }
        HttpClient.setConnectionTimeout(connectionTimeout);
        
        Log.d(TAG, "end");
    }
    
    public void doLoginVerify(boolean async, String transactionId, HttpReqParams httpReqParam, Listener lsnr){
        
        // Headers and entity are required for the POST, but query params are not checked and may
        // be null. On failure the listener gets the original transactionId, null data and
        // ERROR_INVALID_PARAMETER, and no request is sent.
        if(httpReqParam.getHeaders() == null || httpReqParam.getEntity() == null) {
            if(lsnr != null) {
                lsnr.onResultServer(transactionId, null, AuthAdapterConstants.ERROR_INVALID_PARAMETER, null);
            } else {
                Log.e(TAG, "You should register listener");
            }
            return;
        }
        
        StringBuilder sb = new StringBuilder();
        // The URL is the base, a slash, then the path stored under "verify" in apiPath; a base "B"
        // with path "P" gives "B/P", so a trailing slash on the base would produce a double slash.
        sb.append(serverIP).append("/").append(AuthAdapterConstants.apiPath.get("verify"));
        String url = sb.toString();
        
        // The async flag and transactionId pass straight to HttpClient, and the listener later
        // sees the id that HttpClient echoes back in the callback.
        sendRequestAsyncPost(async, url, transactionId, httpReqParam.getParams(), 
                httpReqParam.getHeaders(), httpReqParam.getEntity(), lsnr);
    }
    
    /**
     * Handles the response the same way as sendRequestAsyncPost but issues a GET with no body.
     */
    private void sendRequestAsyncGet(boolean async, String url, final String transactionId, 
            Map<String, String> params, Map<String, String> headers, final Listener lsnr){
        
        HttpClient.aSyncGet(async, url, transactionId, params, headers, new HttpClient.Response() {
            
            @Override
            public void onResponse(String txId, InputStream inputStream, int code, Exception e) {
                
                Log.d(TAG, "sendRequestAsyncGet onResponse txid:" + txId + ", code:" + code + ", e:" + e);
                
                if(txId == null) {
                    Log.e(TAG, "TransactionId should be existed in HTTP request!!!");
                    return;
                }
                
                if(lsnr != null){
                    if(inputStream == null){
                        Log.e(TAG, "InputStream is null!! code:" + code + ", e:" + e);
                        lsnr.onResultServer(txId, null, code, e);
                        return;
                    }
                    
                    String responseString = convertStreamToString(inputStream);
                    
                    HttpResData resData = new HttpResData();
                    resData.setResBody(responseString);
                    resData.setResTime(System.currentTimeMillis());
                    lsnr.onResultServer(txId, resData, code, e);
                }else{
                    Log.e(TAG, "Listener should be registered !!!");
                }
            }
        });
    }
    
    private void sendRequestAsyncPost(boolean async, String url, final String transactionId, 
            Map<String, String> params, Map<String, String> headers, String entity, final Listener lsnr){

        HttpClient.aSyncPost(async, url, transactionId, params, headers, entity, new HttpClient.Response() {
            
            @Override
            public void onResponse(String txId, InputStream inputStream, int code, Exception e) {
                
                Log.d(TAG, "sendRequestAsyncPost onResponse txid:" + txId + ", code:" + code + ", e:" + e);
                
                // Without an echoed transaction id the result cannot be matched to its request, so
                // the response is dropped and the listener is never called.
                if(txId == null) {
                    Log.e(TAG, "TransactionId should be existed in HTTP request!!!");
                    return;
                }
                
                if(lsnr != null){
                    // A null stream means no body was obtained; the listener still gets the status
                    // code and any exception, with null data.
                    if(inputStream == null){
                        Log.e(TAG, "InputStream is null!! code:" + code + ", e:" + e);
                        lsnr.onResultServer(txId, null, code, e);
                        return;
                    }
                    
                    // The whole body is read inside the callback before the listener runs, and the
                    // exception e is forwarded even when a body is present.
                    String responseString = convertStreamToString(inputStream);
                    
                    HttpResData resData = new HttpResData();
                    resData.setResBody(responseString);
                    // The timestamp is taken after the body has been read, not when the request
                    // was sent.
                    resData.setResTime(System.currentTimeMillis());
                    lsnr.onResultServer(txId, resData, code, e);
                }else{
                    Log.e(TAG, "Listener should be registered !!!");
                }
            }
        });
    }

    /**
     * Reads the stream line by line with the platform default charset and rejoins the lines with
     * "\n", so "a\r\nb" becomes "a\nb\n" with a trailing newline. An IOException during the read
     * is logged and the text read so far is returned.
     */
    private static String convertStreamToString(InputStream is) {
        Log.d(TAG, "is called.");
        
        if (is == null) {
            Log.e(TAG, "InputStream is null.");
            return null;
        }

        BufferedReader reader = null;
        String line = null;
        StringBuffer sb = new StringBuffer();
        
        try {
            reader = new BufferedReader(new InputStreamReader(is));
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            Log.e(TAG, e.toString(), e);
        } finally {
            // The stream is closed in every case, including after a read error, so it cannot be
            // read again afterwards.
            try {
                is.close();
            } catch (IOException e) {
                Log.e(TAG, e.toString(), e);
            }
        }
    
        Log.d(TAG, "is finished.");
        
        return sb.toString();
    }
    
    /**
     * Receives both validation failures from doLoginVerify and HTTP outcomes. resData is null
     * whenever no body was read, and code is then either the code HttpClient reported or
     * ERROR_INVALID_PARAMETER.
     */
    public interface Listener {
        public void onResultServer(String transactionId, HttpResData resData, int code, Exception e);
    }
}
