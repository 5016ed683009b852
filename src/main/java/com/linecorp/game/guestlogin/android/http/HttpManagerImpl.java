/*
 * Sends POST requests through Apache HttpClient and reports every outcome as an HttpResData
 * instead of throwing. httpCallWithPOST turns the header and parameter maps of an HttpReqParams
 * into name-value lists and picks timeouts. It then hands everything to requestHttpClient, which
 * builds a fresh client per call, builds the request through getHttpMethod, executes it and reads
 * the body through convertStreamToString. When isSSL is set, the client uses a single-connection
 * manager whose only registered scheme is https, with sockets from FixedSSLSocketFactory, which
 * writes the requested host name into the socket's address before SSL is layered on. Each client's
 * connection manager is shut down when its call ends, so no connection outlives a call.
 */
package com.linecorp.game.guestlogin.android.http;

import com.linecorp.game.commons.extra.Log;
import com.linecorp.game.pushadapter.android.http.domain.HttpReqParams;
import com.linecorp.game.pushadapter.android.http.domain.HttpResData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Manager of HTTP communication
 */
public class HttpManagerImpl implements HttpManager {
    /**
     * Log tag shared by every method: the fully qualified class name.
     */
    private static final String TAG = HttpManagerImpl.class.getName();
    // Character Encoding
    private static final String DEFAULT_CHARSET = "UTF-8";

    // Connection timeout msec (1sec=1000msec)
    private static final int CONNECTION_TIMEOUT_MILLISEC = 1000 * 10;
    // Socket timeout msec (1sec=1000msec)
    private static final int SOCKET_TIMEOUT_MILLISEC = 1000 * 20;

    /**
     * Verbs that getHttpMethod maps to request classes; only POST and PUT carry an entity, and
     * only POST carries headers.
     */
    private enum Method {
        GET, POST, PUT, DELETE
    }

    /**
     * Network and status failures come back inside the HttpResData, not as exceptions. reqParam
     * must be non-null because the log line below already dereferences it.
     */
    @Override
    public HttpResData httpCallWithPOST(String url, boolean isSSL, int reqTimeout, HttpReqParams reqParam) {
        Log.d(TAG, "is called. url:" + url + ", ssl:" + isSSL + ", timeout:" + reqTimeout);
        Log.d(TAG, "headers:" + reqParam.getHeaders() + ", params:" + reqParam.getParams());

        // for request headers
        List<NameValuePair> headerData = null;
        // A null map leaves headerData null; an empty map yields an empty list, which
        // getHttpMethod then skips.
        if (reqParam.getHeaders() != null) {
            headerData = new ArrayList<NameValuePair>();
            for (Map.Entry<String, String> entry : reqParam.getHeaders().entrySet()) {
                NameValuePair headerName = new BasicNameValuePair(entry.getKey(), entry.getValue());
                headerData.add(headerName);
            }
        } else {
            Log.d(TAG, "headers field is empty");
        }

        // for request params
        List<NameValuePair> requestData = null;
        // Unlike headers, an empty params map still produces a list, so the POST gets an empty
        // form-encoded entity unless a body replaces it.
        if (reqParam.getParams() != null) {
            requestData = new ArrayList<NameValuePair>();
            // Built parameters of request
            for (Map.Entry<String, String> entry : reqParam.getParams().entrySet()) {
                NameValuePair parameter = new BasicNameValuePair(entry.getKey(), entry.getValue());
                requestData.add(parameter);
            }
        } else {
            Log.d(TAG, "params field is empty");
        }

        // set default time out milliseconds
        int connectionTimeOutMSec = 0;
        int socketTimeOutMSec = 0;
        // when request data don't contain some timeout, use default value
        if (reqTimeout == 0) {
            // Zero selects the defaults: 10000 ms to connect and 20000 ms for reads.
            connectionTimeOutMSec = CONNECTION_TIMEOUT_MILLISEC;
            socketTimeOutMSec = SOCKET_TIMEOUT_MILLISEC;
        } else {
            // Otherwise reqTimeout counts seconds and applies to both limits, e.g. 15 gives 15000
            // ms each.
            connectionTimeOutMSec = reqTimeout * 1000;
            socketTimeOutMSec = reqTimeout * 1000;
        }

        // getEntity() is passed as the raw body; when non-null it replaces any form entity built
        // from the params.
        return requestHttpClient(url, Method.POST, headerData, requestData, reqParam.getEntity(),
                connectionTimeOutMSec, socketTimeOutMSec, isSSL);
    }

