/*
 * Connects the Google Mobile Ads mediation adapter API to the VAMP rewarded-video SDK.
 * loadRewardedAd checks the Activity context and the placement ID from the server parameters, then
 * applies the test, child-directed and debug settings as static VAMP flags. It stores the load
 * callback and asks the VAMP instance for that placement to load, with this object as its
 * listener. On success, onReceive passes this adapter to the load callback and keeps the returned
 * rewarded-ad callback, which showAd and the later open, complete and close events report through.
 */
package jp.obnotia.vamp.admob;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.mediation.VersionInfo;

import java.util.List;

import jp.obnotia.vamp.VAMP;
import jp.obnotia.vamp.VAMPAd;
import jp.obnotia.vamp.VAMPError;
import jp.obnotia.vamp.VAMPListener;

public class CustomEventAdapter extends Adapter implements MediationRewardedAd, VAMPListener {
    /**
     * Key in the server parameters bundle under which the placement ID arrives.
     */
    private static final String KEY_PLACEMENT_ID = "parameter";

    private static final String TAG = CustomEventAdapter.class.getSimpleName();

    /**
     * Replaced on every load; onReceive and onFailedToLoad report the load outcome through it.
     */
    private MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> mAdLoadCallback;
    /**
     * Stays null until onReceive, so any show-time event before a successful load is silently
     * dropped by the null checks.
     */
    private MediationRewardedAdCallback mRewardedAdCallback;

    /**
     * Shared between loading and showing, because showAd looks up the VAMP instance by the same
     * placement ID.
     */
    private String placementID;

    @Override
    public VersionInfo getVersionInfo() {
        String versionString = "3.3.1.0";
        String[] splits = versionString.split("\\.");

        // A string with fewer than four dot-separated parts skips parsing and falls through to the
        // 0.0.0 warning.
        if (splits.length >= 4) {
            int major = Integer.parseInt(splits[0]);
            int minor = Integer.parseInt(splits[1]);
            int patch = Integer.parseInt(splits[2]) * 100 + Integer.parseInt(splits[3]);

            return new VersionInfo(major, minor, patch);
        }

        String warning = String.format("Unexpected adapter version format: %s." +
                "Returning 0.0.0 for adapter version.", versionString);
        Log.w(TAG, warning);
        return new VersionInfo(0, 0, 0);
    }

    @Override
    public VersionInfo getSDKVersionInfo() {
        String versionString = "1.0";
        String[] splits = versionString.split("\\.");

        // At least three dot-separated parts are needed to parse; otherwise a warning is logged
        // and 0.0.0 is returned.
        if (splits.length >= 3) {
            int major = Integer.parseInt(splits[0]);
            int minor = Integer.parseInt(splits[1]);
            int patch = Integer.parseInt(splits[2]);

            return new VersionInfo(major, minor, patch);
        }

        String warning = String.format("Unexpected SDK version format: %s." +
                "Returning 0.0.0 for SDK version.", versionString);
        Log.w(TAG, warning);
        return new VersionInfo(0, 0, 0);
    }

    @Override
    public void initialize(Context context,
                           InitializationCompleteCallback initializationCompleteCallback,
                           List<MediationConfiguration> list) {
        // Reports success at once, without calling the VAMP SDK or reading the configuration list.
        initializationCompleteCallback.onInitializationSucceeded();
    }

    @Override
    public void loadRewardedAd(MediationRewardedAdConfiguration adConfiguration,
                               MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> adLoadCallback) {
        Context context = adConfiguration.getContext();

        // The instanceof test also rejects a null context.
        if (!(context instanceof Activity)) {
            String errorMessage = "Failed to request ad from VAMP: VAMP requires an Activity context to load an ad.";
            Log.w(TAG, errorMessage);
            adLoadCallback.onFailure(errorMessage);
            return;
        }

        Bundle serverParameters = adConfiguration.getServerParameters();
        // Assigned before the emptiness check, so an empty value stays stored and a later showAd
        // call refuses to show.
        placementID = serverParameters.getString(KEY_PLACEMENT_ID);
        if (TextUtils.isEmpty(placementID)) {
            String errorMessage = "Failed to request ad from VAMP: Missing or Invalid Placement ID.";
            Log.w(TAG, errorMessage);
            adLoadCallback.onFailure(errorMessage);
            return;
        }

        // テストモードをセットする
        if (adConfiguration.isTestRequest()) {
            // This only ever turns test mode on; a later non-test request does not turn it off.
            VAMP.setTestMode(true);
        }

        // COPPAをセットする (-1: unspecified, 1: child-directed)
        if (adConfiguration.taggedForChildDirectedTreatment() != -1) {
            // A value of -1 leaves the SDK's current child-directed setting unchanged.
            VAMP.setChildDirected(adConfiguration.taggedForChildDirectedTreatment() == 1);
        }

        // NativeSDKのロギングをセットする
        Bundle extras = adConfiguration.getMediationExtras();
        // If the key is absent, debug mode keeps its current value; bundles built by
        // VAMPExtrasBundleBuilder always contain the key.
        if (extras != null && extras.containsKey(VAMPExtrasBundleBuilder.DEBUG)) {
            boolean debug = extras.getBoolean(VAMPExtrasBundleBuilder.DEBUG);
            VAMP.setDebugMode(debug);
        }

        // Stored before load() so that listener events arriving afterwards can report through it.
        mAdLoadCallback = adLoadCallback;

        // Looked up by Activity and placement ID; showAd repeats the lookup with the same pair.
        VAMP vamp = VAMP.getVampInstance((Activity) context, placementID);
        vamp.setVAMPListener(this);
        vamp.load();
    }

