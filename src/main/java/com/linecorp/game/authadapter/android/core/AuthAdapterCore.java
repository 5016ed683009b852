/*
 * Keeps one process-wide instance that stores a signed-in user's id, access token, refresh token
 * and expiry time in private SharedPreferences. Each string is encrypted through AES128 with a
 * fixed seed, and reads fall back to a second decryption that rewrites any value the first one
 * rejects. createInstance must run before getInstance returns anything, and it also sets the log
 * level. The stored id and token feed getEncryptVerifyInfo, whose hex output goes into the request
 * that verify posts through ServerCommunicator. The asynchronous reply is checked and reported to
 * the registered AuthAdapterCoreListener, and on success its game token is kept for getGameToken.
 */
package com.linecorp.game.authadapter.android.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.linecorp.game.authadapter.android.constant.AuthAdapterConstants;
import com.linecorp.game.authadapter.android.domain.AuthInfo;
import com.linecorp.game.authadapter.android.domain.ReqVerifyData;
import com.linecorp.game.authadapter.android.domain.ResGetVerify;
import com.linecorp.game.authadapter.android.domain.VerifyData;
import com.linecorp.game.pushadapter.android.http.domain.HttpReqParams;
import com.linecorp.game.pushadapter.android.http.domain.HttpResData;
import com.linecorp.game.authadapter.android.service.ServerCommunicator;
import com.linecorp.game.commons.extra.AES128;
import com.linecorp.game.commons.extra.JsonBody;
import com.linecorp.game.commons.extra.Log;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * This class is intend to handle the Authentication information which your game has.
 *
 */
public final class AuthAdapterCore {

	private static final String TAG = AuthAdapterCore.class.getName();

	/**
	 * Name of the private preferences file that holds the keys "MID", "accessToken",
	 * "refreshToken" and "expiresDate".
	 */
	private static final String	PREF_AUTH_ADAPTER_CORE= "AuthAdapterCore_Prefs";
	/**
	 * Passed with the application context to every AES128.encrypt and the first-try
	 * AES128.decrypt, so values written by setAuthInfo can only be read back through the same
	 * seed.
	 */
	private static final int	ENCRYPTION_SEED		= 75017601;
	/**
	 * Hours before expiry at which checkExpiresDate starts reporting that a refresh is needed.
	 */
	private static final int	REFRESH_TIME_THRESHOLD		= 2; // (unit: hour)

	/**
	 * Set once by createInstance and never replaced; getInstance returns null until then.
	 */
	private static AuthAdapterCore sInstance;
	/**
	 * Static, so it is shared by the single instance; the constructor assigns it, and every reader
	 * and writer below goes through it.
	 */
	private static SharedPreferences prefs_loginAuth;

	/**
	 * Monitor guarding creation and reads of sInstance; only its identity matters.
	 */
	private static final Object sInstanceLock = new Object[0];

	/**
	 * Receives every verify outcome; it can be set here or replaced by a non-null listener passed
	 * to verify.
	 */
	private AuthAdapterCoreListener authAdapterCoreListener = null;
	private ServerCommunicator serverCommunicator = null;

	// Gson lib
	private Gson gson = null;

	/**
	 * Empty until a verify reply succeeds with data; only the asynchronous callback assigns it.
	 */
	private String gameToken = "";
	/**
	 * These three values are fixed at construction and are copied into every verify request.
	 */
	private String appId = "";
	private String countryCode = "";
	private String acceptLanguage = "";

    private final Context applicationContext;

	/**
	 * @constructor Constructor for AuthAdapterCore
	 * @param context android context instance
	 * @param appId  application id
	 */
	private AuthAdapterCore(Context context, String appId, String countryCode, String acceptLanguage) {

		// Runs before any getter can be called, because all reads and writes below dereference
		// prefs_loginAuth.
		prefs_loginAuth = context.getSharedPreferences(PREF_AUTH_ADAPTER_CORE, Context.MODE_PRIVATE);

		Log.i(TAG, "appId:" + appId + ", countryCode:" + countryCode + ", acceptLanguage:" + acceptLanguage);
		this.appId = appId;
		this.countryCode = countryCode;
		this.acceptLanguage = acceptLanguage;
		this.gson = new Gson();

		// Kept as the application context, so holding the singleton does not keep the caller's
		// Activity alive; AES128 receives this context.
		this.applicationContext = context.getApplicationContext();

		// The field starts null, so a ServerCommunicator is created for each instance here.
		if(this.serverCommunicator == null) {
			Log.d(TAG, "Create serverCommunicator!");
			this.serverCommunicator = new ServerCommunicator();
		}
    }

	/**
	 * @method getInstance
	 *
	 * @return Instance of AuthAdapterCore
	 */
	public static AuthAdapterCore getInstance() {
		// Returns null if createInstance has not yet succeeded; callers must check before use.
		synchronized (sInstanceLock) {
			return sInstance;
		}
	}


