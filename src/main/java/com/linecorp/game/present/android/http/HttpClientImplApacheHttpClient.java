/*
 * Runs each request with the Apache HTTP client on a small shared thread pool. A fresh client is
 * built per request over a scheme registry and connection parameters that are created once and
 * then shared. send builds the client and queues the worker on the calling thread, so it returns
 * before any network I/O happens.
 */
package com.linecorp.game.present.android.http;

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
 * Android OS のバージョンが2.2以下の場合にApacheHttpClient によるリクエストの実装をするクラスです。
 */
public class HttpClientImplApacheHttpClient implements IHttpClientImpl {
    private static final String TAG = HttpClientImplApacheHttpClient.class.getName();

    /**
     * Core size 0, at most 5 threads, and idle threads end after 120 seconds. The SynchronousQueue
     * holds no backlog, so when all 5 threads are busy, execute throws RejectedExecutionException,
     * which send passes up to HttpClient's catch.
     */
    protected static ExecutorService ex = (ExecutorService) new ThreadPoolExecutor(0, 5, 120, TimeUnit.SECONDS,
            new SynchronousQueue<Runnable>());

    /**
     * Built on first use and reused afterwards; it is set back to null when registration fails, so
     * the next call tries again.
     */
    private static SchemeRegistry schregForHttpClient = null;

    private static HttpParams paramsForHttpClient = null;

    public HttpClientImplApacheHttpClient() {
    }

    @Override
    public void send(String reqMethod, boolean isHttps, String reqUrl, String txid, Map<String, String> param,
            Map<String, String> header, String requestBody, HttpClient.Response callback, int connectionTimerMillis,
            int readTimerMillis) throws Exception {

        // getHttpClient runs here on the caller's thread before the task is queued. The worker
        // receives its own client and shuts that client's connection manager down when it
        // finishes.
        ex.execute(new HttpClientThreadApacheHttpClient(reqMethod, isHttps, reqUrl, txid, param, header, requestBody,
                callback, getHttpClient(connectionTimerMillis, readTimerMillis)));
    }

    /** リクエスト時に接続先指定を行う HttpClient のインスタンスを返すメソッド */
    private static HttpClientWrap getHttpClient(int connectionTOMillis, int readTOMillis) {
        if (schregForHttpClient == null) {
            schregForHttpClient = new SchemeRegistry();
            try {
                schregForHttpClient.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                schregForHttpClient.register(new Scheme("https", FixedSSLSocketFactoryForHttpClient.getInstance(), 443));
            } catch (Exception e) {
                Log.e(TAG,
                        "<catch>.============ getHttpClient fail. register is fail. e:" + e.getLocalizedMessage(), e);
                schregForHttpClient = null;
                return null;
            }
        }
        // Filled once with the timeouts from the first call, and then reused by every later
        // client.
        if (paramsForHttpClient == null) {
            paramsForHttpClient = new BasicHttpParams();
            HttpConnectionParams.setSoTimeout(paramsForHttpClient, readTOMillis);
            HttpConnectionParams.setConnectionTimeout(paramsForHttpClient, connectionTOMillis);
            HttpProtocolParams.setContentCharset(paramsForHttpClient, "UTF-8");
            HttpProtocolParams.setVersion(paramsForHttpClient, HttpVersion.HTTP_1_1);
        }

        // Each call gets a new connection manager, so one worker shutting its manager down does
        // not touch other requests.
        return new HttpClientWrap(new ThreadSafeClientConnManager(paramsForHttpClient, schregForHttpClient),
                paramsForHttpClient);
    }

}
