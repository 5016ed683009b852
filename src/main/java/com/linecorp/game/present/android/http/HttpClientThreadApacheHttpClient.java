/*
 * Performs one request with the Apache client on a worker thread and reports the outcome to the
 * callback. run builds the URL from the scheme flag, the request string and the query parameters.
 * It sends a GET, or for any other method a POST with the body as a UTF-8 string entity. In
 * finally it passes the status code and the body stream to the callback, unwrapped from gzip when
 * the entity says so. When no response was received, the callback gets ERROR_CLIENT_INTERNAL and
 * the caught exception. The connection manager is shut down only after the callback returns.
 */
package com.linecorp.game.present.android.http;

import android.net.Uri;
import android.text.TextUtils;

import com.linecorp.game.commons.extra.Log;
import com.linecorp.game.present.android.constant.PresentConstants;
import com.linecorp.game.pushadapter.android.http.apachewrap.HttpClientWrap;

import java.io.InputStream;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

/**
 * Holds everything for one request; an instance is single use, since run shuts its client's
 * connection manager down.
 */
public class HttpClientThreadApacheHttpClient extends AbstractHttpClientThread {
    private static final String TAG = HttpClientThreadApacheHttpClient.class.getName();

    private String reqMethod;
    private boolean isHttps;
    private String reqUrl;
    private String txid;
    private Map<String, String> param;
    private Map<String, String> header;
    private String requestBody;
    private HttpClient.Response callback;
    private HttpClientWrap httpClientWrap;

    public HttpClientThreadApacheHttpClient(String reqMethod, boolean isHttps, String reqUrl, String txid,
            Map<String, String> param, Map<String, String> header, String requestBody, HttpClient.Response callback,
            HttpClientWrap httpClientWrap) {
        this.reqMethod = reqMethod;
        this.isHttps = isHttps;
        this.reqUrl = reqUrl;
        this.txid = txid;
        this.param = param;
        this.header = header;
        this.requestBody = requestBody;
        this.callback = callback;
        this.httpClientWrap = httpClientWrap;
    }

