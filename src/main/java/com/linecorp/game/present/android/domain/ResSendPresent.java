/*
 * Read-only reply envelope with txid, status code, status message and a plain string data, filled
 * only by reflective deserialization.
 */
package com.linecorp.game.present.android.domain;

public class ResSendPresent {
	private String txid;
	private long statusCode;
	private String statusMessage;
	private String data;

	public String getTxid() {
		return txid;
	}

	public long getStatusCode() {
		return statusCode;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public String getData() {
		return data;
	}
}
