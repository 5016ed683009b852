// Stand-in for the in-app billing library (not available here): the Google Play store. It sells the products of a catalogue that its
// caller sets (none is built in) and answers every purchase unpaid, unless the purchase screen's
// result (GoogleConfig.requestCodePurchase, RESULT_OK) reaches handleActivityResult first: only a
// caller that delivers that result, such as a test, pays.
package jp.quatenex.common.android.billing.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.quatenex.common.android.billing.BillingError;
import jp.quatenex.common.android.billing.BillingResult;
import jp.quatenex.common.android.billing.PG;
import jp.quatenex.common.android.billing.google.iab3.IabHelper;
import jp.quatenex.common.android.billing.google.iab3.IabResult;
import jp.quatenex.common.android.billing.google.iab3.SkuDetailResult;
import jp.quatenex.common.android.billing.google.iab3.SkuDetails;
import jp.quatenex.common.android.billing.model.Reservation;

public class BillingManagerGooglePlugin {
    private static final Map<String, SkuDetails> catalogue = new LinkedHashMap<String, SkuDetails>();

    private boolean setUp;
    private Reservation pending;

    public static void create() {
        if (PG.GOOGLE.getPlugin() == null) {
            PG.GOOGLE.setPlugin(new BillingManagerGooglePlugin());
        }
    }

    /** The products the store sells from now on. */
    public static void setCatalogue(List<SkuDetails> products) {
        synchronized (catalogue) {
            catalogue.clear();
            for (SkuDetails p : products) {
                catalogue.put(p.getSku(), p);
            }
        }
    }

    public void setupIAB(Context context, IabHelper.OnIabSetupFinishedListener listener) {
        setUp = true;
        listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
    }

    public void disposeIab() {
        setUp = false;
    }

    /** The known products among skus; fails when the store is not set up. */
    public SkuDetailResult getSkuDetails(ArrayList<String> skus) {
        ArrayList<SkuDetails> found = new ArrayList<SkuDetails>();
        if (!setUp) {
            return new SkuDetailResult(new IabResult(6, "IAB helper is not set up."), found);
        }
        synchronized (catalogue) {
            for (String sku : skus) {
                if (catalogue.containsKey(sku)) {
                    found.add(catalogue.get(sku));
                }
            }
        }
        return new SkuDetailResult(new IabResult(0, "OK"), found);
    }

    /** Opens the purchase of a reserved order; unless paid first, it ends unpaid on the main thread. */
    public void launchPurchase(Activity activity, final Reservation reservation) {
        pending = reservation;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (pending == reservation) {
                    finish(false);
                }
            }
        });
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == GoogleConfig.requestCodePurchase && pending != null) {
            finish(resultCode == Activity.RESULT_OK);
        }
    }

    private void finish(boolean paid) {
        Reservation reservation = pending;
        pending = null;
        String returnParam = reservation.getPurchaseInfo().returnParam;
        reservation.getListener().onPurchaseResult(paid ? new BillingResult(true, returnParam, null)
                : new BillingResult(false, returnParam,
                        new BillingError(BillingError.STEP_PURCHASE, BillingError.STATUS_PURCHASE_CANCEL, "not paid")));
    }
}
