/*
 * Bridges rewarded video ads from the Google Mobile Ads SDK to native game code: init records the
 * placement id and starts the SDK, load prepares one RewardedAd, show plays it, and outcomes come
 * back through the four native callbacks. Each public method posts its work to the UI thread via
 * TsumTsum.activity(), so the shared static rewardedAd is read and replaced only there. init must
 * run before load, because load builds the ad from the stored placementId.
 */
package com.linecorp.LGTMTMG;

import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class AdMobCaller {

    public static final String TAG = AdMobCaller.class.getName();
    /**
     * The one ad shared by load and show; load replaces it whenever it is null or not loaded.
     */
    private static RewardedAd rewardedAd;
    private static String placementId;


    /**
     * placementId is stored on the calling thread and later read by load's UI-thread task; the
     * completion listener is empty, so nothing waits for initialization to finish.
     */
    public static void init(String placementId) {
        Log.d(TAG, "AdMobCaller::init()");
        AdMobCaller.placementId = placementId;
        TsumTsum.activity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MobileAds.initialize(TsumTsum.getContext(), new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                    }
                });
            }
        });
    }

    private static void createRewardedAdInstance() {
        rewardedAd = new RewardedAd(TsumTsum.getContext(), placementId);
    }

    public static void load() {
        TsumTsum.activity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A fresh instance is created for anything not yet loaded, including one whose
                // load is still running; if an ad is already loaded, nativeOnReady fires at once
                // with no new request.
                if (rewardedAd == null || !rewardedAd.isLoaded()) {
                    createRewardedAdInstance();
                    RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
                        @Override
                        public void onRewardedAdLoaded() {
                            nativeOnReady();
                        }

                        @Override
                        public void onRewardedAdFailedToLoad(LoadAdError adError) {
                            // Ad failed to load.
                            nativeOnFailedToLoad();
                        }
                    };
                    rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
                } else {
                    nativeOnReady();
                }
            }
        });
    }

    public static void show() {
        TsumTsum.activity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Without a loaded ad, show reports nativeOnFailedToLoad, so native code sees "not
                // ready" the same way as a load failure.
                if (rewardedAd != null && rewardedAd.isLoaded()) {
                    RewardedAdCallback adCallback = new RewardedAdCallback() {
                        @Override
                        public void onRewardedAdOpened() {
                            // Ad opened.
                        }

                        @Override
                        public void onRewardedAdClosed() {
                            // Ad closed.
                            nativeOnClose();
                        }

                        // The reward is reported separately from nativeOnClose, so native code may
                        // receive both for one showing.
                        @Override
                        public void onUserEarnedReward(RewardItem reward) {
                            nativeOnRewarded();
                        }

                        // A display failure is also mapped to nativeOnFailedToLoad.
                        @Override
                        public void onRewardedAdFailedToShow(AdError adError) {
                            // Ad failed to display.
                            nativeOnFailedToLoad();
                        }
                    };
                    rewardedAd.show(TsumTsum.activity(), adCallback);
                } else {
                    nativeOnFailedToLoad();
                }
            }
        });
    }

    /**
     * Implemented in native code; called from the posted UI-thread tasks and the SDK callbacks
     * above.
     */
    public static native void nativeOnReady();

    public static native void nativeOnClose();

    public static native void nativeOnFailedToLoad();

    public static native void nativeOnRewarded();

}
