/*
 * Wraps two sign-in paths, LINE SDK login and guest login, behind one Listener, so callers get the
 * same LoginInfo from either. login and logout take a loginState code: 1 for LINE and 2 for guest.
 * Both login paths finish asynchronously and report through Listener.onLogin. The constructor sets
 * up the shared guest core and the reusable LINE future listener, so it must run before login or
 * logout.
 */
package com.linecorp.game.android.sdk.login;

import android.app.Activity;
import android.util.Log;

import com.linecorp.game.android.sdk.constants.Constants;
import com.linecorp.game.guestlogin.android.core.GuestLoginAuthListener;
import com.linecorp.game.guestlogin.android.core.GuestLoginCore;
import com.linecorp.game.guestlogin.android.domain.GuestAuth;

import jp.line.android.sdk.LineSdkContextManager;
import jp.line.android.sdk.login.LineAuthManager;
import jp.line.android.sdk.login.LineLoginFuture;
import jp.line.android.sdk.login.LineLoginFutureListener;
import jp.line.android.sdk.model.AccessToken;

public class LoginConfigure {
	public static final String TAG = "LoginConfigure";

	/**
	 * Result codes used in this class are 0 for success, 5 for a cancelled LINE login and -1 for
	 * failure; info is non-null only on success.
	 */
	public interface Listener{
		void onLogin(int resultCode, String resultMessage, LoginInfo info);
		void onLogout(int resultCode, String resultMessage);
	}
	
	/**
	 * Immutable holder filled either from a LINE AccessToken or from a GuestAuth, so callers treat
	 * both login paths alike.
	 */
	public static class LoginInfo {
		public final String mid;
		public final String accessToken;
		public final String refreshToken;
		public final Long expire;
		public LoginInfo(String mid, String accessToken, String refreshToken, Long expire){
			this.mid = mid;
			this.accessToken = accessToken;
			this.refreshToken = refreshToken;
			this.expire = expire;
		}
	}
	
	
	
	/************************************
	 * members
	 ***********************************/
	private final Activity activity;
	private final Listener listener;
	
	private final LineAuthManager lineAuthManager;
	private final GuestLoginCore guestLoginCore;

	/**
	 * Built once in the constructor and attached to each future returned by a LINE login in
	 * login(1).
	 */
	private final LineLoginFutureListener lineLoginListener;

	public LoginConfigure(Activity activity, String gameKey, Listener listener){
		this.activity = activity;
		this.listener = listener;
		
		this.lineAuthManager = LineSdkContextManager.getSdkContext().getAuthManager();
		
		lineLoginListener = new LineLoginFutureListener() {
			@Override
			public void loginComplete(LineLoginFuture future) {
				// SUCCESS and CANCELED are mapped explicitly; every other progress value is
				// reported as a failure.
				switch(future.getProgress()){
				case SUCCESS: {
					AccessToken token = future.getAccessToken();
					listener.onLogin(0, "Line Login Success", 
							new LoginInfo(token.mid, token.accessToken, 
									token.refreshToken, token.expire));
					
					break;
				}
				case CANCELED:
					listener.onLogin(5, "Line Login cancel.", null);
					break;
					
				default: {
					Throwable e = future.getCause();
					String msg = e.getMessage();
					// The cause message is appended with no separator, e.g. a cause of "timeout"
					// gives "Line Login failure.timeout".
					listener.onLogin(-1, "Line Login failure." + msg, null);
				}
				}
			}
		};
		
		
		// createInstance must come before getInstance, so that guestLoginCore is the instance
		// configured with this activity and gameKey.
		GuestLoginCore.createInstance(activity, "YOUR_GUEST_LOGIN_CHANNEL_ID", Constants.KEYGEN_SERVER_ADDRESS, 60, gameKey);
		guestLoginCore = GuestLoginCore.getInstance();
		guestLoginCore.setGuestLoginAuthListenerInstance(new GuestLoginAuthListener() {
			@Override
			public void onAuthAsyncComplete(int resultCode, String resultMessage, GuestAuth auth) {
				// Any nonzero guest result code becomes -1; the original code survives only inside
				// the message text.
				if(resultCode != 0){
					listener.onLogin(-1, "Guest Login Fail." + resultMessage, null);
				}else{
					listener.onLogin(0, "Guest Login Success", 
							new LoginInfo(auth.getMid(), auth.getAccessToken(), 
									auth.getRefreshToken(), auth.getExpiresDate()));
				}
			}
		});
	}
	
	/**
	 * Only starts the login; the result arrives later through the listener, so the "is ended" log
	 * marks the end of dispatch, not of login. An unsupported state only logs, and the listener is
	 * never called.
	 */
	public void login(final int loginState){
		switch(loginState){
		case 1:
			Log.d(TAG, "[login()] Line Login");
			lineAuthManager.login(activity)
				.addFutureListener(lineLoginListener);
			break;

		case 2:
			Log.d(TAG, "[login()] Guest login");
			guestLoginCore.executeGuestLoginAuth();
			break;

		default:
			Log.e(TAG, "[login()] unsupported loginState(" + loginState + ")");
		}

		Log.d(TAG, "[login()] is ended");
	}

	public void logout(final int loginState){
		switch(loginState){
		case 1:
			Log.d(TAG, "[logout()] Line logout");
			lineAuthManager.logout();
			// LINE logout is reported as success right after the call, with no result checked.
			listener.onLogout(0, "Line Logout success.");
			break;
		
		case 2:
			Log.d(TAG, "[logout()] Guest logout");
			// Guest logout success depends only on the boolean returned by resetStoredData.
			if(guestLoginCore.resetStoredData()){
				listener.onLogout(0, "Guest Logout success.");
			}else{
				listener.onLogout(-1, "Guest Logout failure.");
			}
			break;
		
		default:
			Log.e(TAG, "[logout()] unsupported loginState(" + loginState + ")");
		}
	
		Log.d(TAG, "[logout()] is ended");
	}
	
}
