/*
 * Bridges a native C++ game layer to the VAMP ad SDK on Android. Static methods pass global
 * settings, privacy flags and frequency caps straight to the SDK. Each wrapper instance owns one
 * ad-slot SDK object and forwards that object's events to native callbacks. The static activity
 * must be set first: until then, instance creation and every call that needs it only log a
 * warning. Creation, preload, load and show are posted to the UI thread and return at once, while
 * isReady blocks its caller on a BooleanLatch until the UI thread answers.
 */
package jp.obnotia.vampcocos2dx;

import android.app.Activity;
import android.util.Log;

import java.util.GregorianCalendar;

import jp.obnotia.vamp.AdvancedListener;
import jp.obnotia.vamp.VAMP;
import jp.obnotia.vamp.VAMPConfiguration;
import jp.obnotia.vamp.VAMPError;
import jp.obnotia.vamp.VAMPFrequencyCappedStatus;
import jp.obnotia.vamp.VAMPGetCountryCodeListener;
import jp.obnotia.vamp.VAMPListener;
import jp.obnotia.vamp.VAMPPrivacySettings;
import jp.obnotia.vamp.VAMPTargeting;
import jp.obnotia.vampcocos2dx.util.BooleanLatch;
import jp.obnotia.vampcocos2dx.util.DebugLog;

class VAMPWrapper {

	/**
	 * Shared by every wrapper and by the static methods that need a context or the UI thread.
	 */
	static Activity activity = null;

	//----// Constructor //----//

