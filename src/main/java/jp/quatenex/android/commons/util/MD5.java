/*
 * Hashes a string with MD5 and returns the digest as 32 lowercase hex characters, treating null as
 * the empty string.
 */
package jp.quatenex.android.commons.util;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5クラス
 */
public final class MD5 {
    private MD5() {
    }

    /**
     * ＭＤ５値を取得する
     */
    public static String getMD5(String str) {
        try {
            if (str == null) {
                str = "";
            }
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so the digest of non-ASCII text
            // depends on it.
            byte[] digest = md.digest(str.getBytes());
            // Signum 1 keeps the number positive. toString(16) drops leading zeros, so a digest
            // starting with byte 0x0f gives 31 characters, and the loop pads it back to 32.
            BigInteger bi = new BigInteger(1, digest);
            String result = bi.toString(16);
            if (result.length() < 32) {
                StringBuilder buf = new StringBuilder(32);
                for (int i = 0, len = 32 - result.length(); i < len; i++) {
                    buf.append('0');
                }
                result = buf.append(result).toString();
            }
            return result;

        } catch (NoSuchAlgorithmException e) {
            // Rethrows the checked exception unchecked, so callers need no throws clause.
            throw new RuntimeException(e);
        }
    }

}
