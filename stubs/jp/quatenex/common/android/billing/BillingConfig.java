// Stand-in for the in-app billing library (not available here): its debug switch.
package jp.quatenex.common.android.billing;

public class BillingConfig {
    private static boolean debug;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }
}
