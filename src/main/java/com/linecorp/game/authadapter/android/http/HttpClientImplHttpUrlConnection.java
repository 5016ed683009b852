/*
 * Backend for newer API levels. Each send wraps the request in an HttpURLConnection worker and
 * runs it on a pool of up to five threads with no queue. A request arriving while five are active
 * is rejected by execute, and HttpClient reports it as a client error. Idle threads end after 120
 * seconds.
 */
package com.linecorp.game.authadapter.android.http;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HttpClientImplHttpUrlConnection implements IHttpClientImpl {
	@SuppressWarnings("unused")
	private static final String TAG = HttpClientImplHttpUrlConnection.class.getName();
	
	protected static ExecutorService ex = new ThreadPoolExecutor(0, 5, 120L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());

	
	/**
	 * @param String reqMethod, boolean isHttps, String reqUrl,	String transactionId, Map<String, String> param, Map<String, String> header, String requestBody,Response callback,int connectionTOMillis,int readTOMillis
	 * Android 2.3以降用に使う
	 */
	@Override
	public void send(String reqMethod, boolean isHttps, String reqUrl, String transactionId, Map<String, String> param, Map<String, String> header, String requestBody, HttpClient.Response callback, int connectionTOMillis, int readTOMillis) throws Exception {
		HttpClientThreadHttpUrlConnection threadObj= new HttpClientThreadHttpUrlConnection(reqMethod, isHttps, reqUrl, transactionId, param, header, requestBody, callback, connectionTOMillis, readTOMillis, null);
		ex.execute(threadObj);

	}
}
