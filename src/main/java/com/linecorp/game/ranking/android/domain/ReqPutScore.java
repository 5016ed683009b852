/*
 * Request extending ReqBase that carries a list of ReqScoreData, one per factor.
 */
package com.linecorp.game.ranking.android.domain;

import java.util.List;

public class ReqPutScore extends ReqBase {
	private List<ReqScoreData> params;

	public void setParams(List<ReqScoreData> params) {
		this.params = params;
	}
}
