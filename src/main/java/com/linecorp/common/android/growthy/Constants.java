/*
 * Holds the growthy SDK version string, which getVersion hands to the rest of the package.
 */
package com.linecorp.common.android.growthy;

class Constants {
    private static final String SDK_VERSION = "1.0.0";

    static String getVersion() {
        return SDK_VERSION;
    }
}