	/**
	 * @method isInitialized
	 *
	 * @return Whether AuthAdapterCore is initialized or not.
	 * @see AuthAdapterCore#getInstance
	 */
	public static boolean isInitialized() {
		// Reads sInstance without taking sInstanceLock.
		return (sInstance != null);
	}

    /**
     * @method createInstance
     *
     * @return Initialized or fail of AuthAdapterCore
     * @see AuthAdapterCore#getInstance
     */
    public static boolean createInstance(Context context, String appId, String countryCode, String acceptLanguage, String debugLevel) {

    	android.util.Log.i(TAG, "[createInstance] is called. version:" + AuthAdapterConstants.getVersion());
    	// Applied on every call, even when the instance already exists and the call returns false.
    	setDebugLevel(debugLevel);

    	synchronized (sInstanceLock) {
        	// Only the first call builds the instance; later calls return false and keep the
        	// original appId, countryCode and acceptLanguage, ignoring the new arguments.
        	if (sInstance == null) {
        		sInstance = new AuthAdapterCore(context, appId, countryCode, acceptLanguage);
        		Log.d(AuthAdapterCore.class.getName(), "finish Initializing: " + sInstance);
        		
        		return (sInstance != null);
        	} else {
        		return false;
        	}
		}
    	
    }

    /**
     * Matching ignores case: HIGH maps to DEBUG, MIDDLE to INFO and LOW to ERROR; NONE, any other
     * text or null leaves the current Log level unchanged.
     */
    private static void setDebugLevel(String debugLevel) {
        android.util.Log.i(TAG, "Set Debug Level: " + debugLevel);

        if ("HIGH".equalsIgnoreCase(debugLevel)) {
            Log.setLoggingLevel(android.util.Log.DEBUG);
        } else if ("MIDDLE".equalsIgnoreCase(debugLevel)) {
            Log.setLoggingLevel(android.util.Log.INFO);
        } else if ("LOW".equalsIgnoreCase(debugLevel)) {
            Log.setLoggingLevel(android.util.Log.ERROR);
        } else if ("NONE".equalsIgnoreCase(debugLevel)) {
            android.util.Log.i(TAG, "DON'T DISPLAY DEBUG LOG. debugLevel: " + debugLevel);
        }
    }
    
    /**
     * @method setAuthAdapterCoreListener
	 * 
     * @param authAdapterCoreListener - If you want to use AuthAdapter's feature, please implement AuthAdapterCoreListener, Including Exception list, errorInfo, Callback method.
     * @return void
     * 
     */
    public void setAuthAdapterCoreListener(AuthAdapterCoreListener authAdapterCoreListener) {
		Log.d(TAG, "is called. authAdapterCoreListener:" + authAdapterCoreListener);
    	// A null argument clears the listener, after which verify returns early unless it is given
    	// one.
    	this.authAdapterCoreListener = authAdapterCoreListener;
		Log.d(TAG, "is finished.");
    }
    
	public boolean setAuthInfo(String mid, String accessToken, String refreshToken, Date expiresDate) {
		Log.d(TAG, "is called. mid:" + mid + ", accessToken:***, refreshToken:***, expiresDate:" + expiresDate);

		// Empty strings or a null date give false with nothing stored; a null string argument
		// throws NullPointerException from length().
		if( (mid.length() <= 0 || accessToken.length() <= 0 || refreshToken.length() <= 0 || expiresDate == null)) {
			return false;
		}

		boolean isSuccess = true;
		SharedPreferences.Editor editor = prefs_loginAuth.edit();

		// All three values go into one editor. If encrypting a later value fails, the values
		// already put are still committed in the catch, while expiresDate keeps its old value.
		try {
			String encMid = AES128.encrypt(applicationContext, ENCRYPTION_SEED, mid);
			String encAccessToken = AES128.encrypt(applicationContext, ENCRYPTION_SEED, accessToken);
			String encRefreshToken = AES128.encrypt(applicationContext, ENCRYPTION_SEED, refreshToken);

			Log.d(TAG, encMid + ", " + encAccessToken + ", " + encRefreshToken);

			editor.putString("MID", encMid);
			editor.putString("accessToken", encAccessToken);
			editor.putString("refreshToken", encRefreshToken);

		} catch(Exception e) {
			Log.e(TAG, "Could not store auth info. e:" + e.toString());
			isSuccess = false;
			editor.commit();
			return isSuccess;
		}

		// Stored as epoch milliseconds; getExpiresDate and checkExpiresDate read it back in that
		// form.
		editor.putLong("expiresDate", expiresDate.getTime());
		editor.commit();
		return isSuccess;
	}

