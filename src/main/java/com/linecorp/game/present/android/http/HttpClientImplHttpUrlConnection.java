/*
 * Queues each request as an HttpURLConnection worker on its own bounded thread pool and returns at
 * once, passing the caller's timeouts through unchanged.
 */
package com.linecorp.game.present.android.http;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Android OS のバージョンが2.3以上の場合にHttpUrlConnection によるリクエストの実装をするクラスです。
 */
public class HttpClientImplHttpUrlConnection implements IHttpClientImpl {
    private static final String TAG = HttpClientImplHttpUrlConnection.class.getName();

    /**
     * Same sizing as the Apache variant: up to 5 concurrent requests and no queue, so another send
     * while 5 are running throws RejectedExecutionException to the caller.
     */
    protected static ExecutorService ex = (ExecutorService) new ThreadPoolExecutor(0, 5, 120, TimeUnit.SECONDS,
            new SynchronousQueue<Runnable>());

    public HttpClientImplHttpUrlConnection() {
    }

    @Override
    public void send(String reqMethod, boolean isHttps, String reqUrl, String txid, Map<String, String> param,
            Map<String, String> header, String requestBody, HttpClient.Response callback, int connectionTimerMillis,
            int readTimerMillis) throws Exception {

        ex.execute(new HttpClientThreadHttpUrlConnection(reqMethod, isHttps, reqUrl, txid, param, header, requestBody,
                callback, connectionTimerMillis, readTimerMillis, null));
    }
}
