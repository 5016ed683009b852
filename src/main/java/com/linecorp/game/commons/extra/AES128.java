/*
 * Encrypts and decrypts strings with AES and carries the ciphertext as uppercase hexadecimal text.
 * The Context-based methods get raw key bytes by version number through getRawKey, which fetches
 * them from the native LgEx.gkex and caches them. decrypt(String, String) instead derives a
 * 16-byte key from the id's bytes with InsecureSHA1PRNGKeyDerivator. Text is encoded as UTF-8
 * before encryption and decoded as UTF-8 after decryption, with toHex and toByte converting
 * between bytes and hex.
 */
package com.linecorp.game.commons.extra;

import android.content.Context;
import android.util.SparseArray;

import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AES128 {

    private static final String HEX = "0123456789ABCDEF";

    /**
     * Key caches keyed by version number and by txid; each is locked on itself, and nothing in
     * this class removes an entry.
     */
    private static final SparseArray<byte[]> cachedKeys = new SparseArray<byte[]>();
    private static final HashMap<String, byte[]> cachedHashMap16ByteKey = new HashMap<String, byte[]>();
    
    public static String encrypt(Context context, int kv, String cleartext) throws Exception {
        byte[] rawKey = getRawKey(context, kv);
        byte[] result = encrypt(rawKey, cleartext.getBytes("UTF-8"));
        return toHex(result);
    }

    public static String decrypt(Context context, int kv, String encrypted) throws Exception {
        byte[] rawKey = getRawKey(context, kv);
        byte[] enc = toByte(encrypted);
        byte[] result = decrypt(rawKey, enc);
        return new String(result, "UTF-8");
    }

    public static String decrypt(String id, String encrypted) throws Exception {					
        byte[] generatedKey = InsecureSHA1PRNGKeyDerivator.deriveInsecureKey(id.getBytes(), 16);
        SecretKeySpec key = new SecretKeySpec(generatedKey, "AES");
        byte[] rawKey = key.getEncoded();
        byte[] enc = toByte(encrypted);
        byte[] result = decrypt(rawKey, enc);
        return new String(result, "UTF-8");
    }

    public static String generate16ByteKey(String txid) throws Exception {
        // The raw key bytes are decoded as UTF-8, and Java replaces malformed sequences, so the
        // string may not convert back to the same 16 bytes.
        return new String(getRaw16ByteKey(txid), "UTF-8");
    }
    
    private static byte[] encrypt(byte[] raw, byte[] clear) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        // The bare "AES" name leaves mode and padding to the provider's defaults, so encrypt and
        // decrypt must resolve to the same defaults. The key must be a valid AES length, or init
        // throws.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        byte[] encrypted = cipher.doFinal(clear);
        return encrypted;
    }

    private static byte[] decrypt(byte[] raw, byte[] encrypted) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        
        byte[] decrypted = cipher.doFinal(encrypted);
        return decrypted;
    }

    public static String toHex(String txt) {
        // Uses the platform default charset, unlike encrypt and decrypt, which fix UTF-8.
        return toHex(txt.getBytes());
    }

    public static String fromHex(String hex) {
        return new String(toByte(hex));
    }

    public static byte[] toByte(String hexString) {
        // Each byte takes two hex digits, so an odd trailing character is ignored: "0A1" yields
        // one byte, 10. Non-hex digits throw NumberFormatException.
        int len = hexString.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++) {
            String s = hexString.substring(i * 2, i * 2 + 2);
            // Parsing as an int and then narrowing maps "FF" to 255 and then to byte -1.
            result[i] = Integer.valueOf(s, 16).byteValue();
        }
        return result;
    }

    public static String toHex(byte[] buf) {
        StringBuffer result = new StringBuffer(2 * buf.length);
        for (int i = 0; i < buf.length; i++) {
            appendHex(result, buf[i]);
        }
        return result.toString();
    }

    private static void appendHex(StringBuffer sb, byte b) {
        // The shift sign-extends negative bytes, so the mask keeps only four bits: for b = -1, (-1
        // >> 4) & 0x0f = 15 and b & 0x0f = 15, which gives "FF".
        sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
    }

    private static final byte[] getRawKey(Context context, int kv) {
        byte[] rawKey = null;

        // The lookup and the store take the lock separately and the native call runs unlocked, so
        // two threads that miss on the same kv may both fetch it, and the later put is kept. A
        // null result is cached but reads as a miss on the next call.
        synchronized (cachedKeys) {
            rawKey = cachedKeys.get(kv);
        }

        if (rawKey != null) {
            return rawKey;
        }

        rawKey = LgEx.gkex(context, kv);

        synchronized (cachedKeys) {
            cachedKeys.put(kv, rawKey);
        }

        return rawKey;
    }

    /**
     * Uses the same caching pattern as getRawKey, keyed by txid and filled from LgEx.g16bkex.
     */
    private static final byte[] getRaw16ByteKey(String txid) {
        byte[] rawKey = null;

        synchronized (cachedHashMap16ByteKey) {
            rawKey = cachedHashMap16ByteKey.get(txid);
        }

        if (rawKey != null) {
            return rawKey;
        }

        rawKey = LgEx.g16bkex(txid);

        synchronized (cachedHashMap16ByteKey) {
            cachedHashMap16ByteKey.put(txid, rawKey);
        }

        return rawKey;
    }
}