	/**
	 * Unlike the string overload, only a null AuthInfo is rejected; its fields are passed to
	 * AES128 without length checks.
	 */
	public boolean setAuthInfo(AuthInfo input) {
		Log.d(TAG,"is called. input:" + input );
		if(input == null) {
			return false;
		}
		
		boolean isSuccess = true;
		SharedPreferences.Editor editor = prefs_loginAuth.edit();

		try {
			String encMid = AES128.encrypt(applicationContext, ENCRYPTION_SEED, input.getMid());
			String encAccessToken = AES128.encrypt(applicationContext, ENCRYPTION_SEED, input.getAccessToken());
			String encRefreshToken = AES128.encrypt(applicationContext, ENCRYPTION_SEED, input.getRefreshToken());

			Log.d(TAG, encMid + ", " + encAccessToken + ", " + encRefreshToken);

			editor.putString("MID", encMid);
			editor.putString("accessToken", encAccessToken);
			editor.putString("refreshToken", encRefreshToken);

		} catch(Exception e) {
			Log.e(TAG, "Could not store auth info. e:" + e.toString());
			isSuccess = false;
			editor.commit();
			return isSuccess;
		}

		// Written only after all three encryptions succeed, matching the other overload.
		editor.putLong("expiresDate", input.getExpiresDate());
		editor.commit();
		return isSuccess;
	}    
	
    /**
     * @method getAuthorizationState
     *
     * @return  UNAUTHORIZED = 0, LINE_AUTHORIZED=1, GUEST_AUTHORIZED=2
     */
    public int getAuthorizationState() {
    	String decMID;

    	// Stays 0 when no id is stored or both decryption attempts throw.
    	int authorizationState = 0;
    	String encMID = prefs_loginAuth.getString("MID", "");

    	if (encMID.length() > 0) {
    		try {
    			// First attempt uses the seed form used by setAuthInfo; on an exception the code
    			// falls back to the preference-name form below.
    			decMID = AES128.decrypt(applicationContext, ENCRYPTION_SEED, encMID);

    		} catch (Exception e) {
    			Log.e(TAG, "Could not decrypt data[step:1(mid)]. e:" + e.toString());

    			decMID = "";

    			try {
    				Log.d(TAG, "decMID[before]:" + decMID);
    				// Fallback decryption keyed by the preference name. A non-empty result is
    				// re-encrypted with the seed form and written back, so the next read succeeds
    				// on the first attempt.
    				decMID = AES128.decrypt("MID", encMID);

    				// Update stored Data. encMID(twice) -> encMID
    				if(decMID.length() > 0) {
    					try {
    						Log.d(TAG, "STORED   : encMID:" + encMID);
    						String newEncMID =  AES128.encrypt(applicationContext, ENCRYPTION_SEED, decMID);
    						Log.d(TAG, "RE-STORED: encMID:" + newEncMID);

    						if(newEncMID.length() > 0) {
    							SharedPreferences.Editor editor = prefs_loginAuth.edit();
    							editor.putString("MID", newEncMID);
    							editor.commit();
    						}

    					} catch(Exception e1) {
    						Log.e(TAG, "Could not store mid info. e:" + e1.toString());
    					}
    				}

    				Log.d(TAG, "decMID[after]:" + decMID);
    			} catch (Exception e2) {
    				e2.printStackTrace();
    				Log.e(TAG, "Could not decrypt data[step:2(mid)]. e2:" + e2.toString());
    				return authorizationState;
    			}
    		}
    	} else {
    		return authorizationState;
    	}

    	// A decrypted id beginning with "t" counts as guest (2); any other id counts as 1,
    	// including an empty string returned without an exception by the fallback.
    	if(decMID.startsWith("t")) {
    		authorizationState = 2;
    	} else {
			authorizationState = 1;
    	}

    	return authorizationState;
    }

    public String getStrAuthorizationState() {
        int authorizationStateValue = getAuthorizationState();
    	String authorizationState = "";
    	
    	// Maps 1 and 2 to their labels; 0 or any other value maps to "NONE".
    	switch(authorizationStateValue) {
    		case 1:
    			authorizationState = "LINE";
    			break;
    		case 2:
    			authorizationState = "GUEST";
    			break;
    		default:
    			authorizationState = "NONE";
    			break;
    	}
    	
    	return authorizationState;
    }
    