    @Override
    public void showAd(Context context) {
        if (!(context instanceof Activity) || TextUtils.isEmpty(placementID)) {
            if (mRewardedAdCallback != null) {
                mRewardedAdCallback.onAdFailedToShow("VAMP SDK requires an Activity context to show ads.");
            }
            return;
        }

        VAMP vamp = VAMP.getVampInstance((Activity) context, placementID);
        // The impression is reported as soon as show() returns, not from the onOpen event.
        if (vamp.isReady()) {
            vamp.show();
            if (mRewardedAdCallback != null) {
                mRewardedAdCallback.reportAdImpression();
            }
        } else {
            if (mRewardedAdCallback != null) {
                mRewardedAdCallback.onAdFailedToShow("Ad not ready yet.");
            }
        }
    }

    // region VAMPListener implementation.

    @Override
    public void onReceive(VAMPAd vampAd) {
        if (mAdLoadCallback != null) {
            // onSuccess returns the callback that every later show-time event reports through.
            mRewardedAdCallback = mAdLoadCallback.onSuccess(this);
        }
    }

    @Override
    public void onFailedToLoad(VAMPError vampError, VAMPAd vampAd) {
        String errorMessage = "Failed to load ad from VAMP: " + vampError.name();
        Log.w(TAG, errorMessage);

        if (mAdLoadCallback != null) {
            mAdLoadCallback.onFailure(errorMessage);
        }
    }

    @Override
    public void onFailedToShow(VAMPError vampError, VAMPAd vampAd) {
        String errorMessage = "Failed to show ad from VAMP: " + vampError.name();
        Log.w(TAG, errorMessage);

        if (mRewardedAdCallback != null) {
            mRewardedAdCallback.onAdFailedToShow(errorMessage);
        }
    }

    @Override
    public void onOpen(VAMPAd vampAd) {
        if (mRewardedAdCallback != null) {
            // A single VAMP open event is reported as both ad opened and video started.
            mRewardedAdCallback.onAdOpened();
            mRewardedAdCallback.onVideoStart();
        }
    }

    @Override
    public void onComplete(VAMPAd vampAd) {
        if (mRewardedAdCallback != null) {
            mRewardedAdCallback.onVideoComplete();
            // The reward is granted on completion, right after the video-complete report.
            mRewardedAdCallback.onUserEarnedReward(new VAMPReward());
        }
    }

    @Override
    public void onClose(VAMPAd vampAd, boolean clicked) {
        if (mRewardedAdCallback != null) {
            if (clicked) {
                // A click is only known when the ad closes, so it is reported just before
                // onAdClosed.
                mRewardedAdCallback.reportAdClicked();
            }
            mRewardedAdCallback.onAdClosed();
        }
    }

    @Override
    public void onExpired(String s) {
        // Not used in the current mediation features
    }

    // endregion

    // region Mediation extras.

    public static final class VAMPExtrasBundleBuilder {
        /**
         * The same key is read back in loadRewardedAd from the mediation extras.
         */
        private final static String DEBUG = "debug_mode";

        /**
         * Defaults to false, so a bundle built without calling setDebugMode turns debug logging
         * off.
         */
        private boolean debugMode = false;

        public VAMPExtrasBundleBuilder setDebugMode(boolean debugMode) {
            this.debugMode = debugMode;
            return this;
        }

        public Bundle build() {
            Bundle bundle = new Bundle();

            bundle.putBoolean(DEBUG, debugMode);

            return bundle;
        }
    }

    // endregion
}
