package com.linecorp.game.ranking.android.http;

import java.util.Map;

/**
 * One way of sending an HTTP request; the worker reports through the callback.
 */
public interface IHttpClientImpl {
	/**
	 * Both timeouts are in milliseconds; a failure may be thrown instead of reported.
	 */
	void send(String reqMethod, boolean isHttps, String reqUrl, String txid, Map<String, String> param, Map<String, String> header, String requestBody, HttpClient.Response callback, int connectionTOMillis, int readTOMillis) throws Exception;
}
