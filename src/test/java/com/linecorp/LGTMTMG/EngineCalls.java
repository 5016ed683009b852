/*
 * Robolectric shadows replace the app's native engine callbacks, and each replacement records one
 * text line, a prefix followed by its arguments, in the shared calls list. Tests enable the shadow
 * groups they need through @Config, clear calls before each run, and then poll with find or check
 * with has. The list is synchronized, so single adds and reads are thread-safe.
 */
package com.linecorp.LGTMTMG;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Records what the app reports to the game engine through its native callbacks. */
public final class EngineCalls {
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private EngineCalls() {
    }

    /**
     * Package-private, so only the shadows here append lines.
     */
    static void add(String call) {
        calls.add(call);
    }

    public static boolean has(String call) {
        return calls.contains(call);
    }

    /**
     * Covers TsumTsum's static native methods. It extends ShadowActivity, so the activity's other
     * shadowed behavior still comes from Robolectric.
     */
    @Implements(TsumTsum.class)
    public static class Shadow extends org.robolectric.shadows.ShadowActivity {
        @Implementation
        protected static void nativeOnCompletion(int result) {
            add("completion " + result);
        }

        @Implementation
        protected static void nativeOnShowAgreement(boolean status) {
            add("agreement " + status);
        }

        @Implementation
        protected static void nativeOnLoginSelect(int status) {
            add("loginSelect " + status);
        }

        @Implementation
        protected static void nativeOnShowLeadLineLogin(boolean status) {
            add("leadLine " + status);
        }

        @Implementation
        public static void nativeOnRegisterRemoteNotification() {
            add("registered");
        }

        @Implementation
        protected static void nativeOnSetupNotification(boolean status) {
            add("setupNotification " + status);
        }

        @Implementation
        protected static void nativeOnLoginFB(int code, String message) {
            // Only the code is recorded and the message is dropped, so tests match on loginFB plus
            // the code alone.
            add("loginFB " + code);
        }
    }

    /**
     * The wrapper callbacks; ALINESDKWrapperTest.expected rebuilds the space-separated layout
     * these lines use.
     */
    @Implements(aLINESDKWrapper.class)
    public static class WrapperShadow {
        @Implementation
        protected static void nativeOnInit(int login, String mid, String verify, String access, String refresh,
                String gameServer, String cdnServer) {
            // Null arguments print as null and empty strings print as nothing. So two spaces in a
            // row mark an empty argument.
            add("init " + login + " " + mid + " " + verify + " " + access + " " + refresh + " " + gameServer + " " + cdnServer);
        }

        @Implementation
        protected static void nativeOnLogin(int login, String mid, String verify, String access, String refresh) {
            add("login " + login + " " + mid + " " + verify + " " + access + " " + refresh);
        }

        @Implementation
        protected static void nativeOnLogout(int login) {
            add("logout " + login);
        }

        @Implementation
        protected static void nativeOnCheckNotice(int result) {
            add("checkNotice " + result);
        }

        @Implementation
        protected static void nativeOnDoInAppPurchase(int result, Object[] items) {
            // Arrays.toString writes the items as [a, b, c], the form the purchase test compares
            // against.
            add("doInAppPurchase " + result + " " + java.util.Arrays.toString(items));
        }

        @Implementation
        protected static void nativeOnBillingEnd(int status) {
            add("billingEnd " + status);
        }
    }

    @Implements(AdMobCaller.class)
    public static class AdMobShadow {
        @Implementation
        public static void nativeOnReady() {
            add("adReady");
        }

        @Implementation
        public static void nativeOnClose() {
            add("adClose");
        }

        @Implementation
        public static void nativeOnFailedToLoad() {
            add("adFailed");
        }

        @Implementation
        public static void nativeOnRewarded() {
            add("adRewarded");
        }
    }

    @Implements(TTWebView.class)
    public static class WebViewShadow {
        @Implementation
        protected static void nativeOnButtonExit() {
            add("webViewExit");
        }
    }

    /** The first recorded call that starts with prefix, or null. */
    public static String find(String prefix) {
        // Adds go to the end, so the oldest match is returned. Callers that need the next match
        // remove this one themselves.
        synchronized (calls) {
            for (String call : calls) {
                if (call.startsWith(prefix)) {
                    return call;
                }
            }
        }
        return null;
    }

    @Implements(TsumTsumUtil.class)
    public static class UtilShadow {
        /**
         * Returned by nativeCocosSave, and static with no reset here. A test that sets it to false
         * should set it back.
         */
        static boolean saves = true;

        @Implementation
        public static void nativeOnGameEndOk() {
            add("gameEndOk");
        }

        @Implementation
        protected static void nativeOnGameEndCancel() {
            add("gameEndCancel");
        }

        @Implementation
        public static boolean nativeCocosSave(String path) {
            add("cocosSave " + path);
            return saves;
        }

        @Implementation
        protected static String nativeGetLocalizedMessage(String name) {
            // Returns the key itself, so dialogs show message names instead of localized text.
            return name;
        }

        @Implementation
        public static void nativeOnFinishSave(boolean failed) {
            add("finishSave " + failed);
        }
    }
}
