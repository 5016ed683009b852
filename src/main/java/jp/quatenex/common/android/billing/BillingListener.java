package jp.quatenex.common.android.billing;

/**
 * Told how a purchase ended.
 */
public interface BillingListener {
	/**
	 * Gets the outcome whether the purchase was paid or failed.
	 */
	void onPurchaseResult(BillingResult result);
}
