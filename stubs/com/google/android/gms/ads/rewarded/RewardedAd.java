// Stand-in for the Google Mobile Ads SDK (an ad service, not available here): a rewarded ad that loads once the SDK is initialized
// (otherwise the load fails) and, shown, opens, rewards the user and closes at once. An ad shows
// once.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

public class RewardedAd {
    private final String adUnitId;
    private boolean loaded;
    private boolean shown;

    public RewardedAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd(AdRequest request, final RewardedAdLoadCallback callback) {
        final boolean ready = com.google.android.gms.ads.MobileAds.isInitialized() && adUnitId != null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = ready;
                if (ready) {
                    callback.onRewardedAdLoaded();
                } else {
                    callback.onRewardedAdFailedToLoad(new LoadAdError(0, "The SDK is not initialized or no ad unit id."));
                }
            }
        });
    }

    public void show(Activity activity, RewardedAdCallback callback) {
        if (!loaded || shown) {
            callback.onRewardedAdFailedToShow(new AdError(1, shown ? "The ad was already shown." : "The ad is not loaded."));
            return;
        }
        shown = true;
        loaded = false;
        // All three fire inside show here; the Google SDK calls closed only once the user
        // dismisses the ad.
        callback.onRewardedAdOpened();
        callback.onUserEarnedReward(new RewardItem() {
            public String getType() {
                return "coins";
            }

            public int getAmount() {
                return 1;
            }
        });
        callback.onRewardedAdClosed();
    }
}
