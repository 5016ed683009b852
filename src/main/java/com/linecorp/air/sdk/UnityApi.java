/*
 * Bridges Unity-side calls to Api through reflection. resolveUnityBridge looks up a class by name,
 * reads one of its fields as the host Activity, and finds a method taking three Strings.
 * InitializeFromUnity registers a listener that sends each Api callback to that method as one
 * joined string. InspectFromUnity reuses the Activity found during initialization.
 */
package com.linecorp.air.sdk;

import android.app.Activity;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class UnityApi {

    /**
     * All static fields are shared by every caller and set by resolveUnityBridge; each stays null
     * until its own lookup step succeeds.
     */
    private static Class<?> unityClass;

    private static Activity unityActivity;

    private static Method unityCallbackMethod;

    /**
     * The object and method names are passed unchanged as the first two arguments of each
     * forwarded callback.
     */
    private final static String unityObjectName = Api.decodeLiteral("49b295316f839d1b");

    private final static String unityMethodName = Api.decodeLiteral("4ee1c20e4dcece2174c0e82c68");

    /**
     * True only after AirInitialize returned 0.
     */
    private static boolean initialized = false;

    /**
     * A mode of 1 selects the debug phase; any other value, such as 0 or 2, selects release.
     */
    public static int AirSetPhase(int mode) {
        return Api.AirSetPhase(mode == 1
                ? Api.AirPhase.AIR_PHASE_DEBUG
                : Api.AirPhase.AIR_PHASE_RELEASE);
    }

    /**
     * Once a call has succeeded, later calls return 0 without registering another listener.
     */
    public static int InitializeFromUnity(int appId, final String appKey) {
        if (UnityApi.initialized) {
            return 0;
        }

        // This must run before the listener is built, because the AirInitialize call below takes
        // its context from the Activity resolved here.
        UnityApi.resolveUnityBridge();

        final Api.OnAirCallbackListener l = new Api.OnAirCallbackListener() {
            @Override
            public void onAirCallback(Api.AirCallbackType type, int code, String message) {
                // 念のためにもう一度
                UnityApi.resolveUnityBridge();
                if (UnityApi.unityClass != null) {
                    // The type code, the code and the message are joined with the same separator;
                    // for example, type code 3, code 0 and message "ok" give "3", separator, "0",
                    // separator, "ok".
                    String result = String.valueOf(type.code) + Api.decodeLiteral("3b") +
                                    String.valueOf(code) + Api.decodeLiteral("3b") + message;
                    try {
                        UnityApi.unityCallbackMethod.invoke(
                            UnityApi.unityClass,
                            UnityApi.unityObjectName,
                            UnityApi.unityMethodName,
                            result);
                    } catch (IllegalAccessException e) {
                        // Any reflection failure is only printed, so that callback never reaches
                        // Unity.
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        // unityActivity must have been resolved, or getApplicationContext throws before any Api
        // call is made.
        int result = Api.AirInitialize(unityActivity.getApplicationContext(), l, appId, appKey);
        // Set only once the SDK started (result 0), so a failed call can be retried.
        UnityApi.initialized = result == 0;
        return result;
    }

    public static int InspectFromUnity(int inspectionMask, int timeoutSec) {
        // Depends on unityActivity like InitializeFromUnity, so call it only after the bridge has
        // resolved.
        return Api.AirInspect(unityActivity.getApplicationContext(), inspectionMask, timeoutSec);
    }

    /**
     * Lookups run in order: class, Activity field, callback method. A failure stops the later
     * steps, but fields assigned earlier keep their new values.
     */
    private static void resolveUnityBridge() {
        try {
            UnityApi.unityClass = Class.forName(
                    Api.decodeLiteral("728da04f38d5da491582be4923d4cb4d15dbad2155a7ad2b4696b70f6899"));

            Field field = UnityApi.unityClass.getField(Api.decodeLiteral("6cf9ea3a7cd6e72044ccd81046e8ca"));
            field.setAccessible(true);
            UnityApi.unityActivity = (Activity) field.get(UnityApi.unityClass);

            UnityApi.unityCallbackMethod = UnityApi.unityClass.getDeclaredMethod(
                Api.decodeLiteral("45ba81266b8d9e076faf843861aba528"), String.class, String.class, String.class);
            UnityApi.unityCallbackMethod.setAccessible(true);
        } catch (final NoSuchFieldException e) {
            e.printStackTrace();
        } catch (final ClassNotFoundException e) {
            e.printStackTrace();
        } catch (final IllegalAccessException e) {
            e.printStackTrace();
        } catch (final IllegalArgumentException e) {
            e.printStackTrace();
        } catch (final NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

}
