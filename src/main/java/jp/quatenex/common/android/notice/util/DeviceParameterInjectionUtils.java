/*
 * Recognises support-form pages by URL and fills their form named inquiryForm with device data by
 * running JavaScript in a WebView. injectDeviceParameterToCsForm resolves the user id and hash and
 * asks getDeviceStatusInfo for one tab-separated line of nine fields. It Base64-encodes that line
 * and appends it, then the phone number and then the mail address, as hidden inputs, one script
 * per field. getDeviceStatusInfo reads the carrier from the SIM and the active network, the
 * network kind from ConnectivityManager and a local address from NetworkInterface. The form must
 * already be in the loaded page, since each script looks it up by name.
 */
package jp.quatenex.common.android.notice.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.webkit.WebView;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.regex.Pattern;

import jp.quatenex.common.android.notice.LineNoticeConfig;
import jp.quatenex.common.android.notice.commons.StringUtils;
import jp.quatenex.common.android.notice.util.security.MessageDigestUtils;

/**
 * デバイスに関する情報をWebViewに注入します。
 */
public class DeviceParameterInjectionUtils {

    private static final String TAG = DeviceParameterInjectionUtils.class.getSimpleName();

    /** 不明なオペレータ名 */
    static final String OPERATOR_NAME_UNKNOWN = "UNKNOWN";

    /**
     * Compared with the extra info of an active mobile network; on a match the carrier is reported
     * under a fixed label instead of the SIM operator name.
     */
    private static final String ACCESS_POINT_NAME_MVNO_LINE_MOBILE_JP = "line.me"; // LINEモバイルのアクセスポイント

    /**
     * @deprecated use {@link #CS_FORM_2_0_URL_BETA}
     */
    @Deprecated
    private static final Pattern LEGACY_CONTACT_US_URL_PATTERN_BETA =
            Pattern.compile("^https://((line|line-web)[.]beta[.]naver[.]jp/cs/|contact[.]line-beta[.]me/|beta[.]m[.]help[.]naver[.]com/lineapp/).*");

    /**
     * @deprecated use {@link #CS_FORM_2_0_URL_REAL}
     */
    @Deprecated
    private static final Pattern LEGACY_CONTACT_US_URL_PATTERN_REAL =
            Pattern.compile("^https://((line|line-web)[.]naver[.]jp/cs/|contact[.]line[.]me/|m[.]help[.]naver[.]com/lineapp/).*");

    /**
     * CS form 2.0 URL beta.
     */
    private static final Uri CS_FORM_2_0_URL_BETA = Uri.parse("https://contact-cc.line-beta.me/");

    /**
     * CS form 2.0 URL real.
     */
    private static final Uri CS_FORM_2_0_URL_REAL = Uri.parse("https://contact-cc.line.me/");

    private DeviceParameterInjectionUtils() {
    }

    /**
     * CS Form URLであるかどうかを調べます。
     *
     * @param url URL文字列
     * @return CS Form URLの場合は{@code true}
     */
    public static boolean isCsFormUrl(final String url) {
        // The legacy patterns must match the whole string, but their trailing .* makes them prefix
        // tests; any other URL falls through to the scheme and authority check.
        return LEGACY_CONTACT_US_URL_PATTERN_BETA.matcher(url).matches() ||
                LEGACY_CONTACT_US_URL_PATTERN_REAL.matcher(url).matches() ||
                isCsForm20Url(url);
    }

    /**
     * CS Form 2.0 URLであるかどうかを調べます。
     *
     * @param url URL文字列
     * @return CS Form URLの場合は{@code true}
     */
    public static boolean isCsForm20Url(final String url) {
        Uri uri = Uri.parse(url);

        // && binds tighter than ||, so this reads as (real scheme and authority) or (beta scheme
        // and authority). Path, query and fragment are ignored, so any page under either base
        // matches, while an http URL on the same host does not.
        return CS_FORM_2_0_URL_REAL.getScheme().equals(uri.getScheme()) &&
                CS_FORM_2_0_URL_REAL.getAuthority().equals(uri.getAuthority()) ||
                CS_FORM_2_0_URL_BETA.getScheme().equals(uri.getScheme()) &&
                        CS_FORM_2_0_URL_BETA.getAuthority().equals(uri.getAuthority());
    }

