package com.linecorp.game.commons.extra;

import android.content.Context;

/**
 * Java entry points into the native library, which is loaded once when this class is initialised.
 */
public final class LgEx {

    static {
        // If loading fails, UnsatisfiedLinkError is thrown on first use of this class.
        System.loadLibrary("line-game-commons-extra");
    }

    private LgEx() {
    }

    /**
     * Native key exchange method.
     * 
     * @param kv key version
     * @return the raw key bytes
     */
    public static native byte[] gkex(Context context, int kv);

    /**
     * Native 16-byte key exchange method.
     * 
     * @param seedStr seed string
     * @return the raw 16-byte key
     */
    public static native byte[] g16bkex(String seedStr);
}
