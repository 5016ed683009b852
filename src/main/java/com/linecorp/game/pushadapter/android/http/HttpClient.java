/*
 * Static entry point for asynchronous HTTP GET and POST requests. On each call it picks a backend
 * by Android SDK level, caches it, and hands it the request plus the current timeouts. The backend
 * runs the request on its own thread pool and reports back through the Response callback, so
 * aSyncGet and aSyncPost return before any network work is done. If handing the request over
 * throws, the callback is called at once on the caller's thread with result 6001 and the
 * exception. Timeouts are read on every call, so set them before issuing the requests they should
 * apply to.
 */
package com.linecorp.game.pushadapter.android.http;

import android.os.Build;

import com.linecorp.game.commons.extra.Log;

import java.io.InputStream;
import java.util.Map;

public class HttpClient {
	private static final String TAG = HttpClient.class.getName(); //$NON-NLS-1$
	
	/**
	 * Values for the httpsMode argument; true selects an https URL scheme.
	 */
	public static final boolean MODE_HTTP = false;
	public static final boolean MODE_HTTPS = true;
	
	/**
	 * Shared defaults in milliseconds, changed only through the setters below and passed to the
	 * backend on each request.
	 */
	protected static int connectionTOMillis = 5000; 
	protected static int readTOMillis = 10000; 
	
	private static IHttpClientImpl httpClientImpl = null;
	
	/**
	 * result carries the HTTP status code, or 6001 for a network or dispatch failure; is may be
	 * null, for example when no body came back.
	 */
	public interface Response {
		void onResponse(String txid, InputStream is, int result, Exception e);
	}
	
	public static void setConnectionTimeout(int timeoutMillis) {
		connectionTOMillis = timeoutMillis;
	}
	public static void setReadTimeout(int timeoutMillis) {
		readTOMillis = timeoutMillis;
	}
	
	/**
	 * Chooses the backend on first use: Froyo or lower gets the Apache client and anything newer
	 * gets HttpURLConnection; later calls return the cached instance.
	 */
	private static IHttpClientImpl getHttpClientImpl(){
		Log.i(TAG,"Build.VERSION.SDK_INT:" + Build.VERSION.SDK_INT + ",Build.VERSION_CODES.FROYO:" + Build.VERSION_CODES.FROYO ); //$NON-NLS-1$ //$NON-NLS-2$
		if (Build.VERSION.SDK_INT<= Build.VERSION_CODES.FROYO){ //2.2이하에서는
			if(httpClientImpl == null){
				Log.i(TAG,"USE - HttpClientImplApacheHttpClient!!"); //$NON-NLS-1$
				httpClientImpl = new HttpClientImplApacheHttpClient();
			}
		}else{
			if(httpClientImpl == null){
				Log.i(TAG,"USE - HttpClientImplHttpUrlConnection!!"); //$NON-NLS-1$
				httpClientImpl = new HttpClientImplHttpUrlConnection();
			}
		}
		return httpClientImpl;
	}
	
	
	public static void aSyncPost(boolean httpsMode, String url, String txid, Map<String, String> param,
			Map<String, String> header, String requestBody, Response callback ) {
		IHttpClientImpl impl = HttpClient.getHttpClientImpl();
		Log.i(TAG,"POST HTTP URL : " + url + ", isHttps:" + httpsMode ); //$NON-NLS-1$ //$NON-NLS-2$
		try{
			impl.send( "POST", httpsMode, url, txid, param, header, requestBody, callback, connectionTOMillis, readTOMillis); //$NON-NLS-1$
		}catch(Exception e){
			Log.e(TAG, ">catch. 0. aSyncPost " + e.getLocalizedMessage(),e); //$NON-NLS-1$
    		if(callback!=null){
    			if(header!=null){
        			Log.e(TAG, ">catch. 1. txid: " + txid); //$NON-NLS-1$
        			callback.onResponse(txid, null, 6001, e );
        		}else{
        			Log.e(TAG, ">catch. <critical> header is null. 2. txid: " + txid); //$NON-NLS-1$
        			callback.onResponse(txid, null, 6001, e );
        		}
    		}else{
    			Log.e(TAG, ">catch. 3. callback: " + callback); //$NON-NLS-1$
    		}
		}
	}
	
	public static void aSyncGet(boolean httpsMode, String url, String txid, Map<String, String> param,
			Map<String, String> header, Response callback ) {
		
		IHttpClientImpl impl = HttpClient.getHttpClientImpl();
		
		Log.i(TAG,"GET HTTP URL : " + url + ", isHttps:" + httpsMode ); //$NON-NLS-1$ //$NON-NLS-2$
		try{
			impl.send( "GET", httpsMode, url, txid, param, header, null, callback, connectionTOMillis, readTOMillis); //$NON-NLS-1$
		}catch(Exception e){
			Log.e(TAG, ">catch. 3. aSyncGet " + e.getLocalizedMessage(),e); //$NON-NLS-1$
			if(callback!=null){
    			if(header!=null){
        			Log.e(TAG, ">catch. 4. txid: " + txid); //$NON-NLS-1$
        			callback.onResponse(txid, null, 6001, e);
        		}else{
        			Log.e(TAG, ">catch. <critical> header is null. 5. txid: " + txid); //$NON-NLS-1$
        			callback.onResponse(txid, null, 6001, e);
        		}
    		}else{
    			Log.e(TAG, ">catch. 6. callback: " + callback); //$NON-NLS-1$
    		}
		}
	}

}
