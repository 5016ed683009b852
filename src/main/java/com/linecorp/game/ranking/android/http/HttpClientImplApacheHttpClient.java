/*
 * Runs each request as a task on a shared bounded pool. Every request gets a fresh Apache client,
 * built on a scheme registry and parameter set that are created lazily and shared by the whole
 * process. The registry serves http on port 80 with plain sockets and https on 443 with
 * FixedSSLSocketFactoryForHttpClient.
 */
package com.linecorp.game.ranking.android.http;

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

/**
 * <pre>
 * OS VERSION が2.2以下の場合に使用するIHttpClientImplの実装クラスです。
 *
 * </pre>
 */
public class HttpClientImplApacheHttpClient implements IHttpClientImpl {
	private static final String TAG = HttpClientImplApacheHttpClient.class.getName();
	
	/**
	 * The pool has no core threads and at most five threads, and an idle thread ends after 120 s.
	 * The SynchronousQueue holds no tasks, so a sixth concurrent request makes execute throw
	 * RejectedExecutionException, which HttpClient turns into an error callback.
	 */
	protected static ExecutorService ex = new ThreadPoolExecutor(0, 5, 120L,
			TimeUnit.SECONDS, new SynchronousQueue<Runnable>());

	@Override
	public void send(String method, boolean isHttps, String url, String txid,
			Map<String, String> param, Map<String, String> header,
			String requestBody, HttpClient.Response callback, int connectionTOMillis, int readTOMillis)
			throws Exception {
		// getHttpClient runs on the calling thread before the task is queued, so each worker
		// starts with its client already built.
		ex.execute(new HttpClientThreadApacheHttpClient(method, isHttps, url, txid, param, header,
				requestBody, callback, getHttpClient(connectionTOMillis, readTOMillis)));
	}

	private static SchemeRegistry schregForHttpClient = null;

	private static HttpParams paramsForHttpClient = null;

	/**
	 * Returns null when registering a scheme throws. The registry is reset to null so that the
	 * next call tries again.
	 */
	private static HttpClientWrap getHttpClient(int connectionTOMillis, int readTOMillis) {
		if (schregForHttpClient == null) {
			schregForHttpClient = new SchemeRegistry();
			try {
				schregForHttpClient.register(new Scheme("http", PlainSocketFactory
						.getSocketFactory(), 80));
				schregForHttpClient.register(new Scheme("https",
						FixedSSLSocketFactoryForHttpClient.getInstance(), 443));
			} catch (Exception e) {
				Log.e(TAG, "<catch>.============ getHttpClient fail. register is fail. e:"
						+ e.getLocalizedMessage(), e);
				schregForHttpClient = null;
				return null;
			}
		}

		// Built only once. The timeouts passed on the first call are stored here, and later calls
		// reuse them whatever values they pass.
		if (paramsForHttpClient == null) {
			paramsForHttpClient = new BasicHttpParams();
			HttpConnectionParams.setSoTimeout(paramsForHttpClient, readTOMillis);
			HttpConnectionParams.setConnectionTimeout(paramsForHttpClient, connectionTOMillis);
			HttpProtocolParams.setContentCharset(paramsForHttpClient, "UTF-8");
			HttpProtocolParams.setVersion(paramsForHttpClient, HttpVersion.HTTP_1_1);
		}

		// Each request gets a new connection manager, so the worker can shut it down after its
		// single request without touching other requests.
		return new HttpClientWrap(new ThreadSafeClientConnManager(paramsForHttpClient,
				schregForHttpClient), paramsForHttpClient);
	}
}
