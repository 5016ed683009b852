package com.linecorp.game.android.sdk.util.http.domain;

import java.util.Map;

/**
 * Headers, query parameters and body of one request. Headers and params stay null unless set.
 */
public class HttpReqParams {
	private Map<String, String> headers = null;
	private Map<String, String> params = null;
	private String entity = null;

	public Map<String, String> getHeaders() {
		return headers;
	}

	public void setHeaders(Map<String, String> headers) {
		this.headers = headers;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}

	public String getEntity() {
		return entity;
	}

	public void setEntity(String entity) {
		this.entity = entity;
	}
}
