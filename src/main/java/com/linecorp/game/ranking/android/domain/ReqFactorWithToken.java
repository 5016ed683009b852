/*
 * Request parameter pairing a factor number with an access token.
 */
package com.linecorp.game.ranking.android.domain;

public class ReqFactorWithToken {
	private int factor;
	private String accessToken;

	public ReqFactorWithToken(int factor, String accessToken) {
		this.factor = factor;
		this.accessToken = accessToken;
	}
}
