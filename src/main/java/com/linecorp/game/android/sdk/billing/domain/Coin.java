package com.linecorp.game.android.sdk.billing.domain;

/**
 * Result of a coin charge or use: its return code (0 for success) and payment sequence number.
 */
public class Coin {
	/**
	 * A string, "0" on success, unlike the listener's Long rtncd.
	 */
	private String rtncd;
	private String rtnpayseq;

	public String getRtncd() {
		return rtncd;
	}

	public String getRtnpayseq() {
		return rtnpayseq;
	}
}
