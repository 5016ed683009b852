package com.linecorp.game.commons.extra;

/**
 * Derives the AES key that older releases got from the "Crypto" provider's SHA1PRNG seeded with a
 * fixed id, so that the values they stored can still be read and stored again under the current
 * key. It takes that generator's own steps: the seed is hashed in SHA-1 frames, and each 20-byte
 * block is one more SHA-1 compression of the last frame with an 8-byte counter (from 0), an end
 * flag and the bit count written in where that generator writes them, the chaining words carried
 * on from block to block.
 */
public final class InsecureSHA1PRNGKeyDerivator {

    // The working array: frame words 0..15, schedule words 16..79, the count of bytes in the
    // frame, then the five chaining words.
    private static final int BYTES_OFFSET = 81;
    private static final int HASH_OFFSET = 82;
    private static final int FRAME_LENGTH = 16;
    /**
     * At 48 or more seed bytes in the last frame, the bit count no longer fits in words 14 and 15
     * of that frame.
     */
    private static final int MAX_BYTES = 48;
    private static final int[] END_FLAGS = { 0x80000000, 0x800000, 0x8000, 0x80 };
    private static final int[] RIGHT1 = { 0, 40, 48, 56 };
    private static final int[] RIGHT2 = { 0, 8, 16, 24 };
    private static final int[] LEFT = { 0, 24, 16, 8 };
    private static final int[] MASK = { 0xFFFFFFFF, 0x00FFFFFF, 0x0000FFFF, 0x000000FF };

    private InsecureSHA1PRNGKeyDerivator() {
    }

    /**
     * The working array holds 87 ints: frame words 0..79, the byte count at 81 and the chaining
     * words at 82..86.
     */
    public static byte[] deriveInsecureKey(byte[] seed, int keySizeInBytes) {
        int[] words = new int[HASH_OFFSET + 5];
        words[HASH_OFFSET] = 0x67452301;
        words[HASH_OFFSET + 1] = 0xEFCDAB89;
        words[HASH_OFFSET + 2] = 0x98BADCFE;
        words[HASH_OFFSET + 3] = 0x10325476;
        words[HASH_OFFSET + 4] = 0xC3D2E1F0;
        for (byte b : seed) {
            int index = words[BYTES_OFFSET];
            // Bytes are packed big-endian, so byte 0 of a word lands in bits 24..31.
            int shift = (3 - (index & 3)) << 3;
            // The first byte of a word overwrites it, clearing what the previous frame left there.
            words[index >> 2] = (index & 3) == 0 ? (b & 0xFF) << shift : words[index >> 2] | (b & 0xFF) << shift;
            words[BYTES_OFFSET] = (index + 1) & 63;
            if (words[BYTES_OFFSET] == 0) {
                computeHash(words);
            }
        }

        // With more than 48 seed bytes in the last frame, the counter and end flag run on into
        // words 16 and 17, which are compressed as a second frame that ends with the bit count.
        int[] extraFrame = new int[FRAME_LENGTH];
        int bytesInFrame = words[BYTES_OFFSET];
        int lastWord = bytesInFrame == 0 ? 0 : (bytesInFrame + 7) >> 2;
        // This also clears words 16 and 17, where counter bytes may spill.
        for (int i = lastWord + 3; i < FRAME_LENGTH + 2; i++) {
            words[i] = 0;
        }
        // The count includes the 8 counter bytes, so a 16-byte seed gives 128 + 64 = 192 bits.
        long bits = ((long) seed.length << 3) + 64;
        int[] bitsFrame = bytesInFrame < MAX_BYTES ? words : extraFrame;
        bitsFrame[14] = (int) (bits >>> 32);
        bitsFrame[15] = (int) bits;

        byte[] key = new byte[keySizeInBytes];
        int n = bytesInFrame & 3;
        // There is one 20-byte block per counter value: a 16-byte key needs block 0 only, a
        // 32-byte key blocks 0 and 1.
        for (long counter = 0; counter * 20 < keySizeInBytes; counter++) {
            if (n == 0) {
                words[lastWord] = (int) (counter >>> 32);
                words[lastWord + 1] = (int) counter;
                words[lastWord + 2] = END_FLAGS[0];
            } else {
                // The n seed bytes in the last word decide how the 8 counter bytes split over
                // three words, with the end flag last.
                words[lastWord] |= (int) ((counter >>> RIGHT1[n]) & MASK[n]);
                words[lastWord + 1] = (int) (counter >>> RIGHT2[n]);
                words[lastWord + 2] = (int) ((counter << LEFT[n]) | END_FLAGS[n]);
            }
            if (bytesInFrame > MAX_BYTES) {
                // These are copied out first, because computeHash overwrites words 16..79 with its
                // schedule.
                extraFrame[0] = words[FRAME_LENGTH];
                extraFrame[1] = words[FRAME_LENGTH + 1];
            }
            computeHash(words);
            if (bytesInFrame > MAX_BYTES) {
                // The frame is saved and restored so the next counter goes into the same frame;
                // only the chaining words keep the extra frame's result.
                int[] frame = new int[FRAME_LENGTH];
                System.arraycopy(words, 0, frame, 0, FRAME_LENGTH);
                System.arraycopy(extraFrame, 0, words, 0, FRAME_LENGTH);
                computeHash(words);
                System.arraycopy(frame, 0, words, 0, FRAME_LENGTH);
            }
            for (int i = 0; i < 20 && counter * 20 + i < keySizeInBytes; i++) {
                // Key bytes are read big-endian from the chaining words, and the last block may be
                // cut short.
                key[(int) counter * 20 + i] = (byte) (words[HASH_OFFSET + i / 4] >>> ((3 - i % 4) << 3));
            }
        }
        return key;
    }

    // One SHA-1 compression of frame words 0..15 into the chaining words.
    private static void computeHash(int[] words) {
        for (int t = 16; t < 80; t++) {
            words[t] = Integer.rotateLeft(words[t - 3] ^ words[t - 8] ^ words[t - 14] ^ words[t - 16], 1);
        }
        int a = words[HASH_OFFSET];
        int b = words[HASH_OFFSET + 1];
        int c = words[HASH_OFFSET + 2];
        int d = words[HASH_OFFSET + 3];
        int e = words[HASH_OFFSET + 4];
        for (int t = 0; t < 80; t++) {
            int f;
            if (t < 20) {
                f = ((b & c) | (~b & d)) + 0x5A827999;
            } else if (t < 40) {
                f = (b ^ c ^ d) + 0x6ED9EBA1;
            } else if (t < 60) {
                f = ((b & c) | (b & d) | (c & d)) + 0x8F1BBCDC;
            } else {
                f = (b ^ c ^ d) + 0xCA62C1D6;
            }
            int temp = Integer.rotateLeft(a, 5) + f + e + words[t];
            e = d;
            d = c;
            c = Integer.rotateLeft(b, 30);
            b = a;
            a = temp;
        }
        words[HASH_OFFSET] += a;
        words[HASH_OFFSET + 1] += b;
        words[HASH_OFFSET + 2] += c;
        words[HASH_OFFSET + 3] += d;
        words[HASH_OFFSET + 4] += e;
    }
}
