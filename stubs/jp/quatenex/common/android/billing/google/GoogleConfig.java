// Stand-in for the in-app billing library (not available here): Google Play settings.
package jp.quatenex.common.android.billing.google;

public class GoogleConfig {
    /** Request code of the store's purchase screen; its result goes to handleActivityResult. */
    public static int requestCodePurchase = 10001;
}
