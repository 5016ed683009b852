package com.linecorp.game.ranking.android.domain;

import java.util.List;

/**
 * Meta info of the rankings; cacheInterval is in minutes.
 */
public class ResGetRankingMetaInfo extends ResBase {
	private List<RankingMetaInfo> data;
	/**
	 * Minutes: multiply by 60000 for milliseconds, so 5 gives 300000.
	 */
	private long cacheInterval;

	public List<RankingMetaInfo> getData() {
		return data;
	}

	public long getCacheInterval() {
		return cacheInterval;
	}
}
