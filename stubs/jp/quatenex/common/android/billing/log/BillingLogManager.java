// Stand-in for the in-app billing library (not available here): where failed purchases are logged, per service id.
package jp.quatenex.common.android.billing.log;

import android.content.Context;

public class BillingLogManager {
    private static final BillingLogManager instance = new BillingLogManager();
    private String serviceId;

    public static BillingLogManager getInstance() {
        return instance;
    }

    public void init(Context context, String serviceId) {
        this.serviceId = serviceId;
    }
}
