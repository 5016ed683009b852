package com.linecorp.game.android.sdk.billing.domain;

/**
 * A user's coins: in total, charged by purchase (CHRG1) and charged for free (CHRG2).
 */
public class Balance {
	/**
	 * There are no setters, so the amounts are set only when the object is built.
	 */
	private long TOTAMT;
	private long CHRG1AMT;
	private long CHRG2AMT;

	public long getTOTAMT() {
		return TOTAMT;
	}

	public long getCHRG1AMT() {
		return CHRG1AMT;
	}

	public long getCHRG2AMT() {
		return CHRG2AMT;
	}
}
