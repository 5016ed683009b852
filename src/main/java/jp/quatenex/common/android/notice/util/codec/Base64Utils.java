/*
 * Thin wrappers over android.util.Base64: encoding always adds NO_WRAP, giving output without line
 * breaks, and decoding uses DEFAULT. The string variants use the platform default charset.
 */
package jp.quatenex.common.android.notice.util.codec;

import android.util.Base64;

public class Base64Utils {

    public static String encodeToString(final byte[] input) {
        return new String(encode(input));
    }

    public static byte[] encode(final byte[] input) {
        return Base64.encode(input, Base64.DEFAULT | Base64.NO_WRAP);
    }

    public static String decodeToString(final String input) {
        return new String(decode(input));
    }

    public static byte[] decode(final String input) {
        return Base64.decode(input, Base64.DEFAULT);
    }

    private Base64Utils() {}
}
