/*
 * Holds one game token with no setter, so only reflection fills it.
 */
package com.linecorp.game.authadapter.android.domain;

public class VerifyData {
	private String gameToken;

	public String getGameToken() {
		return gameToken;
	}
}
