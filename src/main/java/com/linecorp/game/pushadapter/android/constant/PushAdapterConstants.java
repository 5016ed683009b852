/*
 * Maps the operation name push to its API path and builds the SDK version string from three int
 * parts.
 */
package com.linecorp.game.pushadapter.android.constant;

import java.util.HashMap;
import java.util.Map;

public class PushAdapterConstants {

	// API Path
	public static Map<String, String> apiPath = new HashMap<String, String>() {
		{
			put("push", "push/register");
		}
	};

	// SDK-Version
	private static final int SDK_MAJOR_VERSION = 0;
	private static final int SDK_MINOR_VERSION = 1;
	private static final int SDK_PATCH_VERSION = 0;

	/**
	 * Joins the three parts with dots, giving 0.1.0 from the values above.
	 */
	public static final String getVersion() {
		return String.valueOf(SDK_MAJOR_VERSION) + "." + String.valueOf(SDK_MINOR_VERSION) + "."
				+ String.valueOf(SDK_PATCH_VERSION);
	}
}
