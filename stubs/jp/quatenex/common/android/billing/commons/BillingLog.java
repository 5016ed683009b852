// Stand-in for the in-app billing library (not available here): its log.
package jp.quatenex.common.android.billing.commons;

import android.util.Log;

public class BillingLog {
    private final String tag;

    public BillingLog(String tag) {
        this.tag = tag;
    }

    public void debug(String message) {
        Log.d(tag, message);
    }
}
