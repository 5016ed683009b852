/*
 * Exposes Apache's DefaultHttpClient under its own type, built from a caller-supplied thread-safe
 * connection manager and parameters, and adds no behaviour.
 */
package com.linecorp.game.pushadapter.android.http.apachewrap;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

public class HttpClientWrap extends DefaultHttpClient {

	public HttpClientWrap(final ThreadSafeClientConnManager manager,
			final HttpParams params) {
		super(manager, params);
	}
}
