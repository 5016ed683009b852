/*
 * Wraps the billing library for Google Play purchases. Either constructor turns debug off, creates
 * and registers the Google plugin, and starts IAB setup, whose callback only logs the outcome. It
 * then initializes InAppBilling and its fail log. Before purchasing,
 * setGoogleBillingPluginListener must supply the listener and shop handler, and
 * setDoInAppPurchaseListener must supply the lookup callback, because requestDoInAppPurchase calls
 * it unconditionally. onActivityResult forwards purchase results to the plugin, and dispose tears
 * down both InAppBilling and the IAB helper.
 */
package com.linecorp.game.android.sdk.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.linecorp.game.android.sdk.constants.Constants;

import java.util.ArrayList;

import jp.quatenex.common.android.billing.BillingConfig;
import jp.quatenex.common.android.billing.BillingListener;
import jp.quatenex.common.android.billing.BillingShopApiHandler;
import jp.quatenex.common.android.billing.InAppBilling;
import jp.quatenex.common.android.billing.PG;
import jp.quatenex.common.android.billing.PurchaseInfo;
import jp.quatenex.common.android.billing.google.BillingManagerGooglePlugin;
import jp.quatenex.common.android.billing.google.iab3.IabHelper;
import jp.quatenex.common.android.billing.google.iab3.IabResult;
import jp.quatenex.common.android.billing.google.iab3.SkuDetailResult;
import jp.quatenex.common.android.billing.google.iab3.SkuDetails;

public class GoogleBillingPlugin {
	public static final String TAG = GoogleBillingPlugin.class.getName();
	private final Context context;
	/**
	 * Always false, and passed to BillingConfig.setDebug by both constructors.
	 */
	private final boolean isDebug = false;
	private BillingListener billingListener = null;
	private BillingManagerGooglePlugin googlePlugin = null;
	private DoInAppPurchaseListener doInAppPurchaseListener = null;

