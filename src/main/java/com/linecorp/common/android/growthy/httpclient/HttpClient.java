/*
 * Runs each POST on a shared cached thread pool, and hands the callback the response stream,
 * status and any exception from that worker thread. post builds the URL, writes the body and reads
 * the status. It disconnects only after the callback returns.
 */
package com.linecorp.common.android.growthy.httpclient;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends requests on worker threads. The response stream (the error stream for a status other than
 * 2xx) stays open while the callback reads it; status -1 means no response came.
 */
public class HttpClient {
    /**
     * Bounds connecting and reading separately, each to 10 s.
     */
    private static final int TIMEOUT_MILLIS = 10000;
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

    public interface Response {
        void onResponse(InputStream inputStream, int responseCode, Exception e);
    }

    public static void aSyncPost(final boolean https, final String url, final Map<String, String> params,
            final Map<String, String> headers, final String body, final Response callback) {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                post(https, url, params, headers, body, callback);
            }
        });
    }

    private static void post(boolean https, String url, Map<String, String> params, Map<String, String> headers,
            String body, Response callback) {
        HttpURLConnection conn = null;
        InputStream is = null;
        int code = -1;
        Exception error = null;
        try {
            StringBuilder target = new StringBuilder(url.contains("://") ? url : (https ? "https://" : "http://") + url);
            if (params != null) {
                // Parameters start with ?, or with & if url already has a query; url "a?x=1" with
                // {y: "2"} gives "a?x=1&y=2". Keys and values are URL-encoded, so a space becomes
                // +.
                char separator = url.contains("?") ? '&' : '?';
                for (Map.Entry<String, String> e : params.entrySet()) {
                    target.append(separator).append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(e.getValue(), "UTF-8"));
                    separator = '&';
                }
            }
            conn = (HttpURLConnection) new URL(target.toString()).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(TIMEOUT_MILLIS);
            conn.setReadTimeout(TIMEOUT_MILLIS);
            conn.setUseCaches(false);
            if (headers != null) {
                for (Map.Entry<String, String> e : headers.entrySet()) {
                    conn.setRequestProperty(e.getKey(), e.getValue());
                }
            }
            conn.setDoOutput(true);
            OutputStream out = conn.getOutputStream();
            // A null body still sends a POST, with an empty body.
            out.write((body == null ? "" : body).getBytes("UTF-8"));
            out.close();
            // Until this returns, code stays -1, so any earlier exception, a null parameter value
            // among them, reaches the callback with -1 and a null stream.
            code = conn.getResponseCode();
            is = code / 100 == 2 ? conn.getInputStream() : conn.getErrorStream();
        } catch (Exception e) {
            error = e;
        }
        // disconnect runs after the callback, so the callback must read the stream before it
        // returns; an exception thrown by the callback still disconnects first.
        try {
            callback.onResponse(is, code, error);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
