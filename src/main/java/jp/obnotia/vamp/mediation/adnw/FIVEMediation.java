/*
 * Connects the FIVE video reward SDK to the mediation base class only through reflection, so this
 * class compiles and loads without that SDK present. isSdkAvailable probes for the SDK classes,
 * and initialize stores the trimmed app and slot IDs. loadAd initializes the SDK if it is not yet
 * initialized, creates a FiveAdVideoReward for the slot, attaches a dynamic proxy listener and
 * starts an asynchronous load. The rewardAd field is shared by isAdLoaded, showAd and releaseAd,
 * so loadAd must run first; until then those checks throw CallBeforeAllocException. SDK callbacks
 * reach the inner handler, which filters them by slot ID and forwards results to the base class.
 */
package jp.obnotia.vamp.mediation.adnw;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.EnumSet;

import jp.obnotia.vamp.MediationResult;
import jp.obnotia.vamp.VAMP;
import jp.obnotia.vamp.VAMPError;
import jp.obnotia.vamp.VAMPPrivacySettings;
import jp.obnotia.vamp.util.ErrorDetail;
import jp.obnotia.vamp.util.VampLog;

import org.json.JSONObject;

/**
 * FIVE SDKのAdapterクラス
 *
 */

public class FIVEMediation extends RewardedAd {

    /**
     * Trimmed in initialize. It is passed to the FiveAdConfig constructor only when the SDK
     * reports itself uninitialized, so once the SDK has been initialized, a later value has no
     * effect.
     */
    private String appId;
    /**
     * Used both to construct the reward ad and to filter listener callbacks. Events whose
     * interface reports another slot ID are ignored, and while this is null every event is
     * ignored.
     */
    private String slotId;

    /**
     * The FiveAdVideoReward instance, typed as Object because its class is reached only by
     * reflection. It is null before loadAd and after releaseAd, and isAdLoaded turns that null
     * into an exception.
     */
    private Object rewardAd;

