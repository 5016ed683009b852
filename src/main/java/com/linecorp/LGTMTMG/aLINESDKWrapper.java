/*
 * Bridges native game code to the game SDK for startup, login and logout, notices, boards,
 * purchases, analytics and device-integrity checks. Startup runs as a chain: `init` registers the
 * listeners and requests app info; that request's completion creates the auth core and login
 * configuration; `reLogin` then reconciles the login type; and the final state goes to
 * `nativeOnInit`. SDK and dialog work is posted to the UI thread, and every native callback that
 * is invoked is posted to the GL thread. Static fields hold the state the steps share: `Mid` and
 * `OrderId` link `purchase` to `reservePurchase`, and one `LoginListener` holds the single pending
 * login or logout callback.
 */
package com.linecorp.LGTMTMG;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.linecorp.air.sdk.Api;
import com.linecorp.common.android.growthy.GrowthyClientInfo;
import com.linecorp.game.android.sdk.billing.BillingAccessorListener;
import com.linecorp.game.android.sdk.billing.DoInAppPurchaseListener;
import com.linecorp.game.android.sdk.billing.domain.Balance;
import com.linecorp.game.android.sdk.billing.domain.Coin;
import com.linecorp.game.android.sdk.constants.Constants;
import com.linecorp.game.android.sdk.login.LoginConfigure;
import com.linecorp.game.authadapter.android.core.AuthAdapterCore;

import java.util.Date;
import java.util.Map;
import java.util.UUID;

import jp.quatenex.common.android.billing.BillingListener;
import jp.quatenex.common.android.billing.BillingResult;
import jp.quatenex.common.android.billing.BillingShopApiHandler;
import jp.quatenex.common.android.billing.PurchaseInfo;
import jp.quatenex.common.android.billing.ReservationResult;
import jp.quatenex.common.android.notice.LineNoticeCallback;
import jp.quatenex.common.android.notice.appinfo.dto.AppInfoData;
import jp.quatenex.common.android.notice.commons.StringUtils;
import jp.quatenex.common.android.notice.model.NoticeCallbackResult;
import jp.quatenex.common.android.notice.model.NoticeException;
import jp.quatenex.common.android.notice.notification.model.NotificationList;
import jp.quatenex.common.android.notice.notification.model.UnifiedNotices;

import org.json.JSONException;
import org.json.JSONObject;

public class aLINESDKWrapper {
	public final static String TAG = aLINESDKWrapper.class.getName();

	/**
	 * Builds a random identifier with the dashes removed, so the 36-character UUID text with its
	 * four dashes becomes 32 hex characters.
	 */
	public static String createUUID(){
		UUID uuid = UUID.randomUUID();
		String stringUuid = uuid.toString();
		stringUuid = stringUuid.replace("-", "");
		
	    return stringUuid;
	}
	
	/**
	 * Both fields are cleared by `init` and filled from app info only when the server returns a
	 * non-blank value.
	 */
	private static String GameSeverDns;
	private static String CdnSeverDns;

	/**
	 * `loginState` is the login type native code wants; a negative value keeps whatever type the
	 * auth core has stored (see `reLogin`).
	 */
	public static void init(int loginState) {
		// Listeners must be registered before `getAppInfoData` is requested below, or its result
		// would not reach `appInfoDataCallback`.
		TsumTsum.lineGameSDK.setLineGameSDKLanCallback(noticeCallback, null, null, null, appInfoDataCallback);
		TsumTsum.lineGameSDK.setLineGameSDKBillingListener(billingListener, billingShopApiHandler, billingAccessorListener, doInAppPurchaseListener);
		GameSeverDns = "";
		CdnSeverDns = "";
		// The boolean result is ignored, so startup continues even when the Air API cannot be set
		// up.
		initAirArmor();
        		
        // The steps run in a fixed order: app info first, because it may overwrite the server
        // addresses in `Constants`; then the auth core, which `reLogin` reads; then the native
        // callback, which reads those addresses.
        TsumTsum.activity().runOnUiThread( new Runnable(){
            @Override
            public void run() {
            	// `AppInfoDataCallback.onResult` calls this callback whether or not the request
            	// succeeded, so startup still finishes on failure, using the default addresses.
            	aLINESDKWrapper.getAppInfoData( new AppInfoDataCallback.Callback(){

                    @Override
                    public void run() {
                    	TsumTsum.activity().runOnUiThread(new Runnable() {
                    		@Override
                    		public void run() {
                    			TsumTsum activity = TsumTsum.activity();
                    			// The auth core has to exist before `reLogin`, which calls
                    			// `AuthAdapterCore.getInstance()`.
                    			AuthAdapterCore.createInstance(activity, "YOUR_APP_ID", Constants.country, Constants
                    			        .lang, "NONE");
                    			// Every later `login` and `logout` call goes through this
                    			// `loginConfigure`, so none of them may run before this point;
                    			// they all report to the shared `loginListener`.
                    			loginConfigure = new LoginConfigure(activity, "NONE", loginListener);
                    			// The callback runs after any needed logout or re-login has
                    			// finished, so the auth state handed to native code is the final
                    			// one.
                    			aLINESDKWrapper.reLogin(loginState, new Runnable() {
                    				@Override
                    				public void run() {
                    					final AuthAdapterCore auth = AuthAdapterCore.getInstance();
                    					TsumTsum.activity().runOnGLThread(new Runnable() {
                    						@Override
                    						public void run() {
                    							// `Constants.GAMESERVER_ADDRESS` and
                    							// `CDNSERVER_ALPHA_ADDRESS` are read here, after the
                    							// app info step may have replaced them.
                    							nativeOnInit(auth.getAuthorizationState(), auth.getMID(), auth
                    							        .getEncryptVerifyInfo("YOUR_APP_ID"), auth.getAccessToken(), auth
                    							        .getRefreshToken(), Constants.GAMESERVER_ADDRESS,Constants
                    							        .CDNSERVER_ALPHA_ADDRESS);
                    						}
                    					});
                    				}
                    			});
                    		}
                    	});
                    }
            		
            	} );
            }
    
        } );
	}
	
