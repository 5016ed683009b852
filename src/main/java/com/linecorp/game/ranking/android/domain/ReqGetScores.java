/*
 * Request extending ReqBase with a single ReqFactorWithToken parameter.
 */
package com.linecorp.game.ranking.android.domain;

public class ReqGetScores extends ReqBase {
	private ReqFactorWithToken param;

	public void setParam(ReqFactorWithToken param) {
		this.param = param;
	}
}
