/*
 * Runs one request with the Apache client on a worker thread. It rebuilds the URL from the scheme
 * flag, the host-and-path text and the query map, then sends GET or POST with gzip allowed plus
 * the caller's headers. The outcome goes through the callback. Afterwards it shuts down the
 * connection manager it was given, so each client serves a single run.
 */
package com.linecorp.game.ranking.android.http;

import android.net.Uri;
import android.text.TextUtils;

import com.linecorp.game.commons.extra.Log;
import com.linecorp.game.ranking.android.constant.Constants;
import com.linecorp.game.pushadapter.android.http.apachewrap.HttpClientWrap;

import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;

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
	
	public HttpClientThreadApacheHttpClient(String method, boolean isHttps, String url, String txid,
			Map<String, String> param, Map<String, String> header, String requestBody,
			HttpClient.Response callback, HttpClientWrap httpClient) {

		this.reqMethod = method;
		this.isHttps = isHttps;
		this.reqUrl = url;
		this.txid = txid;
		this.param = param;
		this.header = header;
		this.requestBody = requestBody;
		this.callback = callback;
		
		this.httpClientWrap = httpClient;
	}

	@Override
	public void run() {
		HttpClientWrap client = httpClientWrap;
		Uri.Builder ub = new Uri.Builder();
		String modifyReqUrl = reqUrl;
		if (isHttps) {
			ub.scheme("https");
			if (reqUrl.startsWith("https://")) {
				modifyReqUrl = reqUrl.substring(8);
			}
		} else {
			ub.scheme("http");
			if (reqUrl.startsWith("http://")) {
				modifyReqUrl = reqUrl.substring(7);
			}
		}
		ub.encodedAuthority(modifyReqUrl);
		// appendQueryParameter encodes each key and value, and their order follows the map's
		// iteration.
		if (param != null) {
			for (String key : param.keySet()) {
				ub.appendQueryParameter(key, param.get(key));
			}
		}

		HttpResponse response = null;
		// 送信時の例外。レスポンス無しのコールバックで通知する
		Exception error = null;
		try {
			HttpRequestBase request = null;
			// Any method other than "GET" is sent as POST, with requestBody as a UTF-8 string
			// entity.
			if ("GET".equals(reqMethod)) {
				Log.d(TAG, "check! GET Apache." + "requestBody"
						+ requestBody
						+ ", requestURL:" + ub.build().toString());
				request = new HttpGet(ub.build().toString());
			} else {
				Log.d(TAG, "check! POST Apache." + "requestBody"
						+ requestBody
						+ ", requestURL:" + ub.build().toString());
				request = new HttpPost(ub.build().toString());
				((HttpPost) request)
						.setEntity(new StringEntity(requestBody, "UTF-8"));
			}

			// gzip 許可
			request.setHeader("Accept-Encoding", "gzip, deflate");

			// ヘッダ追加
			if (header != null) {
				Log.d(TAG, "check! header:" + header);
				for (String key : header.keySet()) {
					// setHeader replaces an existing header of the same name, so a caller header
					// can override the Accept-Encoding set above.
					request.setHeader(key, header.get(key));
				}
			}
			
			response = client.execute(request);
			
		} catch (Exception e) {
			Log.d(TAG, "<catch.> =========== Exception:" + e.toString());
			error = e;
		} finally {
			{
				// A response with a status line is reported with its real status code, including
				// 4xx and 5xx responses with a body. ERROR_CLIENT_INTERNAL and the send exception
				// are sent only when no response was obtained.
				if (response != null && response.getStatusLine() != null) {
					if (response.getEntity() == null) {
						Log.d(TAG, " 2. NO ENTITY! response:" + response);
						callback.onResponse(txid, null, response
								.getStatusLine().getStatusCode(), null);
					} else {
						// The stream is passed on unread. The callback must consume it before it
						// returns, because the connection manager is shut down right after this
						// block.
						try {
							// gzipか判定
							if (isGZipHttpResponse(response)) {
								Log.d(TAG, " 3. response(GZIPInputStream):" + response.toString());
								callback.onResponse(txid, new GZIPInputStream(response
										.getEntity().getContent()), response.getStatusLine()
										.getStatusCode(), null);
							} else {
								Log.d(TAG, " 3.5 response(InputStream):" + response.toString());
								callback.onResponse(txid, response.getEntity()
										.getContent(), response.getStatusLine()
										.getStatusCode(), null);
							}

						} catch (Exception ex) {
							Log.d(TAG, " 4 catch.  getContent() error. >>Exception:"
									+ ex.toString());
							callback.onResponse(txid, null, response.getStatusLine()
									.getStatusCode(), ex);
						}
					}
				} else {
					Log.d(TAG, " 1. NO response:" + response);
					callback.onResponse(txid, null, Constants.ERROR_CLIENT_INTERNAL, error);
				}
				Log.d(TAG, " run end. response:" + response);
			}
			
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
			Log.d(TAG, "finally. end of execute.");
		}
	}

	/**
	 * Reads the entity's Content-Encoding header. Because the check uses contains, a value such as
	 * "gzip, br" also counts as gzip.
	 */
	private boolean isGZipHttpResponse(HttpResponse response) {
		Header header = response.getEntity().getContentEncoding();
		Log.d(TAG, "isGZipHttpResponse[0]. header:" + header);
		if (header == null) {
			return false;
		}

		String contentEncoding = header.getValue();
		Log.d(TAG, "isGZipHttpResponse[1]. value:" + contentEncoding);
		return !TextUtils.isEmpty(contentEncoding)
				&& contentEncoding.contains("gzip");
	}
}
