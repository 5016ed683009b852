// Stand-in for the in-app billing library (not available here): error is null on success.
package jp.quatenex.common.android.billing.subscription.model;

import jp.quatenex.common.android.billing.BillingError;

public class SubscriptionValidationResult {
    public final BillingError error;

    public SubscriptionValidationResult(BillingError error) {
        this.error = error;
    }
}
