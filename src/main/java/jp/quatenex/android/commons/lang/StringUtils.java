/*
 * Static string helpers that cannot be instantiated; isEmpty counts both null and zero length as
 * empty.
 */
package jp.quatenex.android.commons.lang;

/**
 * 文字列ユーティリティ
 */
public class StringUtils {

	private StringUtils() {
		// Do nothing.
	}

	public static boolean isEmpty(CharSequence str) {
		return str == null || str.length() == 0;
	}
}
