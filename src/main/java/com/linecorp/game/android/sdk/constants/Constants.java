package com.linecorp.game.android.sdk.constants;

import jp.quatenex.android.commons.lang.Phase;

/**
 * Settings of the SDK. The server addresses start as the placeholder hosts and are overwritten by
 * the app info's extras (gameServerIP, cdnServerIP, guestAuthServerIP, billingGWServerIP,
 * proxyServerIP, termsURL, termsGuestURL) once the notice service answers.
 */
public class Constants {

	// Locale of the device, set by LineGameSDK.initLineGameSDK.
	public static String lang = "en";
	public static String country = "ZZ";

	// Servers
	public static String GAMESERVER_ADDRESS = "https://game.example";
	public static String CDNSERVER_ALPHA_ADDRESS = "https://cdn.example";
	public static String KEYGEN_SERVER_ADDRESS = "https://guest-auth.example";
	public static String BILLING_GW_ADDRESS = "https://billing-gw.example";
	public static String LINE_GAME_PROXY_SERVER_ADDRESS = "https://proxy.example";
	public static String SCC_SERVER_ADDRESS = "https://scc.example";
	public static String PUSH_SERVER_ADDRESS = "https://push-web.example";
	/**
	 * These are full addresses of their own. They do not follow when BILLING_GW_ADDRESS or the
	 * proxy address is overwritten.
	 */
	public static String ReservationUrl = "https://billing-gw.example/reserve";
	public static String CoinListUrl = "https://proxy.example/Coin/app/coin/items";

	// Terms
	public static String lineGameTermsUrl = "https://terms.example/YOUR_APP_ID?lang=" + lang;
	public static String lineGameGuestTermsUrl = "https://terms.example/YOUR_APP_ID/guest?lang=" + lang;
	public static String lineGameChildTermsUrl = "https://terms.example/YOUR_APP_ID/sp?lang=" + lang;

	// Services
	public static String NELO_PROJECT_NAME = "LGTMTMG";
	public static String inAppBillingSetFailLog = "LGTMTMG";
	public static Phase lineNoticePhase = Phase.RELEASE;

	/**
	 * Where the billing gateway confirms the order.
	 */
	public static String ConfirmUrl(String orderId) {
		// Built on each call, so it follows an overwritten BILLING_GW_ADDRESS. Order 123 gives the
		// address followed by /confirm/123.
		return BILLING_GW_ADDRESS + "/confirm/" + orderId;
	}
}