	private static native void nativeOnInit(int login,
			String mid,
			String idfMessage,
			String authAccessTocken,
			String authRefreshToken,
			String gameServer,
			String cdnServer);

    /**
     * Only one instance exists, so a second `getAppInfoData` call before the first finishes
     * replaces the pending callback.
     */
    private static AppInfoDataCallback appInfoDataCallback = new AppInfoDataCallback();
    /**
     * The callback is stored before the request is sent, so a result that arrives quickly still
     * finds it.
     */
    private static void getAppInfoData( final AppInfoDataCallback.Callback cb ){
        appInfoDataCallback.setCallback( cb );
        TsumTsum.lineGameSDK.getAppInfoData();
    }
    
    /**
     * Makes the stored login type match the requested one, then runs `callback` exactly once,
     * either directly or after the new login completes.
     */
    private static void reLogin(int loginState, final Runnable callback){
        int state = AuthAdapterCore.getInstance().getAuthorizationState();
        // For example, a stored state of 2 with `loginState` -1 becomes 2, the two match, and the
        // callback runs without any login traffic.
        if (loginState < 0) {
        	loginState = state;
        }
        // Only states 1 and 2 are handled as logged-in types; state 0 just runs the callback.
        switch (state) {
        case 0: // none
            break;
        case 1:
        case 2:
            // Example: stored 1 and requested 2 clears the stored auth, logs out type 1, then logs
            // in with type 2. Stored 2 and requested 1 only logs out, and the callback runs right
            // away.
            if (loginState != state) {
                AuthAdapterCore.getInstance().resetStoredAuthInfo();
                // `null` can't be a primitive boolean, so this resolves to the callback overload:
                // a bare logout that clears the pending listener callback and does not notify
                // native code.
                logout(state, null);
                // Only a request for type 2 starts a new login here; other requested types are
                // left logged out.
                if (loginState == 2) {
                    login(2, new LoginListener.Callback() {
                        @Override
                        public void run(int login) {
                            callback.run();
                        }
                    });
                    // The return keeps `callback` from also running below, because the login
                    // callback will run it.
                    return;
                }
            }
            break;
        // Any unrecognised stored state is treated as corrupt: the stored auth is cleared and a
        // full logout is done, which also reports to native code.
        default:
            Log.e(TAG, "unknown LoginState");
            logout(state, true);
            break;
        }
        callback.run();
    }
	
    /**
     * Stays null until `init` finishes its app info step; each login and logout path relies on it
     * being set.
     */
    private static LoginConfigure loginConfigure = null;
	
