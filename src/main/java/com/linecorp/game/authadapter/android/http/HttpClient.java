/*
 * Static entry point for asynchronous GET and POST requests. It picks one request backend by the
 * device's API level and hands it each request with the current connect and read timeouts.
 * Exceptions thrown while dispatching are reported through the same callback the backend uses for
 * results. The backend is created lazily and then cached in a static field for the life of the
 * process. The timeouts are static, so a setter call affects requests dispatched after it, not
 * ones already queued.
 */
package com.linecorp.game.authadapter.android.http;

import android.os.Build;

import com.linecorp.game.authadapter.android.constant.AuthAdapterConstants;
import com.linecorp.game.commons.extra.Log;

import java.io.InputStream;
import java.util.Map;

public class HttpClient {
	private static final String TAG = HttpClient.class.getName();

	/**
	 * These are the two values for the isHttps argument of aSyncPost and aSyncGet.
	 */
	public static final boolean MODE_HTTP = false;
	
	public static final boolean MODE_HTTPS = true;

	public interface Response {
		/**
		 * Usually invoked on a pool thread, but on the caller's thread when dispatch itself
		 * throws. Data may be null, and resCode is ERROR_CLIENT_INTERNAL when no response was
		 * obtained.
		 */
		void onResponse(String txid, InputStream data, int resCode, Exception response_error);
	}

	/**
	 * The Apache backend builds its parameters once, so only the timeouts in effect at its first
	 * request apply there.
	 */
	protected static int connectionTOMillis = 5000;

	protected static int readTOMillis = 10000;

	public static void setConnectionTimeout(int millis) {
		connectionTOMillis = millis;
	}

	public static void setReadTimeout(int millis) {
		readTOMillis = millis;
	}
	
	private static IHttpClientImpl httpClientImpl = null;

	/**
	 * The API-level test matters only on the first call; after that the cached instance is
	 * returned whatever the branch.
	 */
	private static IHttpClientImpl getHttpClientImpl() {
		Log.i(TAG,"Build.VERSION.SDK_INT:"+Build.VERSION.SDK_INT+",Build.VERSION_CODES.FROYO:"+Build.VERSION_CODES.FROYO);
		
		// Android 2.2以前
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
			if (httpClientImpl == null) {
				Log.i(TAG, "USE - HttpClientImplApacheHttpClient!!");
				httpClientImpl = new HttpClientImplApacheHttpClient();
			}
		} else { // Android2.3以降
			if (httpClientImpl == null) {
				Log.i(TAG, "USE - HttpClientImplHttpUrlConnection!!");
				httpClientImpl = new HttpClientImplHttpUrlConnection();
			}
		}
		
		return httpClientImpl;
	}

	

	public static void aSyncPost(boolean isHttps, final String reqUrl, final String txid, final Map<String, String> param, final Map<String, String> header, final String requestBody, final Response callback) {
		IHttpClientImpl httpClientImpl = getHttpClientImpl();
		Log.i(TAG, "POST HTTP URL : " + reqUrl + ", isHttps:" + isHttps);
		try {
			// Only exceptions thrown while handing the request to the backend reach this catch,
			// for example the pool rejecting a sixth concurrent task. Failures during the request
			// itself are reported by the worker.
			httpClientImpl.send("POST", isHttps, reqUrl, txid, param, header, requestBody, callback, connectionTOMillis, readTOMillis);
		} catch (Exception e) {
			Log.e(TAG, ">catch. 0. aSyncPost " + e.getLocalizedMessage(), e);
			if (callback != null) {
				// Both branches report ERROR_CLIENT_INTERNAL with the exception; the header check
				// changes only the log message.
				if (header != null) {
					Log.e(TAG, ">catch. 1. txid: " + txid);
					callback.onResponse(txid, null, AuthAdapterConstants.ERROR_CLIENT_INTERNAL, e);
				} else {
					Log.e(TAG, ">catch. <critical> header is null. 2. txid: " + txid);

					callback.onResponse(txid, null, AuthAdapterConstants.ERROR_CLIENT_INTERNAL, e);
				}
			} else {
				Log.e(TAG, ">catch. 3. callback: " + callback);
			}
		}
	}

	public static void aSyncGet(boolean isHttps, final String reqUrl, final String txid, final Map<String, String> param, final Map<String, String> header, final Response callback) {
		IHttpClientImpl httpClientImpl = getHttpClientImpl();
		Log.i(TAG, "GET HTTP URL : " + reqUrl + ", isHttps:" + isHttps);
		try {
			// GET passes a null body, so neither backend writes a request body.
			httpClientImpl.send("GET", isHttps, reqUrl, txid, param, header, null, callback, connectionTOMillis, readTOMillis);
		} catch (Exception e) {
			Log.e(TAG, ">catch. 3. aSyncGet " + e.getLocalizedMessage(), e);
			if (callback != null) {
				if (header != null) {
					Log.e(TAG, ">catch. 4. txid: " + txid);
					callback.onResponse(txid, null, AuthAdapterConstants.ERROR_CLIENT_INTERNAL, e);
				} else {
					Log.e(TAG, ">catch. <critical> header is null. 5. txid: " + txid);

					callback.onResponse(txid, null, AuthAdapterConstants.ERROR_CLIENT_INTERNAL, e);
				}
			} else {
				Log.e(TAG, ">catch. 6. callback: " + callback);
			}
		}
	}
}
