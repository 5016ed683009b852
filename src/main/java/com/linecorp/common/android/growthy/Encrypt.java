/*
 * Encrypts a uuid with AES and returns the ciphertext as lowercase hex. The key is appId cut or
 * repeated to exactly 16 characters, and the plaintext is the hash key, a comma and the uuid. If
 * the cipher cannot be set up or cannot encrypt, the exception is logged, no bytes are produced,
 * and the method returns null.
 */
package com.linecorp.common.android.growthy;

import com.linecorp.game.commons.extra.Log;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * This class is function for Encrypt class.
 */
class Encrypt {

    /** tag name. */
    private static final String TAG = Encrypt.class.getName();

    /** Hash key. */
    private static final String HASH_KEY = "LG";

    /**
     * Function for do not construct.
     */
    private Encrypt() {

    }

    /**
     * This function supports for the campaign process.
     * @param appId                 appId
     * @param uuid                  uuid
     * @return Encrypted Value
     */
    public static String getEncrypt(final String appId, final String uuid) {
        Log.d(TAG, "is called. appId:" + appId);

        byte[] resultBytes = null;
        // For example, uuid "abc" gives the plaintext "LG,abc".
        String hashString = Encrypt.HASH_KEY + "," + uuid;

        String key = generate16byteKey(appId);
        Log.d(TAG, "key generated");

        try {
            // The key uses the UTF-8 bytes of the 16 characters; AES accepts 16, 24 or 32 bytes,
            // so a non-ASCII appId can produce another length and fail with InvalidKeyException.
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
            // With only "AES" named, the provider's default mode and padding are used.
            Cipher c = Cipher.getInstance("AES");
            if (c != null) {
                c.init(Cipher.ENCRYPT_MODE, keySpec);
                resultBytes = c.doFinal(hashString.getBytes("UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Log.e(TAG,"UnsupportedEncodingException. e:" + e.toString());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            Log.e(TAG,"NoSuchAlgorithmException. e:" + e.toString());
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
            Log.e(TAG,"NoSuchPaddingException. e:" + e.toString());
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
            Log.e(TAG,"IllegalBlockSizeException. e:" + e.toString());
        } catch (BadPaddingException e) {
            e.printStackTrace();
            Log.e(TAG,"BadPaddingException. e:" + e.toString());
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            Log.e(TAG,"InvalidKeyException. e:" + e.toString());
        }
        // resultBytes is still null after any caught failure, so the result is null.
        String result = byteArrayToHex(resultBytes);

        Log.d(TAG, "is finished");
        return result;
    }

    /**
     * This function supports for the campaign process.
     * @param uuid                  uuid
     * @return 16 byte key
     */
    private static String generate16byteKey(final String uuid) {
        // The input must be non-null and non-empty, because the code below divides by its length.
        // For example, "12345" has length 5: 16 / 5 = 3 copies give 15 characters, and 16 % 5 = 1
        // adds "1", for 16.
        if (16 <= uuid.length()) {
            return uuid.substring(0, 16);
        }

        final StringBuilder sb = new StringBuilder();

        // keyが16 byteに満たない場合、
        for (int i = 0; i < (16 / uuid.length()); i++) {
            sb.append(uuid);
        }

        // 余りの部分を付加
        sb.append(uuid.subSequence(0, (16 % uuid.length())));

        return sb.toString();
    }

    /**
     * This function supports for the campaign process.
     * @param in               in bytes
     * @return Hex Value
     */
    private static String byteArrayToHex(final byte[] in) {
        // Null or empty input returns null, not "".
        if (in == null || in.length <= 0) {
            return null;
        }

        StringBuffer sb = new StringBuffer(in.length * 2);

        for (int i = 0; i < in.length; i++) {

            // The 0xFF mask makes negative bytes positive, and the leading "0" pads single digits:
            // byte 10 gives "0a", and byte -1 gives "0ff", which is cut to "ff".
            String s = "0" + Integer.toHexString(in[i] & 0xFF);
            sb.append(s.substring(s.length() - 2));
        }
        return sb.toString();
    }
}
