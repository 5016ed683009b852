/*
 * Holds one int factor, 0 when built with no arguments.
 */
package com.linecorp.game.ranking.android.domain;

public class ReqFactor {
	private int factor;

	public ReqFactor() {
	}

	public ReqFactor(int factor) {
		this.factor = factor;
	}

	public int getFactor() {
		return factor;
	}
}
