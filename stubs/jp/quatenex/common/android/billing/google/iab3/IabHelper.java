// Stand-in for the in-app billing library (not available here): the store connection's setup callback.
package jp.quatenex.common.android.billing.google.iab3;

public class IabHelper {
    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }
}
