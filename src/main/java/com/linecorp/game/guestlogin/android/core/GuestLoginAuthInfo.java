package com.linecorp.game.guestlogin.android.core;

import java.util.Date;

public class GuestLoginAuthInfo {
	private static String strAppID;
	private static String strUUID;
	private static String strMID;
	private static String strAccessToken;
	private static String strRefreshToken;
	private static Date expiresDate;
	private static int requestType;
	private static boolean alreadyAuthorized;

	//requestType
	public final static int NONE = 0;
	public final static int ADD_USER = 4096+1;
	public final static int REFRESH_TOKEN = 4096+2;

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

	public GuestLoginAuthInfo(String strAppID, String strUUID, String strMID,
			String strAccessToken, String strRefreshToken, Date expiresDate,
			int requestType, boolean alreadyAuthorized) {
		super();
		GuestLoginAuthInfo.strAppID = strAppID;
		GuestLoginAuthInfo.strUUID = strUUID;
		GuestLoginAuthInfo.strMID = strMID;
		GuestLoginAuthInfo.strAccessToken = strAccessToken;
		GuestLoginAuthInfo.strRefreshToken = strRefreshToken;
		GuestLoginAuthInfo.expiresDate = expiresDate;
		GuestLoginAuthInfo.requestType = requestType;
		GuestLoginAuthInfo.alreadyAuthorized = alreadyAuthorized;
	}

	public String getStrAppID() {
		return strAppID;
	}

	public void setStrAppID(String strAppID) {
		GuestLoginAuthInfo.strAppID = strAppID;
	}

	public String getStrUUID() {
		return strUUID;
	}

	public void setStrUUID(String strUUID) {
		GuestLoginAuthInfo.strUUID = strUUID;
	}

	public String getStrMID() {
		return strMID;
	}

	public void setStrMID(String strMID) {
		GuestLoginAuthInfo.strMID = strMID;
	}

	public String getStrAccessToken() {
		return strAccessToken;
	}

	public void setStrAccessToken(String strAccessToken) {
		GuestLoginAuthInfo.strAccessToken = strAccessToken;
	}

	public String getStrRefreshToken() {
		return strRefreshToken;
	}

	public void setStrRefreshToken(String strRefreshToken) {
		GuestLoginAuthInfo.strRefreshToken = strRefreshToken;
	}

	public Date getExpiresDate() {
		return expiresDate;
	}

	public void setExpiresDate(Date expiresDate) {
		GuestLoginAuthInfo.expiresDate = expiresDate;
	}

	public int getRequestType() {
		return requestType;
	}

	public void setRequestType(int requestType) {
		GuestLoginAuthInfo.requestType = requestType;
	}

	public boolean isAlreadyAuthorized() {
		return alreadyAuthorized;
	}

	public void setAlreadyAuthorized(boolean alreadyAuthorized) {
		GuestLoginAuthInfo.alreadyAuthorized = alreadyAuthorized;
	}

	public String getGuestLoginAuthInfo() {
		StringBuilder sb = new StringBuilder();
		sb.append("[").append(strAppID).append(",").append(requestType)
				.append(",").append(alreadyAuthorized).append(",\n")
				.append(strUUID).append(",").append(strMID).append(",\n")
				.append(strAccessToken).append(",").append(strRefreshToken)
				.append(",\n")
				.append(expiresDate == null ? "" : expiresDate.toString())
				.append("]");

		return sb.toString();
	}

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
