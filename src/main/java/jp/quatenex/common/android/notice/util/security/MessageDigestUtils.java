/*
 * Computes MD5 or SHA-256 digests of byte arrays or strings, optionally followed by a salt, and
 * returns them as text via ByteUtils.bytesToHex. Every public method delegates to getHashInternal
 * with an algorithm name. The string overloads hash str.getBytes(), which uses the platform
 * default charset.
 */
package jp.quatenex.common.android.notice.util.security;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import jp.quatenex.common.android.notice.util.codec.ByteUtils;

/**
 * メッセージダイジェストアルゴリズムにまつわるユーティリティメソッドを提供します。
 */
public class MessageDigestUtils {

    private static final String MESSAGE_DIGEST_ALGORITHM_MD5 = "MD5";
    private static final String MESSAGE_DIGEST_ALGORITHM_SHA256 = "SHA-256";

    /**
     * MD5ハッシュを返します。
     *
     * @param str ハッシュ化する文字列
     * @return MD5ハッシュ
     * @throws NullPointerException {@code str}が{@code null}の場合
     */
    public static String getMD5Hash(final String str) throws NullPointerException {
        // A null str fails at str.getBytes() before reaching the internal null check, still as
        // NullPointerException.
        return getHashInternal(MESSAGE_DIGEST_ALGORITHM_MD5, str.getBytes(), null, false);
    }

    /**
     * ソルトを使用して生成したMD5ハッシュを返します。
     *
     * @param str ハッシュ化する文字列
     * @param salt ソルト
     * @return ソルトを使用して生成したMD5ハッシュ
     */
    public static String getMD5HashWithSalt(final String str, final byte[] salt) {
        return getHashInternal(MESSAGE_DIGEST_ALGORITHM_MD5, str.getBytes(), salt, true);
    }

    /**
     * MD5ハッシュを返します。
     *
     * @param src ハッシュ化する配列
     * @return MD5ハッシュ
     */
    public static String getMD5Hash(final byte[] src) {
        return getHashInternal(MESSAGE_DIGEST_ALGORITHM_MD5, src, null, false);
    }

    /**
     * ソルトを使用して生成したMD5ハッシュを返します。
     *
     * @param src ハッシュ化する配列
     * @param salt ソルト
     * @return ソルトを使用して生成したMD5ハッシュ
     */
    public static String getMD5HashWithSalt(final byte[] src, final byte[] salt) {
        return getHashInternal(MESSAGE_DIGEST_ALGORITHM_MD5, src, salt, true);
    }

    /**
     * ソルトを使用して生成したSHA-256ハッシュを返します。
     *
     * @param src ハッシュ化する配列
     * @param salt ソルト
     * @return ソルトを使用して生成したSHA-256ハッシュ
     */
    public static String getSHA256HashWithSalt(final byte[] src, final byte[] salt) {
        return getHashInternal(MESSAGE_DIGEST_ALGORITHM_SHA256, src, salt, true);
    }

    /**
     * With useSalt, update calls feed src and then salt, and digest() hashes both; a null salt
     * then hashes src alone. Without useSalt, digest(src) hashes src, and the public callers pass
     * a null salt in that case. A null src throws NullPointerException.
     */
    private static String getHashInternal(final String algorithm, final byte[] src, final byte[] salt, final boolean useSalt) {
        if (src == null) {
            throw new NullPointerException("str is null");
        }

        String ret = "";
        MessageDigest md;
        try {
            md = MessageDigest.getInstance(algorithm);
            if (useSalt) {
                md.update(src);
            }
            if (salt != null) {
                md.update(salt);
            }
            byte[] digest = useSalt ? md.digest() : md.digest(src);
            ret = ByteUtils.bytesToHex(digest);
        } catch (NoSuchAlgorithmException e1) {
            // An unavailable algorithm yields an empty string instead of an exception, so callers
            // see "" rather than a failure.
            return "";
        }
        return ret;
    }

    private MessageDigestUtils() {
    }
}
