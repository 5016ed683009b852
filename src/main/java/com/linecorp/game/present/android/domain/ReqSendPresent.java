/*
 * Write-only holder of a content id and a recipient, readable only by reflection.
 */
package com.linecorp.game.present.android.domain;

public class ReqSendPresent {
	private String contentId;
	private String to;

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public void setTo(String to) {
		this.to = to;
	}
}