    /**
     * JavascriptでデバイスのステータスをHTMLフォームに注入します。
     *
     * @param view Webview
     * @param userId ユーザID
     * @param phoneNumber 電話番号
     * @param mailAddress メールアドレス
     * @param userHash ユーザハッシュ
     * @param deviceToken デバイストークン
     */
    public static void injectDeviceParameterToCsForm(WebView view,
                                                     String userId,
                                                     String phoneNumber,
                                                     String mailAddress,
                                                     String userHash,
                                                     String deviceToken) {
        // Without a view there is no context or page, so nothing is injected and no error is
        // raised.
        if (view == null) {
            return;
        }

        // The user id falls back in order: the argument if non-empty, then the configured id, then
        // the literal unknown. For example, a null argument with an empty configured id gives
        // unknown.
        final String configUserId = LineNoticeConfig.getUserId();
        final String userIdCloned = TextUtils.isEmpty(configUserId) ? "unknown"
                : configUserId;

        final String userIdMakeFilter = TextUtils.isEmpty(userId) ? userIdCloned : userId;

        // Unlike the id, the hash has no literal fallback; if both are empty, getDeviceStatusInfo
        // writes an empty field.
        final String userHashMakeFilter = TextUtils.isEmpty(userHash) ? LineNoticeConfig.getUserHashCache() : userHash;

        // 1. lineInfo - device info
        String lineInfo = getDeviceStatusInfo(view.getContext(), userIdMakeFilter, userHashMakeFilter, deviceToken);

        if (LineNoticeConfig.isDebug()) {
            Log.d(TAG, "Device Info: " + lineInfo);
        }

        String encodeBase64;
        try {
            // NO_WRAP keeps the encoded line free of line breaks so it fits inside one
            // single-quoted JavaScript literal. UTF-8 is a charset every Java platform must
            // support, so the catch only turns a checked exception into an unchecked one.
            encodeBase64 = Base64.encodeToString(lineInfo.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }

        // Runs before the phone and mail scripts, so the hidden inputs are appended to the form in
        // the order lineInfo, phone, mail.
        executeJavascript(view, makeCsParameterValueInjectionJs("lineInfo", encodeBase64));

        // 2. phoneNumber - input name "phone"
        if (TextUtils.isEmpty(phoneNumber)) {
            // A null or empty value becomes empty so the hidden input is still added, with value
            // '' rather than the text null.
            phoneNumber = "";
        }

        if (LineNoticeConfig.isDebug()) {
            Log.v(TAG, "Phone number: " + phoneNumber);
        }

        executeJavascript(view, makeCsParameterValueInjectionJs("phone", phoneNumber));

        // 3. mailAddress - input name "mail"
        if (TextUtils.isEmpty(mailAddress)) {
            mailAddress = "";
        }

        if (LineNoticeConfig.isDebug()) {
            Log.v(TAG, "Mail address: " + mailAddress);
        }

        executeJavascript(view, makeCsParameterValueInjectionJs("mail", mailAddress));
    }

    /**
     * Javascriptのフォーム値を追加するJavascriptコードを作成します。
     *
     * @param name Javascriptフォーム名
     * @param value Javascriptフォーム値
     * @return Javascriptコード
     */
    private static String makeCsParameterValueInjectionJs(String name, String value) {
        // Appends one hidden input to the first element named inquiryForm. Only the value is
        // escaped; name is inserted as-is, so it must be a fixed identifier such as the three used
        // here.
        return "javascript:" +
                "var i = document.createElement('input');" +
                "i.type='hidden';" +
                "i.name='" + name + "';" +
                "i.value='" + escapeJsString(value) + "';" +
                "var f = document.getElementsByName('inquiryForm')[0];" +
                "f.appendChild(i);";
    }

    /**
     * シングルクォートで囲まれたJavascript文字列用にエスケープします。
     */
    private static String escapeJsString(String value) {
        // Null passes through as null; the callers here replace null or empty values before
        // calling.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled before quotes are escaped, because in the other order the
        // backslash added before each quote would be doubled too and would end the literal.
        // Example: a'b\c becomes a\'b\\c.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }


    /**
     * Returns nine tab-separated fields in this order: user id, OS release, model, app version,
     * device token, user hash, Base64 carrier name, network type, local IP. Wi-Fi is tested before
     * mobile, so an active Wi-Fi network reports WIFI, and no active network reports UNKNOWN.
     */
    static String getDeviceStatusInfo(Context context,
                                      String userId,
                                      String userHash,
                                      String deviceToken) {

        // An empty or null hash is sent as an empty field rather than the text null.
        if (TextUtils.isEmpty(userHash)) {
            userHash = "";
        }

        // 1. os version - OS_VERSION
        final String osVersion = Build.VERSION.RELEASE;

        // 2. model - DEVICE
        final String model = Build.MODEL;

        // 3. device token - DEVICE_TOKEN
        if (TextUtils.isEmpty(deviceToken)) {
            // Without a supplied token, the MD5 of the Android id is used; that call throws when
            // the id is empty, which aborts the whole injection.
            deviceToken = getDeviceTokenNew(context);
        }

        // 4. app version - APP_VERSION
        String appVersion = "";
        // Uses versionName of this app's own package; if the package lookup fails the field stays
        // empty, so the line keeps its field count.
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo meta = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            appVersion = meta.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // app version stays empty
        }

        // 5. carrier(operator name) - CARRIER_NAME
        String carrierName = getCarrierName(context);
        String encodeBase64;
        try {
            // The carrier name is Base64-encoded so that tabs or non-ASCII text in an operator
            // name cannot split the tab-separated line.
            encodeBase64 = Base64.encodeToString(carrierName.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }

        // 6. network type - CONNECTION_TYPE
        final NetworkType networkType = isWifi(context) ? NetworkType.WIFI
                : isMobileNetwork(context) ? NetworkType.CELLULAR : NetworkType.UNKNOWN;

        // 7. ip address - IP_ADDRESS (local IP address)
        String ipaddress = getIpAddress();

        // 8. fields separated by tab(\t)
        return userId + "\t" +
                osVersion + "\t" +
                model.replaceAll("\t", "") + "\t" +
                appVersion + "\t" +
                deviceToken + "\t" +
                userHash + "\t" +
                encodeBase64 + "\t" +
                networkType.getTypeName() + "\t" +
                ipaddress;
    }

    /**
     * Android IDからデバイストークンを作成します。
     *
     * @param context {@link Context}
     * @return device token (MD5 Hash by Android id)
     */
    public static String getDeviceTokenNew(Context context) {
        String deviceId;

        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null or empty Android id throws RuntimeException instead of producing a token.
        if (!StringUtils.isNotEmpty(deviceId)) {
            throw new RuntimeException("device id is null...!!!");
        }

        // Returns the MD5 digest of the Android id as text from MessageDigestUtils, so the same
        // device yields the same token.
        return MessageDigestUtils.getMD5Hash(deviceId);
    }

    public static String getLocalIPAddress() {
        try {
            // Walks the interfaces and their addresses in enumeration order and returns the first
            // address that is not the wildcard, loopback or link-local address; it may be IPv4 or
            // IPv6. Returns null when none qualifies or listing the interfaces throws.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
                    .hasMoreElements(); ) {
                NetworkInterface nif = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = nif.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isAnyLocalAddress() &&
                            !inetAddress.isLoopbackAddress() &&
                            !inetAddress.isLinkLocalAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }

        } catch (SocketException e) {
            if (LineNoticeConfig.isDebug()) {
                Log.w(TAG, e);
            }
        }
        return null;
    }

    /**
     * モバイルネットワークであるかどうかを調べます。
     *
     * @param context {@link Context}
     * @return モバイルネットワークの場合は{@code true}
     */
    public static final boolean isMobileNetwork(Context context) {
        // Counts TYPE_MOBILE and TYPE_WIMAX as mobile; returns false when there is no
        // ConnectivityManager or no active network.
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo network = connectivityManager.getActiveNetworkInfo();
            if (network != null
                    && (network.getType() == ConnectivityManager.TYPE_MOBILE || network.getType() == ConnectivityManager.TYPE_WIMAX)) {
                return true;
            }
        }
        return false;
    }

