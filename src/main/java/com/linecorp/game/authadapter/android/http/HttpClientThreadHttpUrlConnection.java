/*
 * Runnable that performs one request through HttpURLConnection and hands the callback a status and
 * stream. It builds the URL from reqUrl and URL-encoded parameters, adds a scheme when missing,
 * and applies method, timeouts and headers. It then connects, writes any body and reads the
 * status. Success gives the response stream, unwrapped when gzip; an HTTP error status gives the
 * error stream; a failure with no status becomes ERROR_CLIENT_INTERNAL. The connection is
 * disconnected after the callback returns.
 */
package com.linecorp.game.authadapter.android.http;

import com.linecorp.game.authadapter.android.constant.AuthAdapterConstants;
import com.linecorp.game.commons.extra.Log;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLSocketFactory;

public class HttpClientThreadHttpUrlConnection extends AbstractHttpClientThread {
	private static final String TAG = HttpClientThreadHttpUrlConnection.class.getName();

	public HttpClientThreadHttpUrlConnection(String reqMethod, boolean isHttps, String reqUrl, String txid, Map<String, String> param, Map<String, String> header, String requestBody, HttpClient.Response callback, int connectionTimerMillis, int readTimerMillis, SSLSocketFactory factory) {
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
		HttpURLConnection conn = null;
		// defaultをINT_MINにしておき、レスポンス取得時や例外処理のときに上書きするようにします。
		InputStream is = null;
		int httpResCode = Integer.MIN_VALUE;
		Exception error = null;
		try {
			StringBuffer sbUrl = new StringBuffer();
			// Each value is URL-encoded; an empty map gives reqUrl alone.
			if (param != null && !param.isEmpty()) {
				for (String key : param.keySet()) {
					// The first key starts the buffer with reqUrl and "?", later keys add "&". For
					// example, "host/api" with a=1 and b="x y" gives "host/api?a=1&b=x+y", in the
					// map's iteration order.
					if (sbUrl.length() != 0) {
						sbUrl.append("&");
					} else {
						sbUrl.append(reqUrl + "?");
					}
					sbUrl.append(key + "=");
					sbUrl.append(URLEncoder.encode(param.get(key), "UTF-8"));
				}
			} else {
				sbUrl.append(reqUrl);
			}

			// スキームを省略して呼ばれた場合はスキームを付与する
			if(isHttps){
				if (!reqUrl.startsWith("https")) {
					sbUrl.insert(0, "://");
					sbUrl.insert(0, "https");
				}	
			}else{
				if (!reqUrl.startsWith("http")) {
					sbUrl.insert(0, "://");
					sbUrl.insert(0, "http");
				}	
			}	
			
			conn = (HttpURLConnection) (new URL(sbUrl.toString()).openConnection());
			conn.setUseCaches(false);
			conn.setRequestMethod(reqMethod); // GET POST指定
			conn.setConnectTimeout(connectionTimerMillis);// 接続タイムアウト[ミリ秒]
			conn.setReadTimeout(readTimerMillis);// 読み込みタイムアウト[ミリ秒]

			if (requestBody != null) {
				// Output must be enabled before connect() so the body can be written after
				// connecting.
				conn.setDoOutput(true);
				Log.d(TAG, "check! HttpUrl." + "requestBody" + requestBody);
			}

			if (header != null) {
				Log.d(TAG, "check! header" + header);
				for (String key : header.keySet()) {
					conn.setRequestProperty(key, header.get(key));
				}
			}

			conn.setDoInput(true);

			Log.d(TAG, "URL " + conn.getURL().toString());
			Log.d(TAG, "UseCaches " + conn.getUseCaches());
			Log.d(TAG, "RequestMethod " + conn.getRequestMethod());
			Log.d(TAG, "ConnectTimeout " + conn.getConnectTimeout());
			Log.d(TAG, "DoOutput " + conn.getDoOutput());
			Log.d(TAG, "RequestProperties.size() " + conn.getRequestProperties().size());

			conn.connect();

			// BODYの送信を行う
			if (requestBody != null) {
				Log.d(TAG, "check! HttpUrl." + "requestBody" + requestBody);
				BufferedOutputStream buff_out = new BufferedOutputStream(conn.getOutputStream());
				// The body is encoded with the platform default charset.
				buff_out.write(requestBody.getBytes());
				buff_out.flush();
				buff_out.close();
			}

			try {
				// The status is read before getInputStream. For an error status, getInputStream
				// throws IOException, and the status already held lets the catch tell an HTTP
				// error, which switches to the error stream, from a connection failure, which is
				// rethrown.
				httpResCode = conn.getResponseCode();
				is = conn.getInputStream();

				if (conn.getContentEncoding() != null) {
					// Only a content encoding equal to "gzip", ignoring case, is unwrapped.
					if (conn.getContentEncoding().equalsIgnoreCase("gzip")) {
						is = new GZIPInputStream(is);
					}
				}
				Log.d(TAG, " success. data:" + is);

			} catch (IOException e) {
				// HTTPのステータスコードが200番台以外だった場合
				if (e.getMessage().contains("authentication challenge")) {
					// 認証チャレンジによるIOExceptionは401として扱う
					httpResCode = 401;
				} else if (httpResCode == Integer.MIN_VALUE) {
					// No status was read (a read timeout, a dropped connection): a client error.
					throw e;
				}
				Log.e(TAG, " catch. IOException e:" + e.toString());
				// A stream opened before the failure is closed before the error stream replaces
				// it. getErrorStream may return null, which reaches the callback as null data.
				if (is != null) {
					is.close();
				}
				is = conn.getErrorStream();
			}
		} catch (Exception e) {
			Log.e(TAG, " catch. e:" + e.toString());
			// Any exception leaving the inner block, including rethrown read failures and
			// malformed URLs, is reported as ERROR_CLIENT_INTERNAL with the exception.
			httpResCode = AuthAdapterConstants.ERROR_CLIENT_INTERNAL;
			error = e;
		} finally {
			Log.d(TAG, " finally. resCode:" + httpResCode);
			// Runs in finally so failures reach the callback too. Disconnect follows, so the
			// callback must finish with the stream before returning.
			callback.onResponse(txid, is, httpResCode, error);
			if (conn != null) {
				Log.d(TAG, " end:" + conn);
				conn.disconnect();
			}
		}
	}

}
