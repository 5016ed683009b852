// Stand-in for the in-app billing library (not available here): error is null on success.
package jp.quatenex.common.android.billing.restore.model;

import jp.quatenex.common.android.billing.BillingError;

public class RestoreResult {
    public final BillingError error;

    public RestoreResult(BillingError error) {
        this.error = error;
    }
}
