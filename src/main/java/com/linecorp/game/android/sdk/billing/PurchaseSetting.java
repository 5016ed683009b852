/*
 * Two static steps of a store purchase: build the starting PurchaseInfo, then POST its apiParam as
 * form parameters with the game token header to the reservation URL, and parse the JSON reply into
 * an Order.
 */
package com.linecorp.game.android.sdk.billing;

import android.util.Log;

import com.google.gson.Gson;
import com.linecorp.game.android.sdk.billing.domain.Order;
import com.linecorp.game.android.sdk.util.http.HttpManagerImpl;
import com.linecorp.game.pushadapter.android.http.domain.HttpReqParams;
import com.linecorp.game.pushadapter.android.http.domain.HttpResData;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.quatenex.common.android.billing.PG;
import jp.quatenex.common.android.billing.PurchaseInfo;

public class PurchaseSetting {
	public static final String TAG = PurchaseSetting.class.getName();

	/**
	 * The purchase info every purchase of the store starts from: its payload and product id.
	 */
	public static PurchaseInfo getBasicPurchaseInfo(PG pg, String payload, String productId) {
		PurchaseInfo purchaseInfo = new PurchaseInfo();
		purchaseInfo.pg = pg;
		purchaseInfo.payload = payload;
		purchaseInfo.productId = productId;
		// Takes the device default at call time, not a value passed in.
		purchaseInfo.locale = Locale.getDefault();
		return purchaseInfo;
	}

	/**
	 * Reserves the purchase at the billing server; null when it cannot be reserved.
	 */
	public static Order reservePurchase(String gameToken, String reservationUrl, PurchaseInfo purchaseInfo) {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/x-www-form-urlencoded");
		headers.put("X-LGApp-GameToken", gameToken);
		HttpReqParams params = new HttpReqParams();
		params.setHeaders(headers);
		// getBasicPurchaseInfo does not fill apiParam, so the caller must set it before reserving.
		params.setParams(purchaseInfo.apiParam);
		try {
			// An empty path, so the reservation URL is used as given.
			HttpResData resData = new HttpManagerImpl().httpCallWithPOST(reservationUrl, "", params);
			// Only exactly 200 counts: no response, or any other status such as 201, gives null.
			if (resData == null || resData.getResCode() != 200) {
				return null;
			}
			// Gson fills Order by the field names orderId and status; an empty body yields null.
			return new Gson().fromJson(resData.getResBody(), Order.class);
		} catch (Exception e) {
			Log.e(TAG, "reservePurchase failed: " + e.toString());
			return null;
		}
	}
}