    /**
     * WiFiネットワークであるかどうかを調べます。
     *
     * @param context {@link Context}
     * @return Wifiネットワークの場合は{@code true}
     */
    public static boolean isWifi(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo network = connectivityManager.getActiveNetworkInfo();
            // Only the active network is checked, so a Wi-Fi connection that is not the active
            // network gives false.
            if (network != null && network.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            }
        }
        return false;
    }

    private static String getCarrierName(Context context) {
        final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String carrierName = null;

        // The carrier is read only when the SIM is in SIM_STATE_READY; any other state leaves it
        // null, which is reported as UNKNOWN.
        if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
            carrierName = isMaybeLineMobile(context) ? "LINE Mobile" : telephonyManager.getSimOperatorName();
        }
        // Null or empty names map to UNKNOWN, so the encoded carrier field is never empty.
        return TextUtils.isEmpty(carrierName) ? OPERATOR_NAME_UNKNOWN : carrierName;
    }

    private static boolean isMaybeLineMobile(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo == null) {
            return false;
        }
        int networkType = activeNetworkInfo.getType();

        // Only active mobile or WiMAX networks are checked against the access point name; Wi-Fi
        // and other types return false.
        if (!((networkType == ConnectivityManager.TYPE_MOBILE) || (networkType == ConnectivityManager.TYPE_WIMAX))) {
            return false;
        }

        // equals is called on the constant, so a null extra info gives false instead of throwing.
        return ACCESS_POINT_NAME_MVNO_LINE_MOBILE_JP.equals(activeNetworkInfo.getExtraInfo());
    }

    /**
     * Javascriptブロック実行
     */
    private static void executeJavascript(WebView view, String param) {
        // evaluateJavascript exists from KITKAT (API 19) on. Older WebViews run the script by
        // loading it as a javascript: URL, which is why the built scripts carry that prefix.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view.evaluateJavascript(param, null);
        } else {
            view.loadUrl(param);
        }
    }

    private static String getIpAddress() {
        String ip = getLocalIPAddress();
        // Falls back to the loopback address, so the last field of the device line is never empty.
        return TextUtils.isEmpty(ip) ? "127.0.0.1" : ip;
    }

    /**
     * CSフォームに送るネットワーク種別
     */
    enum NetworkType {
        /** 3G, LTE network transmit type */
        CELLULAR("CELLULAR"),
        /** WiFi network transmit type */
        WIFI("WIFI"),
        /** Unknown */
        UNKNOWN("UNKNOWN");

        /**
         * The text written into the network type field of the device line.
         */
        private final String networkType;

        NetworkType(String str) {
            networkType = str;
        }

        String getTypeName() {
            return networkType;
        }
    }
}
