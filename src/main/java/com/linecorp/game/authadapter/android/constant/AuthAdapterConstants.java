/*
 * Shared constants for the auth adapter's HTTP layer: client-side error codes that response
 * callbacks receive in place of an HTTP status, header names and values, an API path table keyed
 * by a short name, and a dotted SDK version string built from four integer parts.
 */
package com.linecorp.game.authadapter.android.constant;

import java.util.HashMap;
import java.util.Map;

public class AuthAdapterConstants {
	// Error
	public static final int ERROR_NETWORK_UNREACHABLE = 6000;
	/**
	 * Both request workers report this code when no HTTP response could be obtained. It lies above
	 * the three-digit HTTP status range, so it cannot collide with a real status.
	 */
	public static final int ERROR_CLIENT_INTERNAL = 6001;
	public static final int ERROR_RECEIVED_EMPTY_DATA = 131089;
	public static final int ERROR_INVALID_PARAMETER = 131088;

	// HTTP Status
	public static final int HTTP_OK = 200;

	// HTTP Header
	public static final String HTTP_CONTENT_TYPE_KEY = "Content-Type";
	public static final String HTTP_CONTENT_TYPE_VALUE = "application/json";
	public static final String HTTP_LGAPP_REQUEST_ID_KEY = "X-LGAPP-RequestId";
	public static final String HTTP_LGAPP_LOCATION_KEY = "X-LGAPP-Location";
	public static final String HTTP_LGAPP_LANG_KEY = "X-LGAPP-Lang";

	// API Path
	public static Map<String, String> apiPath = new HashMap<String, String>() {
		{
			put("verify", "Verify/login/verify");
		}
	};

	// SDK-Version
	private static final int SDK_MAJOR_VERSION = 0;
	private static final int SDK_MINOR_VERSION = 1;
	private static final int SDK_PATCH_VERSION = 7;
	private static final int SDK_BUILD_VERSION = 3;

	public static final String getVersion() {
		String sdkVersion = String.valueOf(SDK_MAJOR_VERSION) + "." + String.valueOf(SDK_MINOR_VERSION) + "."
				+ String.valueOf(SDK_PATCH_VERSION) + "." + String.valueOf(SDK_BUILD_VERSION);
		return sdkVersion;
	}

}