    /**
     * 動画広告の状態を取得します
     *
     * @param videoAd 動画広告
     * @return 広告の状態を示す{@link String}
     */
    private static String getAdState(Object videoAd) {
        // Fallback result when any step fails: the class is missing, the invocation throws, or
        // getState returns null (toString on null throws and is caught here). A caller comparing
        // the result with "LOADED" then simply sees false.
        String stateString = "ERROR";
        try {
            Class<?> rewardClass = Class.forName("com.five_corp.ad.FiveAdVideoReward");
            Method stateMethod = rewardClass.getMethod("getState");
            // Invoked on the SDK object with no arguments; the returned state is compared by its
            // toString name.
            Object state = stateMethod.invoke(videoAd);
            stateString = state.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stateString;
    }

    /**
     * FIVE interfaceの情報をログに出力します
     *
     * @param adInterface FIVE interfaceのObject
     */
    private void logAdInfo(Object adInterface) {
        // Exceptions are printed and swallowed, so a logging failure never interrupts the listener
        // callback that called this.
        try {
            JSONObject adInfoJson = buildAdInfo(adInterface);
            if (adInfoJson != null) {
                // Skipped when buildAdInfo failed and returned null; toString(4) indents the JSON
                // by four spaces per level for readability.
                VampLog.debug(buildLogMessage("FiveInterface:" + adInfoJson.toString(4), (Object[]) null));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * FIVE interfaceから情報を取得します
     *
     * @param adInterface FIVE interfaceのObject
     * @return JSONObject
     */
    private static JSONObject buildAdInfo(Object adInterface) {
        // Stays null if any reflective step throws, so both callers check for null before using
        // the result.
        JSONObject jsonObject = null;
        try {
            Class<?> interfaceClass = Class.forName("com.five_corp.ad.FiveAdInterface");

            Method getSlotIdMethod = interfaceClass.getMethod("getSlotId");
            String slotId = (String) getSlotIdMethod.invoke(adInterface);
            Method getCreativeTypeMethod = interfaceClass.getMethod("getCreativeType");
            Object creativeType = getCreativeTypeMethod.invoke(adInterface);
            Method isSoundEnabledMethod = interfaceClass.getMethod("isSoundEnabled");
            // Unboxing cast; a null result would throw here and be caught below, so the method
            // returns null.
            boolean isSoundEnabled = (boolean) isSoundEnabledMethod.invoke(adInterface);
            Method getFiveAdTagMethod = interfaceClass.getMethod("getFiveAdTag");
            String fiveAdTag = (String) getFiveAdTagMethod.invoke(adInterface);
            Method getStateMethod = interfaceClass.getMethod("getState");
            Object state = getStateMethod.invoke(adInterface);
            jsonObject = new JSONObject();
            // Null values are replaced with empty strings because org.json removes a key when put
            // is given null; this keeps all five keys present in the log output.
            jsonObject.put("slotId", slotId == null ? "" : slotId);
            jsonObject.put("creativeType", creativeType == null ? "" : creativeType);
            jsonObject.put("isSoundEnabled", isSoundEnabled);
            jsonObject.put("fiveAdTag", fiveAdTag == null ? "" : fiveAdTag);
            jsonObject.put("state", state == null ? "" : state);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * メディエーションSDKの初期化を実行します
     *
     * @param appId     このMediationに対するappId
     * @param parameter このMediationに対するslotId等のオプションなど
     */
    @Override
    final void initialize(final String appId, final JSONObject parameter) {
        // IDの前後の空白を削除して格納
        this.appId = (appId != null) ? appId.trim() : appId;

        // optString is called directly, so parameter must be non-null; for a missing key it yields
        // an empty string, which then becomes the slot ID.
        String slotId = parameter.optString("slotId");
        this.slotId = (slotId != null) ? slotId.trim() : slotId;

        // The version printed comes from getSdkVersion, which returns a fixed string rather than
        // querying the SDK.
        VampLog.debug("LINEAds SDK ver." + getSdkVersion() + " appId:" + this.appId + " slotId:" + this.slotId);
    }

    /**
     * メディエーションSDKが利用可能かどうかを返します
     *
     * @return 利用可能であればtrue、そうでなければfalse
     */
    @Override
    final boolean isSdkAvailable() {
        try {
            // Each class is probed in turn, and the first ClassNotFoundException makes the whole
            // adapter report unavailable.
            Class.forName("com.five_corp.ad.FiveAdConfig");
            Class.forName("com.five_corp.ad.FiveAdFormat");
            Class.forName("com.five_corp.ad.FiveAd");
            Class.forName("com.five_corp.ad.FiveAdVideoReward");
            Class.forName("com.five_corp.ad.FiveAdListener");
            Class.forName("com.five_corp.ad.FiveAdInterface");
            Class.forName("com.five_corp.ad.NeedChildDirectedTreatment");
            Class.forName("com.five_corp.ad.NeedGdprNonPersonalizedAdsTreatment");
            Class.forName("com.five_corp.ad.FiveAdAgeRating");

            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * 当該app/deviceのOSをこのメディエーションSDKがサポートしているかどうかを返します
     *
     * @return サポートしていればtrue、そうでなければfalse
     */
    @Override
    final boolean isOsSupported() {
        // API レベル 21 (5.0) 以上をサポート
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * 広告のロードをリクエストします
     * <p>
     * SDKが初期化されていなければ、このメソッド内で初期化を実施します
     *
     * @throws ClassNotFoundException    クラスが存在しない場合の例外
     * @throws IllegalAccessException    アクセス制御による例外
     * @throws InstantiationException    オブジェクトインスタンスを生成できない場合の例外
     * @throws NoSuchFieldException      フィールドが存在しない場合の例外
     * @throws NoSuchMethodException     メソッドが存在しない場合の例外
     * @throws InvocationTargetException リフレクションで呼び出したメソッドの実行時に例外が生じた場合の例外
     */
    @Override
    final boolean loadAd() throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {

        // Reflection failures in this method propagate to the caller. Returning true means only
        // that the asynchronous load was requested; success or failure arrives later through the
        // listener proxy.
        Class<?> fiveAdClass = Class.forName("com.five_corp.ad.FiveAd");

        // FIVE Class
        Class<?> five_video_reward = Class.forName("com.five_corp.ad.FiveAdVideoReward");
        Class<?> five_listener = Class.forName("com.five_corp.ad.FiveAdListener");

        Method isInitialized = fiveAdClass.getMethod("isInitialized");
        // isInitialized is static, so it is invoked with a null receiver. When it returns true,
        // the whole configuration block is skipped, so test mode and privacy settings apply only
        // to the initialization that actually runs.
        boolean isInit = (boolean) isInitialized.invoke(null);
        if (!isInit) {
            // LINEAdsSDK 初期化
            Class<?> fiveAdConfigClass = Class.forName("com.five_corp.ad.FiveAdConfig");
            Class<?> fiveAdFormatClass = Class.forName("com.five_corp.ad.FiveAdFormat");

            // FiveAdConfig
            Constructor<?> configConstructor = fiveAdConfigClass.getConstructor(String.class);
            // The config is built from the trimmed appId stored by initialize, so initialize must
            // have run before loadAd.
            Object config = configConstructor.newInstance(appId);

            //FiveAdFormat
            Field formatField = fiveAdConfigClass.getField("formats");
            // Enum constants are matched by their uppercased toString name, so no compile-time
            // reference to the SDK enum is needed. If no constant matches, formats keeps whatever
            // the config constructor set.
            Object[] fiveAdFormats = fiveAdFormatClass.getEnumConstants();
            for (Object format : fiveAdFormats) {
                if (format.toString().toUpperCase().equals("VIDEO_REWARD")) {
                    // Only the video reward format is requested; the raw Enum cast lets EnumSet.of
                    // accept the reflectively obtained constant.
                    formatField.set(config, EnumSet.of((Enum) format));
                    VampLog.debug(buildLogMessage("FiveAdFormat:" + format.toString(), (Object[]) null));
                    break;
                }
            }

            // isTest
            Field isTestField = fiveAdConfigClass.getField("isTest");
            // Mirrors the global test-mode setting, then reads the field back so the log shows the
            // value actually stored.
            isTestField.setBoolean(config, VAMP.isTestMode());
            VampLog.debug(buildLogMessage("FiveAdConfig isTest:" + isTestField.getBoolean(config), (Object[]) null));

            // fiveAdAgeRating
            VAMPPrivacySettings.UnderAgeOfConsent consent = VAMPPrivacySettings.underAgeOfConsent();
            // With UNKNOWN the SDK default is left untouched. Otherwise TRUE maps to the AGE_ALL
            // rating and any other value maps to AGE_18_AND_OVER; for example, FALSE yields
            // AGE_18_AND_OVER.
            if (consent != VAMPPrivacySettings.UnderAgeOfConsent.UNKNOWN) {
                Class<?> fiveAdAgeRatingClass = Class.forName("com.five_corp.ad.FiveAdAgeRating");

                Field fiveAdAgeRatingField = fiveAdConfigClass.getField("fiveAdAgeRating");
                String fiveAdAgeRatingStr =
                        (VAMPPrivacySettings.underAgeOfConsent() == VAMPPrivacySettings.UnderAgeOfConsent.TRUE) ? "AGE_ALL" : "AGE_18_AND_OVER";
                Object[] ageRatings = fiveAdAgeRatingClass.getEnumConstants();
                for (Object rating : ageRatings) {
                    if (rating.toString().toUpperCase().equals(fiveAdAgeRatingStr)) {
                        fiveAdAgeRatingField.set(config, rating);

                        // The getter is called only to log the effective rating after the field
                        // was set.
                        Method ageRatingMethod = fiveAdConfigClass.getMethod("getFiveAdAgeRating");
                        Object ratingObject = ageRatingMethod.invoke(config);
                        String fiveAdAgeRating = "";
                        if (ratingObject != null) {
                            fiveAdAgeRating = ratingObject.toString();
                        }
                        VampLog.debug(buildLogMessage("fiveAdAgeRating = " + fiveAdAgeRating, (Object[]) null));
                        break;
                    }
                }
            }

            // needGdprNonPersonalizedAdsTreatment
            if (VAMPPrivacySettings.getConsentStatus() != VAMPPrivacySettings.ConsentStatus.UNKNOWN) {
                Class<?> fiveAdConsentClass = Class.forName("com.five_corp.ad.NeedGdprNonPersonalizedAdsTreatment");
                Field gdprConsentField = fiveAdConfigClass.getField("needGdprNonPersonalizedAdsTreatment");
                String gdprConsentStr =
                        (VAMPPrivacySettings.getConsentStatus() == VAMPPrivacySettings.ConsentStatus.ACCEPTED) ? "FALSE" : "TRUE";
                Object[] consentObjects = fiveAdConsentClass.getEnumConstants();
                for (Object consentObj : consentObjects) {
                    if (consentObj.toString().toUpperCase().equals(gdprConsentStr)) {
                        gdprConsentField.set(config, consentObj);

                        // Read back through the getter solely for the debug log.
                        Method gdprConsentMethod = fiveAdConfigClass.getMethod("getNeedGdprNonPersonalizedAdsTreatment");
                        Object gdrpConsentObject = gdprConsentMethod.invoke(config);
                        String gdprConsent = "";
                        if (gdrpConsentObject != null) {
                            gdprConsent = gdrpConsentObject.toString();
                        }
                        VampLog.debug(buildLogMessage("needGdprNonPersonalizedAdsTreatment = " + gdprConsent, (Object[]) null));
                        break;
                    }
                }
            }

            // childDirected
            if (VAMPPrivacySettings.getChildDirected() != VAMPPrivacySettings.ChildDirected.UNKNOWN) {
                Class<?> fiveAdChildClass = Class.forName("com.five_corp.ad.NeedChildDirectedTreatment");
                Field childFiveDirectedField = fiveAdConfigClass.getField("needChildDirectedTreatment");
                String childDirectedStr =
                        (VAMPPrivacySettings.getChildDirected() == VAMPPrivacySettings.ChildDirected.TRUE) ? "TRUE" : "FALSE";
                Object[] childConsentObjects = fiveAdChildClass.getEnumConstants();
                for (Object consentObj : childConsentObjects) {
                    if (consentObj.toString().toUpperCase().equals(childDirectedStr)) {
                        childFiveDirectedField.set(config, consentObj);

                        // Read back only to log the value the config now holds.
                        Method childConsentMethod = fiveAdConfigClass.getMethod("getNeedChildDirectedTreatment");
                        Object childConsentObject = childConsentMethod.invoke(config);
                        String childDir = "";
                        if (childConsentObject != null) {
                            childDir = childConsentObject.toString();
                        }
                        VampLog.debug(buildLogMessage("needChildDirectedTreatment = " + childDir, (Object[]) null));
                        break;
                    }
                }
            }

            //FiveAd のinitialize を呼び出す
            Method initializeFiveAd = fiveAdClass.getMethod("initialize", Context.class, fiveAdConfigClass);
            initializeFiveAd.invoke(null, activity, config);
        }

        // getConstructor needs the exact declared parameter types, so these must match the SDK
        // constructor signature (Activity, String).
        Class<?>[] allocArgTypes = {
                Activity.class,
                String.class
        };
        Constructor<?> allocConstructor = five_video_reward.getConstructor(allocArgTypes);
        // A new reward object is created on every loadAd call and replaces any previous reference.
        rewardAd = allocConstructor.newInstance(activity, slotId);

        // Proxy
        FiveListenerHandler fiveListenerHandler = new FiveListenerHandler();
        // createProxy builds a FiveAdListener implementation whose every method call is routed to
        // fiveListenerHandler.invoke.
        Object proxy = createProxy(five_listener, fiveListenerHandler);

        // setListener の呼び出し
        Class<?>[] initializeRewardArgTypes = {
                five_listener
        };
        Object[] initializeRewardMethods = {
                proxy
        };
        // The listener is set before loadAdAsync so that load success or error callbacks are
        // delivered to the handler.
        Method initializeRewardMethod = five_video_reward.getMethod("setListener", initializeRewardArgTypes);
        initializeRewardMethod.invoke(rewardAd, initializeRewardMethods);

        // videoReward load
        Method loadMethod = five_video_reward.getMethod("loadAdAsync");
        loadMethod.invoke(rewardAd);

        return true;
    }

    /**
     * 広告がロード済みかを確認します
     *
     * @return ロード済みならtrue、そうでないならfalse
     */
    @Override
    final boolean isAdLoaded() throws CallBeforeAllocException {
        // A null reference throws instead of returning false, which separates "never loaded or
        // released" from "loading or failed". Only the exact state name LOADED counts; the ERROR
        // fallback from getAdState gives false.
        if (rewardAd == null) {
            throw new CallBeforeAllocException();
        } else {
            return getAdState(rewardAd).equals("LOADED");
        }
    }

    /**
     * 広告の表示をします
     * <p>
     * 広告がロードされていなければshowを呼び出さずに例外を投げます
     *
     * @throws ClassNotFoundException    クラスが存在しない場合の例外
     * @throws IllegalAccessException    アクセス制御による例外
     * @throws NoSuchMethodException     メソッドが存在しない場合の例外
     * @throws InvocationTargetException リフレクションで呼び出したメソッドの実行時に例外が生じた場合の例外
     */
    @Override
    final void showAd() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException, CallBeforeAllocException {
        // When rewardAd is null, isAdLoaded itself throws first; when an object exists but its
        // state is not LOADED, this branch throws with an explanatory message and show is never
        // invoked.
        if (!isAdLoaded()) {
            throw new CallBeforeAllocException("onShow error. Check if rewardedVideoAd has been loaded successfully.");
        }

        // FiveAdVideoReward の show を呼び出す
        Class<?> videoRewardClass = Class.forName("com.five_corp.ad.FiveAdVideoReward");
        Method displayVideoMethod = videoRewardClass.getMethod("show");
        displayVideoMethod.invoke(rewardAd);
    }

    /**
     * 参照を解放します
     */
    @Override
    final void releaseAd() {
        // Only drops the reference, without calling the SDK or detaching the listener. After this,
        // isAdLoaded and showAd throw until loadAd runs again.
        rewardAd = null;
    }

    /**
     * メディエーション対象のネットワーク名を返します
     *
     * @return メディエーション対象のネットワーク名
     */
    @Override
    public final String getAdNetworkName() {
        // This name is placed in every MediationResult the listener handler builds.
        return "LINEAds";
    }

    /**
     * Returns a fixed value without querying the SDK.
     */
    @Override
    public final String getSdkVersion() {
        return "Unknown";
    }

    /**
     * Every FiveAdListener call made through the proxy lands in invoke and is dispatched on the
     * method name. Each event that carries an ad interface and is acted on is handled only when
     * that interface's slot ID equals this adapter's slotId.
     */
    private class FiveListenerHandler implements InvocationHandler {
        /**
         * Holds the enclosing adapter, whose slot ID, flags and notification methods the callbacks
         * use.
         */
        private FIVEMediation mediation = FIVEMediation.this;

        // リスナーのコールバックを処理する
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            // Any exception in a callback, including a failed reflective call, is printed and
            // swallowed, so nothing is thrown back into the SDK.
            try {
                String methodName = method.getName();
                // Every callback is logged with its arguments before dispatch, including the ones
                // that are otherwise ignored below.
                VampLog.debug(mediation.buildLogMessage(String.format("%s called.", methodName), args));
                switch (methodName) {
                    case "onFiveAdLoad":
                        // - args[0] 広告に対し、Five Ad SDKから渡される一意のインターフェイスです。
                        Class<?> fiveAdInterface = Class.forName("com.five_corp.ad.FiveAdInterface");
                        // A call without arguments is logged as an error rather than indexing into
                        // an empty array.
                        if (args.length > 0) {
                            Object adInterface = args[0];
                            Method getSlotMethod = fiveAdInterface.getMethod("getSlotId");
                            String currentSlot = (String) getSlotMethod.invoke(adInterface);

                            if (VAMP.isDebugMode()) {
                                mediation.logAdInfo(adInterface);
                            }
                            // Events for other slots are ignored, so only the slot this adapter
                            // requested can produce results.
                            if (mediation.slotId != null && mediation.slotId.equals(currentSlot)) {
                                // 広告取得成功
                                mediation.notifyResult(new MediationResult(128, getAdNetworkName()));
                            }

                        } else {
                            VampLog.error(mediation.buildLogMessage("invalid arguments", (Object[]) null));
                        }

                        break;

                    case "onFiveAdError":
                        // - args[0] エラーが発生した広告に対応するインターフェイスです。
                        // - args[1] エラーコードです。
                        Class<?> errorFiveAdInterface = Class.forName("com.five_corp.ad.FiveAdInterface");
                        // Both the interface and the error code are needed, so fewer than two
                        // arguments are logged as invalid.
                        if (args.length >= 2) {
                            Object adInterface = args[0];
                            Method getSlotMethod = errorFiveAdInterface.getMethod("getSlotId");
                            String currentSlot = (String) getSlotMethod.invoke(adInterface);
                            if (VAMP.isDebugMode()) {
                                mediation.logAdInfo(adInterface);
                            }
                            if (mediation.slotId != null && mediation.slotId.equals(currentSlot)) {
                                Object errorCodeObject = args[1];
                                VampLog.debug(mediation.buildLogMessage("Five error code:" + errorCodeObject, (Object[]) null));
                                JSONObject adInfoJson = buildAdInfo(adInterface);
                                String adInfo = "";
                                if (adInfoJson != null) {
                                    adInfo = adInfoJson.toString();
                                }
                                // Combines the ad info with the two playback flags; this text is
                                // used only in the NO_FILL report below.
                                String errorMessage = adInfo;
                                errorMessage += " initialiVideoStart:" + mediation.initialVideoStart;
                                errorMessage += " initialiVideoComplete:" + mediation.initialVideoComplete;

                                // Worked choice: a normal load failure uses code 256, and if
                                // isPrefetched() is true the code becomes 16 instead.
                                int resultCode = 256;
                                if (mediation.isPrefetched()) {
                                    resultCode = 16;
                                }
                                VAMPError error = VAMPError.ADNETWORK_ERROR;
                                // NO_FILL: 広告がない
                                if ("NO_FILL".equals(String.valueOf(errorCodeObject))) {
                                    error = VAMPError.NO_ADSTOCK;

                                    String errorCodeString = "";
                                    if (errorCodeObject != null) {
                                        errorCodeString = errorCodeObject.toString();
                                    }
                                    mediation.reportError(methodName, error, errorCodeString, "FiveAdInterface:" + errorMessage);
                                }

                                // The error detail carries only the ad info JSON, without the
                                // playback flags appended above.
                                mediation.notifyResult(
                                        new MediationResult(resultCode, getAdNetworkName(), error, new ErrorDetail().setMessage(adInfo))
                                );
                            }
                        } else {
                            VampLog.error(mediation.buildLogMessage("Invalid arguments", (Object[]) null));
                        }

                        break;

                    case "onFiveAdClick":
                        // - args[0] クリックされた広告に対応するインターフェイスです。
                        Class<?> clickfiveAdInterface = Class.forName("com.five_corp.ad.FiveAdInterface");
                        if (args.length > 0) {
                            Object adInterface = args[0];
                            Method getSlotMethod = clickfiveAdInterface.getMethod("getSlotId");
                            String currentSlot = (String) getSlotMethod.invoke(adInterface);
                            if (VAMP.isDebugMode()) {
                                mediation.logAdInfo(adInterface);
                            }
                            if (mediation.slotId != null && mediation.slotId.equals(currentSlot)) {
                                // Reports a click to the base class with result code 512 for a
                                // matching slot.
                                mediation.notifyResult(new MediationResult(512, getAdNetworkName()));
                            }
                        }
                        break;

                    case "onFiveAdStart":
                        // - args[0] 開始を通知された広告に対応するインターフェイスです。
                        Class<?> startfiveAdInterface = Class.forName("com.five_corp.ad.FiveAdInterface");
                        if (args.length > 0) {
                            Object adInterface = args[0];
                            Method getSlotMethod = startfiveAdInterface.getMethod("getSlotId");
                            String currentSlot = (String) getSlotMethod.invoke(adInterface);
                            if (VAMP.isDebugMode()) {
                                mediation.logAdInfo(adInterface);
                            }
                            if (mediation.slotId != null && mediation.slotId.equals(currentSlot)) {
                                // Guards against a repeated start. The first start clears
                                // initialVideoStart and reports; a later start while it is false
                                // reports an error and returns early, without calling onAdStarted
                                // or notifying.
                                if (!mediation.initialVideoStart) {
                                    mediation.reportError(methodName, VAMPError.ADNETWORK_ERROR, "", "initialVideoStart is false.");
                                    VampLog.debug(mediation.buildLogMessage("onFiveAdStart has already been called.", (Object[]) null));
                                    return null;
                                }
                                mediation.initialVideoStart = false;
                                // onAdStarted runs before the start result (code 64) is notified.
                                mediation.onAdStarted();
                                mediation.notifyResult(new MediationResult(64, getAdNetworkName()));
                            }
                        }
                        break;

                    case "onFiveAdClose":
                        // - args[0] 広告に対応するインターフェイスです。
                        Class<?> closefiveAdInterface = Class.forName("com.five_corp.ad.FiveAdInterface");
                        if (args.length > 0) {
                            Object adInterface = args[0];
                            Method getSlotMethod = closefiveAdInterface.getMethod("getSlotId");
                            String currentSlot = (String) getSlotMethod.invoke(adInterface);
                            if (VAMP.isDebugMode()) {
                                mediation.logAdInfo(adInterface);
                            }
                            if (mediation.slotId != null && mediation.slotId.equals(currentSlot)) {
                                // The same single-shot guard for close: the first close clears
                                // initialVideoComplete and notifies code 12, and a repeated close
                                // only reports an error.
                                if (!mediation.initialVideoComplete) {
                                    mediation.reportError(methodName, VAMPError.ADNETWORK_ERROR, "", "initialVideoComplete is false.");
                                    VampLog.debug(mediation.buildLogMessage("onFiveAdClose has already been called.", (Object[]) null));
                                    return null;
                                }
                                mediation.initialVideoComplete = false;
                                mediation.notifyResult(new MediationResult(12, getAdNetworkName()));
                            }
                        }
                        break;
                    // Pause, resume, replay and image impression callbacks are only logged by the
                    // debug line above; no state changes.
                    case "onFiveAdPause":
                        // - args[0] 一時停止を通知された広告に対応するインターフェイスです。
                        break;
                    case "onFiveAdResume":
                        // - args[0] 再生開始を通知された広告に対応するインターフェイスです。
                        break;
                    case "onFiveAdViewThrough":
                        // - args[0] viewthroughを通知された広告に対応するインターフェイスです。
                        Class<?> viewThroughfiveAdInterface = Class.forName("com.five_corp.ad.FiveAdInterface");
                        if (args.length > 0) {
                            Object adInterface = args[0];
                            Method getSlotMethod = viewThroughfiveAdInterface.getMethod("getSlotId");
                            String currentSlot = (String) getSlotMethod.invoke(adInterface);
                            if (VAMP.isDebugMode()) {
                                mediation.logAdInfo(adInterface);
                            }
                            if (mediation.slotId != null && mediation.slotId.equals(currentSlot)) {
                                // View-through is forwarded to the base class hook without
                                // building a MediationResult.
                                mediation.onAdViewThrough();
                            }
                        }
                        break;
                    case "onFiveAdReplay":
                        // - args[0] replayを通知された広告に対応するインターフェイスです。
                        break;
                    case "onFiveAdImpressionImage":
                        // - args[0] インプレッションを通知された広告に対応するインターフェイスです。
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Null is returned for every callback, which suits listener methods with a void return
            // type.
            return null;
        }

    }
}
