package com.linecorp.game.present.android.constant;

import java.util.HashMap;
import java.util.Map;

/** 
 * 本SDK で使用する定数などを定義したクラス
 */
public class PresentConstants {

    /** プリファレンスコンテンツ名 */
    public static final String PREF_PRESENT_NAME_KEY = "currentPresentUser";

    /** HTTP通信 service response code: success - default  */
    public static final int HTTP_OK = 200;

    /** HTTP Header に付加するキー項目 - Content-Type value */
    public static final String HTTP_CONTENT_TYPE_VALUE = "application/json";
    /** HTTP Header に付加するキー項目 - Content-Type */
    public static final String HTTP_CONTENT_TYPE_KEY = "Content-Type";
    /** HTTP Header に付加するキー項目 - user member id key */
    public static final String HTTP_LGSERVER_USER_MEMBER_ID_KEY = "X-LGServer-UserMemberId";
    /** HTTP Header に付加するキー項目 - game app id key */
    public static final String HTTP_LGSERVER_APP_ID_KEY = "X-LGServer-AppId";
    /** HTTP Header に付加するキー項目 - game login token key */
    public static final String HTTP_LGAPP_GAME_TOKEN_KEY = "X-LGApp-GameToken";
    /** HTTP Header に付加するキー項目 - retry id key */
    public static final String HTTP_LGSERVER_REQUEST_ID_KEY = "X-LGServer-RequestID";
    /** HTTP Header に付加するキー項目 - language code key */
    public static final String HTTP_LGSERVER_LANG_KEY = "X-LGServer-AcceptLanguage";
    /** HTTP Header に付加するキー項目 - country code key */
    public static final String HTTP_LGSERVER_LOCATION_KEY = "X-LGServer-CountryCode";
    
    /** ゲームAPI ホストからのレスポンス形式の例外：受信したデータが空 */
    static public final int ERROR_RECEIVED_EMPTY_DATA = 131089;
    /** ゲームAPI ホストからのレスポンス形式の例外：リクエストした情報が無効*/
    static public final int ERROR_INVALID_PARAMETER = 131088;

    /**
     * API ホストからのレスポンス形式の例外：
     * Android OS からのエラーコードのうちsocket、接続エラーのコードで未定義のものを本エラーとする。
     */
    static public final int ERROR_NETWORK_UNREACHABLE = 6000;
    
    /**
     * API リクエスト時、リクエストインスタンス作成のエラー等内部のエラーを本エラーコードで返す。
     */
    public static final int ERROR_CLIENT_INTERNAL = 6001;

    /**
     * These four parts are joined in order by getVersion, so a change here changes the reported
     * version string.
     */
    private static final int SDK_MAJOR_VERSION = 0;
    private static final int SDK_MINOR_VERSION = 1;
    private static final int SDK_PATCH_VERSION = 2;
    private static final int SDK_BUILD_VERSION = 2;
    
    /**
     * Keys are API names and values are paths relative to the host. The metadata path ends with a
     * slash, so callers append an identifier to it.
     */
    public static Map<String, String> apiPath = new HashMap<String, String>() {
        {
            put("sendPresent", "Present/1.0/sent");
            put("getPendingCount", "Present/1.0/pending/count");
            put("getPresentMetaData", "Present/1.0/metadata/");
            put("getPendingList", "Present/1.0/box");
            put("acceptPresent", "Present/1.0/pending");
        }
    };
    
    /**
     * プレゼント SDK のバージョン情報を取得します。
     * 
     * @return バージョン表記(例: 0.1.2.2)
     */
    public static final String getVersion() {
        return SDK_MAJOR_VERSION + "." + SDK_MINOR_VERSION + "." + SDK_PATCH_VERSION + "." + SDK_BUILD_VERSION;
    };
}
