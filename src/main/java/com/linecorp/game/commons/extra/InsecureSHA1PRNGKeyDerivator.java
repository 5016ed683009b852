package com.linecorp.game.commons.extra;

import java.security.MessageDigest;

/**
 * Derives the AES key that older releases got from a SHA1PRNG seeded with a fixed id, so that the
 * values they stored can still be read and stored again under the current key. Each 20-byte block
 * is SHA-1 over the seed followed by the block's counter (8 bytes, big-endian, from 0).
 */
public final class InsecureSHA1PRNGKeyDerivator {

    private InsecureSHA1PRNGKeyDerivator() {
    }

    public static byte[] deriveInsecureKey(byte[] seed, int keySizeInBytes) {
        byte[] key = new byte[keySizeInBytes];
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            int offset = 0;
            for (long counter = 0; offset < keySizeInBytes; counter++) {
                sha1.update(seed);
                for (int shift = 56; shift >= 0; shift -= 8) {
                    sha1.update((byte) (counter >>> shift));
                }
                byte[] block = sha1.digest();
                int length = Math.min(block.length, keySizeInBytes - offset);
                System.arraycopy(block, 0, key, offset, length);
                offset += length;
            }
        } catch (Exception e) {
            throw new IllegalStateException("SHA-1 is not available", e);
        }
        return key;
    }
}
