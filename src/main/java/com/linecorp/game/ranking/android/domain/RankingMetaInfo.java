package com.linecorp.game.ranking.android.domain;

/**
 * One ranking the server keeps: its factor and sort order.
 */
public class RankingMetaInfo {
	private int factor;
	private String order;

	public int getFactor() {
		return factor;
	}

	public String getOrder() {
		return order;
	}
}
