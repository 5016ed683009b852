/*
 * Makes billing calls to the game proxy server and turns the JSON replies into domain objects.
 * getBalance, use and charge each build a form-encoded POST with lowercase parameters and the game
 * token in the X-LGApp-GameToken header. Each sends it through the shared HttpManager and maps the
 * body with Gson into Balance or Coin. When the call or the parsing throws, the stack trace is
 * printed and a freshly constructed default object is returned instead. The deprecated list method
 * sends a GET and returns the raw response, or null on failure.
 */
package com.linecorp.game.android.sdk.billing;

import com.google.gson.Gson;
import com.linecorp.game.android.sdk.billing.domain.Balance;
import com.linecorp.game.android.sdk.billing.domain.Coin;
import com.linecorp.game.android.sdk.constants.Constants;
import com.linecorp.game.android.sdk.util.http.HttpManager;
import com.linecorp.game.android.sdk.util.http.HttpManagerImpl;
import com.linecorp.game.pushadapter.android.http.domain.HttpReqParams;
import com.linecorp.game.pushadapter.android.http.domain.HttpResData;

import java.util.HashMap;
import java.util.Map;

public class BillingAccessor {

	public static final String TAG = BillingAccessor.class.getName();

	/**
	 * Created once in the constructor and reused by every request of this accessor.
	 */
	private HttpManager httpManager;

	private Gson gson;

	public BillingAccessor() {
		super();

		this.httpManager = new HttpManagerImpl();
		gson = new Gson();
	}

	public Balance getBalance(String gameToken, String cpid, String coinType) {

		// Stays the returned value if the request or parsing throws, so errors surface as an empty
		// Balance rather than an exception.
		Balance balanceObj = new Balance();

		// 요청파라미터 설정
		Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("cpid", cpid);
		reqParams.put("cointype", coinType);

		// 요청헤더 설정
		Map<String, String> reqHeaders = new HashMap<String, String>();
		reqHeaders.put("Content-Type", "application/x-www-form-urlencoded");
		reqHeaders.put("X-LGApp-GameToken", gameToken);

		// 요청제이터 설정
		HttpReqParams httpReqParams = new HttpReqParams();
		httpReqParams.setParams(reqParams);
		httpReqParams.setHeaders(reqHeaders);

		try {
			// If the call returns null, getResBody throws, and the catch below hands back the
			// default object.
			HttpResData httpResData = this.httpManager.httpCallWithPOST(Constants.LINE_GAME_PROXY_SERVER_ADDRESS, "/Coin/app/coin/balance", httpReqParams);
			balanceObj = (Balance) gson.fromJson(httpResData.getResBody(), Balance.class);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return balanceObj;
	}

	public Coin use(String gameToken, String cpid, String coinType, String itemId, Long useAmount, String location) {

		// Returned unchanged when the request or parsing fails.
		Coin coinObj = new Coin();

		// 요청파라미터 설정
		Map<String, String> reqParams = new HashMap<String, String>();
		// cpId
		reqParams.put("cpid", cpid);
		// coinType
		reqParams.put("cointype", coinType);
		// itemId
		reqParams.put("itemid", itemId);
		// useAmt
		reqParams.put("useamt",String.valueOf(useAmount));
		// location
		reqParams.put("location", location);

		// 요청헤더 설정
		Map<String, String> reqHeaders = new HashMap<String, String>();
		reqHeaders.put("Content-Type", "application/x-www-form-urlencoded");
		reqHeaders.put("X-LGApp-GameToken", gameToken);

		// 요청제이터 설정
		HttpReqParams httpReqParams = new HttpReqParams();
		httpReqParams.setHeaders(reqHeaders);
		httpReqParams.setParams(reqParams);

		try {
			// Same flow as getBalance, but the body maps to a Coin for the spend endpoint.
			HttpResData httpResData = this.httpManager.httpCallWithPOST(Constants.LINE_GAME_PROXY_SERVER_ADDRESS, "/Coin/app/coin/use", httpReqParams);
			coinObj = (Coin) gson.fromJson(httpResData.getResBody(), Coin.class);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return coinObj;
	}

	public Coin charge(String gameToken, String cpid, String coinType, Long payAmount, String location) {

		Coin coinObj = new Coin();

		// 요청파라미터 설정
		Map<String, String> reqParams = new HashMap<String, String>();
		// cpId
		reqParams.put("cpid", cpid);
		// coinType
		reqParams.put("cointype", coinType);
		// location
		reqParams.put("location", location);

		// payAmount
		reqParams.put("payamt", String.valueOf(payAmount));

		// 요청헤더 설정
		Map<String, String> reqHeaders = new HashMap<String, String>();
		reqHeaders.put("Content-Type", "application/x-www-form-urlencoded");
		reqHeaders.put("X-LGApp-GameToken", gameToken);

		// 요청제이터 설정
		HttpReqParams httpReqParams = new HttpReqParams();
		httpReqParams.setHeaders(reqHeaders);
		httpReqParams.setParams(reqParams);

		try {
			// Charges through the freeCharge endpoint, with payamt built the same way as useamt in
			// use.
			HttpResData httpResData = this.httpManager.httpCallWithPOST(Constants.LINE_GAME_PROXY_SERVER_ADDRESS, "/Coin/app/coin/freeCharge", httpReqParams);
			coinObj = (Coin) gson.fromJson(httpResData.getResBody(), Coin.class);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return coinObj;
	}

	/**
	 * 코인충전상품 목록 정보를 가져온다.
	 */
	@Deprecated
	public HttpResData getCoinChargeItemList(String gameToken) {
		// 파라미터 설정
		Map<String, String> reqParams = new HashMap<String, String>();
		// Locale and language come from the static Constants values at call time.
		reqParams.put("marketLocale", Constants.country);
		reqParams.put("lang", Constants.lang);
		reqParams.put("appStoreCode", "GOOGLE");

		// 요청헤더 설정
		Map<String, String> reqHeaders = new HashMap<String, String>();
		reqHeaders.put("Content-Type", "application/x-www-form-urlencoded");
		reqHeaders.put("X-LGApp-GameToken", gameToken);

		// 요청제이터 설정
		HttpReqParams httpReqParams = new HttpReqParams();
		httpReqParams.setHeaders(reqHeaders);
		httpReqParams.setParams(reqParams);

		HttpResData httpResData = null;
		try {
			// The full address is Constants.CoinListUrl with an empty path, and the result stays
			// null if the call throws.
			httpResData = this.httpManager.httpCallWithGET(Constants.CoinListUrl, "", httpReqParams);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return httpResData;
	}

}
