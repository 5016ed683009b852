package com.linecorp.game.present.android.domain;

/**
 * How many presents wait for the user.
 */
public class PendingCount {
	private int count;

	public int getCount() {
		return count;
	}
}
