/*
 * Hands each request to a HttpClientThreadHttpUrlConnection on a shared pool of at most five
 * threads with no queue, so a sixth concurrent send throws RejectedExecutionException out of
 * execute. Timeouts are passed with each request, and no SSL socket factory is given.
 */
package com.linecorp.game.ranking.android.http;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * <pre>
 * OS VERSION が2.3以上の場合に使用するIHttpClientImplの実装クラスです。
 *
 * </pre>
 */
public class HttpClientImplHttpUrlConnection implements IHttpClientImpl {
	private static final String TAG = HttpClientImplHttpUrlConnection.class.getName();

	protected static ExecutorService ex = new ThreadPoolExecutor(0, 5,
			120L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());

	@Override
	public void send(String method, boolean isHttps, String url, String txid,
			Map<String, String> param, Map<String, String> header,
			String requestBody, HttpClient.Response callback, int connectionTOMillis,
			int readTOMillis) throws Exception {
		ex.execute(new HttpClientThreadHttpUrlConnection(method, isHttps, url, txid, param, header,
				requestBody, callback, connectionTOMillis, readTOMillis, null));
	}
}
