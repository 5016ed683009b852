// Stand-in for the in-app billing library (not available here): a purchase on its way through the shop server and the store.
package jp.quatenex.common.android.billing.model;

import android.app.Activity;

import jp.quatenex.common.android.billing.BillingListener;
import jp.quatenex.common.android.billing.BillingShopApiHandler;
import jp.quatenex.common.android.billing.PurchaseInfo;

public class Reservation {
    private final Activity activity;
    private final BillingShopApiHandler shop;
    private final BillingListener listener;
    private final PurchaseInfo purchaseInfo;

    public Reservation(Activity activity, BillingShopApiHandler shop, BillingListener listener, PurchaseInfo purchaseInfo) {
        this.activity = activity;
        this.shop = shop;
        this.listener = listener;
        this.purchaseInfo = purchaseInfo;
    }

    public BillingShopApiHandler getShop() {
        return shop;
    }

    public BillingListener getListener() {
        return listener;
    }

    public PurchaseInfo getPurchaseInfo() {
        return purchaseInfo;
    }
}
