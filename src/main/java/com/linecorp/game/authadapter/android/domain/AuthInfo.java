/*
 * A mutable holder of a login's mid, its access and refresh tokens and its expiry, filled through
 * setters with no checks.
 */
package com.linecorp.game.authadapter.android.domain;

public class AuthInfo {
	private String mid;
	private String accessToken;
	private String refreshToken;
	private long expiresDate;

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	public long getExpiresDate() {
		return expiresDate;
	}

	public void setExpiresDate(long expiresDate) {
		this.expiresDate = expiresDate;
	}

	@Override
	public String toString() {
		// Leaves out accessToken and refreshToken, so printing the object shows only mid and the
		// expiry.
		return "AuthInfo [mid=" + mid + ", expiresDate=" + expiresDate + "]";
	}
}
