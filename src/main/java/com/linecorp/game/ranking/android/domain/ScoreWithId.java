/*
 * A Score with an added mid string, read through getMid.
 */
package com.linecorp.game.ranking.android.domain;

public class ScoreWithId extends Score {
	private String mid;

	public String getMid() {
		return mid;
	}
}
