/*
 * Base for Runnable request workers. The protected fields hold everything one request needs,
 * including payload, callback and millisecond timeouts, and each subclass's run sends it.
 */
package com.linecorp.game.ranking.android.http;

import java.util.Map;

/**
 * A request run on the client's thread pool.
 */
public abstract class AbstractHttpClientThread implements Runnable {
	protected String reqMethod;
	protected boolean isHttps;
	protected String reqUrl;
	protected String txid;
	protected Map<String, String> param;
	protected Map<String, String> header;
	protected String requestBody;
	protected HttpClient.Response callback;
	protected int connectionTimerMillis;
	protected int readTimerMillis;

	@Override
	public abstract void run();
}