    /**
     * @method getAccessToken
     *
     * @return AccessToken String
     */
    public String getAccessToken() {
    	// Returns "" when nothing is stored, after resetStoredAuthInfo, or when both decryption
    	// attempts throw.
    	String decAccessToken = "";
    	String encAccessToken = prefs_loginAuth.getString("accessToken", "");
    	if(encAccessToken.length() > 0) {
        	try {
        		decAccessToken = AES128.decrypt(applicationContext, ENCRYPTION_SEED, encAccessToken);
        	} catch(Exception e) {
        		Log.e(TAG, "Could not decrypt data[step:1(accessToken)]. e:" + e.toString() );
        	
        		decAccessToken = "";
        		
            	try {
            		Log.d(TAG, "decAccessToken[before]:" + decAccessToken);
            		// Same fallback as for the id: decrypt by preference name, then re-store the
            		// value in the seed form when the result is non-empty.
            		decAccessToken = AES128.decrypt("accessToken", encAccessToken);
            	
            		// Update stored Data. encAccessToken(twice) -> encAccessToken
            		if(decAccessToken.length() > 0) {
            			try {
            				Log.d(TAG, "STORED   : encAccessToken:" + encAccessToken);
            				String newEncAccessToken =  AES128.encrypt(applicationContext, ENCRYPTION_SEED, decAccessToken);
            				Log.d(TAG, "RE-STORED: encAccessToken:" + newEncAccessToken);
            						
            				if(newEncAccessToken.length() > 0) {
            					SharedPreferences.Editor editor = prefs_loginAuth.edit();
            					editor.putString("accessToken", newEncAccessToken);
            					editor.commit();
            				}
            				
            			} catch(Exception e1) {
            				Log.e(TAG, "Could not store accessToken info. e:" + e1.toString());
            			}
            		}
            	
            		Log.d(TAG, "decAccessToken[after]:***");
            	} catch (Exception e2) {
            		e2.printStackTrace();
            		Log.e(TAG, "Could not decrypt data[step:2(accessToken)]. e2:" + e2.toString() );
            	}
        	}
    	}

    	return decAccessToken;
    }
    
    /**
     * @method getMID
     *
     * @return MID String
     */    
    public String getMID() {
    	// Same read path as getAccessToken, under the "MID" key; "" means no usable id.
    	String decMID = "";
    	String encMID = prefs_loginAuth.getString("MID", "");
    	if(encMID.length() > 0) {
        	try {
        		decMID = AES128.decrypt(applicationContext, ENCRYPTION_SEED, encMID);
        		
        	} catch(Exception e) {
        		Log.e(TAG, "Could not decrypt data[step:1(mid)]. e:" + e.toString() );
        	
        		decMID = "";
        		
            	try {
            		Log.d(TAG, "decMID[before]:" + decMID);
            		decMID = AES128.decrypt("MID", encMID);
            	
            		// Update stored Data. encMID(twice) -> encMID
            		if(decMID.length() > 0) {
            			try {
            				Log.d(TAG, "STORED   : encMID:" + encMID);
            				String newEncMID =  AES128.encrypt(applicationContext, ENCRYPTION_SEED, decMID);
            				Log.d(TAG, "RE-STORED: encMID:" + newEncMID);
            						
            				if(newEncMID.length() > 0) {
            					SharedPreferences.Editor editor = prefs_loginAuth.edit();
            					editor.putString("MID", newEncMID);
            					editor.commit();
            				}
            				
            			} catch(Exception e1) {
            				Log.e(TAG, "Could not store mid info. e:" + e1.toString());
            			}
            		}
            	
            		Log.d(TAG, "decMID[after]:" + decMID);
            	} catch (Exception e2) {
            		e2.printStackTrace();
            		Log.e(TAG, "Could not decrypt data[step:2(mid)]. e2:" + e2.toString() );
            	}
        	}        	
    	}
    	
    	return decMID;
    }

    /**
     * @method getRefreshToken
     *
     * @return refreshToken String
     */
    public String getRefreshToken() {
    	// Same two-step decryption and write-back as the other getters, under the "refreshToken"
    	// key.
    	String decRefreshToken = "";
    	String encRefreshToken = prefs_loginAuth.getString("refreshToken", "");
    	if(encRefreshToken.length() > 0) {
        	try {
        		decRefreshToken = AES128.decrypt(applicationContext, ENCRYPTION_SEED, encRefreshToken);
        	} catch(Exception e) {
        		Log.e(TAG, "Could not decrypt data[step:1(refreshToken)]. e:" + e.toString() );
        	
        		decRefreshToken = "";
        		
            	try {
            		Log.d(TAG, "decRefreshToken[before]:" + decRefreshToken);
            		decRefreshToken = AES128.decrypt("refreshToken", encRefreshToken);
            	
            		// Update stored Data. encRefreshToken(twice) -> encRefreshToken
            		if(decRefreshToken.length() > 0) {
            			try {
            				Log.d(TAG, "STORED   : encRefreshToken:" + encRefreshToken);
            				String newEncRefreshToken =  AES128.encrypt(applicationContext, ENCRYPTION_SEED, decRefreshToken);
            				Log.d(TAG, "RE-STORED: encRefreshToken:" + newEncRefreshToken);
            						
            				if(newEncRefreshToken.length() > 0) {
            					SharedPreferences.Editor editor = prefs_loginAuth.edit();
            					editor.putString("refreshToken", newEncRefreshToken);
            					editor.commit();
            				}
            				
            			} catch(Exception e1) {
            				Log.e(TAG, "Could not store refreshToken info. e:" + e1.toString());
            			}
            		}
            	
            		Log.d(TAG, "decRefreshToken[after]:***");
            	} catch (Exception e2) {
            		e2.printStackTrace();
            		Log.e(TAG, "Could not decrypt data[step:2(refreshToken)]. e2:" + e2.toString() );
            	}
        	}
    	}

    	return decRefreshToken;
    }
    
