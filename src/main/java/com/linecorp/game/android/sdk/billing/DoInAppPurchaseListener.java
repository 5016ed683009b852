/*
 * Callback for the outcome of an in-app product lookup.
 */
package com.linecorp.game.android.sdk.billing;

public interface DoInAppPurchaseListener {

	void onSetInAppPurchase(int resultCode, Object[] args);

}
