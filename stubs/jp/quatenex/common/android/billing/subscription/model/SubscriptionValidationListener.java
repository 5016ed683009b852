// Stand-in for the in-app billing library (not available here).
package jp.quatenex.common.android.billing.subscription.model;

public interface SubscriptionValidationListener {
    void onValidationResult(SubscriptionValidationResult result);
}