	/**
	 * Native entry point; the login result is reported back through `nativeOnLogin` on the GL
	 * thread, along with the auth values read after `onLogin` has stored them.
	 */
	public static void login(int login) {
		LogUtil.d(TAG, "aLINESDKWrapper::login");
		
		aLINESDKWrapper.login(login, new LoginListener.Callback() {
            @Override
            public void run(int login) {
                final AuthAdapterCore auth = AuthAdapterCore.getInstance();
                TsumTsum.activity().runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        nativeOnLogin(login, auth.getMID(), auth.getEncryptVerifyInfo("YOUR_APP_ID"),
								auth.getAccessToken(), auth.getRefreshToken());
                    }
                });
            }
        });
	}
	
	/**
	 * Installs the callback before starting the login, so `loginListener.onLogin` can find it; any
	 * callback still pending is replaced.
	 */
	private static void login(int login, final LoginListener.Callback callback) {
        TsumTsum.activity().runOnUiThread( new Runnable(){
            @Override
            public void run() {
                LogUtil.d(TAG, "aLINESDKWrapper::login(with callback)");
        		loginListener.setCallback(callback);
        		loginConfigure.login(login);        
            }
        } );
    }
	
    private static LoginListener loginListener = new LoginListener();
	/**
	 * Adapts the SDK login listener to a one-shot callback slot that is shared by every login and
	 * logout request.
	 */
	private static class LoginListener implements LoginConfigure.Listener {
        private interface Callback {
            void run(int login);
        }

        /**
         * Holds at most one pending callback; the most recent `setCallback` wins.
         */
        private Callback callback;

	    public void setCallback(Callback callback){
	        this.callback = callback;
	    }

	    /**
	     * The slot is cleared before the callback runs, so each callback fires at most once and
	     * may safely install a new one, as `logout`'s chained `login(2)` does.
	     */
	    private void onFinish(int login) {
	        if (callback != null) {
	            Callback cb = callback;
	            callback = null;
	            cb.run(login);
	        }
	    }
	    /**
	     * Result 0 is treated as success. Only then are the mid, tokens and expiry written into
	     * the auth core; every result still completes the pending callback.
	     */
	    @Override
	    public void onLogin(int login, String status, LoginConfigure.LoginInfo info) {
	        LogUtil.d(TAG, "[onLogin] state:" + login +", statusMessage:" + status);
	        switch (login) {
	        case 0:
                AuthAdapterCore auth = AuthAdapterCore.getInstance();
                // `expire` is used as epoch milliseconds when it is turned into a `Date`.
                auth.setAuthInfo(info.mid, info.accessToken, info.refreshToken, new Date(info.expire.longValue()));
				LogUtil.d(TAG, "[onLogin] MID:"+info.mid);
				break;
			default:
				break;
	        }
            onFinish(login);
	    }
	    @Override
	    public void onLogout(int login, String status) {
	        LogUtil.d(TAG, "[onLogout] state:" + login +", statusMessage:" + status);
	        onFinish(login);
	    }
	}
	
	/**
	 * Public logout. Stored auth is reset at once, before the SDK confirms, and `nativeOnLogout`
	 * receives the SDK result code whatever it is.
	 */
	public static void logout(final int login, final boolean logoutAll){
	    LogUtil.d(TAG, "aLINESDKWrapper::logout");
        final AuthAdapterCore auth = AuthAdapterCore.getInstance();
        auth.resetStoredAuthInfo();
	    logout(login, new LoginListener.Callback() {
            @Override
            public void run(int state) {
                // State 0 counts as a successful logout; other codes skip the follow-up step but
                // are still reported to native code.
                if (state == 0) {
                    AuthAdapterCore auth = AuthAdapterCore.getInstance();
                    if (logoutAll) {
                        auth.resetStoredAuthInfo();
                    } else if (login == 1) {
                        loginListener.setCallback(null);
                        loginConfigure.login(2);
                    }
        			LogUtil.d(TAG, "Logout OK");
                }
                TsumTsum.activity().runOnGLThread(new Runnable(){
                    @Override
                    public void run() {
                        nativeOnLogout(state);
                    }
                });
            }
        });
	}
	
	/**
	 * Same one-shot pattern as the private `login`: the callback is installed before
	 * `loginConfigure.logout`, so `onLogout` can reach it.
	 */
	private static void logout(final int login, final LoginListener.Callback callback){
        LogUtil.d(TAG, "aLINESDKWrapper::logout(with callback)");
        TsumTsum.activity().runOnUiThread( new Runnable(){
            @Override
            public void run() {
        		loginListener.setCallback(callback);
        		loginConfigure.logout(login);        
            }
        } );
    }
	
	/**
	 * Logs out of types 2 and 1 with no callback, so neither completion reaches native code.
	 */
	public static void logoutAll(){
        TsumTsum.activity().runOnUiThread( new Runnable(){
            @Override
            public void run() {
                // Clearing the slot keeps an earlier pending callback from firing on these logout
                // results.
                loginListener.setCallback(null);
        		loginConfigure.logout(2);
        		loginConfigure.logout(1);
            }
        } );
        
        // This call is made on the caller's thread, outside the posted runnable, so it can run
        // before the two posted logouts.
        logoutFB();
	}
	
	/**
	 * Must run before `purchase`, which passes `Mid` to the SDK; until then `Mid` is null.
	 */
	public static void onFinishLogin(String _Mid, int _flag){
		LogUtil.d(TAG, "aLINESDKWrapper::onFinishLogin");
		Mid = _Mid;
	    TsumTsum.lineGameSDK.setMyMidToLanWhiteList(Mid);
	    TsumTsum.lineGameSDK.setNeloLogUserID(Mid);
	    // The result of setting the Air user id is ignored.
	    setAirArmorUserId(Mid);
	    TsumTsum.lineGameSDK.setGrowthyMid(Mid, _flag);
	}
	
	public static void checkNotice(){
		LogUtil.d(TAG, "aLINESDKWrapper::checkNotice");
		TsumTsum.lineGameSDK.showNotice();
	}
	
	/**
	 * Shows a board only when `isLogined` is true or the stored auth state is non-zero.
	 */
	public static void showBoard(int boardType, String content, String url, boolean isLogined){
		if(!isLogined && AuthAdapterCore.getInstance().getAuthorizationState() == 0) return;
		
		String boardTypeStr = null;
		LogUtil.d(TAG, "aLINE_SDKWrapper::showLanBoard");
		// Maps 0, 1 and 2 to board names; any other type leaves `boardTypeStr` null and passes it
		// on unchanged.
		switch(boardType){
		case 0:
			boardTypeStr = "notice";
			break;
		case 1:
			boardTypeStr = "help";
			break;
		case 2:
			boardTypeStr = "terms";
			break;
		}
		
		// The most specific overload wins: with a URL present, both content and URL are passed,
		// even when content is null.
		if(url != null)			
			TsumTsum.lineGameSDK.showBoard(boardTypeStr, content, url);
		else if (content != null)
			TsumTsum.lineGameSDK.showBoard(boardTypeStr, content);
		else
			TsumTsum.lineGameSDK.showBoard(boardTypeStr);
	}
	
	/**
	 * Set by `onFinishLogin` and sent with each purchase.
	 */
	private static String Mid;
	/**
	 * Holds only the latest order; `reservePurchase` reads it, so two overlapping purchases would
	 * share whichever id was written last.
	 */
	private static String OrderId;
	
	public static void requestDoInAppPurchase(final String products) 
	{
		LogUtil.d(TAG, "aLINESDKWrapper::requestDoInAppPurchase");
        TsumTsum.activity().runOnUiThread( new Runnable(){
            @Override
            public void run() {
            	TsumTsum.lineGameSDK.requestDoInAppPurchase(products);        
            }
        } );
		
	}
	
	/**
	 * All four values are passed to the SDK as strings, without parsing or checks.
	 */
	public static void purchase(final String strPrice, final String strProductId, final String strOrderId,
	        final String strCurrency)
	{
	    LogUtil.d(TAG, "aLINESDKWrapper::purchase Price[" + strPrice +"] ProductId[" + strProductId + "] OrderId[" + strOrderId + "] Currency["+strCurrency+"]");
		// Stored before the purchase starts so that `billingShopApiHandler.reservePurchase` can
		// return this order id when the SDK asks for it.
		OrderId = strOrderId;
        TsumTsum.activity().runOnUiThread( new Runnable(){
            @Override
            public void run() {
                TsumTsum.lineGameSDK.inappPurchase(TsumTsum.activity(), Mid, strPrice, strProductId, strOrderId, strCurrency);
            }
        } );
	}
	
	/**
	 * The two empty strings fill SDK parameters that this wrapper never sets.
	 */
	public static void reportNelolog(int level, String category, String message){
		LogUtil.d(TAG, "aLINE_SDKWrapper::reportNelolog");
		TsumTsum.lineGameSDK.reportNeloLogWithLevel(level, "", category, message, "");
	}
	
	public static void startGrowthy(){
		LogUtil.d(TAG, "aLINE_SDKWrapper::startGrowthy");
		TsumTsum.lineGameSDK.startGrowthy();
	}
	
	public static void stopGrowthy(){
		LogUtil.d(TAG, "aLINE_SDKWrapper::stopGrowthy");
		TsumTsum.lineGameSDK.stopGrowthy();
	}
	
	/**
	 * `param` must be the text of a JSON object; invalid text prints a stack trace and sends
	 * nothing.
	 */
	public static void sendGrowthyUserInfo(String param, boolean b){
		LogUtil.d(TAG, "aLINE_SDKWrapper::sendGrowthyUserInfo");
		JSONObject json;
		try {
			json = new JSONObject(param);
		    TsumTsum.lineGameSDK.getGrowthyManager().sendProfile(json, b);
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Returns the device and client info as JSON text, or "" if any `put` fails.
	 */
	public static String getProtocolGrowthyInfo(){
		LogUtil.d(TAG, "aLINE_SDKWrapper::getProtocolGrowthyInfo");
		GrowthyClientInfo card = TsumTsum.lineGameSDK.getGrowthyManager().getGrowthyClientInfo();
		JSONObject json = new JSONObject();
		try{
		    json.put("sdkVersion", card.sdkVersion);
	        json.put("osVer", card.platformVersion);
	        json.put("terminalId", card.terminalIdentifier);
	        json.put("deviceName", card.deviceName);
	        json.put("country", card.countryCode);
	        json.put("language", card.languageCode);
	        json.put("networkType", card.networkStatus);
	        // Missing codes become empty strings around the slash, so a country code of 310 with
	        // no network code gives "310/", and two missing codes give "/".
	        String carrierInfo = (card.mobileCountryCode != null ? card.mobileCountryCode : "") + "/"
	                + (card.mobileNetworkCode != null ? card.mobileNetworkCode : "");
	        json.put("carrier", carrierInfo );
		}catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
		
		return json.toString();
	}
	
	/**
	 * The message is not shown; the dialog uses fixed localized texts, and its only button leads
	 * to the exit confirmation.
	 */
	private static void onDetectedSuspiciousTool(final String _message){
        TsumTsum.activity().runOnUiThread( new Runnable(){
            @Override
            public void run() {
    			AlertDialog.Builder builder = new AlertDialog.Builder(TsumTsum.activity());
    			builder.setTitle(TsumTsumUtil.getLocalizedMessage("MESSAGE_AIRARMOR_CHEAT_TITLE") );
    			builder.setMessage(TsumTsumUtil.getLocalizedMessage("MESSAGE_AIRARMOR_CHEAT_MSG") );
    			builder.setPositiveButton( TsumTsumUtil.getLocalizedMessage("MESSAGE_AIRARMOR_CHEAT_OK") , exitGameCheat );
    			// Not cancelable, so the user must press the button; back or an outside tap won't
    			// dismiss it.
    			builder.setCancelable(false);
    			builder.show();
            }
        } );
	}
	
	/**
	 * The second step of the suspicious-tool flow offers only a confirm button, and it goes to
	 * `TsumTsumUtil.gameEndOkListener`.
	 */
	private static DialogInterface.OnClickListener exitGameCheat = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			
			TsumTsum.activity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(TsumTsum.activity());
					builder.setTitle( TsumTsumUtil.getLocalizedMessage("MESSAGE_AIRARMOR_CHEAT_CONF_TITLE") );
					builder.setMessage( TsumTsumUtil.getLocalizedMessage("MESSAGE_AIRARMOR_CHEAT_CONF_MSG"));
					builder.setPositiveButton(TsumTsumUtil.getLocalizedMessage("MESSAGE_AIRARMOR_CHEAT_CONF_YES"), TsumTsumUtil.gameEndOkListener);
					builder.setCancelable(false);
					builder.show();
				}
			});
		}
	};

	/**
	 * Exit confirmation for the rooting flow: yes ends the game, and no returns to the rooting
	 * notice through `rootCancelListner`.
	 */
	private static DialogInterface.OnClickListener exitGameRoot = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {

			TsumTsum.activity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(TsumTsum.activity());
                    builder.setTitle(TsumTsumUtil
                            .getLocalizedMessage("MESSAGE_AIRARMOR_ROOT_CONF_TITLE"));
                    builder.setMessage(TsumTsumUtil
                            .getLocalizedMessage("MESSAGE_AIRARMOR_ROOT_CONF_MSG"));
                    builder.setPositiveButton(TsumTsumUtil.getLocalizedMessage("MESSAGE_AIRARMOR_ROOT_CONF_YES"),
                            TsumTsumUtil.gameEndOkListener);
                    // Declining the exit shows the rooting notice again, so the dialogs repeat
                    // until the user continues or confirms the exit.
                    builder.setNegativeButton(
                            TsumTsumUtil.getLocalizedMessage("MESSAGE_AIRARMOR_ROOT_CONF_NO"), rootCancelListner);
                    builder.setCancelable(false);
                    builder.show();
                }
            });
		}
	};

	/**
	 * Re-opens the rooting notice with an empty message; the message is ignored anyway.
	 */
	private static DialogInterface.OnClickListener rootCancelListner = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			onDetectedRooting("");
		}
	};

	/**
	 * Non-cancelable notice for rooting, emulator, installed-tool and repackaged-app detections.
	 * The payload text is not displayed.
	 */
	private static void onDetectedRooting(final String _message){
		TsumTsum.activity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(TsumTsum.activity());
				builder.setTitle(TsumTsumUtil.getLocalizedMessage("MESSAGE_AIRARMOR_ROOT_TITLE"));
				builder.setMessage(TsumTsumUtil.getLocalizedMessage("MESSAGE_AIRARMOR_ROOT_MSG"));
				// A null listener means this button just closes the dialog and play goes on.
				builder.setPositiveButton(TsumTsumUtil.getLocalizedMessage("MESSAGE_AIRARMOR_ROOT_OK"), null);
				builder.setNegativeButton(TsumTsumUtil.getLocalizedMessage("MESSAGE_AIRARMOR_ROOT_CANCEL"), exitGameRoot);
				builder.setCancelable(false);
				builder.show();
			}
		});
	}
	
    /**
     * Returns true only when both the phase call and the initialisation return 0; the first
     * non-zero code stops it early with false.
     */
    private static boolean initAirArmor() {
        // Both sides are the same string literal, so the release phase is chosen.
        Api.AirPhase phase = "release" == "release" ? Api.AirPhase.AIR_PHASE_RELEASE
                : Api.AirPhase.AIR_PHASE_DEBUG;
        int airResult = Api.AirSetPhase(phase);
        if (airResult != 0) {
        	return false;
        }
        
        boolean res = false;
        
        // Detection results arrive later through `TTAirArmorCallback`, which turns them into the
        // dialogs above.
        airResult = Api.AirInitialize(TsumTsum.activity().getApplicationContext(), new
                TTAirArmorCallback(), 0, "");
        switch(airResult) {
        case 0:
            res = true;
            break;
        default:
            res = false;
            break;
        }
        
        return res;
    }

    /**
     * True only when the Air API returns 0 for the user id.
     */
    private static boolean setAirArmorUserId(String userId) {
        return Api.AirSetUserId(userId) == 0;
    }

	/**
	 * Maps Air detection callbacks to dialogs; callback types that aren't listed are ignored.
	 */
	static class TTAirArmorCallback implements
	Api.OnAirCallbackListener {
		@Override
		public void onAirCallback(
				Api.AirCallbackType type, int subType,
				String payload) {
			switch (type) {
			// With no break, rooting falls through to the emulator case, so both show the rooting
			// notice.
			case AIR_CALLBACK_DETECTED_ROOTING:

			case AIR_CALLBACK_DETECTED_EMULATOR:
				onDetectedRooting(payload);
				break;

			case AIR_CALLBACK_DETECTED_SUSPICIOUS_TOOL:
				onDetectedSuspiciousTool(payload);
				break;

			// An installed tool is handled like rooting: the user may continue. A detected tool or
			// a failed call leads to the forced-exit flow.
			case AIR_CALLBACK_INSTALLED_SUSPICIOUS_TOOL:
				onDetectedRooting(payload);
				break;

			case AIR_CALLBACK_REPACKAGED_SUSPICIOUS_APP:
				LogUtil.d(TAG, "AIR_CALLBACK_REPACKAGED_SUSPICIOUS_APP");
				// The literals differ from "debug", "alphaex" and "alpha", so both conditions are
				// true and this case always shows the rooting notice.
				if ("release" != "debug")
				{
					if ("release" != "alphaex"
							&& "release" != "alpha") { 
						onDetectedRooting(payload);
					}
				}
				break;

			// A failed Air call is treated like a detected suspicious tool, so the user can only
			// exit.
			case AIR_CALLBACK_FAILED_CALLING:
				onDetectedSuspiciousTool(payload);
				break;

			default:
				break;
			}
		}
	}

	private static native void nativeOnLogin(int login, String mid, String idfMessage, String authAccessTocken,
	        String authRefreshToken);
	private static native void nativeOnLogout(int login);
	private static native void nativeOnCheckNotice(int nRet);
	private static native void nativeOnDoInAppPurchase(int nRet, Object[] _itemsList);
	private static native void nativeOnCheckIntegrity(int nRet);
	private static native void nativeOnBillingEnd(int status);
	
    /**
     * Set to true by either notice callback once it has read app info extras; this class never
     * reads it back.
     */
    private static  boolean bCheckAppInfo = false;
	/**
	 * One-shot completion adapter for the app info request, which also writes server-supplied
	 * settings into `Constants`.
	 */
	private static class AppInfoDataCallback implements LineNoticeCallback<AppInfoData> {
	    private interface Callback{
	        void run();
	    }
	    
	    private Callback callback;
	    
	    public void setCallback(Callback callback){
	        this.callback = callback; 
	    }
	    
	    /**
	     * The slot is cleared before running, so a late second result can't restart the startup
	     * chain.
	     */
	    private void onFinish() {
	        if ( callback != null ){
	            Callback cb = callback;
	            callback = null;
	            cb.run();
	        }
	    }
	        
	    @Override
	    public void onResult(boolean isSuccessful, NoticeCallbackResult<AppInfoData> aResult){
	        if (isSuccessful) {
	            AppInfoData curData = aResult.getData();
	            
	            String version = curData.version;
	            String marketAppLink = curData.marketAppLink;
	            String marketBrowserLink = curData.marketBrowserLink;
	            
	            // Each key below is applied only when present and not blank; otherwise the current
	            // `Constants` value is kept.
	            if(curData.getExtras() != null){
	            	Map<String, String> appInfoMap = curData.getExtras();
	            	LogUtil.d(TAG, "LineNoticeCallback appInfoMap:"+appInfoMap);
	            	
	            	// Only the game and CDN addresses are also copied into the static DNS fields.
	            	if(!StringUtils.isBlank(appInfoMap.get("gameServerIP")) && !StringUtils.isEmpty(appInfoMap.get("gameServerIP")))
	            	{
	            		Constants.GAMESERVER_ADDRESS = appInfoMap.get("gameServerIP");
	            		GameSeverDns = Constants.GAMESERVER_ADDRESS;

	            	}
	            	
	            	if(!StringUtils.isBlank(appInfoMap.get("cdnServerIP")) && !StringUtils.isEmpty(appInfoMap.get("cdnServerIP")))
	            	{
	            		Constants.CDNSERVER_ALPHA_ADDRESS = appInfoMap.get("cdnServerIP");
	            		CdnSeverDns = Constants.CDNSERVER_ALPHA_ADDRESS;

	            	}
	            	
	            	if(!StringUtils.isBlank(appInfoMap.get("guestAuthServerIP")) && !StringUtils.isEmpty(appInfoMap.get("guestAuthServerIP")))
                    {
	            		Constants.KEYGEN_SERVER_ADDRESS = appInfoMap.get("guestAuthServerIP");
                    }
	            	
	            	if(!StringUtils.isBlank(appInfoMap.get("billingGWServerIP")) && !StringUtils.isEmpty(appInfoMap.get("billingGWServerIP")))
                    {
	            		Constants.BILLING_GW_ADDRESS = appInfoMap.get("billingGWServerIP");
                    }
                    
	            	if(!StringUtils.isBlank(appInfoMap.get("proxyServerIP")) && !StringUtils.isEmpty(appInfoMap.get("proxyServerIP")))
	                {
	            		Constants.LINE_GAME_PROXY_SERVER_ADDRESS= appInfoMap.get("proxyServerIP");
	                }
	            	
	            	// `termsURL` sets both terms URLs, with the language appended: "T" with lang
	            	// "L" becomes "T?lang=L".
	            	if(!StringUtils.isBlank(appInfoMap.get("termsURL")) && !StringUtils.isEmpty(appInfoMap.get("termsURL")))
	                {
	            		Constants.lineGameTermsUrl = appInfoMap.get("termsURL") + "?lang=" + Constants.lang;
	            		Constants.lineGameGuestTermsUrl = appInfoMap.get("termsURL") + "?lang=" + Constants.lang;
	                }

	                // Checked after `termsURL`, so a separate guest URL overrides the guest value
	                // that was just set.
	                if(!StringUtils.isBlank(appInfoMap.get("termsGuestURL")) && !StringUtils.isEmpty(appInfoMap.get("termsGuestURL")))
                    {
	                    Constants.lineGameGuestTermsUrl = appInfoMap.get("termsGuestURL") + "?lang=" + Constants.lang;
                    }
	                
	                // Rebuilt from the current language each time extras are present, whatever the
	                // server sent.
	                Constants.lineGameChildTermsUrl = "https://terms.example/YOUR_APP_ID/sp?lang="+ Constants.lang;
	                
        			// Set only when extras were present; a successful result without extras leaves
        			// the flag unchanged.
        			bCheckAppInfo = true;
	            }
	            
	            LogUtil.d(TAG,
	                    "- appVersion : " + version
	                    + "\r\n- marketAppLink : " + marketAppLink
	                    + "\r\n- marketBrowserLink : " + marketBrowserLink
	                    + "\r\n- extras : " + curData.getExtras());
	        }
	        else {
	            // The failure is only logged; the defaults in `Constants` stay, and startup still
	            // continues through `onFinish`.
	            NoticeException error = aResult.getError();
	            LogUtil.d(TAG, "- error type : " + error.getType()
	                    + "\r\n- error message : " + error.getMessage());
	        }
	        
	        // Reached on every path, so the startup chain in `init` always goes on.
	        onFinish();
	    }
	}
	
	/**
	 * Result handler for `showNotice`. It posts to the GL thread so that the native callback runs
	 * on the thread native code expects.
	 */
	private static LineNoticeCallback<UnifiedNotices> noticeCallback = new LineNoticeCallback<UnifiedNotices>() {
		@Override
		public void onResult(boolean isSuccessful,
				final NoticeCallbackResult<UnifiedNotices> result) {
			// Runs on the GL thread so that `nativeOnCheckNotice` is called where the native side
			// expects it.
			TsumTsum.activity().runOnGLThread( new Runnable(){
                @Override
                public void run() {
                    
        			if (result.isSuccess()) {
        				UnifiedNotices unifiedNotices = result.getData();
        				NotificationList notificationList = unifiedNotices.notifications;
        				AppInfoData appInfo = unifiedNotices.appInfo;

        				LogUtil.d(TAG, "[notifiation result]");
        				// The notification part is only logged; whether it succeeds has no effect
        				// on the value sent to native code.
        				if (unifiedNotices.notificationResult) {
        					long lastRevision = notificationList.getLastRv();
        					int count = notificationList.getCount();
        					long timestamp = notificationList.getTimestamp();
        					boolean internal = notificationList.isInternal();
        					LogUtil.d(TAG, "lastRevision :" + lastRevision + " count :"+ count + " timestamp :" + timestamp + " internal :" + internal            );
        				} else {
        					NoticeException error = unifiedNotices.notificationError;
        					processFail(error);
        				}
        				
        				
        				// Applies the same extras as `AppInfoDataCallback` except the CDN address,
        				// and it leaves the DNS fields unchanged.
        				if(unifiedNotices.appInfoResult){
        					if(appInfo.getExtras() != null){
        						Map<String, String> appInfoMap = appInfo.getExtras();
        						if(!StringUtils.isBlank(appInfoMap.get("gameServerIP")) && !StringUtils.isEmpty(appInfoMap.get("gameServerIP"))){
        							Constants.GAMESERVER_ADDRESS = appInfoMap.get("gameServerIP");
        						}
        						if(!StringUtils.isBlank(appInfoMap.get("guestAuthServerIP")) && !StringUtils.isEmpty(appInfoMap.get("guestAuthServerIP"))){
        							Constants.KEYGEN_SERVER_ADDRESS = appInfoMap.get("guestAuthServerIP");
        						}
        						if(!StringUtils.isBlank(appInfoMap.get("billingGWServerIP")) && !StringUtils.isEmpty(appInfoMap.get("billingGWServerIP"))){
        							Constants.BILLING_GW_ADDRESS = appInfoMap.get("billingGWServerIP");
        						}
        						if(!StringUtils.isBlank(appInfoMap.get("proxyServerIP")) && !StringUtils.isEmpty(appInfoMap.get("proxyServerIP"))){
        							Constants.LINE_GAME_PROXY_SERVER_ADDRESS= appInfoMap.get("proxyServerIP");
        						}
        						if(!StringUtils.isBlank(appInfoMap.get("termsURL")) && !StringUtils.isEmpty(appInfoMap.get("termsURL"))){
        							Constants.lineGameTermsUrl = appInfoMap.get("termsURL") + "?lang=" + Constants.lang;
        							Constants.lineGameGuestTermsUrl = appInfoMap.get("termsURL") + "?lang=" + Constants.lang;
        						}
        						if(!StringUtils.isBlank(appInfoMap.get("termsGuestURL")) && !StringUtils.isEmpty(appInfoMap.get("termsGuestURL"))){
        							Constants.lineGameGuestTermsUrl = appInfoMap.get("termsGuestURL") + "?lang=" + Constants.lang;
        						}

        						// Code 0 is sent only when extras were present. Code 7 is sent
        						// when the app info part failed or the whole request failed.
        						bCheckAppInfo = true;
        						aLINESDKWrapper.nativeOnCheckNotice(0);
        					}
        				}
        				else{				
        					NoticeException error = unifiedNotices.appInfoError;
        					processFail(error);
        					aLINESDKWrapper.nativeOnCheckNotice(7);
        				}

        			} else {
        				NoticeException error = result.getError();
        				processFail(error);
        				aLINESDKWrapper.nativeOnCheckNotice(7);
        			}
                }
        		
        			// Helper shared by the failure branches above; it only logs the error type and
        			// message.
        			private void processFail(NoticeException error) {
        				LogUtil.d(TAG, 
        						"- error type : " + error.getType()
        						+ "- error message : "
        						+ error.getMessage());
        			}
        	});
		}
	};
	
	/**
	 * Reports the purchase outcome to native code: 0 on success, otherwise the SDK error status.
	 */
	private static BillingListener billingListener = new BillingListener() {
		@Override
		public void onPurchaseResult(final BillingResult result) {
		
			TsumTsum.activity().runOnGLThread( new Runnable(){
                @Override
                public void run() {
                    LogUtil.d(TAG, "[initGoogleBillingPlugin] BillingListener.onPurchaseResult");
                    // `result.error` is read only on failure, where it supplies the status sent to
                    // native code.
                    if (result.result) {
                        LogUtil.d(TAG, "Purchase Success : " + result.toString());
                        aLINESDKWrapper.nativeOnBillingEnd(0);
                    } else {
                        Log.e(TAG, "Purchase Fail : " + result.toString());
                        aLINESDKWrapper.nativeOnBillingEnd(result.error.status);
                    }
                }
        	});
		}
	};
	
	/**
	 * Answers the SDK's reservation step locally, without a server call: status 0, the stored
	 * order id, and a confirm URL built from it.
	 */
	private static BillingShopApiHandler billingShopApiHandler = new BillingShopApiHandler() {
		
		@Override
		public ReservationResult reservePurchase(PurchaseInfo purchaseInfo) {
			LogUtil.d(TAG, "[initGoogleBillingPlugin] BillingShopApiHandler.reservePurchase");
			
			Log.i(TAG,"purchaseInfo.apiParam:"+purchaseInfo.apiParam.toString());
				
			// This is the id saved by the latest `purchase` call; it is null if no purchase has
			// been started.
			String orderId = OrderId;
			ReservationResult result = new ReservationResult();
			result.status = 0;
			result.nhnOrderId = orderId;
			result.confirmUrl = Constants.ConfirmUrl(orderId);			

			LogUtil.d(TAG, "reservePurchase : result="+result.toString());
			return result;
		}
	};
	
	/**
	 * Coin and balance results are only logged; nothing here forwards them to native code.
	 */
	private static BillingAccessorListener billingAccessorListener = new BillingAccessorListener() {
		
		@Override
		public void onSetUseAsyncComplete(Long code, String bonusType, Coin coin) {
			LogUtil.d(TAG, "[onSetUseAsyncComplete] Use Coin : " + code + ", " + bonusType);
			
		}
		
		@Override
		public void onSetChargeAsyncComplete(Long code, String bonusType, Coin coin) {
			LogUtil.d(TAG, "[onSetChargeAsyncComplete] Charge Coin : " + code + ", " + bonusType);
			
		}
		
		@Override
		public void onGetCoinChargeItemListComplete(Long lineCode, String uri) {
			LogUtil.d(TAG, "[onGetCoinChargeItemListComplete] Get CoinChargeItemList : " + lineCode + ", " + uri);
			
		}
		
		@Override
		public void onGetBalanceAsyncComplete(Balance balance) {
			LogUtil.d(TAG, "[onGetBalanceAsyncComplete] Get Balance : TOTAL:" + balance.getTOTAMT() + ", " +  balance.getCHRG1AMT() + ", " + balance.getCHRG2AMT());
			
		}
	};
	
	/**
	 * Passes the SDK result code and product id array to native code on the GL thread, unchanged.
	 */
	private static DoInAppPurchaseListener doInAppPurchaseListener = new DoInAppPurchaseListener() {
		
		
		@Override
		public void onSetInAppPurchase(final int code, final Object[] productIds) {

			TsumTsum.activity().runOnGLThread( new Runnable(){
                @Override
                public void run() {
                    aLINESDKWrapper.nativeOnDoInAppPurchase(code, productIds);
                }
        	});
		
		}
	};
	
	/**
	 * Debug triggers that open the same dialog flows as real detections, each with a fixed
	 * message.
	 */
	public static void debugOnRoot()
	{
		onDetectedRooting("debug");
	}
	
	public static void debugOnCheat()
	{
		onDetectedSuspiciousTool("debug");
	}
	
	/**
	 * Returns the push device token straight from the SDK, with no caching.
	 */
	public static String getNotificationToken()
	{
	    return TsumTsum.lineGameSDK.getNPushClientDeviceToken();
	}
	
	public static String getChildTermsURL()
	{
	    return Constants.lineGameChildTermsUrl;
	}
	    
	/**
	 * These `FB` helpers only delegate to the activity; login, logout and the other actions run
	 * there.
	 */
	public static void loginFB(){        
        TsumTsum.activity().loginFB();
    }
    
    public static void logoutFB(){
        TsumTsum.activity().logoutFB();
    }
    
    public static boolean isLoggedInFB(){
        return TsumTsum.activity().isLoggedInFB();
    }
    
    public static String getAccessTokenFB(){
        return TsumTsum.activity().getAccessTokenFB();
    }
    
    public static String getUserIdFB(){
        return TsumTsum.activity().getUserIdFB();
    }
    
    public static void showInviteDialogFB(){
        TsumTsum.activity().showInviteDialogFB();
    }
    
}
