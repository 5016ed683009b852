package com.linecorp.game.present.android.domain;

/**
 * A present's id and its data (sender, content id, time sent).
 */
public class PresentMeta<T> {
	private String id;
	/**
	 * This is generic so one shape serves any data; callers here use Map<String, String>.
	 */
	private T data;

	public String getId() {
		return id;
	}

	public T getData() {
		return data;
	}
}
