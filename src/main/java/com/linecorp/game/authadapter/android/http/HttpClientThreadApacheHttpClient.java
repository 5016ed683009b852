/*
 * Runnable that performs one request with a given Apache client wrapper and passes the outcome to
 * the callback. It rebuilds the URL with the chosen scheme, appends query parameters, and sets
 * gzip Accept-Encoding followed by the caller's headers, then executes. The outcome is classified
 * as no status line, status without body, or body stream, with gzip unwrapped when the entity
 * declares it. The connection manager is shut down in finally after the callback returns, so the
 * callback has to read the stream before returning.
 */
package com.linecorp.game.authadapter.android.http;

import android.net.Uri;
import android.text.TextUtils;

import com.linecorp.game.authadapter.android.constant.AuthAdapterConstants;
import com.linecorp.game.pushadapter.android.http.apachewrap.HttpClientWrap;
import com.linecorp.game.commons.extra.Log;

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
	private HttpClientWrap httpClientWrap;
	private String reqMethod;
	private boolean isHttps;
	private String reqUrl;
	private Map<String, String> param;
	private String requestBody;
	private String txid;
	private HttpClient.Response callback;
	private Map<String, String> header;

	public HttpClientThreadApacheHttpClient(String reqMethod,boolean isHttps, String reqUrl, String txid, Map<String, String> param, Map<String, String> header, String requestBody, HttpClient.Response callback, HttpClientWrap httpClientWrap) {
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
		HttpClientWrap myClient = httpClientWrap;
		Uri.Builder builder = new Uri.Builder();
		String url = "";
		
		if(isHttps){
			url="https";
			builder.scheme(url);
			// (memo)"https://"が頭にあった場合はその部分は外す
			if(reqUrl.startsWith("https://")){
				url=reqUrl.substring("https://".length());
			}else{
				url=reqUrl;
			}
		}
		else{
			url="http";
			builder.scheme(url);
			// (memo)"http://"が頭にあった場合はその部分は外す
			if(reqUrl.startsWith("http://")){
				url=reqUrl.substring("http://".length());
			}else{
				url=reqUrl;
			}
		}
		
		builder.encodedAuthority(url);
		
		if (param != null) {
			for (String key : param.keySet()) {
				// Query values are escaped here, as on the HttpURLConnection path.
				builder.appendQueryParameter(key, param.get(key));
			}
		}
		
		HttpResponse response = null;
		Exception error = null;
		try {
			HttpRequestBase req;
			// Any method other than GET is sent as POST with the body as a UTF-8 string entity.
			if("GET".equals(reqMethod)){
				Log.d(TAG, "check! GET Apache."+"requestBody"+requestBody+", requestURL:"+builder.build().toString());
				req = new HttpGet(builder.build().toString());
			}
			else{
				Log.d(TAG, "check! POST Apache."+"requestBody"+requestBody+", requestURL:"+builder.build().toString());
				req = new HttpPost(builder.build().toString());
				((HttpPost)req).setEntity(new StringEntity(requestBody, "UTF-8"));
			}
			
			// gzip指定を付与する
			req.setHeader("Accept-Encoding", "gzip, deflate");

			// HTTPのヘッダー情報を設定する
			if (header != null) {
				Log.d(TAG, "check! header:" + header);
				for (String key : header.keySet()) {
					// Caller headers are applied after Accept-Encoding, so a caller header of that
					// name replaces the default.
					req.setHeader(key, header.get(key));
				}
			}

			// リクエストを実行する
			response = myClient.execute(req);

		} catch (Exception e) {
			Log.d(TAG, "<catch.> =========== Exception:" + e.toString());
			error = e;
		} finally {
			// Covers exceptions from building or executing the request as well as a response
			// without a status line. Both report ERROR_CLIENT_INTERNAL with null data.
			if (response == null || response.getStatusLine() == null) {
				// HTTPコネクションエラーなど未送信エラー
				Log.d(TAG, " 1. NO response:" + response);
				callback.onResponse(txid, null, AuthAdapterConstants.ERROR_CLIENT_INTERNAL, error);
			} else if (response.getEntity() == null) {
				// ステータスラインはあるがBODY情報がない
				Log.d(TAG, " 2. NO ENTITY! response:" + response);
				// The real status is passed with null data, so callers still see the server's code
				// when there is no body.
				callback.onResponse(txid, null, response.getStatusLine().getStatusCode(), null);
			} else {
				try {
					if (isGZipHttpResponse(response)) {
						Log.d(TAG, " 3. response(GZIPInputStream):" + response.toString());
						callback.onResponse(txid, new GZIPInputStream(response.getEntity().getContent()), response.getStatusLine().getStatusCode(), null);
					} else {
						Log.d(TAG, " 3.5 response(InputStream):" + response.toString());
						callback.onResponse(txid, response.getEntity().getContent(), response.getStatusLine().getStatusCode(), null);
					}
				} catch (Exception e) {
					Log.d(TAG, " 4 catch.  getContent() error. >>Exception:" + e.toString());
					// If opening the content stream fails, the status is still reported, together
					// with null data and the exception.
					callback.onResponse(txid, null, response.getStatusLine().getStatusCode(), e);
				}
			}

			Log.d(TAG, " run end. response:" + response);

			// コネクションのクローズ
			if (myClient != null) {
				// Shutting down the per-request connection manager closes its connections. This
				// runs after the callback has returned, so a stream handed to it is readable only
				// inside the callback.
				myClient.getConnectionManager().shutdown();
			}
			Log.d(TAG, "finally. end of execute.");
		}
	}

	private boolean isGZipHttpResponse(HttpResponse response) {

		Header header = response.getEntity().getContentEncoding();
		Log.d(TAG, "isGZipHttpResponse[0]. header:" + header);		
		if (header == null) {
			return false;
		}
		
		String value = header.getValue();
		
		Log.d(TAG, "isGZipHttpResponse[1]. value:" + value);		
		// Matches any Content-Encoding containing "gzip", such as "gzip" or "x-gzip"; other
		// encodings, deflate included, are passed on as the raw stream.
		return !TextUtils.isEmpty(value) && value.contains("gzip");
	}
}
