/*
 * Performs one request over HttpURLConnection on a worker thread. run builds the URL with encoded
 * query parameters and a scheme prefix, and sets the method, timeouts and headers. It writes the
 * body when there is one, then reads the status and the body stream, unwrapping gzip. The finally
 * block hands the callback whatever was gathered (status code, stream and error) and only then
 * disconnects. The constructor stores the request on fields inherited from
 * AbstractHttpClientThread.
 */
package com.linecorp.game.present.android.http;

import com.linecorp.game.commons.extra.Log;
import com.linecorp.game.present.android.constant.PresentConstants;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLSocketFactory;

public class HttpClientThreadHttpUrlConnection extends AbstractHttpClientThread {
    private static final String TAG = HttpClientThreadHttpUrlConnection.class.getName();

    public HttpClientThreadHttpUrlConnection(String reqMethod, boolean isHttps, String reqUrl, String txid,
            Map<String, String> param, Map<String, String> header, String requestBody, HttpClient.Response callback,
            int connectionTimerMillis, int readTimerMillis, SSLSocketFactory sslSocketFactory) {
        this.reqMethod = reqMethod;
        this.isHttps = isHttps;
        this.reqUrl = reqUrl;
        this.txid = txid;
        this.param = param;
        this.header = header;
        this.requestBody = requestBody;
        this.callback = callback;
        this.connectionTimerMillis = connectionTimerMillis;
        this.readTimerMillis = readTimerMillis;
    }

    @Override
    public void run() {
        HttpURLConnection con = null;
        InputStream inByte = null;
        // Integer.MIN_VALUE marks that no status has been read yet; the inner catch uses it to
        // tell an error response from a failed exchange.
        int resCode = Integer.MIN_VALUE;
        Exception error = null;

        try {
            StringBuffer url = new StringBuffer();

            // 1．GETパラメータ
            if (this.param != null && !this.param.isEmpty()) {
                for (String key : this.param.keySet()) {

                    // 2個目以降のパラメータ処理を行う場合は「＆」を付与
                    if (url.length() != 0) {
                        url.append("&");
                    } else {
                        url.append(this.reqUrl + "?");
                    }

                    url.append(key + "=");
                    url.append(URLEncoder.encode(this.param.get(key), "UTF-8"));
                }
            } else {
                url.append(this.reqUrl);
            }

            // 2．Url
            if (isHttps) {
                // URLがhttpsで始まらなければスキームを付与
                if (!this.reqUrl.startsWith("https")) {
                    url.insert(0, "://");
                    url.insert(0, "https");
                }
            } else {
                // URLがhttpで始まらなければスキームを付与
                if (!this.reqUrl.startsWith("http")) {
                    url.insert(0, "://");
                    url.insert(0, "http");
                }
            }

            URL reqURL = new URL(url.toString()); // URLの設定
            con = (HttpURLConnection) reqURL.openConnection();
            con.setUseCaches(false); // キャッシュ処理はしない
            con.setRequestMethod(reqMethod); // Httpメソッド設定
            con.setConnectTimeout(this.connectionTimerMillis); // 接続タイムアウト値を設定。
            con.setReadTimeout(this.readTimerMillis); // 読み込みタイムアウト値を設定

            // Any non-null body, even an empty one, turns on output. HttpClient passes null for
            // GET, so nothing is written.
            if (requestBody != null) {
                con.setDoOutput(true);
                Log.d(TAG, "check! HttpUrl.requestBody" + requestBody);
            }

            // ヘッダデータ設定
            if (this.header != null) {
                Log.d(TAG, "check! header" + header.keySet());
                for (String key : this.header.keySet()) {
                    con.setRequestProperty(key, this.header.get(key));
                }
            }
            con.setDoInput(true);

            Log.d(TAG, "URL " + con.getURL().toString());
            Log.d(TAG, "UseCaches " + con.getUseCaches());
            Log.d(TAG, "RequestMethod " + con.getRequestMethod());
            Log.d(TAG, "ConnectTimeout " + con.getConnectTimeout());
            Log.d(TAG, "DoOutput " + con.getDoOutput());
            Log.d(TAG, "RequestProperties.size() " + con.getRequestProperties().size());

            // 接続する
            con.connect();

            // The body is written after connect, and getBytes encodes it in the platform default
            // charset.
            if (requestBody != null) {
                Log.d(TAG, "check! HttpUrl.requestBody" + requestBody);
                OutputStream out = new BufferedOutputStream(con.getOutputStream());
                out.write(requestBody.getBytes());
                out.flush();
                out.close();
            }

            try {
                // getResponseCode may throw before a status is known. For statuses of 400 and
                // above, getInputStream throws with resCode already set.
                resCode = con.getResponseCode();
                inByte = con.getInputStream();

                if (con.getContentEncoding() != null && con.getContentEncoding().equalsIgnoreCase("gzip")) {
                    inByte = new GZIPInputStream(inByte);
                }
                Log.d(TAG, " success. data:" + inByte);

            } catch (IOException e) {

                // A message containing authentication challenge is reported as 401. Otherwise,
                // when a status was read (for example 404), the error stream is returned with that
                // code. When no status was read, the exception goes on to the outer catch.
                if (e.getMessage().contains("authentication challenge")) {
                    resCode = HttpURLConnection.HTTP_UNAUTHORIZED;
                } else if (resCode == Integer.MIN_VALUE) {
                    // No status was read (a read timeout, a dropped connection): a client error.
                    throw e;
                }

                Log.e(TAG, " catch. IOException e:" + e.toString());
                inByte = con.getErrorStream();
            }

        } catch (Exception e) { // Exception発生時
            Log.e(TAG, " catch. e:" + e.toString());
            // Any failure up to here, including a rethrown IOException, is reported as
            // ERROR_CLIENT_INTERNAL together with the exception.
            resCode = PresentConstants.ERROR_CLIENT_INTERNAL;
            error = e;
        } finally {
            Log.d(TAG, " finally. resCode:" + resCode);
            // The callback is invoked even after a failure, and it must finish reading the stream
            // before returning, since disconnect follows. The stream may be null, and error is
            // null whenever a server status is reported.
            callback.onResponse(this.txid, inByte, resCode, error);
            if (con != null) { // コネクションを解放
                Log.d(TAG, " end:" + con);
                con.disconnect();
            }
        }
    }
}
