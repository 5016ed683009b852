/*
 * Runs one request through HttpURLConnection on a worker thread. It builds the full URL with
 * encoded query parameters, adds a scheme prefix when one is missing, writes the body if there is
 * one, and reports the status, body stream and any error through the callback. An HTTP error
 * status comes back with its code and the error stream, not as a failure. The connection is
 * disconnected after the callback returns, so the callback must read the stream first.
 */
package com.linecorp.game.ranking.android.http;

import com.linecorp.game.commons.extra.Log;
import com.linecorp.game.ranking.android.constant.Constants;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLSocketFactory;

/**
 * <pre>
 * Java < Android 2.3 > 向け HttpUrlConnection - [ Thread ] を使って Post or Get のリクエストを
 * 行うためのクラス.
 *
 * </pre>
 */
public class HttpClientThreadHttpUrlConnection extends AbstractHttpClientThread {
	private static final String TAG = HttpClientThreadHttpUrlConnection.class.getName();
	
	/**
	 * Only stores the arguments. Nothing is opened until run executes on a worker thread.
	 */
	public HttpClientThreadHttpUrlConnection(String reqMethod, boolean isHttps, String reqUrl,
			String txid, Map<String, String> param, Map<String, String> header,
			String requestBody, HttpClient.Response callback, int connectionTOMillis, int readTOMillis,
			SSLSocketFactory sslFactory) {

		this.reqMethod = reqMethod;
		this.isHttps = isHttps;
		this.reqUrl = reqUrl;
		this.txid = txid;
		this.param = param;
		this.header = header;
		this.requestBody = requestBody;
		this.callback = callback;
		this.connectionTimerMillis = connectionTOMillis;
		this.readTimerMillis = readTOMillis;
	}

	public void run() {

		InputStream data = null;
		int response_code = Integer.MIN_VALUE;
		HttpURLConnection connection = null;
		try {
			StringBuffer sb = new StringBuffer();
			// Param values are URL-encoded. Example: {a=1,b=2} gives "url?a=1&b=2", with Map order
			// deciding the sequence; an empty map gives the url alone.
			if (param != null && !param.isEmpty()) {
				for (String key : param.keySet()) {
					if (sb.length() != 0) {
						sb.append("&");
					} else {
						sb.append(reqUrl + "?");
					}
					sb.append(key + "=");
					sb.append(URLEncoder.encode(param.get(key), "UTF-8"));
				}
			} else {
				sb.append(reqUrl);
			}
			
			if (isHttps) {
				if (!reqUrl.startsWith("https")) {
					sb.insert(0, "://");
					sb.insert(0, "https");
				}
			} else {
				if (!reqUrl.startsWith("http")) {
					sb.insert(0, "://");
					sb.insert(0, "http");
				}
			}

			// URLの設定
			URL url = new URL(sb.toString());

			connection = (HttpURLConnection) url.openConnection();

			connection.setUseCaches(false);
			connection.setRequestMethod(reqMethod);
			connection.setConnectTimeout(connectionTimerMillis);
			connection.setReadTimeout(readTimerMillis);

			// Output is enabled only when there is a body, and this has to happen before connect
			// below.
			if (requestBody != null) {
				connection.setDoOutput(true);
				Log.d(TAG, "check! HttpUrl." + "requestBody"
						+ requestBody);
			}

			if (header != null) {
				Log.d(TAG, "check! header" + header);
				for (String key : header.keySet()) {
					connection.setRequestProperty(key, header.get(key));
				}
			}

			connection.setDoInput(true);

			Log.d(TAG, "URL " + connection.getURL().toString());
			Log.d(TAG, "UseCaches " + connection.getUseCaches());
			Log.d(TAG, "RequestMethod " + connection.getRequestMethod());
			Log.d(TAG, "ConnectTimeout " + connection.getConnectTimeout());
			Log.d(TAG, "DoOutput " + connection.getDoOutput());
			Log.d(TAG, "RequestProperties.size() "
					+ connection.getRequestProperties().size());

			// 接続
			connection.connect();

			// 送信
			if (requestBody != null) {
				Log.d(TAG, "check! HttpUrl." + "requestBody"
						+ requestBody);
				BufferedOutputStream out = new BufferedOutputStream(
						connection.getOutputStream());
				// getBytes uses the platform default charset, not a declared one.
				out.write(requestBody.getBytes());
				out.flush();
				out.close();
			}

			// 受信 HttpResponse
			try {
				// The status is read first, so an IOException from getInputStream later on, as for
				// a 404, still carries the real code.
				response_code = connection.getResponseCode();
				data = connection.getInputStream();

				// 正常終了
				if (connection.getContentEncoding() != null
						&& connection.getContentEncoding().equalsIgnoreCase(
								"gzip")) {
					// Only an encoding equal to "gzip", ignoring case, is unwrapped. Any other
					// value passes the raw stream on.
					data = new GZIPInputStream(data);
				}
				Log.d(TAG, " success. data:" + data);
			} catch (IOException e) {

				// This message is mapped to 401 even when no status was read.
				if (e.getMessage().contains("authentication challenge")) {
					response_code = 401;
				} else if (response_code == Integer.MIN_VALUE) {
					// No status was read (a read timeout, a dropped connection): reported as 6001.
					throw e;
				}

				Log.e(TAG, " catch. IOException e:" + e.toString());

				// Closes any success stream and switches to the error stream. That stream holds
				// the body of an error status and can be null when the server sent no body.
				if (data != null) {
					data.close();
				}

				// エラー
				data = connection.getErrorStream();
			}

		} catch (Exception e) {
			// Any exception ends with ERROR_CLIENT_INTERNAL plus the exception, replacing any
			// status already read.
			Log.e(TAG, " catch. e:" + e.toString());
			response_code = Constants.ERROR_CLIENT_INTERNAL;

			Log.d(TAG, " finally. resCode:" + response_code);
			callback.onResponse(txid, data, response_code, e);

			if (connection != null) {
				Log.d(TAG, " end:" + connection);
				connection.disconnect();
			}
			return;
		} catch (Error e) {
			Log.d(TAG, " finally. resCode:" + response_code);
			callback.onResponse(txid, data, response_code, null);

			if (connection != null) {
				Log.d(TAG, " end:" + connection);
				connection.disconnect();
			}
			throw e;
		}
		
		// On the normal path the callback gets the status and stream with a null exception, and
		// the connection is released afterwards.
		Log.d(TAG, " finally. resCode:" + response_code);
		callback.onResponse(txid, data, response_code, null);

		if (connection != null) {
			Log.d(TAG, " end:" + connection);
			connection.disconnect();
		}
	}
}
