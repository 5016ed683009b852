/*
 * Wraps the GuestLoginCore singleton for guest sign-in. Each constructor initialises the core and
 * keeps the instance it gets back. A listener can be given at construction or later. login starts
 * authentication and logout clears the stored credentials. The static converter turns a resulting
 * GuestAuth into an AuthInfo.
 */
package com.linecorp.game.android.sdk.login.guest;

import android.content.Context;

import com.linecorp.game.android.sdk.constants.Constants;
import com.linecorp.game.authadapter.android.domain.AuthInfo;
import com.linecorp.game.guestlogin.android.core.GuestLoginAuthListener;
import com.linecorp.game.guestlogin.android.core.GuestLoginCore;
import com.linecorp.game.guestlogin.android.domain.GuestAuth;

public class GuestConfigure {

	public static final String TAG = GuestConfigure.class.getName();
	
	/**
	 * Set once in either constructor; login and logout call it without a null check.
	 */
	private GuestLoginCore guestLoginCore;

	public GuestConfigure(Context context, String logLevel, GuestLoginAuthListener guestLoginAuthListener) {
		GuestLoginCore.createInstance(context, "GAME_CODE_PLACEHOLDER", Constants.KEYGEN_SERVER_ADDRESS, 60, logLevel);
		// Fetched only after createInstance, so the field holds the core just configured.
		guestLoginCore = GuestLoginCore.getInstance();
		guestLoginCore.setGuestLoginAuthListenerInstance(guestLoginAuthListener);
	}
	
	public GuestConfigure(Context context, String logLevel) {
		GuestLoginCore.createInstance(context, "GAME_CODE_PLACEHOLDER", Constants.KEYGEN_SERVER_ADDRESS, 60, logLevel);
		guestLoginCore = GuestLoginCore.getInstance();
	}
	
	public void setGuestLoginAuthListener(GuestLoginAuthListener guestLoginAuthListener) {
		// Skipped when no core was obtained.
		if(guestLoginCore != null) {
			guestLoginCore.setGuestLoginAuthListenerInstance(guestLoginAuthListener);
		}
	}
	
	/**
	* @brief 로그인 성공시 발급된 GuestAuth를 AuthInfo로 변환해서 반환한다.
	*/

	public static AuthInfo parseLineAuthInfo(GuestAuth objGuestAuth){
		// Copies mid, both tokens and expiry; a null argument throws NullPointerException.
		AuthInfo retInfo = new AuthInfo();
		retInfo.setMid(objGuestAuth.getMid());
		retInfo.setAccessToken(objGuestAuth.getAccessToken());
		retInfo.setRefreshToken(objGuestAuth.getRefreshToken());
		retInfo.setExpiresDate(objGuestAuth.getExpiresDate());
		return retInfo;
	}
	/**
	* @brief 게스트 로그인 인증을 실행한다.
	*/
	
	public void login() {
		guestLoginCore.executeGuestLoginAuth();
	}

	/**
	* @brief 내부에 저장된 게스트 인증 정보를 초기화한다.
	* @return 초기화 성공 여부(Boolean)
	*/
	
	public boolean logout() {
	    // The result comes straight from the core's resetStoredData.
	    return guestLoginCore.resetStoredData();
	}
	
}
