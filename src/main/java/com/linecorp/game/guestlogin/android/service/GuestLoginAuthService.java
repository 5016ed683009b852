/*
 * Sends one guest login HTTP request, either adding a user or refreshing a token, on its own
 * thread and reports the result to an Android Handler. The constructor copies the server address
 * (prefixed with https when needed), the timeout, and the app ID, UUID, request type and
 * authorization flag. prepareToSendAuthRequest then builds the URL and a JSON body signed with a
 * salted SHA-256 hash. It has to run before start(), because run() posts whatever strURL and
 * httpReqParams hold at that moment. run() sends the POST through HttpManagerImpl and returns a
 * Message whose what is the request type, arg1 the response code and obj the response body.
 */
package com.linecorp.game.guestlogin.android.service;

import android.os.Handler;
import android.os.Message;

import com.linecorp.game.commons.extra.Log;
import com.linecorp.game.guestlogin.android.constant.ConstantInfo;
import com.linecorp.game.guestlogin.android.core.GuestLoginAuthInfo;
import com.linecorp.game.pushadapter.android.http.domain.HttpReqParams;
import com.linecorp.game.pushadapter.android.http.domain.HttpResData;
import com.linecorp.game.guestlogin.android.http.HttpManagerImpl;

import java.security.MessageDigest;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class GuestLoginAuthService extends Thread implements Runnable {

	private static final String TAG = GuestLoginAuthService.class.getName();
	private static final String PROTOCOL_NAME = "https://";

	/**
	 * Receives the result Message; run() uses it without a null check, so it must be non-null.
	 */
	private Handler mHandler = null;

	private boolean isAlreadyAuthorized = false;
	/**
	 * Guards run() against re-entry: it is set while a request is in flight and cleared after the
	 * Message is sent.
	 */
	private boolean isRunning = false;
	private int sendRequestType = GuestLoginAuthInfo.NONE;

	private String strAppId = "";
	private String strUUID = "";
	private String strURL = "";
	private String strServerAddress = "";
	private int connTimeout = 0;
	private HttpReqParams httpReqParams = null;
	private HttpResData httpResData = null;
	private HttpManagerImpl httpManager = null;

	public GuestLoginAuthService(GuestLoginAuthInfo guestLoginAuthInfo,
			Handler handler, String strServerAddress, int connTimeout) {
		Log.d(TAG, "constructor is called." + " authInfo:"
				+ guestLoginAuthInfo + ", handler:" + handler
				+ ", serverUrl:" + strServerAddress + ", connectionTimeout:"
				+ connTimeout);

		this.mHandler = handler;

		StringBuffer sb = new StringBuffer();
		sb.append(strServerAddress);

		if (!strServerAddress.startsWith(PROTOCOL_NAME)) {
			sb.insert(0, PROTOCOL_NAME);
		}
		this.strServerAddress = sb.toString();

		this.connTimeout = connTimeout;

		// These values are copied once here; changing the info object later does not change which
		// request run() sends.
		isAlreadyAuthorized = guestLoginAuthInfo.isAlreadyAuthorized();
		sendRequestType = guestLoginAuthInfo.getRequestType();
		strAppId = guestLoginAuthInfo.getStrAppID();
		strUUID = guestLoginAuthInfo.getStrUUID();

		httpManager = new HttpManagerImpl();
		httpReqParams = new HttpReqParams();
		httpResData = new HttpResData();

		Log.d(TAG, "constructor is finished.");
	}

	public void prepareToSendAuthRequest(GuestLoginAuthInfo guestLoginAuthInfo) {
		Log.d(TAG, "is called." + " guestLoginAuthInfo:" + guestLoginAuthInfo);

		if (guestLoginAuthInfo != null) {
			JSONObject bodyObject = new JSONObject();

			int iRand = 0;
			String strHashBase = "";

			// A body is built only for an authorized refresh or an unauthorized add-user; any
			// other pairing leaves strURL and the entity as they were.
			if (isAlreadyAuthorized
					&& sendRequestType == GuestLoginAuthInfo.REFRESH_TOKEN) {

				strURL = strServerAddress + "/"
						+ ConstantInfo.apiPath.get("refreshToken") + strAppId
						+ "/" + strUUID;
				Log.i(TAG, "strURL :" + strURL);

				try {
					String refreshToken = guestLoginAuthInfo
							.getStrRefreshToken();
					// The same 64-bit salt goes into the body and into the hash input.
					long lRand = new Random().nextLong();

					bodyObject.put("refreshToken", refreshToken);
					bodyObject.put("salt", lRand);

					// The hash input is the app ID, UUID, refresh token, salt and UUID characters
					// 13 to 19, concatenated. The UUID must have at least 20 characters, or
					// substring throws StringIndexOutOfBoundsException, which the JSONException
					// catch does not handle.
					strHashBase = strAppId + strUUID + refreshToken + lRand
							+ strUUID.substring(13, 20);
					bodyObject.put("hash", getHashString(strHashBase));
					// the body carries the refresh token, so it is not logged
					Log.i(TAG, "body prepared.");

					httpReqParams.setEntity(bodyObject.toString());

				} catch (JSONException e) {
					e.printStackTrace();
					Log.e(TAG, "JSONException occurred", e);
				}

			} else if (!isAlreadyAuthorized
					&& sendRequestType == GuestLoginAuthInfo.ADD_USER) {
				strURL = strServerAddress + "/"
						+ ConstantInfo.apiPath.get("addUser") + strAppId + "/"
						+ strUUID;
				Log.i(TAG, "strURL :" + strURL);

				try {
					// Casting the long keeps only its low 32 bits, so the add-user salt is an int
					// that may be negative.
					iRand = (int) new Random().nextLong();

					bodyObject.put("salt", iRand);

					// Uses the same scheme as the refresh hash but without the token: app ID +
					// UUID + salt + UUID[13..20).
					strHashBase = strAppId + strUUID + iRand
							+ strUUID.substring(13, 20);
					bodyObject.put("hash", getHashString(strHashBase));
					Log.i(TAG, "body : " + bodyObject.toString());

					httpReqParams.setEntity(bodyObject.toString());

				} catch (JSONException e) {
					e.printStackTrace();
					Log.e(TAG, "JSONException occurred", e);
				}
			}

		} else {
			Log.e(TAG, "guestLoginAuthInfo is null");
		}
	}

	/**
	 * Returns the lowercase hex of the SHA-256 digest of the UTF-8 bytes, 64 characters on
	 * success, or "" if hashing throws.
	 */
	private String getHashString(String strBase) {
		Log.d(TAG, "is called.");
		String retString = "";
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			byte[] mdOutput = digest.digest(strBase.getBytes("UTF-8"));

			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < mdOutput.length; i++) {
				// Masking with 0xFF turns a negative byte into 0..255, so -1 becomes 255 and "ff".
				// A byte of 10 gives "a", which the next step pads to "0a" so every byte takes two
				// digits.
				String strHex = Integer.toHexString(mdOutput[i] & 0xFF);
				if (strHex.length() == 1)
					sb.append('0'); // prepend a zero
				sb.append(strHex);
			}
			retString = sb.toString();
		} catch (Exception e) {
			Log.e(TAG, e.toString(), e);
		}

		Log.d(TAG, "hashString:" + retString);
		Log.d(TAG, "is finished.");
		return retString;
	}

	@Override
	public void run() {
		super.run();

		Log.d(TAG, "run start. isRunning :" + isRunning);

		// If a request is already running, this call returns without sending anything or notifying
		// the handler.
		if (!isRunning) {
			setRunning(true);

			switch (sendRequestType) {
			case GuestLoginAuthInfo.ADD_USER:
				Log.d(TAG, "run ADD_USER :" + strURL);

				// The POST blocks this thread; the Handler carries the result back to the thread
				// of its own Looper.
				httpResData = httpManager.httpCallWithPOST(strURL, true,
						connTimeout, httpReqParams);

				Log.d(TAG,
						"run ADD_USER receive:" + httpResData.getResCode()
								+ ", resTime:" + httpResData.getResTime());

				// obtainMessage takes a Message from the pool already targeted at this handler;
				// arg2 is always 0.
				Message msg = mHandler.obtainMessage();
				msg.what = GuestLoginAuthInfo.ADD_USER;
				msg.arg1 = httpResData.getResCode();
				msg.arg2 = 0;
				msg.obj = httpResData.getResBody();
				mHandler.sendMessage(msg);
				break;

			case GuestLoginAuthInfo.REFRESH_TOKEN:
				Log.d(TAG, "run REFRESH_TOKEN :" + strURL);

				httpResData = httpManager.httpCallWithPOST(strURL, true,
						connTimeout, httpReqParams);

				Log.d(TAG,
						"run REFRESH_TOKEN :" + httpResData.getResCode()
								+ ", resTime:" + httpResData.getResTime());

				Message msg2 = mHandler.obtainMessage();
				msg2.what = GuestLoginAuthInfo.REFRESH_TOKEN;
				msg2.arg1 = httpResData.getResCode();
				msg2.arg2 = 0;
				msg2.obj = httpResData.getResBody();
				mHandler.sendMessage(msg2);

			// REFRESH_TOKEN runs on into this case, which only breaks; NONE or any other type
			// sends no request and no Message.
			default:
				break;
			}

			// Cleared only after the Message is queued, so isRunning() reads false once the result
			// is on its way.
			setRunning(false);
		}

		Log.d(TAG, "run end.  isRunning :" + isRunning);

	}

	public boolean isRunning() {
		return isRunning;
	}

	public void setRunning(boolean isRunning) {
		this.isRunning = isRunning;
	}

}
