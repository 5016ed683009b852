// Stand-in for the VAMP ad SDK (not available here): an ad slot that loads a stand-in video ad (mediation
// "standin") and "shows" it at once: shown to the end, it completes and closes. A frequency cap
// (impressions per time limit in minutes) stops showing once reached.
package jp.obnotia.vamp;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class VAMP {
    private static final String MEDIATION = "standin";
    private static final Map<String, int[]> caps = new HashMap<String, int[]>();
    private static final Map<String, long[]> impressions = new HashMap<String, long[]>();
    private static boolean childDirected;
    private static boolean testMode;
    private static boolean debugMode;
    private static int mediationTimeout;
    private static VAMPTargeting targeting;
    private static VAMPPrivacySettings.ConsentStatus userConsent = VAMPPrivacySettings.ConsentStatus.UNKNOWN;
    private static VAMPPrivacySettings.UnderAgeOfConsent underAgeOfConsent = VAMPPrivacySettings.UnderAgeOfConsent.UNKNOWN;

    private final String adSlotId;
    private VAMPListener listener;
    private AdvancedListener advancedListener;
    private boolean ready;

    private VAMP(String adSlotId) {
        this.adSlotId = adSlotId;
    }

    /**
     * The activity is ignored, and each call returns a new instance with its own ready flag.
     */
    public static VAMP getVampInstance(Activity activity, String adSlotId) {
        return new VAMP(adSlotId);
    }

    public void setVAMPListener(VAMPListener listener) {
        this.listener = listener;
    }

    public void setAdvancedListener(AdvancedListener listener) {
        this.advancedListener = listener;
    }

    /**
     * No ad is requested: onLoadStart, onLoadResult and onReceive are called synchronously on the
     * caller's thread, and loading always succeeds. The real SDK reports a load only after asking
     * its ad networks.
     */
    public void load() {
        if (advancedListener != null) {
            advancedListener.onLoadStart(adSlotId, MEDIATION);
        }
        ready = true;
        if (advancedListener != null) {
            advancedListener.onLoadResult(adSlotId, true, MEDIATION, null);
        }
        if (listener != null) {
            listener.onReceive(adSlotId, MEDIATION);
        }
    }

    /**
     * This only sets the ready flag and calls no listener.
     */
    public void preload() {
        ready = true;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * No video is played: onComplete and onClose fire at once on the caller's thread. A user
     * cancel or an expiry never happens here.
     */
    public void show() {
        if (!ready || isFrequencyCapped(adSlotId)) {
            if (listener != null) {
                listener.onFailedToShow(ready ? VAMPError.FREQUENCY_CAPPED : VAMPError.NOT_LOADED_AD, adSlotId);
            }
            return;
        }
        ready = false;
        synchronized (VAMP.class) {
            long[] shown = impressions.get(adSlotId);
            if (shown == null || System.currentTimeMillis() - shown[1] > timeLimitMillis(adSlotId)) {
                shown = new long[] {0, System.currentTimeMillis()};
                impressions.put(adSlotId, shown);
            }
            shown[0]++;
        }
        if (listener != null) {
            listener.onComplete(adSlotId, MEDIATION);
            listener.onClose(adSlotId, MEDIATION);
        }
    }

    public static String SDKVersion() {
        // This is a fixed string, not read from any installed SDK.
        return "v3.1.0";
    }

    public static int SupportedOSVersion() {
        return 16;
    }

    public static boolean isSupportedOSVersion() {
        return Build.VERSION.SDK_INT >= SupportedOSVersion();
    }

    public static void setTargeting(VAMPTargeting t) {
        targeting = t;
    }

    public static void getCountryCode(Context context, VAMPGetCountryCodeListener listener) {
        listener.onCountryCode(context.getResources().getConfiguration().locale.getCountry());
    }

    /** Consent is required in the EU and EEA countries, by the device's country. */
    public static void isEUAccess(Context context, VAMPPrivacySettings.UserConsentListener listener) {
        String country = context.getResources().getConfiguration().locale.getCountry().toUpperCase(Locale.ENGLISH);
        listener.onRequired(("AT BE BG HR CY CZ DK EE FI FR DE GR HU IE IT LV LT LU MT NL PL PT RO SK SI ES SE "
                + "IS LI NO GB").contains(country) && country.length() == 2);
    }

    public static void setUserConsent(VAMPPrivacySettings.ConsentStatus status) {
        userConsent = status;
    }

    public static void setUnderAgeOfConsent(VAMPPrivacySettings.UnderAgeOfConsent status) {
        underAgeOfConsent = status;
    }

    public static void setChildDirected(boolean value) {
        childDirected = value;
    }

    public static boolean isChildDirected() {
        return childDirected;
    }

    public static void setTestMode(boolean value) {
        testMode = value;
    }

    public static boolean isTestMode() {
        return testMode;
    }

    public static void setDebugMode(boolean value) {
        debugMode = value;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static void setMediationTimeout(int msec) {
        mediationTimeout = msec;
    }

    public static synchronized void setFrequencyCap(String adSlotId, int maxImpressions, int timeLimitMinutes) {
        caps.put(adSlotId, new int[] {maxImpressions, timeLimitMinutes});
    }

    private static synchronized long timeLimitMillis(String adSlotId) {
        int[] cap = caps.get(adSlotId);
        return cap == null ? Long.MAX_VALUE : cap[1] * 60000L;
    }

    public static synchronized VAMPFrequencyCappedStatus getFrequencyCappedStatus(String adSlotId) {
        int[] cap = caps.get(adSlotId);
        long[] shown = impressions.get(adSlotId);
        if (cap == null) {
            return new VAMPFrequencyCappedStatus(false, shown == null ? 0 : (int) shown[0], 0, 0, 0);
        }
        long elapsed = shown == null ? 0 : System.currentTimeMillis() - shown[1];
        int count = shown == null || elapsed > cap[1] * 60000L ? 0 : (int) shown[0];
        int remaining = count == 0 ? 0 : (int) Math.max(0, (cap[1] * 60000L - elapsed) / 1000);
        return new VAMPFrequencyCappedStatus(count >= cap[0], count, cap[0], cap[1], remaining);
    }

    public static boolean isFrequencyCapped(String adSlotId) {
        return getFrequencyCappedStatus(adSlotId).isCapped();
    }

    public static synchronized void resetFrequencyCap(Context context, String adSlotId) {
        impressions.remove(adSlotId);
    }

    public static synchronized void clearFrequencyCap(String adSlotId) {
        caps.remove(adSlotId);
        impressions.remove(adSlotId);
    }

    public static synchronized void resetFrequencyCapAll(Context context) {
        impressions.clear();
    }
}
