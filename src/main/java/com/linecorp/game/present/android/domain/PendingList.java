package com.linecorp.game.present.android.domain;

import java.util.List;
import java.util.Map;

/**
 * A page of the presents that wait for the user, and how many wait in all.
 */
public class PendingList {
	private int total;
	private List<PresentMeta<Map<String, String>>> presents;

	public int getTotal() {
		return total;
	}

	public List<PresentMeta<Map<String, String>>> getPresents() {
		return presents;
	}
}
