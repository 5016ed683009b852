/*
 * Request extending ReqBase that carries a list of ReqFactor parameters.
 */
package com.linecorp.game.ranking.android.domain;

import java.util.List;

public class ReqGetScore extends ReqBase {
	private List<ReqFactor> params;

	public void setParams(List<ReqFactor> params) {
		this.params = params;
	}
}
