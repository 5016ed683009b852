/*
 * Six string fields, each null until set; appId and notifySvc have setters but no getters, while
 * the other four can also be read back.
 */
package com.linecorp.game.pushadapter.android.http.domain;

/**
 * Body of the push registration (JSON keys are the field names).
 */
public class ReqRegisterBody {
	/**
	 * Set here but never read back through this class.
	 */
	private String appId;
	private String mid;
	private String deviceId;
	private String countryCd;
	private String langCd;
	private String notifySvc;

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getCountryCd() {
		return countryCd;
	}

	public void setCountryCd(String countryCd) {
		this.countryCd = countryCd;
	}

	public String getLangCd() {
		return langCd;
	}

	public void setLangCd(String langCd) {
		this.langCd = langCd;
	}

	public void setNotifySvc(String notifySvc) {
		this.notifySvc = notifySvc;
	}
}