    /**
     * @method getExpiresDate
     *
     * @return ExpiresDate in milliseconds
     */    
    public long getExpiresDate() {
    	// Returns 0 when no expiry was ever stored or after resetStoredAuthInfo.
    	return prefs_loginAuth.getLong("expiresDate", 0);
    }
    
	/**
	 * Writes empty values instead of removing keys. Readers treat an empty string as absent, so
	 * getAuthorizationState afterwards returns 0 and the token getters return "".
	 */
	public void resetStoredAuthInfo() {
		Log.d(TAG, "is called.");

		SharedPreferences.Editor editor = prefs_loginAuth.edit();
		editor.putString("MID", "");
		editor.putString("accessToken", "");
		editor.putString("refreshToken", "");
		editor.putLong("expiresDate", 0);

		editor.commit();

		Log.d(TAG, "is finished.");
	}
	
	/**
	 * This method checks ExpiresDate and CurrentDate. if expire time is in 2 hours, This method will return true.
	 * @method checkExpiresDate
	 *
	 * @return false - More than 2 hours left after expire time.
	 * true - Less than 2 hours left after expire time.
	 * @see AuthAdapterCore#getExpiresDate	 
	 */
	public boolean checkExpiresDate() {
		Log.d(TAG, "is called");
		Date now = new Date(System.currentTimeMillis());
		Date expires = new Date(getExpiresDate());
		Boolean returnValue = false;

		Log.d(TAG, "Current date:" + now.toString() + ", expires date:" + expires.toString());

		// Milliseconds left until expiry; negative once expired or when no expiry is stored, since
		// the stored value is then 0.
		Long ldiff = expires.getTime() - now.getTime();

		// The threshold is 2 * 60 * 60 * 1000 = 7,200,000 ms. Expiring in 90 minutes (5,400,000)
		// returns true, in 3 hours (10,800,000) returns false, and an already expired token also
		// returns true.
		if (ldiff <= REFRESH_TIME_THRESHOLD * 60 * 60 * 1000) {
			Log.d(TAG, "Need to refresh!!! now:" + now.getTime() + ", expires:" + expires.getTime() + ", ldiff:" + ldiff);
			returnValue = true;
		}

		Log.d(TAG, "return value is :" + returnValue);
		Log.d(TAG, "is finished");
		return returnValue;
	}
	
