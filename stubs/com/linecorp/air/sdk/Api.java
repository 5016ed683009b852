// Stand-in for the AirArmor app-protection SDK (not available here): it keeps the phase, user and
// lifecycle it is told and writes each call to the device log (tag "AirArmor"); it inspects
// nothing and detects nothing. decodeLiteral decodes nothing: it returns its argument.
package com.linecorp.air.sdk;

import android.content.Context;
import android.util.Log;

public class Api {
    private static final String TAG = "AirArmor";

    public enum AirPhase {
        AIR_PHASE_DEBUG,
        AIR_PHASE_RELEASE
    }

    public enum AirCallbackType {
        AIR_CALLBACK_DETECTED_ROOTING(1),
        AIR_CALLBACK_DETECTED_EMULATOR(2),
        AIR_CALLBACK_DETECTED_SUSPICIOUS_TOOL(3),
        AIR_CALLBACK_INSTALLED_SUSPICIOUS_TOOL(4),
        AIR_CALLBACK_REPACKAGED_SUSPICIOUS_APP(5),
        AIR_CALLBACK_FAILED_CALLING(6);

        public final int code;

        AirCallbackType(int code) {
            this.code = code;
        }
    }

    public interface OnAirCallbackListener {
        void onAirCallback(AirCallbackType type, int code, String message);
    }

    private static AirPhase phase;
    private static OnAirCallbackListener listener;
    private static String userId;
    private static String state = "none";

    public static int AirSetPhase(AirPhase airPhase) {
        phase = airPhase;
        Log.i(TAG, "phase " + airPhase);
        return 0;
    }

    public static int AirInitialize(Context context, OnAirCallbackListener callback, int option, String extra) {
        listener = callback;
        Log.i(TAG, "initialized");
        return 0;
    }

    public static int AirSetUserId(String id) {
        userId = id;
        Log.i(TAG, "user " + id);
        return 0;
    }

    public static int AirInspect(Context context, int type, int option) {
        Log.i(TAG, "inspect " + type);
        return 0;
    }

    public static String decodeLiteral(String literal) {
        return literal;
    }

    public static void AirForeground() {
        lifecycle("foreground");
    }

    public static void AirActive() {
        lifecycle("active");
    }

    public static void AirInactive() {
        lifecycle("inactive");
    }

    public static void AirBackground() {
        lifecycle("background");
    }

    private static void lifecycle(String newState) {
        state = newState;
        Log.i(TAG, newState);
    }
}
