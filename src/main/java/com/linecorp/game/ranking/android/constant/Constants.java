/*
 * Holds the ranking client's shared values: request header names and the JSON content type,
 * relative API paths keyed by operation name, result and error codes, and the SDK version string.
 * Callers combine these when building requests and reading responses.
 */
package com.linecorp.game.ranking.android.constant;

import java.util.HashMap;
import java.util.Map;

public class Constants {
	public static final String PREF_RANKING_NAME_KEY = "currentRankingUser";

	public static final String RANKING_FACTOR_KEY = "factor";
	public static final int RANKING_DEFAULT_CACHE_INTERVAL = 30;

	public static final String HTTP_CONTENT_TYPE_KEY = "Content-Type";
	public static final String HTTP_CONTENT_TYPE_VALUE = "application/json";

	public static final String HTTP_LGAPP_USER_TOKEN_KEY = "X-LGAPP-UserToken";
	public static final String HTTP_LGAPP_GAME_TOKEN_KEY = "X-LGApp-GameToken";

	public static final String HTTP_LGAPP_REQUEST_ID_KEY = "X-LGAPP-RequestId";
	public static final String HTTP_LGAPP_LANG_KEY = "X-LGAPP-Lang";
	public static final String HTTP_LGAPP_LOCATION_KEY = "X-LGAPP-Location";

	private static final int SDK_MAJOR_VERSION = 0;
	private static final int SDK_MINOR_VERSION = 2;
	private static final int SDK_PATCH_VERSION = 1;
	private static final int SDK_BUILD_VERSION = 2;

	
	/**
	 * An anonymous HashMap subclass filled in its initializer block; the field is not final, and
	 * looking up a key not listed returns null.
	 */
	public static Map<String, String> apiPath = new HashMap<String, String>() {
		{
			put("setScore", "Ranking/rankingv2/putScore");
			put("getScore", "Ranking/rankingv2/getScore");
			put("getRankingMetaInfo", "Ranking/rankingv2/getMetaInfo");
			put("getSortedScoresData", "Ranking/rankingv2/getScores");
			put("getPrevSortedScoresData", "Ranking/rankingv2/getPrevScores");
		}
	};

	public static final int HTTP_OK = 200;


	/**
	 * These two codes are plain decimals, separate from the hex series below.
	 */
	public static final int ERROR_NETWORK_UNREACHABLE = 6000;
	public static final int ERROR_CLIENT_INTERNAL = 6001;	

	/**
	 * The hex codes run consecutively, 0x00020010 to 0x00020013, which are 131088 to 131091 in
	 * decimal.
	 */
	public static final int ERROR_INVALID_PARAMETER = 0x00020010; 
	public static final int ERROR_RECEIVED_EMPTY_RANKING_DATA = 0x00020011;
	public static final int ERROR_INVALID_RANKING_DATA_OR_PROFILE_DATA = 0x00020012;
	public static final int ERROR_EMPTY_CACHE_DATA = 0x00020013;

	public static final String getVersion() {
		StringBuilder versionSb = new StringBuilder();
		return versionSb.append(SDK_MAJOR_VERSION).append(".")
				.append(SDK_MINOR_VERSION).append(".").append(SDK_PATCH_VERSION)
				.append(".").append(SDK_BUILD_VERSION).toString();
	}
}
