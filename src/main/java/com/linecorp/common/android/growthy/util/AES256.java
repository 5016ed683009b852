/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with PKCS5 padding, deriving a fresh key
 * and IV on every call through EVP_BytesToKey over SHA-1. getInstance builds one shared instance
 * whose Cipher and MessageDigest are static, and it returns null when either could not be created.
 * Each encrypt or decrypt derives a 32-byte key and a block-sized IV from NativeAdapter's seed
 * plus either NativeAdapter's key string or caller-given bytes. It then reinitializes the shared
 * cipher and runs doFinal. Any failure is logged and comes back as a null result.
 */
package com.linecorp.common.android.growthy.util;

import com.linecorp.game.commons.extra.Log;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Thread safety is not provided to AES256 implementation; thread safety should
 * be provided the client side code.
 */
public class AES256 {
    private static final String TAG = AES256.class.getName();

    /**
     * 32 bytes gives an AES-256 key, and ROUND is how many times each derivation block is hashed.
     */
    private static final int KEY_SIZE = 32;
    private static final int ROUND = 5;
    /**
     * Positions of the key and the IV in the two-element array that EVP_BytesToKey returns.
     */
    private static final int KEY_INDEX = 0;
    private static final int IV_INDEX = 1;

    private static final Object sInstanceLock = new Object();
    private static AES256 mInstance = null;

    /**
     * Every encrypt or decrypt reinitializes this cipher before use, so no mode, key or IV carries
     * over from an earlier call.
     */
    private static Cipher m_aesCipher = null;
    private static MessageDigest m_digest = null;

    /**
     * On any exception both statics are set to null, which getInstance checks in order to discard
     * the instance.
     */
    private AES256() {
        try {
            m_aesCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            m_digest = MessageDigest.getInstance("SHA1");
        }
        catch(Exception e) {
            Log.e(TAG, "Exception happens:"+e);
            m_aesCipher = null;
            m_digest = null;
        }
    }

    public static AES256 getInstance() {
        synchronized(sInstanceLock) {
            if(mInstance == null) {
                mInstance = new AES256();
            }

            //Any case, if there is no cipher, then there is no AES256
            if(m_aesCipher == null || m_digest == null) {
                mInstance = null;
            }
            return mInstance;
        }
    }

    public byte[] decrypt(byte[] data) {
        byte[] result = null;

        try {
            // The key string's bytes act as the password and the seed as the salt, so the same
            // inputs always yield the same key and IV, which is what lets decrypt undo encrypt.
            byte[][] keyAndIv = EVP_BytesToKey(KEY_SIZE, m_aesCipher.getBlockSize(), m_digest, NativeAdapter.getSeed(), NativeAdapter.getKey().getBytes(), ROUND);
            SecretKeySpec keySpec = new SecretKeySpec(keyAndIv[KEY_INDEX], "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(keyAndIv[IV_INDEX]);

            m_aesCipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            result = m_aesCipher.doFinal(data);
        }
        catch (Exception e) {
            Log.e(TAG, "Exception happens:"+e);
        }

        // Null whenever anything throws, including a padding error when the derived key does not
        // match the data.
        return result;
    }

    public byte[] decrypt(byte[] salt, byte[] data) {
        byte[] result = null;

        try {
            // Here the caller's salt bytes fill the password slot, while the seed still fills the
            // salt slot.
            byte[][] keyAndIv = EVP_BytesToKey(KEY_SIZE, m_aesCipher.getBlockSize(), m_digest, NativeAdapter.getSeed(), salt, ROUND);
            SecretKeySpec keySpec = new SecretKeySpec(keyAndIv[KEY_INDEX], "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(keyAndIv[IV_INDEX]);

            m_aesCipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            result = m_aesCipher.doFinal(data);
        }
        catch (Exception e) {
            Log.e(TAG, "Exception happens:"+e);
        }

        return result;
    }

    public byte[] encrypt(byte[] data) {
        byte[] result = null;

        try {
            byte[][] keyAndIv = EVP_BytesToKey(KEY_SIZE, m_aesCipher.getBlockSize(), m_digest, NativeAdapter.getSeed(), NativeAdapter.getKey().getBytes(), ROUND);
            SecretKeySpec keySpec = new SecretKeySpec(keyAndIv[KEY_INDEX], "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(keyAndIv[IV_INDEX]);

            m_aesCipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            result = m_aesCipher.doFinal(data);
        }
        catch (Exception e) {
            Log.e(TAG, "Exception happens:"+e);
        }

        return result;
    }

    public byte[] encrypt(byte[] salt, byte[] data) {
        byte[] result = null;

        try {
            byte[][] keyAndIv = EVP_BytesToKey(KEY_SIZE, m_aesCipher.getBlockSize(), m_digest, NativeAdapter.getSeed(), salt, ROUND);
            SecretKeySpec keySpec = new SecretKeySpec(keyAndIv[KEY_INDEX], "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(keyAndIv[IV_INDEX]);

            m_aesCipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            result = m_aesCipher.doFinal(data);
        }
        catch (Exception e) {
            Log.e(TAG, "Exception happens:"+e);
        }

        return result;
    }

    /**
     * Fills the key first and then the IV from a chain of digest blocks. For example, with SHA-1
     * (20 bytes), key_len 32 and iv_len 16, block one gives key bytes 0-19. Block two gives key
     * bytes 20-31 and IV bytes 0-7, and block three gives IV bytes 8-15.
     */
    public static byte[][] EVP_BytesToKey(int key_len, int iv_len, MessageDigest md,
                                          byte[] salt, byte[] data, int count)
    {
        byte[][] both = new byte[2][];
        byte[] key = new byte[key_len];
        int key_ix = 0;
        byte[] iv = new byte[iv_len];
        int iv_ix = 0;
        both[KEY_INDEX] = key;
        both[IV_INDEX] = iv;
        byte[] md_buf = null;
        int nkey = key_len;
        int niv = iv_len;
        int i = 0;
        int addmd = 0;

        // With no password the two arrays come back unfilled.
        if (data == null) {
            return both;
        }

        for (;;)
        {
            md.reset();
            // From the second block on, the previous digest is hashed first, so each block is
            // H(previous || data || salt).
            if (addmd++ > 0)
            {
                md.update(md_buf);
            }
            md.update(data);

            if (null != salt)
            {
                // Exactly the first 8 salt bytes are used, and a shorter salt makes update throw.
                md.update(salt, 0, 8);
            }
            md_buf = md.digest();

            // Rehashes count-1 more times, so ROUND 5 applies the digest five times per block.
            i = 1;
            while (i < count)
            {
                md.reset();
                md.update(md_buf);
                md_buf = md.digest();
                i++;
            }

            i = 0;
            if (nkey > 0)
            {
                while(true)
                {
                    if (nkey == 0) break;
                    if (i == md_buf.length) break;
                    key[key_ix++] = md_buf[i];
                    nkey--;
                    i++;
                }
            }

            // Skipped when the key used up this whole digest, leaving the IV for the next block.
            if (niv > 0 && i != md_buf.length)
            {
                while(true)
                {
                    if (niv == 0) break;
                    if (i == md_buf.length) break;
                    iv[iv_ix++] = md_buf[i];
                    niv--;
                    i++;
                }
            }

            if (nkey == 0 && niv == 0) {
                break;
            }
        }
        // Zeroes the last digest buffer; the key and IV arrays keep their copies.
        for (i = 0; i < md_buf.length; i++) {
            md_buf[i] = 0;
        }
        return both;
    }

}
