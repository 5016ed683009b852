package com.linecorp.game.ranking.android.domain;

import java.util.List;

/**
 * The whole ranked list of a factor, rank 1 first.
 */
public class ResGetSortedScoresWithId extends ResBase {
	/**
	 * Index 0 is rank 1, so rank = index + 1.
	 */
	private List<ScoreWithId> data;

	public List<ScoreWithId> getData() {
		return data;
	}
}