	private VAMPWrapper(final String adSlotId) {
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The instance stays null until this runnable runs. Later load, preload or
					// show calls are posted to the same UI queue, so they run after it and find
					// the listeners already attached.
					vampInstance = VAMP.getVampInstance(activity, adSlotId);
					vampInstance.setVAMPListener(vampListener);
					vampInstance.setAdvancedListener(advancedListener);
				}
			});
		} else {
			DebugLog.logWarning("VAMPCocos2dx.init(activity) is not called yet.");
		}
	}

	//----// Callback from Java to C++ //----//

	private native void callLoadStart(String adSlotId, String mediationId);
	/**
	 * Each callback is implemented on the C++ side and takes the slot id, so the native layer can
	 * route the event to the right ad object.
	 */
	private native void callLoadResult(String adSlotId, boolean success, String mediationId, String errorMessage);
	private native void callReceive(String adSlotId, String mediationId);
	private native void callFailedToLoad(String adSlotId, int errorCode);
	private native void callFailedToShow(String adSlotId, int errorCode);
	private native void callExpired(String adSlotId);
	private native void callComplete(String adSlotId, String mediationId);
	private native void callClose(String adSlotId, String mediationId);

	/**
	 * These are static because country code and consent answers belong to no single wrapper.
	 */
	private static native void callGetCountryCode(String countryCode);
	private static native void callUserConsentRequired(boolean isRequired);

	//----// Callback for VAMP event //----//

	private VAMP vampInstance;

	private final VAMPListener vampListener = new VAMPListener() {
		@Override
		public void onReceive(String adSlotId, String mediationId) {
			callReceive(adSlotId, mediationId);
		}

		@Override
		public void onFailedToLoad(VAMPError vampError, String adSlotId) {
			// The error goes across as ordinal(), so the native error codes must follow the
			// declaration order of VAMPError.
			callFailedToLoad(adSlotId, vampError.ordinal());
		}

		@Override
		public void onFailedToShow(VAMPError vampError, String adSlotId) {
			callFailedToShow(adSlotId, vampError.ordinal());
		}

		@Override
		public void onExpired(String adSlotId) {
			callExpired(adSlotId);
		}

		@Override
		public void onComplete(String adSlotId, String mediationId) {
			callComplete(adSlotId, mediationId);
		}

		@Override
		public void onClose(String adSlotId, String mediationId) {
			callClose(adSlotId, mediationId);
		}
	};

	/**
	 * Reports the start and the outcome of each load attempt, with the mediation id and any error
	 * message.
	 */
	private final AdvancedListener advancedListener = new AdvancedListener() {
		@Override
		public void onLoadStart(String adSlotId, String mediationId) {
			callLoadStart(adSlotId, mediationId);
		}

		@Override
		public void onLoadResult(String adSlotId, boolean success, String mediationId, String errorMessage) {
			callLoadResult(adSlotId, success, mediationId, errorMessage);
		}
	};

	//----// Factory and destructor methods //----//

	public static VAMPWrapper newVAMP(String adSlotId, String compatibleSdkVersion) {
		// A mismatch only warns and the wrapper is still created. Log.w is called directly, so
		// this warning shows even when DebugLog is disabled.
		if (!VAMPWrapper.isSdkVersionMatch(compatibleSdkVersion)) {
			Log.w(DebugLog.logTag, "[WARNING] VAMPCocos2dx plugin requires VAMP SDK ver." + compatibleSdkVersion);
		}
		return new VAMPWrapper(adSlotId);
	}

	/**
	 * Does no cleanup; the wrapper is simply left for garbage collection once nothing references
	 * it.
	 */
	public static void deleteVAMP(VAMPWrapper vampWrapper) {
	}

	//----// Wrapper methods //----//

	private static boolean isSdkVersionMatch(String compatibleSdkVersion) {
		// The regex needs the escaped dot. For example, "9.4.1" against SDK "v9.4.1" strips the
		// leading v, gives three equal parts and matches. "9.4" has only two parts and never
		// matches.
		String[] dot = compatibleSdkVersion.split("\\.");
		String sdkVersion = VAMP.SDKVersion().startsWith("v") ? VAMP.SDKVersion().substring(1) : VAMP.SDKVersion();
		String[] v = sdkVersion.split("\\.");
		return (dot.length == v.length && dot.length == 3 &&
				dot[0].equals(v[0]) && dot[1].equals(v[1]) && dot[2].equals(v[2]));
	}

	// Static methods

	public static String sdkVersion() {
		return VAMP.SDKVersion();
	}

	public static int supportedOSVersion() {
		return VAMP.SupportedOSVersion();
	}

	public static void setTargeting(int genderCode, int birthYear, int birthMonth, int birthDay) {
		VAMPTargeting targeting = new VAMPTargeting();

		// Any code other than 1 or 2, such as 0, leaves the gender UNKNOWN.
		VAMPTargeting.Gender gender = VAMPTargeting.Gender.UNKNOWN;
		switch (genderCode) {
			case 1: // male
				gender = VAMPTargeting.Gender.MALE;
				break;
			case 2: // female
				gender = VAMPTargeting.Gender.FEMALE;
				break;
		}
		targeting.setGender(gender);

		// The birthday is set only when all three parts are positive. The month arrives 1-based
		// and is made 0-based for Calendar: (2000, 1, 15) becomes January 15. The calendar is
		// lenient, so (2000, 2, 31) rolls over into March.
		if (0 < birthYear && 0 < birthMonth && 0 < birthDay) {
			GregorianCalendar calendar = new GregorianCalendar(birthYear, birthMonth - 1, birthDay);
			targeting.setBirthday(calendar.getTime());
		}
		VAMP.setTargeting(targeting);
	}

	/**
	 * Returns nothing; the country code comes back later through callGetCountryCode.
	 */
	public static void getCountryCode() {
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					VAMP.getCountryCode(activity, new VAMPGetCountryCodeListener() {
						@Override
						public void onCountryCode(String countryCode) {
							callGetCountryCode(countryCode);
						}
					});
				}
			});
		} else {
			DebugLog.logWarning("VAMPCocos2dx.init(activity) is not called yet.");
		}
	}

	/**
	 * Returns nothing despite its name; the answer comes back through callUserConsentRequired.
	 */
	public static void isEUAccess() {
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					VAMP.isEUAccess(activity, new VAMPPrivacySettings.UserConsentListener() {
						@Override
						public void onRequired(boolean isRequired) {
							callUserConsentRequired(isRequired);
						}
					});
				}
			});
		} else {
			DebugLog.logWarning("VAMPCocos2dx.init(activity) is not called yet.");
		}
	}

	public static void setUserConsent(int status) {
		// 1 means accepted, 2 means denied, and any other value means UNKNOWN.
		VAMPPrivacySettings.ConsentStatus privacyStatus = VAMPPrivacySettings.ConsentStatus.UNKNOWN;
		switch (status) {
			case 1: // accepted
				privacyStatus = VAMPPrivacySettings.ConsentStatus.ACCEPTED;
				break;
			case 2: // denied
				privacyStatus = VAMPPrivacySettings.ConsentStatus.DENIED;
				break;
		}
		VAMP.setUserConsent(privacyStatus);
	}

	public static void setUnderAgeOfConsent(int status) {
		// 1 maps to TRUE (under age), 2 to FALSE, and any other value to UNKNOWN.
		VAMPPrivacySettings.UnderAgeOfConsent privacyStatus = VAMPPrivacySettings.UnderAgeOfConsent.UNKNOWN;
		switch (status) {
			case 1: // under age
				privacyStatus = VAMPPrivacySettings.UnderAgeOfConsent.TRUE;
				break;
			case 2: // not under age
				privacyStatus = VAMPPrivacySettings.UnderAgeOfConsent.FALSE;
				break;
		}
		VAMP.setUnderAgeOfConsent(privacyStatus);
	}

	public static void setChildDirected(boolean isChildDirected) {
		VAMP.setChildDirected(isChildDirected);
	}

	public static boolean isChildDirected() {
		return VAMP.isChildDirected();
	}

	public static void setTestMode(boolean isTestMode) {
		VAMP.setTestMode(isTestMode);
	}

	public static boolean isTestMode() {
		return VAMP.isTestMode();
	}

	public static void setDebugMode(boolean isDebugMode) {
		VAMP.setDebugMode(isDebugMode);
		// Also switches the plugin's own warnings on or off. isDebugMode reads only the SDK flag,
		// not this one.
		DebugLog.debugEnabled = isDebugMode;
	}

	public static boolean isDebugMode() {
		return VAMP.isDebugMode();
	}

	public static boolean isSupportedOSVersion() {
		return VAMP.isSupportedOSVersion();
	}

	public static void setMediationTimeout(int msec) {
		VAMP.setMediationTimeout(msec);
	}

	public static void setConfiguration(boolean isPlayerCancelable, String alertTitleText, String alertBodyText, String alertCloseButtonText, String alertContinueButtonText) {
		// The cancelable flag is always applied. A null text leaves that setting of the shared
		// configuration unchanged.
		VAMPConfiguration configuration = VAMPConfiguration.getInstance();
		configuration.setPlayerCancelable(isPlayerCancelable);
		if (alertTitleText != null) configuration.setPlayerAlertTitleText(alertTitleText);
		if (alertBodyText != null) configuration.setPlayerAlertBodyText(alertBodyText);
		if (alertCloseButtonText != null) configuration.setPlayerAlertCloseButtonText(alertCloseButtonText);
		if (alertContinueButtonText != null) configuration.setPlayerAlertContinueButtonText(alertContinueButtonText);
	}

	public static void setFrequencyCap(String adSlotId, int maxImpressions, int timeLimit) {
		VAMP.setFrequencyCap(adSlotId, maxImpressions, timeLimit);
	}

	public static boolean isFrequencyCapped(String adSlotId) {
		return VAMP.isFrequencyCapped(adSlotId);
	}

	public static int[] getFrequencyCappedStatus(String adSlotId) {
		final VAMPFrequencyCappedStatus status = VAMP.getFrequencyCappedStatus(adSlotId);
		// The native side reads this array by index, so the order must stay: capped as 1 or 0,
		// impressions, impression limit, time limit, remaining time.
		int[] result = {
			status.isCapped() ? 1 : 0,
			status.getImpressions(),
			status.getImpressionLimit(),
			status.getTimeLimit(),
			status.getRemainingTime()
		};
		return result;
	}

	public static void resetFrequencyCap(String adSlotId) {
		if (activity != null) {
			// Unlike clearFrequencyCap, a reset needs the activity and is skipped while it is
			// null.
			VAMP.resetFrequencyCap(activity, adSlotId);
		} else {
			DebugLog.logWarning("VAMPCocos2dx.init(activity) is not called yet.");
		}
	}

	public static void clearFrequencyCap(String adSlotId) {
		VAMP.clearFrequencyCap(adSlotId);
	}

	public static void resetFrequencyCapAll() {
		if (activity != null) {
			VAMP.resetFrequencyCapAll(activity);
		} else {
			DebugLog.logWarning("VAMPCocos2dx.init(activity) is not called yet.");
		}
	}

	// Instance methods

	public static boolean isReady(final VAMPWrapper vampWrapper) {
		if (activity != null) {
			// The calling thread blocks in await until the UI thread stores isReady. It returns
			// false when the activity is null.
			final BooleanLatch latch = new BooleanLatch();
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					latch.setResult(vampWrapper.vampInstance.isReady());
				}
			});
			// If the UI thread has already set the result, await returns without waiting.
			latch.await();
			return latch.getResult();
		} else {
			DebugLog.logWarning("VAMPCocos2dx.init(activity) is not called yet.");
		}
		return false;
	}

	public static void preload(final VAMPWrapper vampWrapper) {
		if (activity != null) {
			// Returns at once; the outcome arrives through the listeners attached in the
			// constructor.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					vampWrapper.vampInstance.preload();
				}
			});
		} else {
			DebugLog.logWarning("VAMPCocos2dx.init(activity) is not called yet.");
		}
	}

	public static void load(final VAMPWrapper vampWrapper) {
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					vampWrapper.vampInstance.load();
				}
			});
		} else {
			DebugLog.logWarning("VAMPCocos2dx.init(activity) is not called yet.");
		}
	}

	public static void show(final VAMPWrapper vampWrapper) {
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					vampWrapper.vampInstance.show();
				}
			});
		} else {
			DebugLog.logWarning("VAMPCocos2dx.init(activity) is not called yet.");
		}
	}
}