    @Override
    public void run() {
        HttpClientWrap httpClientWrapLocal = this.httpClientWrap;
        HttpResponse response = null;
        Exception error = null;

        Uri.Builder builder = new Uri.Builder();

        if (this.isHttps) {
            builder.scheme("https");
            if (this.reqUrl.startsWith("https://")) {
                builder.encodedAuthority(this.reqUrl.substring(8));
            } else {
                builder.encodedAuthority(this.reqUrl);
            }
        } else {
            builder.scheme("http");
            if (this.reqUrl.startsWith("http://")) {
                builder.encodedAuthority(this.reqUrl.substring(7));
            } else {
                builder.encodedAuthority(this.reqUrl);
            }
        }

        // GETパラメータ
        if (this.param != null) {
            // Each entry becomes an encoded query parameter in map iteration order; for example,
            // {count=3} adds ?count=3.
            for (String key : this.param.keySet()) {
                // appendQueryParameter encodes each key and value.
                builder.appendQueryParameter(key, this.param.get(key));
            }
        }

        try {
            // Any method other than GET is sent as a POST.
            if ("GET".equals(reqMethod)) {
                Log.d(TAG, "check! " + reqMethod + " Apache.requestBody" + requestBody + ", requestURL:"
                        + builder.build().toString());
                // GETメソッドのセット
                HttpGet httpget = new HttpGet(builder.build().toString());
                // Set before the caller's headers, and setHeader replaces by name, so a
                // caller-supplied Accept-Encoding wins.
                httpget.setHeader("Accept-Encoding", "gzip, deflate");

                if (this.header != null) {
                    Log.d(TAG, "check! header:" + header.keySet());
                    for (String key : this.header.keySet()) {
                        httpget.setHeader(key, this.header.get(key));
                    }
                }
                // リクエストの実行
                response = httpClientWrapLocal.execute(httpget);
            } else {
                Log.d(TAG, "check! POST Apache.requestBody" + requestBody + ", requestURL:"
                        + builder.build().toString());
                // POSTメソッドのセット
                HttpPost httppost = new HttpPost(builder.build().toString());
                // A null requestBody makes building the entity below throw, which ends in the
                // ERROR_CLIENT_INTERNAL callback.
                httppost.setHeader("Accept-Encoding", "gzip, deflate");

                // json ボディ送信
                StringEntity entity = new StringEntity(requestBody, "UTF-8");
                httppost.setEntity(entity);

                if (this.header != null) {
                    Log.d(TAG, "check! header:" + header.keySet());
                    for (String key : this.header.keySet()) {
                        httppost.setHeader(key, this.header.get(key));
                    }
                }
                // リクエストの実行
                response = httpClientWrapLocal.execute(httppost);
            }
        } catch (Exception e) {
            // Kept for the finally block, which passes it on only when no response exists.
            error = e;
            Log.d(TAG, "<catch.> =========== Exception:" + e.toString());
        } finally {
            // finally makes the callback run whether execute returned or threw. When a status line
            // exists, the server's code is reported even if reading the body fails.
            if ((response != null && response.getStatusLine() != null)) {
                if (response.getEntity() != null) {
                    InputStream inStream;
                    try {
                        // The stream given to the callback is still tied to this connection. The
                        // callback must read it before returning, because the connection manager
                        // is shut down right after.
                        if (isGZipHttpResponse(response)) {
                            Log.d(TAG, " 3. response(GZIPInputStream):" + response.toString());
                            inStream = new GZIPInputStream(response.getEntity().getContent());
                            this.callback.onResponse(this.txid, inStream,
                                    response.getStatusLine().getStatusCode(), null);
                        } else {
                            Log.d(TAG, " 3.5 response(InputStream):" + response.toString());
                            this.callback.onResponse(this.txid, response.getEntity().getContent(),
                                    response.getStatusLine().getStatusCode(), null);
                        }

                    } catch (Exception e) {
                        // Reached when getContent fails or the GZIPInputStream constructor cannot
                        // read a gzip header. The callback gets the real status, the exception and
                        // no stream.
                        Log.d(TAG, " 4 catch.  getContent() error. >>Exception:" + e.toString());
                        this.callback.onResponse(this.txid, null, response.getStatusLine().getStatusCode(), e);

                    }
                } else {
                    Log.d(TAG, " 2. NO ENTITY! response:" + response);
                    this.callback.onResponse(this.txid, null, response.getStatusLine().getStatusCode(), null);
                }
            } else {
                Log.d(TAG, " 1. NO response:" + response);
                // Reached when execute threw or returned nothing. The status becomes
                // ERROR_CLIENT_INTERNAL, and error carries the cause, which may be null.
                this.callback.onResponse(this.txid, null, PresentConstants.ERROR_CLIENT_INTERNAL, error);
            }

            Log.d(TAG, " run end. response:" + response);

            // コネクションをリリース
            if (httpClientWrapLocal != null) {
                // Closes this request's own connection manager and its sockets; other requests use
                // separate managers.
                httpClientWrapLocal.getConnectionManager().shutdown();
            }
            Log.d(TAG, "finally. end of execute." );
        }
    }

    /**
     * gzipの圧縮かどうかを調べるメソッド
     * 
     * @param res
     *            サーバーからのレスポンス
     * @return true gzip圧縮されている/ false gzip圧縮されていない
     */
    private boolean isGZipHttpResponse(HttpResponse res) {
        // Reads Content-Encoding from the entity. Any value containing gzip, such as x-gzip,
        // counts as compressed; a missing or empty value does not.
        Header header = res.getEntity().getContentEncoding();
        Log.d(TAG, "isGZipHttpResponse[0]. header:" + header);

        if (header == null) {
            return false;
        }

        String value = header.getValue();

        Log.d(TAG, "isGZipHttpResponse[1]. value:" + value);
        if (TextUtils.isEmpty(value) || !value.contains("gzip")) {
            return false;
        } else {
            return true;
        }
    }

}
