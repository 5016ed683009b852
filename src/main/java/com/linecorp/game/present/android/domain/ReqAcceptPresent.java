/*
 * Write-only holder of one present id, readable only by reflection.
 */
package com.linecorp.game.present.android.domain;

public class ReqAcceptPresent {
	private String id;

	public void setId(String id) {
		this.id = id;
	}
}
