/*
 * Writes plugin warnings to the Android log under a shared tag, only while debugEnabled is true.
 */
package jp.obnotia.vampcocos2dx.util;

import android.util.Log;

public final class DebugLog {

	public static boolean debugEnabled = false;
	public static String logTag = "VAMPCocos2dx";

	private static String getTag() {
		return logTag;
	}

	public static void logWarning(String message) {
		if (debugEnabled) {
			Log.w(getTag(), message);
		}
	}
}
