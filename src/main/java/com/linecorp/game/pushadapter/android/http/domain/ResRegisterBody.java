/*
 * Read-only reply: a success flag, false by default, and untyped data.
 */
package com.linecorp.game.pushadapter.android.http.domain;

public class ResRegisterBody {
	private boolean success;
	private Object data;

	public boolean isSuccess() {
		return success;
	}

	public Object getData() {
		return data;
	}
}
