/*
 * Drives LINE login and logout through a supplied LineAuthManager. login starts sign-in from an
 * activity, keeps the returned future and attaches the current listener to it. That listener comes
 * from the constructor or setLineListener and must be set before login to receive the result.
 */
package com.linecorp.game.android.sdk.login.line;

import android.app.Activity;
import android.util.Log;

import jp.line.android.sdk.login.LineAuthManager;
import jp.line.android.sdk.login.LineLoginFuture;
import jp.line.android.sdk.login.LineLoginFutureListener;

public class LineConfigure {
	
	public static final String TAG = LineConfigure.class.getName();
	
	private final LineAuthManager lineAuthManager;
	/**
	 * Replaced on each login call, so only the latest attempt is kept.
	 */
	private LineLoginFuture lineLoginFuture;
	private LineLoginFutureListener loginListener;

	public LineConfigure(LineAuthManager lineAuthManager, LineLoginFutureListener loginListener) {
		this.lineAuthManager = lineAuthManager;
		this.loginListener = loginListener;
	}
	
	public LineConfigure(LineAuthManager lineAuthManager) {
		this.lineAuthManager = lineAuthManager;
	}
	
	/**
	 * Applies only to later login calls; a future already running keeps the listener it was given.
	 */
	public void setLineListener(LineLoginFutureListener loginListener) {
		this.loginListener = loginListener;
	}
	
	public void login(Activity activity) {
		Log.d(TAG, "[login] start");
		try {
			lineLoginFuture = lineAuthManager.login(activity);
		} catch (Exception e) {
			// No future was created by this call, so there is nothing to attach the listener to.
			Log.e(TAG, "[login] failed. e:" + e);
			return;
		}
		lineLoginFuture.addFutureListener(loginListener);
	}
	
	public void logout() {
		lineAuthManager.logout();
	}
		
	/**
	 * @return the lineAuthManager
	 */
	public LineAuthManager getLineAuthManager() {
		return lineAuthManager;
	}
	
}
