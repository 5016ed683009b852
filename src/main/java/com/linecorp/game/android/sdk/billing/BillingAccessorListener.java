/*
 * Callback interface for coin calls: a balance, a charge or use result with its return code,
 * payment sequence and coin, and the chargeable items as JSON.
 */
package com.linecorp.game.android.sdk.billing;

import com.linecorp.game.android.sdk.billing.domain.Balance;
import com.linecorp.game.android.sdk.billing.domain.Coin;

/**
 * Results of the coin calls of LineGameSDK.
 */
public interface BillingAccessorListener {
	void onGetBalanceAsyncComplete(Balance balance);

	void onSetChargeAsyncComplete(Long rtncd, String rtnpayseq, Coin coin);

	void onSetUseAsyncComplete(Long rtncd, String rtnpayseq, Coin coin);

	void onGetCoinChargeItemListComplete(Long responseCode, String itemListJson);
}
