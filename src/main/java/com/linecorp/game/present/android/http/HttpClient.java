/*
 * Sends the SDK's asynchronous GET and POST requests through one of two transport implementations.
 * The implementation is picked by the device's API level on first use and then kept in a static
 * field. aSyncGet and aSyncPost pass the current static timeouts to that implementation's send and
 * return at once. The request itself runs on a worker thread, which reports through the Response
 * callback. If send throws, for example because the worker pool refuses the task, the failure is
 * turned into a callback with ERROR_CLIENT_INTERNAL, so the caller still hears back.
 */
package com.linecorp.game.present.android.http;

import android.os.Build;

import com.linecorp.game.commons.extra.Log;
import com.linecorp.game.present.android.constant.PresentConstants;

import java.io.InputStream;
import java.util.Map;

/**
 * 接続先サーバーとの通信を行うクラスです。
 * Android OS のバージョン2.3以上の場合はHttpUrlConnectionによるリクエスト、2.2以下の場合はApacheHttpClientによるリクエストが行われます。
 */
public class HttpClient {
    /** HTTPS 接続確立する場合のフラグ */
    public static final boolean MODE_HTTPS = true;
    
    /** HTTP 接続確立する場合のフラグ */
    public static final boolean MODE_HTTP  = false;
    private static final String TAG = HttpClient.class.getName();


    /** httpclient 接続タイムアウト(ミリ秒)  */
    protected static int connectionTOMillis = 5000;

    /** httpclient レスポンス読み込みタイムアウト(ミリ秒) */
    protected static int readTOMillis = 10000;

    /**
     * Null until the first request; getHttpClientImpl fills it once, and the same instance is then
     * reused for the life of the process.
     */
    private static IHttpClientImpl httpClientImpl = null;

    /**
     * 接続タイムアウトの時間をミリ秒以内で設定できます。
     * @param timeout 設定する時間（ミリ秒で）
     */
    public static void setConnectionTimeout(int timeout) {
        // Only affects requests started after this call; a request already handed to send keeps
        // the value it was given.
        connectionTOMillis = timeout;
    }

    /**
     * 読込みタイムアウトの時間をミリ秒以内で設定できます。
     * @param timeout 設定する時間（ミリ秒で）
     */
    public static void setReadTimeout(int timeout) {
        readTOMillis = timeout;
    }

    /**
     * Returns the cached implementation and creates it on first use. API level 8 (FROYO) or below
     * gets the Apache-based one, anything newer the HttpURLConnection one. For example, SDK_INT 8
     * selects Apache and 9 selects HttpURLConnection.
     */
    private static IHttpClientImpl getHttpClientImpl() {
        Log.i(TAG, "Build.VERSION.SDK_INT:" + Build.VERSION.SDK_INT + ",Build.VERSION_CODES.FROYO:"
                + Build.VERSION_CODES.FROYO);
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

    /**
     * HTTP/HTTPS の POSTリクエストを非同期で送信します。
     * 
     * @param isHttps  true:HTTPS, false:HTTP
     * @param reqUrl   文字列 URL
     * @param txid トランザクションID
     * @param param リクエストパラメータ - Map
     * @param header リクエストヘッダー - HashMap
     * @param requestBody リクエストするデータ - String形式で送る。json format が多い
     * @param callback AsyncHttpClient のレスポンスを返却するためのコールバック
     */
    public static void aSyncPost(final boolean isHttps, final String reqUrl, final String txid,
            final Map<String, String> param, final Map<String, String> header, final String requestBody,
            final Response callback) {
        final IHttpClientImpl httpClientImpl = getHttpClientImpl();
        Log.i(TAG, "POST HTTP URL : " + reqUrl + ", isHttps:" + isHttps);
        // send only queues the work and returns, and the response arrives later on a worker
        // thread. Exceptions thrown here, such as a rejected task when the pool is full, are
        // reported by the catch below.
        try {
            httpClientImpl.send("POST", isHttps, reqUrl, txid, param, header, requestBody,
                    callback, connectionTOMillis, readTOMillis);
        } catch (Exception e) {
            Log.e(TAG, ">catch. 0. aSyncPost " + e.getLocalizedMessage(), e);
            // The header check only changes the log text: both branches report
            // ERROR_CLIENT_INTERNAL with no stream. Without a callback the failure is only logged.
            if (callback != null) {
                if (header != null) {
                    Log.e(TAG, ">catch. 1. txid: " + txid);
                    callback.onResponse(txid, null, PresentConstants.ERROR_CLIENT_INTERNAL, e);
                } else {
                    Log.e(TAG, ">catch. <critical> header is null. 2. txid: " + txid);
                    callback.onResponse(txid, null, PresentConstants.ERROR_CLIENT_INTERNAL, e);
                }
            } else {
                Log.e(TAG, ">catch. 3. callback: " + callback);
            }
        }
    }

    /**
     * HTTP/HTTPS の GETリクエストを非同期で送信します。
     * 
     * @param isHttps
     *            true:HTTPS, false:HTTP
     * @param reqUrl
     *            String URL
     * @param txid
     *            処理・終了識別用Id
     * @param param
     *            リクエストパラメータ - Map
     * @param header
     *            リクエストヘッダー - HashMap
     * @param callback
     *            AsyncHttpClient のレスポンスを返却するためのコールバック
     */
    public static void aSyncGet(final boolean isHttps, final String reqUrl, final String txid,
            final Map<String, String> param, final Map<String, String> header, final Response callback) {
        final IHttpClientImpl httpClientImpl = getHttpClientImpl();
        Log.i(TAG, "GET HTTP URL : " + reqUrl + ", isHttps:" + isHttps);
        try {
            // requestBody is passed as null for GET, and the HttpURLConnection worker relies on
            // that to skip writing a body.
            httpClientImpl.send("GET", isHttps, reqUrl, txid, param, header, null, callback,
                    connectionTOMillis, readTOMillis);
        } catch (Exception e) {
            Log.e(TAG, ">catch. 3. aSyncGet " + e.getLocalizedMessage(), e);
            // Reports failures the same way as aSyncPost: ERROR_CLIENT_INTERNAL and the exception,
            // whatever the header.
            if (callback != null) {
                if (header != null) {
                    Log.e(TAG, ">catch. 4. txid: " + txid);
                    callback.onResponse(txid, null, PresentConstants.ERROR_CLIENT_INTERNAL, e);
                } else {
                    Log.e(TAG, ">catch. <critical> header is null. 5. txid: " + txid);
                    callback.onResponse(txid, null, PresentConstants.ERROR_CLIENT_INTERNAL, e);
                }
            } else {
                Log.e(TAG, ">catch. 6. callback: " + callback);
            }
        }
    }

    /**
     * HTTP/HTTPS 非同期リクエストでレスポンスが返ってきた際のコールバック
     */
    public interface Response {
        /**
         * 非同期通信のレスポンスを返却するためのコールバック
         * 
         * @param txid 処理・終了識別用Id
         * @param data 取得データのストリーム
         * @param httpStatusCode Server からの status code
         * @param e 発生した例外
         */
        public void onResponse(String txid, InputStream data, int httpStatusCode, Exception e);
    }
}
