/*
 * Backend for older Android releases that runs each request on the Apache HttpClient. send builds
 * a fresh client around a new thread-safe connection manager, then queues a worker that performs
 * the request and shuts that manager down afterwards. The scheme registry and connection
 * parameters are static and built lazily on the first send.
 */
package com.linecorp.game.pushadapter.android.http;

import com.linecorp.game.commons.extra.Log;
import com.linecorp.game.pushadapter.android.http.apachewrap.FixedSSLSocketFactoryForHttpClient;
import com.linecorp.game.pushadapter.android.http.apachewrap.HttpClientWrap;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpVersion;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpClientImplApacheHttpClient implements IHttpClientImpl {
	
	private static final String TAG = HttpClientImplApacheHttpClient.class.getName(); //$NON-NLS-1$
	
	/**
	 * No core threads and a SynchronousQueue: up to five requests run at once, idle threads end
	 * after 120 seconds, and a sixth concurrent request is rejected with an exception that
	 * HttpClient turns into a 6001 callback.
	 */
	protected static ExecutorService ex = new ThreadPoolExecutor(0, 5, 120L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
	
	private static SchemeRegistry schregForHttpClient = null; 	
	private static HttpParams paramsForHttpClient = null;
	
	@Override
	public void send(String method, boolean isHttps, String reqUrl, String txid, Map<String, String> param, 
			Map<String, String> header, String requestBody, HttpClient.Response callback, int connectionTimerMillis, int readTimerMillis) throws Exception{
		ex.execute(new HttpClientThreadApacheHttpClient(method, isHttps, reqUrl, txid, param, header, requestBody, callback, getHttpClient(connectionTimerMillis, readTimerMillis)));
	}
	
	/**
	 * The scheme registry and the parameters are created once and shared by all clients.
	 */
    private static HttpClientWrap getHttpClient(int connectionTimeoutMillis, int readTimeoutMillis) {
    	
		// If registering a scheme fails, the registry is reset to null so the next call retries,
		// and null is returned as the client; the worker's execute call then fails inside its try
		// and reports 6001.
		if(schregForHttpClient==null){
			schregForHttpClient = new SchemeRegistry();
			try{
				schregForHttpClient.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80)); //$NON-NLS-1$
				schregForHttpClient.register(new Scheme("https", FixedSSLSocketFactoryForHttpClient.getInstance(), 443)); //$NON-NLS-1$
			}catch(Exception e){
				Log.e(TAG,"<catch>.============ getHttpClient fail. register is fail. e:" + e.getLocalizedMessage(),e); //$NON-NLS-1$
				schregForHttpClient = null;
				return null;
			}
		}
		
		// The timeouts passed on the first call are the only ones ever written here, so later
		// setter changes do not reach this backend.
		if(paramsForHttpClient==null){
			paramsForHttpClient = new BasicHttpParams();
			HttpConnectionParams.setSoTimeout(paramsForHttpClient, readTimeoutMillis);
			HttpConnectionParams.setConnectionTimeout(paramsForHttpClient, connectionTimeoutMillis);
			HttpProtocolParams.setContentCharset(paramsForHttpClient, "UTF-8"); //$NON-NLS-1$
			HttpProtocolParams.setVersion(paramsForHttpClient, HttpVersion.HTTP_1_1);
		}
		
		return new HttpClientWrap (new ThreadSafeClientConnManager(paramsForHttpClient, schregForHttpClient), paramsForHttpClient);
    }

}
