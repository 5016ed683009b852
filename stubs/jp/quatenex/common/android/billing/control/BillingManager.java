// Stand-in for the in-app billing library (not available here): runs a purchase: reservation at the shop server, then the store.
package jp.quatenex.common.android.billing.control;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import jp.quatenex.common.android.billing.BillingError;
import jp.quatenex.common.android.billing.BillingResult;
import jp.quatenex.common.android.billing.BillingShopApiHandler;
import jp.quatenex.common.android.billing.PG;
import jp.quatenex.common.android.billing.ReservationResult;
import jp.quatenex.common.android.billing.google.BillingManagerGooglePlugin;
import jp.quatenex.common.android.billing.model.Reservation;
import jp.quatenex.common.android.billing.restore.model.RestoreListener;
import jp.quatenex.common.android.billing.restore.model.RestoreRequest;
import jp.quatenex.common.android.billing.restore.model.RestoreResult;
import jp.quatenex.common.android.billing.subscription.model.SubscriptionValidationListener;
import jp.quatenex.common.android.billing.subscription.model.SubscriptionValidationRequest;
import jp.quatenex.common.android.billing.subscription.model.SubscriptionValidationResult;

public class BillingManager {
    private static final BillingManager instance = new BillingManager();
    private final Map<String, BillingShopApiHandler> shops = new HashMap<String, BillingShopApiHandler>();
    private Context context;

    public static BillingManager getInstance() {
        return instance;
    }

    public void initBilling(Context context) {
        this.context = context;
    }

    public synchronized void addShopHandler(String name, BillingShopApiHandler handler) {
        shops.put(name, handler);
    }

    public synchronized BillingShopApiHandler getShopHandler(String name) {
        return shops.get(name);
    }

    public void purchaseStart(Activity activity, Reservation reservation) {
        ReservationResult reserved = reservation.getShop().reservePurchase(reservation.getPurchaseInfo());
        if (reserved == null || reserved.status != 0) {
            BillingError error = new BillingError(BillingError.STEP_RESERVE, reserved == null
                    ? BillingError.STATUS_RESERVE_FAIL : BillingError.STATUS_RESERVE_REJECT);
            reservation.getListener().onPurchaseResult(
                    new BillingResult(false, reservation.getPurchaseInfo().returnParam, error));
            return;
        }
        ((BillingManagerGooglePlugin) PG.GOOGLE.getPlugin()).launchPurchase(activity, reservation);
    }

    public void onDestroyContext() {
        context = null;
    }

    /** The store keeps no purchases to restore. */
    public void restoreItem(Context context, RestoreListener listener, RestoreRequest request) {
        listener.onRestoreResult(new RestoreResult(null));
    }

    /** The store sells no subscriptions. */
    public void valdateSubscription(Context context, SubscriptionValidationListener listener,
            SubscriptionValidationRequest request) {
        listener.onValidationResult(new SubscriptionValidationResult(
                new BillingError(BillingError.STEP_SUBS_VALIDATION, BillingError.STATUS_SUBS_NOT_EXIST)));
    }
}
