/*
 * Sends a push registration as a POST to the configured server and reports the outcome through a
 * Listener callback. The server URL and timeout must be set first, by the two-argument constructor
 * or by setServerInfo. The timeout is pushed into HttpClient through a static call rather than
 * passed with each request. registerPushServer checks its inputs, builds the URL and hands off to
 * HttpClient. The response callback reads the body into a string, wraps it in an HttpResData
 * stamped with the receive time, and passes it on with HttpClient's code and exception.
 */
package com.linecorp.game.pushadapter.android.service;

import com.linecorp.game.commons.extra.Log;
import com.linecorp.game.pushadapter.android.constant.PushAdapterConstants;
import com.linecorp.game.pushadapter.android.http.HttpClient;
import com.linecorp.game.pushadapter.android.http.domain.HttpReqParams;
import com.linecorp.game.pushadapter.android.http.domain.HttpResData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

public class ServerCommunicator {
    private static final String TAG = ServerCommunicator.class.getName();

    /**
     * Stays null until a URL is supplied; registerPushServer rejects a null or empty value without
     * sending anything.
     */
    private String serverUrl = null;
    /**
     * Default in milliseconds-agnostic units as given to HttpClient; kept whenever a caller passes
     * zero or a negative timeout.
     */
    private int connectionTimeout = 10000;

    public interface Listener {
		/**
		 * httpResData is null when validation fails or no stream arrived; ec and e come straight
		 * from HttpClient or are 131088 and null for rejected input.
		 */
		public void onResultServer(String txid, HttpResData httpResData, int ec, Exception e);
    }

    public ServerCommunicator() {
    }

    public ServerCommunicator(String serverUrl, int connectionTimeout) {
        this.serverUrl = serverUrl;
        // A non-positive timeout is ignored, so passing 0 still sends 10000 to HttpClient on the
        // next line.
        if(connectionTimeout > 0) {
            this.connectionTimeout = connectionTimeout;
        }

        HttpClient.setConnectionTimeout(this.connectionTimeout);
    }

    /**
     * Same rules as the constructor and may be called again to switch servers; the HttpClient
     * timeout is reset on every call, even when the argument was ignored.
     */
    public void setServerInfo(String serverUrl, int connectionTimeout) {
        Log.d(TAG, " set serverUrl:" + serverUrl + ", connectionTimeout:" + connectionTimeout);

        this.serverUrl = serverUrl;
        if(connectionTimeout > 0) {
            this.connectionTimeout = connectionTimeout;
        }

        HttpClient.setConnectionTimeout(this.connectionTimeout);

        Log.d(TAG, "end");
    }

    public void registerPushServer(boolean isAsyncCall, String txid, HttpReqParams httpReqParams, final Listener listener) {
        // Query params are not checked and may be null. Missing headers or entity end the call
        // with code 131088 and no request.
        if(httpReqParams.getHeaders() == null || httpReqParams.getEntity() == null ) {
        	if(listener != null) {
        		listener.onResultServer(txid, null, 131088, null);
        	}
        	else {
        		Log.e(TAG, "You should register listener");
        	}

        	return;
        }

        // The URL check runs only after the body check passes and reports the same code.
        if(this.serverUrl == null || this.serverUrl.length() == 0) {
        	if(listener != null) {
        		listener.onResultServer(txid, null, 131088, null);
        	}
        	else {
        		Log.e(TAG, "You should register listener");
        	}

        	return;
        }

        // The URL is the server URL, a slash, then the path stored under "push"; isAsyncCall is
        // passed through unchanged.
        sendRequestAsyncPost(isAsyncCall, this.serverUrl + "/" + PushAdapterConstants.apiPath.get("push"), txid, httpReqParams.getParams(), httpReqParams.getHeaders(),
        					 		httpReqParams.getEntity(), listener);
    }