    /**
     * @method getEncryptVerifyInfo
     * @Description getEncryptVerifyInfo() is used to get EncryptVerifyInfo.
     *
     * @return EncryptionVerifyInfo String
     */    
    public String getEncryptVerifyInfo(String appId) {
    	// The appId argument, not the stored field, becomes the cipher key; verify passes
    	// this.appId.
    	Log.d(TAG, "is called. appId:" + appId);

    	String decMID = "";
    	String encMID = prefs_loginAuth.getString("MID", "");
    	String decAccessToken = "";
    	String encAccessToken = prefs_loginAuth.getString("accessToken", "");

    	// Returns "" without decrypting when either the id or the token was never stored or was
    	// reset.
    	if(encMID.length() == 0 || encAccessToken.length() == 0) {
    		return decMID;
    	}
    	
    	// Decrypts the id and then the token with the same first-try/fallback/write-back steps as
    	// getMID and getAccessToken.
    	try {
    		decMID = AES128.decrypt(applicationContext, ENCRYPTION_SEED, encMID);

    	} catch (Exception e) {
    		Log.e(TAG, "Could not decrypt data[step:1(mid)]. e:" + e.toString());

    		decMID = "";

    		try {
    			Log.d(TAG, "decMID[before]:" + decMID);
    			decMID = AES128.decrypt("MID", encMID);

    			// Update stored Data. encMID(twice) -> encMID
    			if(decMID.length() > 0) {
    				try {
    					Log.d(TAG, "STORED   : encMID:" + encMID);
    					String newEncMID =  AES128.encrypt(applicationContext, ENCRYPTION_SEED, decMID);
    					Log.d(TAG, "RE-STORED: encMID:" + newEncMID);

    					if(newEncMID.length() > 0) {
    						SharedPreferences.Editor editor = prefs_loginAuth.edit();
    						editor.putString("MID", newEncMID);
    						editor.commit();
    					}

    				} catch(Exception e1) {
    					Log.e(TAG, "Could not store mid info. e:" + e1.toString());
    				}
    			}

    			Log.d(TAG, "decMID[after]:" + decMID);
    		} catch (Exception e2) {
    			e2.printStackTrace();
    			Log.e(TAG, "Could not decrypt data[step:2(mid)]. e2:" + e2.toString());
    		}
    	}
    	
    	try {
    		decAccessToken = AES128.decrypt(applicationContext, ENCRYPTION_SEED, encAccessToken);
    	} catch(Exception e) {
    		Log.e(TAG, "Could not decrypt data[step:1(accessToken)]. e:" + e.toString() );

    		decAccessToken = "";

    		try {
    			Log.d(TAG, "decAccessToken[before]:" + decAccessToken);
    			decAccessToken = AES128.decrypt("accessToken", encAccessToken);

    			// Update stored Data. encAccessToken(twice) -> encAccessToken
    			if(decAccessToken.length() > 0) {
    				try {
    					Log.d(TAG, "STORED   : encAccessToken:" + encAccessToken);
    					String newEncAccessToken =  AES128.encrypt(applicationContext, ENCRYPTION_SEED, decAccessToken);
    					Log.d(TAG, "RE-STORED: encAccessToken:" + newEncAccessToken);

    					if(newEncAccessToken.length() > 0) {
    						SharedPreferences.Editor editor = prefs_loginAuth.edit();
    						editor.putString("accessToken", newEncAccessToken);
    						editor.commit();
    					}

    				} catch(Exception e1) {
    					Log.e(TAG, "Could not store accessToken info. e:" + e1.toString());
    				}
    			}

    			Log.d(TAG, "decAccessToken[after]:***");
    		} catch (Exception e2) {
    			e2.printStackTrace();
    			Log.e(TAG, "Could not decrypt data[step:2(accessToken)]. e2:" + e2.toString() );
    		}
    	}
    	
    	// Either half still empty after both attempts means no payload can be built, so "" is
    	// returned.
    	if (decMID.length() == 0 || decAccessToken.length() == 0) {
    		Log.d(TAG, "decMID or decAccessToken is empty.");
    		return "";
    	}
    	
    	// The plaintext is the id and access token joined by a single comma, for example
    	// "u123,tok" for id "u123".
    	String inputTxt = decMID + "," + decAccessToken;
		byte[] encrypted = null;
		String key;

		try {
			// On failure this returns ""; otherwise key is the 16-character string whose UTF-8
			// bytes become the AES key.
			key = AES128.generate16ByteKey(appId);
		} catch (Exception e2) {
			Log.e(TAG, "Could not decrypt data. e:" + e2.toString() );
			return "";
		}

		Log.d(TAG, "key:" + key);
		
		try {
			
			SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
			// The transformation given is just "AES", so the mode and padding are the provider's
			// defaults.
			Cipher cipher = Cipher.getInstance("AES");
			if(cipher != null) {
				cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
				encrypted = cipher.doFinal(inputTxt.getBytes("UTF-8"));
			}
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Log.e(TAG, "UnsupportedEncodingException. e:" + e.toString());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			Log.e(TAG, "NoSuchAlgorithmException. e:" + e.toString());
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
			Log.e(TAG, "NoSuchPaddingException. e:" + e.toString());
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
			Log.e(TAG, "IllegalBlockSizeException. e:" + e.toString());
		} catch (BadPaddingException e) {
			e.printStackTrace();
			Log.e(TAG, "BadPaddingException. e:" + e.toString());
		} catch (InvalidKeyException e) {
			e.printStackTrace();
			Log.e(TAG, "InvalidKeyException. e:" + e.toString());
		}
		
		String returnString = byteArrayToHex(encrypted);
		Log.d(TAG,"is finished");
    	return returnString;
    }

	@Deprecated
    private String generate16byteKey(String strKeyInput) {
		// Inputs of 16 or more characters are cut to their first 16.
		if(strKeyInput.length() >= 16) {
			return strKeyInput.substring(0, 16);
		}
		
		StringBuilder returnKey = new StringBuilder();

		// Repeats the input as many whole times as fit in 16 and then adds the leading remainder.
		// For "abcde", 16/5 = 3 copies give 15 characters, and 16%5 = 1 adds "a", giving
		// "abcdeabcdeabcdea". An empty input throws ArithmeticException from 16/0.
		for(int i=0; i < (16/strKeyInput.length()); i++ ) {
			returnKey.append(strKeyInput);
		}
		
		CharSequence rest = strKeyInput.subSequence(0, 16%strKeyInput.length());
		returnKey.append(rest);
    	
		return returnKey.toString();
    }
	
