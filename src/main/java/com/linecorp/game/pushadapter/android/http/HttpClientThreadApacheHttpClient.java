/*
 * Worker that carries out one request on an Apache client handed in by
 * HttpClientImplApacheHttpClient. run rebuilds the URL with the query parameters, creates a GET
 * for method "GET" and a POST with the body for any other method, adds headers and executes. In
 * its finally block it maps the outcome to a callback result, then shuts down the client's
 * connection manager, so the response stream is only readable while onResponse is running.
 */
package com.linecorp.game.pushadapter.android.http;

import android.net.Uri;
import android.text.TextUtils;

import com.linecorp.game.commons.extra.Log;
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

	private static final String TAG = HttpClientThreadApacheHttpClient.class.getName(); //$NON-NLS-1$
	
	private String reqMethod;
	private boolean isHttps;
	private String reqUrl;
	private String txid;
	private Map<String, String> param;
	private Map<String, String> header;
	private String requestBody;
	private HttpClient.Response callback;
	private HttpClientWrap httpClientWrap = null;
	
	public HttpClientThreadApacheHttpClient(String reqMethod, boolean isHttps, String reqUrl, String txid, Map<String, String> param, 
			Map<String, String> header, String requestBody, HttpClient.Response callback, HttpClientWrap httpClientWrap) {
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
		
		HttpClientWrap client = null;
		HttpResponse response = null;
		Exception exception = null;
		
		client = httpClientWrap;
		
		Uri.Builder builder = new Uri.Builder();
		
		String tempUrl = "";
		
		if(isHttps){
			builder.scheme("https"); //$NON-NLS-1$
			
			if(reqUrl.startsWith("https://")){ //$NON-NLS-1$
				tempUrl = reqUrl.substring("https://".length()); //$NON-NLS-1$
			} else {
				tempUrl = reqUrl;
			}
			
			builder.encodedAuthority(tempUrl);
		}else{
			builder.scheme("http"); //$NON-NLS-1$

			if(reqUrl.startsWith("http://")){ //$NON-NLS-1$
				tempUrl = reqUrl.substring("http://".length()); //$NON-NLS-1$
			} else {
				tempUrl = reqUrl;
			}

			builder.encodedAuthority(tempUrl);
		}
		
		// appendQueryParameter encodes each key and value; map iteration order decides parameter
		// order.
		if(param != null) {
	    	for (String k : param.keySet()) {
	    		builder.appendQueryParameter(k, param.get(k));
	    	}
	    }
		
		try {
			HttpRequestBase httpMessage = null; 
	    	
			// The method string is compared exactly, so lowercase "get" is sent as a POST.
			if("GET".equals(reqMethod)) { //$NON-NLS-1$
				
				Log.d(TAG, "check! GET Apache.requestBody" + requestBody + ", requestURL:" + builder.build().toString()); //$NON-NLS-1$ //$NON-NLS-2$
				
		    	httpMessage = new HttpGet(builder.build().toString());
			    
		    }else{
		    	
		    	Log.d(TAG, "check! POST Apache.requestBody" + requestBody + ", requestURL:" + builder.build().toString()); //$NON-NLS-1$ //$NON-NLS-2$
		    	
		    	httpMessage = new HttpPost(builder.build().toString());
		    	((HttpPost) httpMessage).setEntity( new StringEntity(requestBody, "UTF-8") );
		    	
		    }
			
			// Set before the caller's headers; since setHeader replaces an earlier value, a
			// caller-supplied Accept-Encoding wins.
			httpMessage.setHeader("Accept-Encoding", "gzip, deflate"); //$NON-NLS-1$
			if(header != null){
		    	Log.d(TAG, "check! header:" + header ); //$NON-NLS-1$
		    	for (String k : header.keySet()) {
		    		httpMessage.setHeader(k, header.get(k));
				}
			}
			
			response = client.execute(httpMessage);
			
		} catch(Exception e){
			exception = e;
			Log.d(TAG, "<catch.> =========== Exception:" + e.toString() ); //$NON-NLS-1$
		}finally{
			/**
			 * 접속오류
			 */
			if(response == null || response.getStatusLine() == null){
				// No response or status line: result 6001 with the exception caught above, which
				// stays null if execute returned normally.
				Log.d(TAG, " 1. NO response:" + response ); //$NON-NLS-1$
				callback.onResponse(txid, null, 6001, exception );
			}else if(response.getEntity() == null){
				// A status without an entity is reported with a null stream and no exception.
				Log.d(TAG, " 2. NO ENTITY! response:" + response ); //$NON-NLS-1$
				callback.onResponse(txid, null, response.getStatusLine().getStatusCode(), null );
			}else{
				try{
					// The content is wrapped in GZIPInputStream only when isGZipHttpResponse
					// matches; the status code is passed unchanged either way.
					if(isGZipHttpResponse(response)){
						Log.d(TAG, " 3. response(GZIPInputStream):" + response.toString() ); //$NON-NLS-1$
						callback.onResponse(txid, new GZIPInputStream(response.getEntity().getContent()), response.getStatusLine().getStatusCode(), null );
					}else{
						Log.d(TAG, " 3.5 response(InputStream):" + response.toString() ); //$NON-NLS-1$
						callback.onResponse(txid, response.getEntity().getContent(), response.getStatusLine().getStatusCode(), null );
					}
				}catch(Exception e){
					// If opening the content fails, the status is still reported, with a null
					// stream and the exception.
					Log.d(TAG, " 4 catch.  getContent() error. >>Exception:" + e.toString() ); //$NON-NLS-1$
					callback.onResponse(txid, null, response.getStatusLine().getStatusCode(), e ); 
				}
			}
			Log.d(TAG, " run end. response:" + response ); //$NON-NLS-1$
			// Runs after the callback returns; each request owns its connection manager, so
			// shutting it down here affects no other request.
			if(client != null){
				client.getConnectionManager().shutdown();
			}
			Log.d(TAG, "finally. end of execute."); //$NON-NLS-1$
		}
	}
	
	/**
	 * Matches any Content-Encoding containing gzip, such as x-gzip; a missing header or deflate
	 * alone leaves the stream unwrapped.
	 */
	private boolean isGZipHttpResponse(HttpResponse response) {
		Header contentEncodingHeader = response.getEntity().getContentEncoding();
		Log.d(TAG, "isGZipHttpResponse[0]. header:" + contentEncodingHeader); //$NON-NLS-1$
		if (contentEncodingHeader == null) {
			return false;
		}
		String value = contentEncodingHeader.getValue();
		Log.d(TAG, "isGZipHttpResponse[1]. value:" + value); //$NON-NLS-1$
		if (TextUtils.isEmpty(value) == false && value.contains("gzip")) //$NON-NLS-1$
			return true;
		return false;
	}
}
