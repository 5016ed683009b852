package jp.quatenex.common.android.billing;

/**
 * How a purchase ended: result is true when it was paid; otherwise error says at which step and why.
 */
public class BillingResult {
	public boolean result;
	/**
	 * returnParam is the value the purchase was started with in PurchaseInfo.returnParam, handed
	 * back here.
	 */
	public String returnParam;
	public BillingError error;

	public BillingResult(boolean result, String returnParam, BillingError error) {
		this.result = result;
		this.returnParam = returnParam;
		this.error = error;
	}

	@Override
	public String toString() {
		return "BillingResult [result=" + result + ", returnParam=" + returnParam + ", error=" + error + "]";
	}
}
