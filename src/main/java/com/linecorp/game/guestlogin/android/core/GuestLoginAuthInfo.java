/*
 * Holds one guest login's app ID, UUID, MID, access and refresh tokens, expiry, request type and
 * authorization flag as a mutable bean. GuestLoginAuthService copies the app ID, UUID, request
 * type and flag from it when it is built, and reads the refresh token when it prepares a request.
 * getGuestLoginAuthInfo gives a text dump with the tokens masked, and resetStoredAuthInfo clears
 * everything except the app ID.
 */
package com.linecorp.game.guestlogin.android.core;

import java.util.Date;

public class GuestLoginAuthInfo {
	private String strAppID;
	private String strUUID;
	private String strMID;
	private String strAccessToken;
	private String strRefreshToken;
	private Date expiresDate;
	private int requestType;
	private boolean alreadyAuthorized;

	//requestType
	public final static int NONE = 0;
	/**
	 * Request type codes start just above 4096, so ADD_USER is 4097 and REFRESH_TOKEN is 4098;
	 * GuestLoginAuthService reuses them as Message.what values.
	 */
	public final static int ADD_USER = 4096+1;
	public final static int REFRESH_TOKEN = 4096+2;

	/**
	 * Starts with empty strings, a null expiry and request type -1, which matches neither NONE nor
	 * either request code.
	 */
	public GuestLoginAuthInfo() {
		strAppID = "";
		strUUID = "";
		strMID = "";
		strAccessToken = "";
		strRefreshToken = "";
		expiresDate = null;
		requestType = -1;
		alreadyAuthorized = false;
	}

	/**
	 * Stores each argument as given, with no null checks; a null token string would make
	 * getGuestLoginAuthInfo throw when it calls length().
	 */
	public GuestLoginAuthInfo(String strAppID, String strUUID, String strMID,
			String strAccessToken, String strRefreshToken, Date expiresDate,
			int requestType, boolean alreadyAuthorized) {
		super();
		this.strAppID = strAppID;
		this.strUUID = strUUID;
		this.strMID = strMID;
		this.strAccessToken = strAccessToken;
		this.strRefreshToken = strRefreshToken;
		this.expiresDate = expiresDate;
		this.requestType = requestType;
		this.alreadyAuthorized = alreadyAuthorized;
	}

	public String getStrAppID() {
		return strAppID;
	}

	public void setStrAppID(String strAppID) {
		this.strAppID = strAppID;
	}

	public String getStrUUID() {
		return strUUID;
	}

	public void setStrUUID(String strUUID) {
		this.strUUID = strUUID;
	}

	public String getStrMID() {
		return strMID;
	}

	public void setStrMID(String strMID) {
		this.strMID = strMID;
	}

	public String getStrAccessToken() {
		return strAccessToken;
	}

	public void setStrAccessToken(String strAccessToken) {
		this.strAccessToken = strAccessToken;
	}

	public String getStrRefreshToken() {
		return strRefreshToken;
	}

	public void setStrRefreshToken(String strRefreshToken) {
		this.strRefreshToken = strRefreshToken;
	}

	public Date getExpiresDate() {
		return expiresDate;
	}

	public void setExpiresDate(Date expiresDate) {
		this.expiresDate = expiresDate;
	}

	public int getRequestType() {
		return requestType;
	}

	public void setRequestType(int requestType) {
		this.requestType = requestType;
	}

	public boolean isAlreadyAuthorized() {
		return alreadyAuthorized;
	}

	public void setAlreadyAuthorized(boolean alreadyAuthorized) {
		this.alreadyAuthorized = alreadyAuthorized;
	}

	public String getGuestLoginAuthInfo() {
		StringBuilder sb = new StringBuilder();
		// A non-empty token is written only as ****, never in full; for example, tokens "abc" and
		// "" give "****,". A null app ID or UUID prints as "null".
		sb.append("[").append(strAppID).append(",").append(requestType)
				.append(",").append(alreadyAuthorized).append(",\n")
				.append(strUUID).append(",").append(strMID).append(",\n")
				.append(strAccessToken.length() > 0 ? "****" : "").append(",")
				.append(strRefreshToken.length() > 0 ? "****" : "")
				.append(",\n")
				.append(expiresDate == null ? "" : expiresDate.toString())
				.append("]");

		return sb.toString();
	}

	/**
	 * Unlike the no-arg constructor, this keeps strAppID, so the object stays tied to the same app
	 * after the stored login is cleared.
	 */
	public void resetStoredAuthInfo() {
		strUUID= "";
		strMID= "";
		strAccessToken= "";
		strRefreshToken= "";
		expiresDate= null;
		requestType= -1;
		alreadyAuthorized= false;
	}




}
