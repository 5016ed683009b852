/*
 * Response extending ResBase whose data is a list of Score entries.
 */
package com.linecorp.game.ranking.android.domain;

import java.util.List;

public class ResGetScore extends ResBase {
	private List<Score> data;

	public List<Score> getData() {
		return data;
	}
}
