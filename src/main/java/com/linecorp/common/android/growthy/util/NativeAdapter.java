package com.linecorp.common.android.growthy.util;

/**
 * Key material for AES256, which encrypts the device UUID file.
 */
public class NativeAdapter {
    private static final byte[] SEED = {0x47, 0x72, 0x6f, 0x77, 0x74, 0x68, 0x79, 0x21};
    private static final String KEY = "growthy-uuid-file-key";

    public static byte[] getSeed() {
        // A copy, so callers cannot change the shared seed.
        return SEED.clone();
    }

    public static String getKey() {
        return KEY;
    }
}
