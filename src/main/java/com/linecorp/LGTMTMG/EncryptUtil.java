/*
 * Offers two separate ciphers. encrypt and decrypt pass text through the DES class with a key and
 * IV that KeyVO derives from one int seed, and carry the ciphertext as lowercase hex, two
 * characters per byte. encryptByAESAndHash prefixes the data with a 20-byte double SHA-1 value
 * built from a prefix string and AES-encrypts the whole; decryptByAESAndHash reverses this and
 * returns the payload only when the recomputed value matches. The AES pair logs and returns null
 * on any failure instead of throwing.
 */
package com.linecorp.LGTMTMG;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtil {

    private static final String LOG_TAG_PROVISIONAL = "EncryptUtil.java.Log";

    /**
     * 暗号化のメイン処理
     *
     * @param data
     * @param seedValue
     * @return
     * @throws Exception
     */
    public static String encrypt(String data, int seedValue) throws Exception {
        byte[] bytes;

        if (data == null) {
            return null;
        }

        DES des = new DES();
        KeyVO key = createKeyVO(seedValue);
        bytes = des.encrypt(data, key.getKey(), key.getIv());
        StringBuilder sb = new StringBuilder();

        // Each byte becomes two hex digits, high nibble first: 0x3C gives '3' (3 + 0x30) then 'c'
        // (12 - 10 + 0x61). A negative byte sign-extends in the char cast, but the 0xf0 and 0x0f
        // masks keep only its low eight bits, so -1 yields "ff".
        for (int i = 0; i < bytes.length; i++) {
            char c = (char) bytes[i];

            byte upperNibble = (byte) ((c & 0xf0) >> 4);
            byte lowerNibble = (byte) (c & 0x0f);
            if (upperNibble < 10) {
                upperNibble += 0x30;
            } else {
                upperNibble -= 10;
                upperNibble += 0x61;
            }
            sb.append((char) upperNibble);

            if (lowerNibble < 10) {
                lowerNibble += 0x30;
            } else {
                lowerNibble -= 10;
                lowerNibble += 0x61;
            }
            sb.append((char) lowerNibble);
        }
        return sb.toString();
    }

    /**
     * 複合処理
     *
     * @param encodeData  暗号、エンコード済データ
     * @param seedValue   SEED
     * @return
     * @throws Exception
     */
    public static String decrypt(String encodeData, int seedValue)
            throws Exception {
        byte[] encryptedData;
        String decrypted = null;

        if (encodeData == null) {
            return null;
        }

        // Reverses the encoding in encrypt, two characters per byte; characters below 'a' are read
        // as '0'-'9' and the rest as 'a'-'f', so input must be the lowercase form encrypt
        // produces, and an odd length makes charAt throw.
        encryptedData = new byte[encodeData.length() / 2];
        for (int i = 0; i < encodeData.length(); i += 2) {
            int upperNibble = encodeData.charAt(i);
            int lowerNibble = encodeData.charAt(i + 1);

            if (upperNibble >= 'a') {
                upperNibble = (upperNibble - 0x61) + 10;
            } else {
                upperNibble -= '0';
            }
            if (lowerNibble >= 'a') {
                lowerNibble = (lowerNibble - 0x61) + 10;
            } else {
                lowerNibble -= '0';
            }
            encryptedData[i / 2] = (byte) ((upperNibble << 4) + lowerNibble);
        }

        DES des = new DES();
        KeyVO key = createKeyVO(seedValue);
        decrypted = des.decrypt(encryptedData, key.getKey(), key.getIv());

        return decrypted;
    }

    /**
     * KeyVO生成（キー変換処理付）
     *
     * @param keyValue
     * @return
     */
    public static KeyVO createKeyVO(int keyValue) {
        return new KeyVO(keyValue);
    }

    /**
     * 暗号鍵構造体
     */
    public static class KeyVO {
        private byte[] key; // 暗号化・復号鍵
        private byte[] iv;  // 復号用初期ベクタ

        /**
         * The IV is generated from the key's last byte as a new seed, so one int fixes both arrays
         * and encrypt and decrypt with the same seed get the same key and IV.
         */
        KeyVO(int keyValue) {
            key = to8len(keyValue);
            iv = to8len(key[key.length - 1]);
        }

        /**
         * Runs a linear congruential step eight times (int arithmetic wraps on overflow) and keeps
         * each state's low byte modulo 64, so every element lies in -63..63. With seed 0 the first
         * state is 12345, whose low byte is 57, giving temp[0] = 57.
         */
        private byte[] to8len(int keyValueCurrent) {
            byte[] temp = new byte[8];

            for (int i = 0; i < temp.length; i++) {
                keyValueCurrent = 1103515245 * keyValueCurrent + 12345;
                temp[i] = (byte) ((byte) keyValueCurrent % 64);
            }
            return temp;
        }

        public byte[] getKey() {
            return key;
        }

        public byte[] getIv() {
            return iv;
        }
    }

    /**
     * String情報のHash値を計算
     *
     * @param data
     * @param key
     * @return
     * @throws NoSuchAlgorithmException
     * @throws UnsupportedEncodingException
     */
    private static byte[] getHash(byte[] data, String key) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        // Two SHA-1 rounds: first over the UTF-8 key, one space, then the data; then over the key
        // again followed by the first digest. digest() resets the MessageDigest, so the second
        // update starts empty; the result is always 20 bytes, the length decryptByAESAndHash
        // strips off.
        int kLength = key.getBytes("UTF8").length;
        int vLength = " ".getBytes("UTF8").length;
        byte[] temp = new byte[kLength + vLength + data.length];
        System.arraycopy(key.getBytes("UTF8"), 0, temp, 0, kLength);
        System.arraycopy(" ".getBytes("UTF8"), 0, temp, kLength, vLength);
        System.arraycopy(data, 0, temp, kLength + vLength, data.length);
        MessageDigest algorithm = MessageDigest.getInstance("SHA-1");
        algorithm.update(temp);
        byte[] digest = algorithm.digest();
        temp = new byte[kLength + algorithm.getDigestLength()];
        System.arraycopy(key.getBytes("UTF8"), 0, temp, 0, kLength);
        System.arraycopy(digest, 0, temp, kLength, algorithm.getDigestLength());
        algorithm.update(temp);
        return algorithm.digest();
    }


    /**
     * Get a Hash length 20
     */
    private static int getHashLength() throws NoSuchAlgorithmException {
        // Supplies the 20-byte split point between hash and payload for decryptByAESAndHash.
        MessageDigest algorithm = MessageDigest.getInstance("SHA-1");
        return algorithm.getDigestLength();
    }

    /**
     * 暗号化のメイン処理
     * <p>
     * prefixとデータからハッシュ値を取得してデータの先頭に追加し、キーでＡＥＳ暗号
     * @param data
     */
    public static byte[] encryptByAESAndHash(String key, String prefix, byte[] data) throws NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException, InvalidKeyException {
        try {
            // Layout before encryption is the 20-byte hash followed by the raw data, so the
            // ciphertext covers both.
            byte[] digest = getHash(data, prefix);
            byte[] temp = new byte[digest.length + data.length];
            System.arraycopy(digest, 0, temp, 0, digest.length);
            System.arraycopy(data, 0, temp, digest.length, data.length);

            return AES256EncryptWithKey(key, temp);
        } catch (Exception e) {
            Log.e(LOG_TAG_PROVISIONAL, e.toString());
        }
        return null;
    }

    /**
     * 復号化のメイン処理
     * <p>
     * データから先頭20byte目にハッシュ値を取得して、元のデータはハッシュ値以外のデータ
     * とりあえずハッシュ値を取得して、キーで暗号化したデータ同士を比較し
     * ハッシュ値が一致する場合　戻り値は元のデータ
     * @param data
     * @throws Exception
     */
    public static byte[] decryptByAESAndHash(String key, String prefix, byte[] data) throws Exception {
        byte[] temp;
        byte[] digest;
        try {
            byte[] decrypted = AES256DecryptWithKey(key, data);
            int hashLength = getHashLength();

            digest = new byte[hashLength];
            // A decrypted block shorter than 20 bytes gives a negative array size, which the
            // generic catch turns into null.
            temp = new byte[decrypted.length - digest.length];
            System.arraycopy(decrypted, 0, digest, 0, digest.length);
            System.arraycopy(decrypted, digest.length, temp, 0, temp.length);

            byte[] digestTemp = getHash(temp, prefix);

            // A mismatch in any byte throws; the generic catch logs it and returns null, so a
            // wrong prefix or altered data both yield null.
            for (int i = 0; i < digestTemp.length; i++) {
                if (digestTemp[i] != digest[i]) {
                    throw new Exception("hash check error");
                }
            }

            return temp;
        } catch (BadPaddingException e) {
            debugPrintBytes(data, "decrypt error dump");
        } catch (Exception e) {
            Log.e(LOG_TAG_PROVISIONAL, e.toString());
        }
        return null;
    }

    /**
     * 文字列をキーで暗号化する。
     * @param key   キー
     * @param data  暗号化する元のデータ
     */
    private static byte[] AES256EncryptWithKey(String key, byte[] data) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
        // The key string's UTF-8 bytes are used directly as the AES key; decryption must build the
        // same spec and transformation to reverse it.
        SecretKeySpec spec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, spec);
        return cipher.doFinal(data);

    }

    /**
     * 文字列をキーで復号化する。
     * @param key 暗号化時のキーと同じものを利用する
     * @param data 復号化する暗号文
     */
    private static byte[] AES256DecryptWithKey(String key, byte[] data) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
        SecretKeySpec spec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, spec);
        return cipher.doFinal(data);
    }

    /**
     * バイナリ表示用デバッグ
     * @param data
     * @param label
     */
    private static void debugPrintBytes(byte[] data , String label) {
        if (data == null) {
            return ;
        }
        try {
            if (label != null) {
                Log.w(LOG_TAG_PROVISIONAL, label);
            }
            int length = data.length;
            Log.w(LOG_TAG_PROVISIONAL, "length:" + length);
            Log.w(LOG_TAG_PROVISIONAL, "values:");

            StringBuffer stringBuffer = new StringBuffer();
            int writtenCount = 0;
            // Writes each byte as two hex digits followed by a space, or by a line break after
            // every 16th; 17 bytes print as a line of 16 and then a line holding the last one.
            for ( int i = 0; i < length; i++ ) {
                stringBuffer.append(String.format("%02x" , data[i]));
                writtenCount++;
                if ( writtenCount >= 16 ) {
                    stringBuffer.append("\r\n");
                    writtenCount = 0;
                } else {
                    stringBuffer.append(" ");
                }
            }
            Log.w(LOG_TAG_PROVISIONAL, stringBuffer.toString());
        } catch(Exception e) {
            return;
        }
    }

}