    /**
     * Reads line by line with the platform default charset and appends "\n" after each line, so
     * line endings are normalized, e.g. "a\r\nb" becomes "a\nb\n". An empty stream gives an empty
     * string.
     */
    private static String convertStreamToString(InputStream inputStream) throws IOException {
        Log.d(TAG, "is called.");

        // If the InputStream is null, return null
        if (inputStream == null) {
            Log.e(TAG, "InputStream is null.");
            // requestHttpClient stores this null as the response body, and its log line then
            // prints null instead of a length.
            return null;
        }

        // Conversion from InputStream object to string
        StringBuffer buf = new StringBuffer();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String data = null;
            while ((data = reader.readLine()) != null) {
                buf.append(data + "\n");
            }
        } catch (IOException e) {
            // A read error fails the whole call; the text read up to that point is not returned.
            Log.e(TAG, e.toString(), e);
            // Rethrown to requestHttpClient, whose catch turns it into the exception text in
            // resBody.
            throw e;
        } finally {
            // The stream is closed whether reading succeeded or not; a close failure is only
            // logged and does not change the result.
            try {
                inputStream.close();
            } catch (IOException e) {
                Log.e(TAG, e.toString(), e);
            }
        }
        Log.d(TAG, "is finished.");
        return buf.toString();
    }

    /**
     * Runs one request end to end and always returns a result object. On success resCode is 200
     * and resBody is the text; on any exception resBody holds the exception's toString, and
     * resCode is the received status or -1 if none arrived. resTime is the wall-clock time when
     * the outcome was recorded.
     */
    private static HttpResData requestHttpClient(String url, Method method, List<NameValuePair> headerData,
            List<NameValuePair> requestData, String body, int connectionTimeOutMSec, int socketTimeOutMSec, boolean isSSL) {
        Log.d(TAG, "is called. url:" + url
                + ", method:" + method
                + ", headerData:" + headerData
                + ", requestData:" + requestData
                + ", body:" + body
                + ", connectionTimeout:" + connectionTimeOutMSec
                + ", socketTimeout:" + socketTimeOutMSec
                + ", ssl:" + isSSL);

        HttpResData resData = new HttpResData();
        // Stays -1 when the failure comes before a status line, e.g. a connect timeout or a client
        // setup error.
        int resCode = -1;
        String resContent = null;
        InputStream inputStream = null;
        HttpClient client = null;

        try {
            if (isSSL) {
                // set client with the fixed SSL socket factory
                client = getFixedSSLHttpClient(url, connectionTimeOutMSec, socketTimeOutMSec);
            } else {
                // set client
                client = getDefaultHttpClient(connectionTimeOutMSec, socketTimeOutMSec);
            }

            // specify method and params
            HttpRequestBase request = getHttpMethod(url, method, headerData, requestData, body);
            // execute
            HttpResponse resp = client.execute(request);

            // for only http response code 200
            resCode = resp.getStatusLine().getStatusCode();
            Log.d(TAG, "StatusCode:[" + resCode + "]");
            // Every status other than 200, including other 2xx codes such as 201, counts as a
            // failure. The exception reaches the catch below with resCode already set, and the
            // response body is never read.
            if (resCode != HttpStatus.SC_OK) {
                throw new HttpException(String.valueOf(resCode));
            }
            // for getting content as Stream
            inputStream = resp.getEntity().getContent();

            // conversion to a string
            resContent = convertStreamToString(inputStream);
            Log.d(TAG, "Result of convertion: [" + (resContent != null ? resContent.length() + " chars" : null) + "]");

            // pack result data
            resData.setResCode(resCode);
            resData.setResBody(resContent);
            resData.setResTime(System.currentTimeMillis());
        } catch (Exception e) {
            // pack result data when exception occurred
            resData.setResCode(resCode);
            // E.g. a 404 gives resCode 404 and resBody "org.apache.http.HttpException: 404".
            resData.setResBody(e.toString());
            resData.setResTime(System.currentTimeMillis());
            Log.d(TAG, "Fail Status:[" + resCode + "][" + e.toString() + "]");
        } finally {
            // destroy objects
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (client != null) {
                    // Shutting down the per-call manager releases its connection; after this the
                    // client is unusable, which is why each call builds a new one.
                    client.getConnectionManager().shutdown();
                }
                Log.d(TAG, "End of HTTP CALL");
            } catch (IOException e) {
                // A close failure is only logged; resData is still returned.
                Log.e(TAG, "Fail to close the objects", e);
            }
        }
        return resData;
    }

    /**
     * Plain client with both timeouts set on its parameters, relying on DefaultHttpClient's own
     * connection manager and scheme registry.
     */
    private static HttpClient getDefaultHttpClient(int connectionTimeOutMSec, int socketTimeOutMSec) {
        Log.d(TAG, "is called.");

        // set the timeout
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, connectionTimeOutMSec);
        HttpConnectionParams.setSoTimeout(httpParams, socketTimeOutMSec);

        // get an HttpClient object
        return new DefaultHttpClient(httpParams);
    }

    /**
     * For POST the headers are added first, then the form entity, then a string body. A second
     * setEntity replaces the first, so a non-null body wins over params. PUT takes entities but no
     * headers, and GET and DELETE use only the URL. Entity construction can throw
     * UnsupportedEncodingException, which the caller reports like any other failure.
     */
    private static HttpRequestBase getHttpMethod(String url, Method method, List<NameValuePair> headerData,
            List<NameValuePair> requestData, String body) throws UnsupportedEncodingException {
        Log.d(TAG, "is called.");
        // set method and params depended on Method
        HttpRequestBase httpReqBase = null;
        switch (method) {
            case GET:
                httpReqBase = new HttpGet(url);
                break;
            case POST:
                httpReqBase = new HttpPost(url);
                // Headers are added rather than set, so each list entry becomes its own header
                // line.
                if (headerData != null && !headerData.isEmpty()) {
                    for (NameValuePair headerEntry : headerData) {
                        ((HttpPost) httpReqBase).addHeader(headerEntry.getName(), headerEntry.getValue());
                    }
                    Log.d(TAG, "addHeader finished.");
                }
                if (requestData != null) {
                    ((HttpPost) httpReqBase).setEntity(
                            new UrlEncodedFormEntity(requestData, DEFAULT_CHARSET));
                    Log.d(TAG, "requestData is set. setEntity()");
                }
                if (body != null) {
                    ((HttpPost) httpReqBase).setEntity(
                            new StringEntity(body, DEFAULT_CHARSET));
                    Log.d(TAG, "body is set. setEntity()");
                }
                break;
            case PUT:
                httpReqBase = new HttpPut(url);
                if (requestData != null) {
                    ((HttpPut) httpReqBase).setEntity(
                            new UrlEncodedFormEntity(requestData, DEFAULT_CHARSET));
                }
                if (body != null) {
                    ((HttpPut) httpReqBase).setEntity(
                            new StringEntity(body, DEFAULT_CHARSET));
                }
                break;
            case DELETE:
                httpReqBase = new HttpDelete(url);
                break;
        }
        Log.d(TAG, "is finished.");
        return httpReqBase;
    }

    /**
     * Builds a client whose SingleClientConnManager holds one connection at a time and whose
     * registry knows only https, served by FixedSSLSocketFactory. Any setup exception propagates
     * to requestHttpClient, which reports it with resCode -1.
     */
    private static HttpClient getFixedSSLHttpClient(String url, int connectionTimeOutMSec, int socketTimeOutMSec) throws Exception {
        Log.d(TAG, "is called.");

        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, connectionTimeOutMSec);
        HttpConnectionParams.setSoTimeout(httpParams, socketTimeOutMSec);

        final SchemeRegistry registry = new SchemeRegistry();
        registry.register(
                new Scheme(HttpsScheme, FixedSSLSocketFactory.getInstance(), HttpsPort));
        ClientConnectionManager manager = new SingleClientConnManager(httpParams, registry);
        return new DefaultHttpClient(manager, httpParams);
    }

    /**
     * Scheme name and default port for the registry above; a port written in the URL takes
     * precedence over 443.
     */
    private static final String HttpsScheme = "https";
    private static final int HttpsPort = 443;
    /**
     * SSLSocketFactory wrapper that sets the host name on the socket's address
     * before layering SSL over it
     */
    private static class FixedSSLSocketFactory implements LayeredSocketFactory {

        /**
         * volatile so that other threads see a fully constructed instance once it is published.
         */
        private static volatile FixedSSLSocketFactory singleton;
        /**
         * Stock HttpClient SSL socket factory; every socket operation is forwarded to it.
         */
        protected final SSLSocketFactory delegate;

        private FixedSSLSocketFactory() {
            delegate = SSLSocketFactory.getSocketFactory();
        }

        /**
         * Creates the factory on the first call and returns that instance afterwards.
         */
        public static FixedSSLSocketFactory getInstance() {
            if (singleton != null) {
                return singleton;
            }

            singleton = new FixedSSLSocketFactory();
            return singleton;
        }

        public Socket createSocket() throws IOException {
            return delegate.createSocket();
        }

        /**
         * Connects through the delegate without touching the address; only the layered
         * createSocket below changes the host name.
         */
        public Socket connectSocket(Socket sock, String host, int port,
                InetAddress localAddress, int localPort, HttpParams params)
                throws IOException, UnknownHostException, ConnectTimeoutException {
            return delegate.connectSocket(sock, host, port, localAddress, localPort, params);
        }

        public boolean isSecure(Socket sock) throws IllegalArgumentException {
            return delegate.isSecure(sock);
        }

        /**
         * Used when SSL is layered over an already connected socket: the host name is written into
         * the socket's address first, then the delegate wraps the socket.
         */
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
                throws IOException, UnknownHostException {
            injectHostname(socket, host);
            return delegate.createSocket(socket, host, port, autoClose);
        }

        /**
         * Uses reflection to set the private hostName field of the InetAddress the socket is
         * connected to, so that address carries the requested host name. Any failure, such as the
         * field being absent on this runtime, is ignored, and layering then goes ahead unchanged.
         */
        protected void injectHostname(Socket socket, String host) {
            try {
                Field field = InetAddress.class.getDeclaredField("hostName");
                field.setAccessible(true);
                field.set(socket.getInetAddress(), host);
            } catch (Exception ignored) {
            }
        }
    }
}
