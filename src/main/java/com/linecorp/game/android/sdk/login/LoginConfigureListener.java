/*
 * Callback contract reporting results of asynchronous login and of logging out an unused guest
 * account.
 */
package com.linecorp.game.android.sdk.login;

public interface LoginConfigureListener {
	void onLoginAsyncComplete(int result, String mid, boolean aKey, boolean isNewUser, String athenticKey);
	void onUnusedGuestLogoutAsyncComplete(int result, String mid, String userNickname);
}
