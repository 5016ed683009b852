/*
 * One factor number and its score, set at construction and only readable afterwards; ReqPutScore
 * carries lists of these.
 */
package com.linecorp.game.ranking.android.domain;

public class ReqScoreData {
	private int factor;
	private double score;

	public ReqScoreData(int factor, double score) {
		this.factor = factor;
		this.score = score;
	}

	public int getFactor() {
		return factor;
	}

	public double getScore() {
		return score;
	}
}
