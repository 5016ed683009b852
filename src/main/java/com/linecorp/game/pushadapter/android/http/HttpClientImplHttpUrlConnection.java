/*
 * Backend for newer Android releases: send only queues an HttpClientThreadHttpUrlConnection on a
 * pool that runs at most five requests at once and keeps no idle core threads. A sixth concurrent
 * request is rejected with an exception that reaches HttpClient's catch.
 */
package com.linecorp.game.pushadapter.android.http;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HttpClientImplHttpUrlConnection implements IHttpClientImpl {
	
	private static final String TAG = HttpClientImplHttpUrlConnection.class.getName(); //$NON-NLS-1$
	
	protected static ExecutorService ex = new ThreadPoolExecutor(0, 5, 120L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
		
	
	@Override
	public void send(String reqMethod, boolean isHttps, String reqUrl, String txid, Map<String, String> param, Map<String, String> header, 
			String requestBody, HttpClient.Response callback, int connectionTimerMillis, int readTimerMillis) throws Exception{
		ex.execute(new HttpClientThreadHttpUrlConnection(reqMethod, isHttps, reqUrl, txid, param, header, requestBody, callback, connectionTimerMillis, readTimerMillis, null));
	}
	
}
