/*
 * Mutable profile of four strings, built either empty and filled by setters or filled at once by
 * the four-argument constructor.
 */
package com.linecorp.game.ranking.android.domain;

public class RankProfile {
	private String displayName;
	private String mid;
	private String pictureUrl;
	private String statusMessage;

	/**
	 * Leaves all four fields null until the setters run.
	 */
	public RankProfile() {
	}

	/**
	 * Argument order is displayName, mid, pictureUrl, statusMessage; all four are strings, so
	 * swapped arguments still compile.
	 */
	public RankProfile(String displayName, String mid, String pictureUrl, String statusMessage) {
		this.displayName = displayName;
		this.mid = mid;
		this.pictureUrl = pictureUrl;
		this.statusMessage = statusMessage;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public void setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}
}
