package com.linecorp.game.pushadapter.android.util;

import com.linecorp.game.commons.extra.InsecureSHA1PRNGKeyDerivator;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts with a 16-byte key derived from the seed and exchanges the ciphertext as uppercase hex.
 */
@Deprecated
public class AES128 {
     
    /**
     * 16進数の桁文字。
     */
    private final static String HEX = "0123456789ABCDEF";
     
    /**
     * 暗号化する。
     * 
     * @param seed 暗号化キー 
     * @param cleartext 平文
     * @return 暗号文
     */
    public static String encrypt(String seed, String cleartext)
        throws Exception {
        // getBytes uses the platform default charset, so seed and text must be encoded the same
        // way on both sides.
        byte[] rawKey = getRawKey(seed.getBytes());
        byte[] result = encrypt(rawKey, cleartext.getBytes());
        return toHex(result);
    }
     
    /**
     * 復号する。
     * 
     * @param seed 暗号化キー
     * @param encrypted 暗号文
     * @return 平文
     */
    public static String decrypt(String seed, String encrypted)
        throws Exception {
        byte[] rawKey = getRawKey(seed.getBytes());
        byte[] enc = toByte(encrypted);
        byte[] result = decrypt(rawKey, enc);
        return new String(result);
    }
     
    /**
     * 暗号/複合化の秘密鍵を作る。
     * 
     * @param seed 暗号化キー
     * @return 秘密鍵
     */
    private static byte[] getRawKey(byte[] seed)
        throws Exception {
        // The "Crypto" provider's seeded SHA1PRNG is gone from newer platforms; the derivator
        // gives the key it gave.
        byte[] raw = InsecureSHA1PRNGKeyDerivator.deriveInsecureKey(seed, 16);
        return raw;
    }
   
     
    /**
     * byte列を暗号化する。
     * 
     * @param raw 秘密鍵
     * @param clear 平文
     * @return 暗号文
     */
    private static byte[] encrypt(byte[] raw, byte[] clear)
        throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        // Encrypt and decrypt must use the same transformation string, or ciphertext will not
        // decrypt.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        byte[] encrypted = cipher.doFinal(clear);
        return encrypted;
    }
   
    /**
     * byte列を復号する。
     * 
     * @param raw 秘密鍵
     * @param encrypted 暗号文
     * @return 平文
     */
    private static byte[] decrypt(byte[] raw, byte[] encrypted)
        throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        byte[] decrypted = cipher.doFinal(encrypted);
        return decrypted;
    }
     
    /**
     * 文字列を16進数表現文字列にする。
     * <p>
     * 例）test → 74657374
     * 
     * @param string 文字列
     * @return 16進数表現文字列
     */
    public static String toHex(String string) {
        return toHex(string.getBytes());
    }
   
    /**
     * 16進数表現文字列を文字列にする。
     * <p>
     * 例）74657374 → test 
     * 
     * @param hex 16進数表現文字列
     * @return 文字列
     */
    public static String fromHex(String hex) {
        return new String(toByte(hex));
    }
     
    /**
     * 16進数表現文字列をバイト列にする。
     * <p>
     * 例）74657374 → test 
     * 
     * @param hexString 16進数表現文字列
     * @return バイト列
     */
    public static byte[] toByte(String hexString) {
        // An odd length drops the last digit: "7465737" gives three bytes. A non-hex character
        // throws NumberFormatException.
        int len = hexString.length()/2;
        byte[] result = new byte[len];
        // Parsing "FF" gives 255, and byteValue wraps it to -1.
        for (int i = 0; i < len; i++)
            result[i] = Integer.valueOf(hexString.substring(2*i, 2*i+2), 16).byteValue();
        return result;
    }
     
    /**
     * バイト列を16進数表現文字列にする。
     * 
     * @param buf バイト列
     * @return 16進数表現文字列
     */
    public static String toHex(byte[] buf) {
        // A null array gives "" instead of an exception.
        if (buf == null)
            return "";
        StringBuffer result = new StringBuffer(2*buf.length);
        for (int i = 0; i < buf.length; i++) {
            appendHex(result, buf[i]);
        }
        return result.toString();
    }
     
    private static void appendHex(StringBuffer sb, byte b) {
        // The mask removes sign extension: byte -1 shifted right is still -1, masked it is 15, so
        // it prints "FF".
        sb.append(HEX.charAt((b>>4)&0x0f)).append(HEX.charAt(b&0x0f));
    }
}
