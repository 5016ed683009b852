/*
 * Read-only reply envelope whose data is a PendingCount; with no setters, only reflective
 * deserialization fills its four fields.
 */
package com.linecorp.game.present.android.domain;

public class ResPendingCount {
	private String txid;
	private long statusCode;
	private String statusMessage;
	private PendingCount data;

	public String getTxid() {
		return txid;
	}

	public long getStatusCode() {
		return statusCode;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public PendingCount getData() {
		return data;
	}
}
