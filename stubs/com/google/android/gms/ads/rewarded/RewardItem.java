// Stand-in for the Google Mobile Ads SDK (an ad service, not available here): what the user earned.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    String getType();

    int getAmount();
}
