/*
 * Encrypts and decrypts strings with AES under a 16-byte key derived from a seed string, and
 * carries the ciphertext as uppercase hex. encrypt derives the key, runs the cipher and converts
 * the result with toHex; decrypt reverses this through toByte. The hex helpers are public and can
 * also be used directly.
 */
package com.linecorp.game.guestlogin.android.util;

import com.linecorp.game.commons.extra.InsecureSHA1PRNGKeyDerivator;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@Deprecated
public class AES128 {


	public static String encrypt(String seed, String cleartext) throws Exception {
		// String.getBytes() uses the platform default charset, so the seed and the text must be
		// encoded the same way on both sides.
		byte[] rawKey = getRawKey(seed.getBytes());
		byte[] result = encrypt(rawKey, cleartext.getBytes());
		return toHex(result);
	}

	public static String decrypt(String seed, String encrypted) throws Exception {
		byte[] rawKey = getRawKey(seed.getBytes());
		byte[] enc = toByte(encrypted);
		byte[] result = decrypt(rawKey, enc);
		return new String(result);
	}

	/**
	 * A 16-byte key selects AES-128; decrypt depends on the same seed always giving the same key.
	 */
	@Deprecated
	private static byte[] getRawKey(byte[] seed) throws Exception {
		// The "Crypto" provider's seeded SHA1PRNG is gone from newer platforms; the derivator
		// gives the key it gave.
		byte[] raw = InsecureSHA1PRNGKeyDerivator.deriveInsecureKey(seed, 16);
		return raw;
	}

	private static byte[] encrypt(byte[] raw, byte[] clear) throws Exception {
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		// Plain "AES" leaves the mode and padding to the provider's default, so encrypt and
		// decrypt must run under the same provider.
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
		return toHex(txt.getBytes());
	}

	public static String fromHex(String hex) {
		return new String(toByte(hex));
	}

	/**
	 * Reads two hex digits per byte and ignores an odd trailing digit, so "FF0" gives one byte.
	 * Integer.valueOf("FF", 16) is 255, which byteValue() wraps to -1. A non-hex pair throws
	 * NumberFormatException.
	 */
	public static byte[] toByte(String hexString) {
		int len = hexString.length() / 2;
		byte[] result = new byte[len];
		for (int i = 0; i < len; i++)
			result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2),
					16).byteValue();
		return result;
	}

	public static String toHex(byte[] buf) {
		if (buf == null)
			return "";
		StringBuffer result = new StringBuffer(2 * buf.length);
		for (int i = 0; i < buf.length; i++) {
			appendHex(result, buf[i]);
		}
		return result.toString();
	}

	private final static String HEX = "0123456789ABCDEF";

	private static void appendHex(StringBuffer sb, byte b) {
		// Writes the high nibble, then the low nibble; masking after the shift removes the sign
		// extension, so -1 gives "FF" and 10 gives "0A".
		sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
	}

}
