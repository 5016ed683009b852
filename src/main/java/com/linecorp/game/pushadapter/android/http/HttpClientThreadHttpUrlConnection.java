/*
 * Worker that performs one request with HttpURLConnection, using the timeouts captured at
 * construction. run assembles the URL, configures and opens the connection, and writes any body.
 * It then reads the status and stream, falling back to the error stream when a status exists. Its
 * finally block hands the outcome to the callback and disconnects.
 */
package com.linecorp.game.pushadapter.android.http;

import com.linecorp.game.commons.extra.Log;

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

public class HttpClientThreadHttpUrlConnection  extends AbstractHttpClientThread {

	private static final String TAG = HttpClientThreadHttpUrlConnection.class.getName(); //$NON-NLS-1$
	
	public HttpClientThreadHttpUrlConnection(String reqMethod, boolean isHttps, String reqUrl, String txid, Map<String, String> param, 
			Map<String, String> header, String requestBody, HttpClient.Response callback, int connectionTimerMillis, int readTimerMillis, SSLSocketFactory sslSocketFactory) {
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
		HttpURLConnection connection = null;
		// Integer.MIN_VALUE marks that no status has been read yet; the IOException handler below
		// relies on it.
		int resCode = Integer.MIN_VALUE;
		InputStream data = null;
		Exception exception = null;
	    try {
	    	resCode=Integer.MIN_VALUE;
	    	// Builds reqUrl?k1=v1&k2=v2 with each value URL-encoded; an empty map gives reqUrl alone.
	    	StringBuffer buff = new StringBuffer();
	    	if(param != null && !param.isEmpty()) { 
		    	for (String k : param.keySet()) {
		    		if( buff.length() != 0 ){
		    			buff.append("&"); //$NON-NLS-1$
		    		} else {
		    			buff.append(reqUrl + "?"); //$NON-NLS-1$
	    			}
		    		buff.append(k+"="); //$NON-NLS-1$
		    		buff.append(URLEncoder.encode(param.get(k), "UTF-8"));
		    	}
		    } else {
		    	buff.append(reqUrl);
		    }
	    	if(isHttps == true){
	    		if(reqUrl.startsWith("https") == false){ //https prefix이 없는 경우에만 사용한다.
	    			buff.insert(0,"://");
	    			buff.insert(0,"https");
	    		}
	    	} else {
	    		if(reqUrl.startsWith("http") == false){ //http prefix이 없는 경우에만 사용한다.
	    			buff.insert(0,"://");
	    			buff.insert(0,"http");
	    		}
	    	}
			URL url = new URL(buff.toString());
			connection = (HttpURLConnection)url.openConnection();
			connection.setUseCaches(false);
			connection.setRequestMethod(reqMethod);
			connection.setConnectTimeout(connectionTimerMillis);  
			connection.setReadTimeout(readTimerMillis);
			
			// Output is enabled only when a body exists, so a GET, which passes a null body, sends
			// none.
			if(requestBody != null){
				connection.setDoOutput(true);
				Log.d(TAG, "check! HttpUrl.requestBody" + requestBody); //$NON-NLS-1$
			}
			
			if(header != null){
		    	Log.d(TAG, "check! header" + header ); //$NON-NLS-1$
		    	for (String k : header.keySet()) {
		    		connection.setRequestProperty(k, header.get(k));
				}
			}
			
			connection.setDoInput(true);
			
			Log.d(TAG, "URL " + connection.getURL().toString()); //$NON-NLS-1$
			Log.d(TAG, "UseCaches " + connection.getUseCaches()); //$NON-NLS-1$
			Log.d(TAG, "RequestMethod " + connection.getRequestMethod()); //$NON-NLS-1$
			Log.d(TAG, "ConnectTimeout " + connection.getConnectTimeout()); //$NON-NLS-1$
			Log.d(TAG, "DoOutput " + connection.getDoOutput() ); //$NON-NLS-1$
			Log.d(TAG, "RequestProperties.size() " + connection.getRequestProperties().size()); //$NON-NLS-1$
			
			connection.connect();
			
			// The body is written after connect() and encoded with the platform default charset
			// via getBytes().
			if(requestBody != null){
				Log.d(TAG, "check! HttpUrl.requestBody" + requestBody ); //$NON-NLS-1$
				OutputStream os = new BufferedOutputStream(connection.getOutputStream());
				os.write(requestBody.getBytes());
				os.flush();
				os.close();
			}
			
			try{
		   		resCode = connection.getResponseCode();
    			data = connection.getInputStream();
				// Only a Content-Encoding equal to gzip, ignoring case, is unwrapped; a combined
				// value such as gzip, deflate is passed on raw.
				if(connection.getContentEncoding() != null) {
					if(connection.getContentEncoding().equalsIgnoreCase("gzip")) { //$NON-NLS-1$
						data = new GZIPInputStream(data);
					}
				}
				Log.d(TAG, " success. data:" + data ); //$NON-NLS-1$
			} catch (IOException e1){
				// on an I/O error the error stream is handed over instead
				if(e1.getMessage() != null && e1.getMessage().contains("authentication challenge")){
					resCode = 401;
				} else if(resCode == Integer.MIN_VALUE) {
					// no status was read (a read timeout, a dropped connection): a network error
					throw e1;
				}
				Log.e(TAG, " catch. IOException e:" + e1.toString() ); //$NON-NLS-1$
			   	if(data != null) {
					data.close();
			   	}
				data = connection.getErrorStream();
		   	}
		}
	    catch(Exception e) {
	    	// Any exception reaching here, from a malformed URL to a rethrown read failure,
	    	// overwrites the status with 6001.
	    	resCode = 6001; //Network 에러로 한다.
	    	exception = e;
	    	Log.e(TAG, " catch. e:" + e.toString() ); //$NON-NLS-1$
		} finally {
			Log.d(TAG, " finally. resCode:" + resCode ); //$NON-NLS-1$
			// The callback runs before disconnect(), so the stream it receives, possibly null,
			// stays readable only during onResponse.
			callback.onResponse(txid, data, resCode, exception);
			if (connection != null) {
				Log.d(TAG, " end:" + connection ); //$NON-NLS-1$
				connection.disconnect();
			}
		}
	}

}
