/*
 * Has setters but no getters, so outside code can write the five request fields but cannot read
 * them back; any field left unset stays null.
 */
package com.linecorp.game.authadapter.android.domain;

/**
 * Body of the verify request (JSON keys are the field names).
 */
public class ReqVerifyData {
	private String txid;
	private String appId;
	private String countryCode;
	private String acceptLanguage;
	private String reqStr;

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

	public void setReqStr(String reqStr) {
		this.reqStr = reqStr;
	}
}
