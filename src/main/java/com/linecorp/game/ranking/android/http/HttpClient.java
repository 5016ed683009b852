/*
 * Sends asynchronous GET and POST requests through a static entry point. One IHttpClientImpl is
 * chosen per process by Android SDK level, and the current connect and read timeouts go with each
 * call. The implementation runs the request on a worker thread, which reports the result through
 * the Response callback. If handing the request over throws, for example when the worker pool is
 * full, the caller's thread gets an immediate callback with Constants.ERROR_CLIENT_INTERNAL. The
 * timeout setters change static state that is read at each send, so they affect only later
 * requests.
 */
package com.linecorp.game.ranking.android.http;

import android.os.Build;

import com.linecorp.game.commons.extra.Log;
import com.linecorp.game.ranking.android.constant.Constants;

import java.io.InputStream;
import java.util.Map;

public class HttpClient {
	private static final String TAG = HttpClient.class.getName();
	
	public static final boolean MODE_HTTP = false;
	public static final boolean MODE_HTTPS = true;
	
	/**
	 * Defaults are 5 s to connect and 10 s per read. Both values are in milliseconds and are
	 * passed unchanged to the implementation on every send.
	 */
	protected static int connectionTOMillis = 5000;
	protected static int readTOMillis = 10000;

	public static void setConnectionTimeout(int connectionTimeout_millis) {
		connectionTOMillis = connectionTimeout_millis;
	}

	public static void setReadTimeout(int readTimeout_millis) {
		readTOMillis = readTimeout_millis;
	}

	/**
	 * HttpClientの実装クラス。OSバージョンにより初回使用時に選択される。
	 */
	private static IHttpClientImpl httpClientImpl = null;

	/**
	 * Creates the implementation lazily on the first call. SDK levels up to and including FROYO
	 * get the Apache client, and later levels get HttpURLConnection. After that, every call
	 * returns the same instance.
	 */
	private static IHttpClientImpl getHttpClientImpl() {

		Log.i(TAG, "Build.VERSION.SDK_INT:" + Build.VERSION.SDK_INT
				+ ",Build.VERSION_CODES.FROYO:" + Build.VERSION_CODES.FROYO);
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
			if (httpClientImpl == null) {
				Log.i(TAG, "USE - HttpClientImplApacheHttpClient!!");
				httpClientImpl = new HttpClientImplApacheHttpClient();
			}
			return httpClientImpl;
		} else {
			if (httpClientImpl == null) {
				Log.i(TAG, "USE - HttpClientImplHttpUrlConnection!!");
				httpClientImpl = new HttpClientImplHttpUrlConnection();
			}
			return httpClientImpl;
		}
	}

	public static void aSyncPost(boolean https, String url, String txid,
			Map<String, String> property, Map<String, String> requestProperty,
			String requestBody, Response callback) {
		IHttpClientImpl impl = getHttpClientImpl();
		Log.i(TAG, "POST HTTP URL : " + url + ", isHttps:" + https);
		// An exception here comes from handing the request off, not from the network. Each worker
		// reports its own network failures through the callback.
		try {
			impl.send("POST", https, url, txid, property, requestProperty, requestBody, callback,
					connectionTOMillis, readTOMillis);
		} catch (Exception e) {
			Log.e(TAG, ">catch. 0. aSyncPost " + e.getLocalizedMessage(), e);
			// With no callback the failure is only logged. Both header branches send the same
			// error callback and differ only in what they log.
			if (callback != null) {
				if (requestProperty != null) {
					Log.e(TAG, ">catch. 1. txid: " + txid);
					callback.onResponse(txid, null, Constants.ERROR_CLIENT_INTERNAL, e);
				} else {
					Log.e(TAG, ">catch. <critical> header is null. 2. txid: " + txid);
					callback.onResponse(txid, null, Constants.ERROR_CLIENT_INTERNAL, e);
				}
			} else {
				Log.e(TAG, ">catch. 3. callback: " + callback);
			}
			
		}
	}

	public static void aSyncGet(boolean https, String url, String txid,
			Map<String, String> property, Map<String, String> requestProperty,
			Response callback) {
		IHttpClientImpl impl = getHttpClientImpl();
		Log.i(TAG, "GET HTTP URL : " + url + ", isHttps:" + https);
		try {
			impl.send("GET", https, url, txid, property, requestProperty, null, callback,
					connectionTOMillis, readTOMillis);
		} catch (Exception e) {
			Log.e(TAG, ">catch. 3. aSyncGet " + e.getLocalizedMessage(), e);
			if (callback != null) {
				if (requestProperty != null) {
					Log.e(TAG, ">catch. 4. txid: " + txid);
					callback.onResponse(txid, null, Constants.ERROR_CLIENT_INTERNAL, e);
				} else {
					Log.e(TAG, ">catch. <critical> header is null. 5. txid: " + txid);
					callback.onResponse(txid, null, Constants.ERROR_CLIENT_INTERNAL, e);
				}
			} else {
				Log.e(TAG, ">catch. 6. callback: " + callback);
			}
		}
	}

	/**
	 * Runs on the worker thread, or on the caller's thread when the hand-off fails. txid is passed
	 * back unchanged so the caller can match the reply to its request.
	 */
	public interface Response {
		public void onResponse(String txid, InputStream data,
				int response_code, Exception e);
	}
}
