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

    static void add(String call) {
        calls.add(call);
    }

    public static boolean has(String call) {
        return calls.contains(call);
    }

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
            add("loginFB " + code);
        }
    }

    @Implements(TsumTsumUtil.class)
    public static class UtilShadow {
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
            return name;
        }

        @Implementation
        public static void nativeOnFinishSave(boolean failed) {
            add("finishSave " + failed);
        }
    }
}
