package jp.quatenex.common.android.billing;

/**
 * The game's shop server: reserves a purchase before the store is asked to charge for it.
 */
public interface BillingShopApiHandler {
	/**
	 * Must be called before the store charges; status 0 in the result means reserved.
	 */
	ReservationResult reservePurchase(PurchaseInfo purchaseInfo);
}