	/**
	 * Builds the same response handling as the POST callback, around a GET with no body.
	 */
	private void sendRequestAsyncGet(boolean isAsyncCall, String url, String txid, Map<String, String> qryParam, Map<String, String> httpHeader, final Listener listener) {
	    HttpClient.aSyncGet(isAsyncCall, url, txid, qryParam, httpHeader, new HttpClient.Response() {
            @Override
            public void onResponse(String txid, InputStream is, int ec,
                    Exception e) {
                Log.d(TAG, "sendRequestAsyncGet onResponse txid:" + txid + ", code:" + ec + ", e:" + e);
                String jsonResBody = null;
                HttpResData httpResData = null;
                // A response without a transaction id is dropped after logging, so the listener is
                // never called for it.
                if(txid == null) {
                    Log.e(TAG, "TransactionId should be existed in HTTP request!!!");
                    return;
                }
                else {
                    if(listener != null) {
                       // With no stream, the listener gets HttpClient's code and exception with no
                       // data object.
                       if(is == null) {
                           Log.e(TAG, "InputStream is null!! code:" + ec + ", e:" + e);
                           listener.onResultServer(txid, null, ec, e);
                       }
                       else {
                           // The body is read fully and the stream closed before the listener
                           // runs; a read failure leaves the body null inside a non-null
                           // HttpResData.
                           jsonResBody = convertStreamToString(is);
                           httpResData = new HttpResData();
                           httpResData.setResBody(jsonResBody);
                           httpResData.setResTime(System.currentTimeMillis());
                           listener.onResultServer(txid, httpResData, ec, e);
                       }
                    }
                    else {
                        Log.e(TAG, "Listener should be registered !!!");
                        return;
                    }
                }
            }
       });
	}

	private void sendRequestAsyncPost(boolean isAsyncCall, String url, String txid, Map<String, String> qryParam, Map<String, String> httpHeader, String entity, final Listener listener) {
        // Unlike the GET path, the entity string travels as the request body.
        HttpClient.aSyncPost(isAsyncCall, url, txid, qryParam, httpHeader, entity, new HttpClient.Response() {
            @Override
            public void onResponse(String txid, InputStream is, int ec, Exception e) {
            	
            	Log.d(TAG, "sendRequestAsyncPost onResponse txid:" + txid + ", code:" + ec + ", e:" + e);
                if(txid == null) {
                    Log.e(TAG, "TransactionId should be existed in HTTP request!!!");
                    return;
                }
                else {
                	String jsonResBody = null;
                	HttpResData httpResData = null;
                    if(listener != null) {
                       if(is == null) {
                           Log.e(TAG, "InputStream is null!! code:" + ec + ", e:" + e);
                           listener.onResultServer(txid, null, ec, e);
                       }
                       else {
                    	   jsonResBody = convertStreamToString(is);
                    	   httpResData = new HttpResData();
                    	   httpResData.setResBody(jsonResBody);
                    	   httpResData.setResTime(System.currentTimeMillis());
                           listener.onResultServer(txid, httpResData, ec, e);
                       }
                    }
                    else {
                        Log.e(TAG, "Listener should be registered !!!");
                        return;
                    }
                }
            }
       });
	}

	/**
	 * Reads line by line and appends a newline after each line, so "a\r\nb" becomes "a\nb\n" and
	 * an empty stream gives "". Decoding uses the platform default charset.
	 */
	private static String convertStreamToString(InputStream is) {
	    Log.d(TAG, "is called.");
		String line ;
		StringBuffer sb = new StringBuffer();

		if(is == null) {
			Log.e(TAG, "InputStream is null.");
			return null;
		}

	    try {
	        BufferedReader rd = new BufferedReader(new InputStreamReader(is));
	        while ((line = rd.readLine()) != null)
	        {
	          sb.append(line + "\n");
	        }
	    } catch (IOException e1) {
	    	Log.e(TAG, e1.toString(), e1);
	    	// a body cut short is no answer
	    	return null;
	    }
	    finally {
	    	// Runs on both the success and failure paths; a close failure is only logged and does
	    	// not change the result.
	    	try {
				is.close();
			} catch (IOException e2) {
				Log.e(TAG, e2.toString(), e2);
			}
	    }

	    Log.d(TAG, "is finished.");

	    return sb.toString();
	}
}
