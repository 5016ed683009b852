/*
 * Offers static entry points for in-app purchase, restore and subscription validation, all of
 * which go through one shared BillingManager. initBilling must run first. Without it,
 * purchaseItem, restoreItem and validateSubscription do not throw; they send a BillingError with
 * status 101 to the listener. Shop handlers are registered by name through setShopServer, and
 * purchaseItem looks them up by the same name. A missing listener is a caller error and throws,
 * instead of being reported through a callback.
 */
package jp.quatenex.common.android.billing;

import android.app.Activity;
import android.content.Context;

import jp.quatenex.common.android.billing.commons.BillingLog;
import jp.quatenex.common.android.billing.commons.LocaleFlag;
import jp.quatenex.common.android.billing.control.BillingManager;
import jp.quatenex.common.android.billing.language.ErrorMsgHandler;
import jp.quatenex.common.android.billing.language.MessagesFactory;
import jp.quatenex.common.android.billing.log.BillingLogManager;
import jp.quatenex.common.android.billing.model.Reservation;
import jp.quatenex.common.android.billing.restore.model.RestoreListener;
import jp.quatenex.common.android.billing.restore.model.RestoreRequest;
import jp.quatenex.common.android.billing.restore.model.RestoreResult;
import jp.quatenex.common.android.billing.subscription.model.SubscriptionValidationListener;
import jp.quatenex.common.android.billing.subscription.model.SubscriptionValidationRequest;
import jp.quatenex.common.android.billing.subscription.model.SubscriptionValidationResult;

public class InAppBilling {

	private static BillingLog log = new BillingLog("billing");
	/**
	 * Shared across all calls and set only by initBilling; a null value here is what the other
	 * methods test to detect missing initialization.
	 */
	protected static BillingManager billMgr;
	
	public static void initBilling(Context context) {
		billMgr = BillingManager.getInstance();
		// Passes the application context rather than the caller's context.
		billMgr.initBilling(context.getApplicationContext());
	}
	
	public static void setFailLog(Context context, String serviceId) {
		BillingLogManager.getInstance().init(context.getApplicationContext(), serviceId);
	}
	
	public static void setShopServer(String shopServerName, BillingShopApiHandler shopApiHandler) {
		// Returns without registering when billing is not initialized or an argument is null, so a
		// later purchaseItem for that name reports no shopInfo.
		if (billMgr == null || shopServerName == null || shopApiHandler == null) {
			log.debug("setShopServer fail");
			return;
		}
		billMgr.addShopHandler(shopServerName, shopApiHandler);
	}
	
	public static void purchaseItem(Activity activity, BillingListener listener, final String shopServerName, final PurchaseInfo purchaseInfo) {
		// Works on the result of clone() from this point on, including for error results, and this
		// call runs before the listener check.
		PurchaseInfo pi = purchaseInfo.clone();
		if (listener == null) {
			log.debug("purchaseItem no listener");
			throw new RuntimeException();
		}
		if (billMgr == null) {
			log.debug("purchaseItem no billMgr");
			BillingError e = new BillingError(BillingError.STEP_PREPARE, BillingError.STATUS_PREPARE_INVALID, "initialize");
			// Unlike the missing-shop case, statusMessage is left as the empty string here.
			listener.onPurchaseResult( new BillingResult(false, pi.returnParam, e) );
			return;
		}
		
		BillingShopApiHandler shopInfo = billMgr.getShopHandler(shopServerName);
		if (shopInfo == null) {
			log.debug("purchaseItem no shopInfo");
			BillingError e = new BillingError(BillingError.STEP_PREPARE, BillingError.STATUS_PREPARE_INVALID, "no shopInfo");
			// Looks up a localized message for code 101 using the locale carried in the purchase
			// info.
			e.statusMessage = ErrorMsgHandler.getMessage(MessagesFactory.getMessages(LocaleFlag.getInstance(pi.locale)), e.status);
			listener.onPurchaseResult( new BillingResult(false, pi.returnParam, e) );
			return;
		}

		Reservation reservation = new Reservation(activity, shopInfo, listener, pi);
		// The reservation bundles the activity, shop handler, listener and purchase info for the
		// manager to run the purchase.
		billMgr.purchaseStart(activity, reservation);
	}
	
	public static void onDestroyContext() {
		// Does nothing when initBilling was never called.
		if (billMgr == null) return;
		
		billMgr.onDestroyContext();
	}
	
	public static void restoreItem(Context context, RestoreListener listener,
			RestoreRequest request) {
		if (listener == null) {
			log.debug("restoreItem no callback");
			throw new RuntimeException();
		}
		if (billMgr == null) {
			log.debug("restoreItem no billMgr");
			BillingError e = new BillingError(BillingError.STEP_PREPARE, BillingError.STATUS_PREPARE_INVALID, "initialize");
			listener.onRestoreResult(new RestoreResult(e));
			return;
		}
		
		// Results from here on are delivered by the manager through the listener.
		billMgr.restoreItem(context, listener, request);
	}
	
	public static void validateSubscription(Context context,
			SubscriptionValidationListener listener,
			SubscriptionValidationRequest request) {
		if (listener == null) {
			log.debug("restoreItem no callback");
			throw new RuntimeException();
		}
		if (billMgr == null) {
			log.debug("restoreItem no billMgr");
			BillingError e = new BillingError(BillingError.STEP_PREPARE, BillingError.STATUS_PREPARE_INVALID, "initialize");
			// Reports the missing initialization through the validation listener with the same 101
			// code that purchase and restore use.
			listener.onValidationResult(new SubscriptionValidationResult(e));
			return;
		}
		
		billMgr.valdateSubscription(context, listener, request);
	}

}
