/*
 * Sends GET and POST requests with the Apache HttpClient and wraps the outcome in HttpResData. The
 * public methods join serverUrl and path, and the private overloads copy headers from
 * HttpReqParams. GET puts the params into a query string; POST sends either a raw entity string or
 * URL-encoded form params. execute builds a new client for each request with http and https
 * schemes and 60-second timeouts, then reads the body, ungzipping it when marked gzip. It returns
 * the status code, body and finish time, or null on a protocol or IO error. The string helpers
 * URL-encode values as UTF-8.
 */
package com.linecorp.game.android.sdk.util.http;

import android.util.Log;

import com.linecorp.game.pushadapter.android.http.domain.HttpReqParams;
import com.linecorp.game.pushadapter.android.http.domain.HttpResData;
import com.linecorp.game.pushadapter.android.http.apachewrap.FixedSSLSocketFactoryForHttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpManagerImpl implements HttpManager {

    public static final String DEFAULT_CHARSET = "UTF-8";
    /**
     * 60000 ms, used by execute as both the connect timeout and the socket read timeout.
     */
    private static final int CONNECTION_TIMEOUT_MILLISEC = 1000 * 60;
    private static final String TAG = "HttpManagerImpl";
    
    @Override
    public HttpResData httpCallWithGET(String serverUrl, String path, HttpReqParams params) {
        String url = serverUrl + path;
        return httpCallWithGET(url, params);
    }
    
    private HttpResData httpCallWithGET (String reqUrl, HttpReqParams params) {
        // params must be non-null, since getParams is called on it. A null params map leaves the
        // URL unchanged.
        reqUrl = makeRequestURLString(reqUrl, params.getParams());
        HttpGet get = new HttpGet(reqUrl);
        
        if(params.getHeaders() != null) {
            // Headers are copied out of the map into name/value pairs and then added one by one.
            // Map keys are unique, so each name is added once.
            List<NameValuePair> headers = new ArrayList<NameValuePair>();
            
            Set<Map.Entry<String,String>> set = params.getHeaders().entrySet();
            Iterator<Map.Entry<String,String>> iterator = set.iterator();
            
            while(iterator.hasNext()) {
                Map.Entry<String,String> data = iterator.next();
                headers.add(new BasicNameValuePair(data.getKey(), data.getValue()));
            }
            
            if(!headers.isEmpty()) {
                for (NameValuePair item : headers) {
                    get.addHeader(item.getName(), item.getValue());
                }
            }
        }
        
        return execute(get, CONNECTION_TIMEOUT_MILLISEC);
    }
    
    @Override
    public HttpResData httpCallWithPOST(String serverUrl, String path, HttpReqParams params) {
        String url = serverUrl + path;
        return httpCallWithPOST(url, params);
    }
    
    private HttpResData httpCallWithPOST (String reqUrl, HttpReqParams params) {
        HttpPost post = new HttpPost(reqUrl);
        
        if(params.getHeaders() != null) {
            List<NameValuePair> headers = new ArrayList<NameValuePair>();
            
            Set<Map.Entry<String,String>> set = params.getHeaders().entrySet();
            Iterator<Map.Entry<String,String>> iterator = set.iterator();
            
            while(iterator.hasNext()) {
                Map.Entry<String,String> data = iterator.next();
                headers.add(new BasicNameValuePair(data.getKey(), data.getValue()));
            }
            
            if(!headers.isEmpty()) {
                for (NameValuePair item : headers) {
                    post.addHeader(item.getName(), item.getValue());
                }
            }
        }
        
        try {
            // A non-empty entity string wins and is sent as a UTF-8 body with no content type set
            // here. The params map is used only when there is no entity, and if both are absent
            // the POST has no body.
            if(params.getEntity() != null && params.getEntity().length() != 0) {
                post.setEntity(new StringEntity(params.getEntity(), "UTF-8"));
            } else {
                // 파라미터는 URL Encode 처리함
                if(params.getParams() != null) {
                    String paramString = makeParamString(params.getParams());
                    // The string is already URL-encoded ASCII, so the default charset of this
                    // StringEntity constructor does not change the bytes.
                    StringEntity formEntity = new StringEntity(paramString);
                    formEntity.setContentType("application/x-www-form-urlencoded");
                    post.setEntity(formEntity);
                }
            }
        } catch (UnsupportedEncodingException e) {
            // The exception is only printed, and the request is still sent, possibly without a
            // body.
            e.printStackTrace();
        }
        
        return execute(post, CONNECTION_TIMEOUT_MILLISEC);        
    }
    
    /**
     * A new client and connection manager are built for every call and shut down in finally, so
     * connections are never reused across requests.
     */
    private HttpResData execute(HttpRequestBase request, int connectionTimeout) {
        // The schemes are registered here, as the platform's own SSL socket factory does not fit the
        // default scheme registry of this HttpClient version.
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        // https uses FixedSSLSocketFactoryForHttpClient for port 443; plain http uses port 80.
        registry.register(new Scheme("https", FixedSSLSocketFactoryForHttpClient.getInstance(), 443));
        BasicHttpParams clientParams = new BasicHttpParams();
        HttpClient httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(clientParams, registry), clientParams);
        HttpResData resData = new HttpResData();
        try {
            // Set the timeout in milliseconds until a connection is established.
            // The default value is zero, that means the timeout is not used.
            HttpParams httpParams = httpClient.getParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, connectionTimeout);
            // Set the default socket timeout (SO_TIMEOUT) 
            // in milliseconds which is the timeout for waiting for data.
            HttpConnectionParams.setSoTimeout(httpParams, connectionTimeout);
            
            HttpResponse response = httpClient.execute(request);
            Log.i(TAG ,"Request=" + request + "[Status: " + response.getStatusLine().toString()+" ]");
            
            int status = response.getStatusLine().getStatusCode();

            // Get hold of the response entity 
            HttpEntity temp = response.getEntity();

            String resBody = null;
            // The 200 branch and the next branch read the entity in the same way, so a non-200
            // response with a body still returns that body. Only a response with no entity falls
            // back to the status line text.
            if (status == HttpStatus.SC_OK && temp != null) {
                
                // Read the content stream
                InputStream is;

                // The body is decompressed only when the Content-Encoding header says gzip,
                // case-insensitively; otherwise the raw stream is read.
                if (temp.getContentEncoding() != null && "gzip".equalsIgnoreCase(temp.getContentEncoding().getValue())) {
                    is = new GZIPInputStream(temp.getContent());
                } else {
                    is = temp.getContent();
                }
                
                // get body data
                resBody = convertStreamToString(is);
            } else if (temp != null) {
                InputStream is;

                if (temp.getContentEncoding() != null && "gzip".equalsIgnoreCase(temp.getContentEncoding().getValue())) {
                   is = new GZIPInputStream(temp.getContent());
                } else {
                   is = temp.getContent();
                }
                
                // get body data
                resBody = convertStreamToString(is);
            } else if(response.getStatusLine() != null) {
                resBody = response.getStatusLine().toString();
            }
    
            // 응답 데이터 설정
            resData.setResCode(status);
            resData.setResBody(resBody);
            // resTime is the wall-clock time in milliseconds after the body was read, not when the
            // request began.
            resData.setResTime(System.currentTimeMillis());
            
        } catch (ClientProtocolException e)  {
            Log.e(TAG, "There was a protocol based error", e);
            // Protocol and IO failures both return null, so callers must handle a null result.
            // Runtime exceptions still propagate, after the finally block shuts the client down.
            return null;
        } catch (IOException e) {
            Log.e(TAG, "There was an IO Stream related error", e);
            return null;
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return resData;
    }

    /**
     * Reads line by line and appends "\n" after each line, so a body "a\r\nb" comes back as
     * "a\nb\n", always ending in a newline when non-empty. The reader uses the platform default
     * charset. On an IO error the text read so far is returned, and the stream is always closed.
     */
    public static String convertStreamToString(InputStream is){
        if(is == null){
            return null;
        }
        
        BufferedReader bReader = null;
        StringBuffer sBuffer = new StringBuffer();
        try {
            String tempString = "";
            bReader = new BufferedReader( new InputStreamReader(is));
            while ((tempString = bReader.readLine()) != null) {
                sBuffer.append(tempString+"\n");
            }
         
        } catch (IOException e) {
            Log.e(TAG, e.toString(), e);
            
        } finally {
            try {
                is.close();
                
            } catch (IOException e) {
                Log.e(TAG, e.toString(), e);
            }
        }
        return sBuffer.toString();
    }
    
    
    /**
     * Makes a request URL string with the given parameters as the query string.
     */
    public String makeRequestURLString(String url, Map<String, String> params) {
        // The URL is checked before params so that a null URL returns null even when there are
        // params.
        if (url == null) {
            return null;
        }
        
        if (params == null) {
            return url;
        }
        
        StringBuffer strUrl = new StringBuffer().append(url);
        boolean isFirst = true;
    
        for (Map.Entry<String, String> e : params.entrySet()) {
            String k = e.getKey();
            String v = e.getValue();
    
            if (isFirst) {
                String type = "?";
                if(url.contains("?")) {
                    type = "&";
                }
                strUrl.append(type);
                isFirst = false;
            } else {
                strUrl.append('&');
            }
            
            // Keys are appended raw and only values are encoded; a null value yields "k=".
            strUrl.append(k).append('=');
            if(v == null) {
                strUrl.append(getUrlEncodedString(""));
            } else {
                strUrl.append(getUrlEncodedString(v));
            }
        }
    
        return strUrl.toString();
    }
    
    /** params 맵을 앰퍼센드를 파라미터로 이어붙인다.
    */
    public String makeParamString(Map<String, String> params) {
       // Builds the same pairs as makeRequestURLString without any leading "?" or "&". For
       // example, {a: "1", b: null} gives "a=1&b=", with order following the map's iteration. Keys
       // are not encoded.
       StringBuffer t = new StringBuffer();
       
       if (params == null) {
           return "";
       }
       
       boolean isFirst = true;
   
       for (Map.Entry<String, String> e : params.entrySet()) {
           String k = e.getKey();
           String v = e.getValue();
   
           if (isFirst) {
               isFirst = false;
           } else {
               t.append('&');
           }
           
           t.append(k).append('=');
           if(v == null) {
               t.append(getUrlEncodedString(""));
           } else {
               t.append(getUrlEncodedString(v));
           }
       }
   
       return t.toString();
   }
   /**
    * Encodes with java.net.URLEncoder in UTF-8, so a space becomes "+" and "&" becomes "%26": "a
    * b&c" gives "a+b%26c". If the charset were rejected, the unencoded source would be returned.
    */
   public String getUrlEncodedString(String source) {
       String result = "";
   
       try {
           result = URLEncoder.encode(source, DEFAULT_CHARSET);
       } catch (UnsupportedEncodingException e) {
           Log.e(TAG, e.toString(), e);
           result = source;
       }
   
       return result;
   }
}