	/**
	 * Does the work of the other constructor plus setGoogleBillingPluginListener in one step.
	 */
	@Deprecated
	public GoogleBillingPlugin(Context context,
			BillingListener billingListener, final BillingShopApiHandler billingShopApiHandler) {
		this.context = context;
		this.billingListener = billingListener;

		BillingConfig.setDebug(isDebug);
		BillingManagerGooglePlugin.create();
		this.googlePlugin = (BillingManagerGooglePlugin) PG.GOOGLE.getPlugin();
		this.googlePlugin.setupIAB(context, new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				if (result.isSuccess()) {
					Log.i(TAG, "setupIAB success. result:" + result.toString());
				} else {
					Log.i(TAG, "setupIAB fail. result:" + result.toString());
				}
			}
		});
		InAppBilling.initBilling(context);
		InAppBilling
				.setShopServer("SHOP_GOOGLE", billingShopApiHandler);
		InAppBilling.setFailLog(context,
				Constants.inAppBillingSetFailLog);
	}

	public GoogleBillingPlugin(Context context) {
		this.context = context;

		BillingConfig.setDebug(isDebug);
		BillingManagerGooglePlugin.create();
		this.googlePlugin = (BillingManagerGooglePlugin) PG.GOOGLE.getPlugin();
		this.googlePlugin.setupIAB(context, new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				if (result.isSuccess()) {
					Log.i(TAG, "setupIAB success. result:" + result.toString());
				} else {
					Log.i(TAG, "setupIAB fail. result:" + result.toString());
				}
			}
		});
		InAppBilling.initBilling(context);
		InAppBilling.setFailLog(context,
				Constants.inAppBillingSetFailLog);
	}

	/**
	 * The "SHOP_GOOGLE" key must match the shop name doPurchase passes to purchaseItem.
	 */
	public void setGoogleBillingPluginListener(BillingListener billingListener,
			final BillingShopApiHandler billingShopApiHandler) {
		this.billingListener = billingListener;
		InAppBilling
				.setShopServer("SHOP_GOOGLE", billingShopApiHandler);
	}

	public void setDoInAppPurchaseListener(
			DoInAppPurchaseListener doInAppPurchaseListener) {
		this.doInAppPurchaseListener = doInAppPurchaseListener;
	}

	public void dispose() {
		InAppBilling.onDestroyContext();

		if (this.googlePlugin != null) {
			this.googlePlugin.disposeIab();
		}
	}

	/**
	 * Reports through the callback: 0 with data on success, 10 when the SKU query fails, 11 when
	 * any SKU lacks a currency, price or positive amount. An empty string reports 0 with null
	 * data, and null input throws.
	 */
	public void requestDoInAppPurchase(String productIds) {
		// 인자가 없이 호출하는 경우 성공으로 return한다.
		if(productIds.equals("")) {
			this.doInAppPurchaseListener.onSetInAppPurchase(0, null);
			return;
		}

		// A limit of 0 drops trailing empty entries, so "a,b," gives two ids.
		String[] parseProductIds = productIds.split(",", 0);

		ArrayList<String> productIdsArr = new ArrayList<String>();
		for(int i = 0; i < parseProductIds.length; i++)
		{
			productIdsArr.add(parseProductIds[i]);
		}

		SkuDetailResult result = this.googlePlugin.getSkuDetails(productIdsArr);

		if (result.isSuccess()) {
			ArrayList<SkuDetails> skuDetailsArr = result.getSkuDetailList();
			// Four slots per SKU: id, currency code, formatted price and numeric amount.
			String[] skuDetailsInfo = new String[skuDetailsArr.size() * 4];

			for (int i = 0; i < skuDetailsArr.size(); i++) {
				SkuDetails skuDetails = skuDetailsArr.get(i);

				skuDetailsInfo[i * 4] = skuDetails.getSku();
				skuDetailsInfo[(i * 4) + 1] = skuDetails.getPriceCurrencyCode();
				skuDetailsInfo[(i * 4) + 2] = skuDetails.getPrice();

				double priceAmount = 0.0;
				if (skuDetails.getPriceAmountMicros() != 0) {
					// Micros to units, e.g. 1200000 becomes 1.2 and is stored as "1.2".
					priceAmount = (skuDetails.getPriceAmountMicros() / 1000000.0);
				}

				skuDetailsInfo[(i * 4) + 3] = String.valueOf(priceAmount);

				// One bad SKU stops the scan and discards the whole result.
				if ("".equals(skuDetailsInfo[(i * 4) + 1])
						|| "".equals(skuDetailsInfo[(i * 4) + 2]) || priceAmount <= 0.0) {
					this.doInAppPurchaseListener.onSetInAppPurchase(11, null);
					return;
				}
			}

			this.doInAppPurchaseListener.onSetInAppPurchase(0, skuDetailsInfo);
		} else {
			this.doInAppPurchaseListener.onSetInAppPurchase(10, null);
		}
	}

	public void doPurchase(final Activity activity, String payload, String productId, String price, String productRequestId, String currency) {
		// Without a listener from setGoogleBillingPluginListener the purchase is logged and
		// dropped.
		if (this.billingListener == null) {
			Log.e(TAG, "[doPurchase] billingListener is null.");
			return;
		}

		// Google Play에 대한 InApppliing 기본 정보를 설정한다.
		final PurchaseInfo purchaseInfo = PurchaseSetting
				.getBasicPurchaseInfo(PG.GOOGLE, payload, productId);
		// appStorecode - google
		purchaseInfo.addApiParam("appStoreCode", "GOOGLE");
		// cpId
		purchaseInfo.addApiParam("cpId", "TMTMG_GG");
		// currency
		purchaseInfo.addApiParam("currency", currency);
		// productId
		purchaseInfo.addApiParam("productId", productId);
		// shopOrderId
		purchaseInfo.addApiParam("shopOrderId", productRequestId);
		// purchaseType
		purchaseInfo.addApiParam("purchaseType", "purchase");
		// price
		purchaseInfo.addApiParam("price", price);
		// returnParam을 받기 위해.
		purchaseInfo.returnParam = purchaseInfo.apiParam.get("shopOrderId");
		Log.i(TAG, "[doPurchase] purchaseInfo:" + purchaseInfo.toString());

		InAppBilling.purchaseItem(activity, this.billingListener, "SHOP_GOOGLE", purchaseInfo);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "[onActivityResult] - purchase is done. requestCode:" + requestCode + ", resultCode:" + resultCode + ", data:" + data);
		// Reads the plugin from the PG.GOOGLE registry again, the same place both constructors get
		// it from.
		BillingManagerGooglePlugin googlePlugin = (BillingManagerGooglePlugin) PG.GOOGLE.getPlugin();
		googlePlugin.handleActivityResult(requestCode, resultCode, data);
	}

}
