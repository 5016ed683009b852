package com.linecorp.game.authadapter.android.domain;

/**
 * Envelope of the verify response; data holds a VerifyData.
 */
public class ResGetVerify {
	private String txid;
	private long statusCode;
	private String statusMessage;
	/**
	 * This is declared as Object, so the reader must convert it to VerifyData itself.
	 */
	private Object data;

	public String getTxid() {
		return txid;
	}

	public long getStatusCode() {
		return statusCode;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public Object getData() {
		return data;
	}
}