    private static String byteArrayToHex(byte[] ba) {
    	
    	// Null or empty input returns null, not "".
    	if (ba == null || ba.length == 0) {
    		return null;
    		}
    	
		StringBuffer sb = new StringBuffer(ba.length * 2);
		
		for (int x = 0; x < ba.length; x++) {
				// Masking with 0xff turns a signed byte into 0..255, and the leading "0" plus the
				// last two characters give exactly two hex digits; byte -1 gives "0ff", which is
				// cut to "ff", and byte 10 gives "0a".
				String hexNumber = "0" +		Integer.toHexString(0xff & ba[ x ]);
				sb.append(hexNumber.substring(hexNumber.length() - 2));
		}
    		
		return sb.toString();
    }

	/**
	 * If you succeeded login, You should not stop until you check.
	 * To do this, you should call this method.
	 *
	 * @method verify
	 * 
	 * @param serverUrl - viaMe Server's Gametoken verify url.
	 * @param connectionTimeout - Connection timeout value. (In milliseconds.)
	 * @param authAdapterCoreListener - For async callback;
	 * @return void
	 * @callback onAuthAdapterAsyncComplete
	 */			
	public void verify(final String serverUrl, final int connectionTimeout, AuthAdapterCoreListener authAdapterCoreListener ) {
    	Log.d(TAG, "is called. serverUrl:" + serverUrl + ", connectionTimeout:" + connectionTimeout);

    	// With no listener anywhere there is nowhere to report to, so the method only logs and
    	// returns.
    	if ((authAdapterCoreListener == null) && (this.authAdapterCoreListener == null)) {
    		Log.e(TAG, "You should register Listener!");
    		return;
    	}

    	// In case of exchanging new listener
    	if ((authAdapterCoreListener == null) && (this.authAdapterCoreListener != null)) {
    		Log.d(TAG, "Use old listener. authAdapterCoreListener:" + this.authAdapterCoreListener);
    	} else {
    		Log.d(TAG, "Exchanged. listener:" + authAdapterCoreListener);
    		this.authAdapterCoreListener = authAdapterCoreListener;
    	}

    	// Input errors and the not-logged-in case below both report code 131088 synchronously,
    	// before any network call.
    	if ((serverUrl == null) || (serverUrl.length() <= 0)) {
    		Log.e(TAG, "You should check your input parameter! serverUrl:" + serverUrl + ".");
			this.authAdapterCoreListener.onAuthAdapterAsyncComplete(131088L, "Invalid parameter.","");
			return;
		}
    	
		// Uses the stored id only to check that some login exists; state 0 means nothing was
		// stored or the id could not be decrypted.
		int authorizationState = getAuthorizationState();
		if (authorizationState == 0) {
			Log.e(TAG, "You should do login first!");
			this.authAdapterCoreListener.onAuthAdapterAsyncComplete(131088L, "You should do login first!", "");
			return;
		}
    	
    	// Must come before doLoginVerify, which is given no URL or timeout of its own.
    	this.serverCommunicator.setServerInfo(serverUrl, connectionTimeout);
    	
		// Assign Body, Header.
    	HttpReqParams httpReqParams = new HttpReqParams();
    	
    	// Set Content-Type:{"application/json"}
    	Map<String, String> headers = new HashMap<String, String>();
    	headers.put("Content-Type", "application/json");
    	httpReqParams.setHeaders(headers);

    	Log.d(TAG, "appId:" + this.appId + ", gameToken:" + this.gameToken);

        // A random long as text; it is sent in the body and passed to doLoginVerify, and the
        // reply's txid is compared with it.
        final String txid = String.valueOf(new Random().nextLong());
		ReqVerifyData reqVerifyData = new ReqVerifyData();
		reqVerifyData.setTxid(txid);
    	reqVerifyData.setAppId(this.appId);
		reqVerifyData.setCountryCode(this.countryCode);
		reqVerifyData.setAcceptLanguage(this.acceptLanguage);
    	// Carries the hex output of getEncryptVerifyInfo; it can be "" or null when building the
    	// payload fails, and the request is sent anyway.
    	reqVerifyData.setReqStr(getEncryptVerifyInfo(this.appId));
    	
    	// The request body is the JSON form of ReqVerifyData and goes out with the Content-Type
    	// header set above.
    	String body = this.gson.toJson(reqVerifyData);
		
		Log.d(TAG, "paramBody:" + body);
    	httpReqParams.setEntity(body);

    	// async http call
		this.serverCommunicator.doLoginVerify(false, txid, httpReqParams, new ServerCommunicator.Listener() {
			// Three HTTP 200 failures report 131089: missing response data, a null body, or a body
			// JSON that parses to null. Other statuses report the HTTP code itself.
			public void onResultServer(String resTxid, HttpResData httpResData, int httpStatusCode, Exception e2) {
				Log.d(TAG, "txid:" + resTxid + ", code:" + httpStatusCode + ", e:" + e2);
				
				// HTTP_OK -> Read VerifyData from json string and pass to callback method.
				if ( HttpURLConnection.HTTP_OK == httpStatusCode ) {
					
					if(httpResData != null) {
						Log.d(TAG, "received body:" + httpResData.getResBody());

						if(httpResData.getResBody() == null) {
							Log.e(TAG, "HTTP_OK, but received httpResData.getResBody() is :" + httpResData.getResBody());
							AuthAdapterCore.this.authAdapterCoreListener.onAuthAdapterAsyncComplete(131089L, "Received an empty response body(is null).", "");
							return;
						}
						
						ResGetVerify resGetVerify = JsonBody.parse(gson, TAG, httpResData.getResBody(), ResGetVerify.class);
						if (resGetVerify == null) {
							AuthAdapterCore.this.authAdapterCoreListener.onAuthAdapterAsyncComplete(131089L, "Received an invalid response body.", "");
							return;
						}
						
						// A null transaction id ends the callback without notifying the listener;
						// a mismatch with the reply's txid is only logged, and processing
						// continues.
						if(resTxid == null ) {
							Log.e(TAG, "txid is null. txid:" + resTxid);
							return;
						} else if( resTxid.equals(resGetVerify.getTxid() )) {
							Log.d(TAG, "txid is same. txid:" + resTxid);
						} else { 
							Log.e(TAG, "txid is NOT same. txid:" + resTxid + ", resTxid:" + resGetVerify.getTxid());
						}
						
							
						// Status 0 with data is success. The data is serialized back to JSON and
						// parsed as VerifyData to obtain the game token.
						if(resGetVerify.getStatusCode() == 0L && resGetVerify.getData() != null) {														
							Log.d(TAG, "doLoginVerify is successed. txid:" + resTxid + ", getData:" + resGetVerify.getData() +", test:"+ gson.toJson(resGetVerify.getData()).toString());
							VerifyData verifyData = (VerifyData)gson.fromJson(gson.toJson(resGetVerify.getData()).toString(), VerifyData.class);
							
							// The listener is called before gameToken is assigned, so getGameToken
							// called inside the callback still returns the previous value.
							AuthAdapterCore.this.authAdapterCoreListener.onAuthAdapterAsyncComplete(resGetVerify.getStatusCode(), resGetVerify.getStatusMessage(), verifyData.getGameToken());
							gameToken = verifyData.getGameToken();
						} else if(resGetVerify.getStatusCode() == 0L && resGetVerify.getData() == null) {
							// Data is null, can not create VerifyData instance.
							Log.e(TAG, "doLoginVerify data is null. txid:" + resTxid);
							AuthAdapterCore.this.authAdapterCoreListener.onAuthAdapterAsyncComplete(131089L, "Received an empty data.", "");
						} else {
							Log.e(TAG, "verify server error. resGetVerify.getStatusCode():" + resGetVerify.getStatusCode());
							AuthAdapterCore.this.authAdapterCoreListener.onAuthAdapterAsyncComplete(resGetVerify.getStatusCode(), resGetVerify.getStatusMessage(), "");
						}
						
					} else {
							Log.e(TAG, "HTTP_OK, but received httpResData is :" + httpResData);
							AuthAdapterCore.this.authAdapterCoreListener.onAuthAdapterAsyncComplete(131089L, "Received an empty response data.", "");
					}
					return;
				}
				
				// For non-200 replies the response body is reported, with the exception text
				// appended when there is one; failing a body, the exception text or an empty
				// message is sent.
				if (httpResData != null) {
					Log.d(TAG, "HTTP_NOT_OK, received httpResData.body:" + httpResData.getResBody());
					String httpResBody = httpResData.getResBody();
					
					if(e2 != null) {
						String errorMessage = "/n" + e2.toString();
						Log.e(TAG, "HTTP_NOT_OK, received e:" + e2.toString());
						httpResBody = httpResBody + errorMessage;
					}
					
					AuthAdapterCore.this.authAdapterCoreListener.onAuthAdapterAsyncComplete(httpStatusCode, httpResBody, "");
				} else if(e2 != null) {
					AuthAdapterCore.this.authAdapterCoreListener.onAuthAdapterAsyncComplete(httpStatusCode, e2.toString(), "");
				} else {
					AuthAdapterCore.this.authAdapterCoreListener.onAuthAdapterAsyncComplete(httpStatusCode, "", "");
				}
			}
		});
		
		Log.d(TAG,"is finished.");
		return;
    }

	public String getGameToken() {
		// "" until a verify call succeeds; it keeps the last token received.
		return gameToken;
	}


}
