/*
 * Mutable bean of four strings; each setter replaces one field, and none of them checks for null.
 */
package com.linecorp.game.pushadapter.android.core;

/**
 * The device registration last sent (or confirmed) to the push server.
 */
public class PushAdapterDeviceInfo {
	private String deviceId;
	private String mid;
	private String langCd;
	private String countryCd;

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getLangCd() {
		return langCd;
	}

	public void setLangCd(String langCd) {
		this.langCd = langCd;
	}

	public String getCountryCd() {
		return countryCd;
	}

	public void setCountryCd(String countryCd) {
		this.countryCd = countryCd;
	}

	/**
	 * Prints all four fields, so any text built from it carries mid and deviceId as well as the
	 * language and country codes.
	 */
	@Override
	public String toString() {
		return "PushAdapterDeviceInfo [deviceId=" + deviceId + ", mid=" + mid + ", langCd=" + langCd
				+ ", countryCd=" + countryCd + "]";
	}
}
