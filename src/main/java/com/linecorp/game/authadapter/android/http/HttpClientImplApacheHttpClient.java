/*
 * Backend for older API levels that runs each request on a small thread pool with the Apache HTTP
 * client. Every send builds a fresh client wrapper with its own thread-safe connection manager.
 * The scheme registry and HTTP parameters are created on first use and shared by all later
 * clients. The worker shuts the connection manager down when its request ends.
 */
package com.linecorp.game.authadapter.android.http;

import com.linecorp.game.pushadapter.android.http.apachewrap.FixedSSLSocketFactoryForHttpClient;
import com.linecorp.game.pushadapter.android.http.apachewrap.HttpClientWrap;
import com.linecorp.game.commons.extra.Log;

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
	private static final String TAG = HttpClientImplApacheHttpClient.class.getName();

	/**
	 * Pool of at most five threads with no waiting queue. A SynchronousQueue only hands a task
	 * straight to a thread, so a sixth concurrent request makes execute throw
	 * RejectedExecutionException, which HttpClient turns into an error callback. Idle threads end
	 * after 120 seconds, and a core size of zero lets the pool shrink to none.
	 */
	protected static ExecutorService ex = new ThreadPoolExecutor(0, 5, 120L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());

	// For HttpsClient
	private static SchemeRegistry schregForHttpClient = null;
	private static HttpParams paramsForHttpClient = null;

	/**
	 * @param String
	 *            reqMethod, boolean isHttps, String reqUrl, String transactionId, Map<String, String> param, Map<String, String> header, String requestBody, Response callback, int connectionTOMillis, int
	 *            readTOMillis Android 2.2以前用に使う
	 */
	@Override
	public void send(String reqMethod, boolean isHttps, String reqUrl, String transactionId, Map<String, String> param, Map<String, String> header, String requestBody, HttpClient.Response callback,
			int connectionTOMillis, int readTOMillis) throws Exception {

		// The client is created on the caller's thread, before the task is queued; the worker then
		// owns it and shuts it down.
		HttpClientThreadApacheHttpClient threadObj = new HttpClientThreadApacheHttpClient(reqMethod, isHttps, reqUrl, transactionId, param, header, requestBody, callback, getHttpClient(connectionTOMillis, readTOMillis));
		ex.execute(threadObj);
	}
	
	/**
	 * 非同期でHTTPSアクセスする場合のHttpClient。インスタンスは使いまわさないが、SchemeRegistryとHttpParamsは使いまわす
	 * 
	 * @return own resource:HttpClientWrap
	 */
	private static HttpClientWrap getHttpClient(int connectionTOMillis, int readTOMillis) {
		// SchemeRegistryを初回のみ作成する
		if (schregForHttpClient == null) {
			// Port 80 maps to plain sockets and port 443 to the SSL socket factory; the scheme is
			// chosen from the URL the worker builds.
			schregForHttpClient = new SchemeRegistry();
			try {

				schregForHttpClient.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
				schregForHttpClient.register(new Scheme("https", FixedSSLSocketFactoryForHttpClient.getInstance(), 443));
			} catch (Exception e) {
				Log.e(TAG, "<catch>.============ getHttpClient fail. register is fail. e:" + e.getLocalizedMessage(), e);
				// The half-filled registry is dropped so that the next call registers again.
				// Returning null here passes a null client to the worker, whose execute then fails
				// and reports ERROR_CLIENT_INTERNAL.
				schregForHttpClient = null;
				return null;
			}
		}

		// Built once with the timeouts of the first call. Later calls reuse these parameters, so
		// timeouts passed afterwards do not change them. HTTP/1.1 and a UTF-8 content charset are
		// fixed here for every client.
		if (paramsForHttpClient == null) {
			paramsForHttpClient = new BasicHttpParams();
			HttpConnectionParams.setSoTimeout(paramsForHttpClient, readTOMillis);
			HttpConnectionParams.setConnectionTimeout(paramsForHttpClient, connectionTOMillis);
			HttpProtocolParams.setContentCharset(paramsForHttpClient, "UTF-8");
			HttpProtocolParams.setVersion(paramsForHttpClient, HttpVersion.HTTP_1_1);
		}
		// A new connection manager per call means connections are not pooled across requests.
		return new HttpClientWrap(new ThreadSafeClientConnManager(paramsForHttpClient, schregForHttpClient), paramsForHttpClient);

	}
}
