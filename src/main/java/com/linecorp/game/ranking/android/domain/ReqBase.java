package com.linecorp.game.ranking.android.domain;

/**
 * Common body of the ranking requests (JSON keys are the field names).
 */
public class ReqBase {
	private String txid;
	private String appId;
	private String countryCode;
	private String acceptLanguage;

	public void setTxid(String txid) {
		this.txid = txid;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public void setAcceptLanguage(String acceptLanguage) {
		this.acceptLanguage = acceptLanguage;
	}
}
