/*
 * Common response fields, read through getters: a transaction id, a numeric status code and a
 * status message.
 */
package com.linecorp.game.ranking.android.domain;

/**
 * Envelope of the ranking responses.
 */
public class ResBase {
	private String txid;
	private long statusCode;
	private String statusMessage;

	public String getTxid() {
		return txid;
	}

	public long getStatusCode() {
		return statusCode;
	}

	public String getStatusMessage() {
		return statusMessage;
	}
}
