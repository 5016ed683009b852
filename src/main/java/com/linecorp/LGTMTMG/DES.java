/*
 * Turns a string into ciphertext bytes and back, both through UTF-8 and one shared transformation;
 * each call builds and initializes a fresh Cipher, so a DES instance keeps no state between calls.
 */
package com.linecorp.LGTMTMG;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES (CBC, PKCS5 padding) over the 8-byte key and IV that EncryptUtil derives from its seed.
 */
public class DES {

    private static final String TRANSFORMATION = "DES/CBC/PKCS5Padding";
    private static final String CHARSET = "UTF-8";

    public byte[] encrypt(String data, byte[] key, byte[] iv) throws Exception {
        return cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(data.getBytes(CHARSET));
    }

    public String decrypt(byte[] data, byte[] key, byte[] iv) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(data), CHARSET);
    }

    private static Cipher cipher(int mode, byte[] key, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // init throws for an IV that is not 8 bytes long, and decrypting data whose padding does
        // not check out throws from doFinal.
        cipher.init(mode, new SecretKeySpec(key, "DES"), new IvParameterSpec(iv));
        return cipher;
    }
}
