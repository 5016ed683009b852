/*
 * Pairs a profile with a current best score; both fields are set only in the constructor and have
 * no setters.
 */
package com.linecorp.game.ranking.android.domain;

public class RankProfileWithScore {
	private RankProfile profile;
	private double curScoreBest;

	public RankProfileWithScore(RankProfile profile, double curScoreBest) {
		this.profile = profile;
		this.curScoreBest = curScoreBest;
	}

	public RankProfile getProfile() {
		return profile;
	}

	public double getCurScoreBest() {
		return curScoreBest;
	}
}
