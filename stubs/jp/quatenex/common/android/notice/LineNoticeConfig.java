// Stand-in for the notice service library (not available here): the client's settings.
package jp.quatenex.common.android.notice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.quatenex.android.commons.lang.Phase;
import jp.quatenex.common.android.notice.board.model.BoardInfo;
import jp.quatenex.common.android.notice.model.LineNoticeDomain;

public class LineNoticeConfig {
    static String appId;
    static Phase phase;
    static LineNoticeDomain domain;
    static String language;
    static String country;
    static String defaultLanguage;
    static String marketCode;
    static Map<String, String> extras = new HashMap<String, String>();
    static boolean newly;
    static boolean debug;
    static int notificationOrientation;
    static final List<String> validUserHosts = new ArrayList<String>();
    static long boardNewCountCacheInterval;
    static long appInfoCacheInterval;
    static final Map<String, BoardInfo> boardInfos = new HashMap<String, BoardInfo>();

    public static void setAppId(String id) {
        appId = id;
    }

    public static void setPhase(Phase p) {
        phase = p;
    }

    public static void setDomain(LineNoticeDomain d) {
        domain = d;
    }

    public static void setLanguage(String lang) {
        language = lang;
    }

    public static void setCountry(String c) {
        country = c;
    }

    public static void setDefaultLanguage(String lang) {
        defaultLanguage = lang;
    }

    public static void setMarketCode(String code) {
        marketCode = code;
    }

    public static void setExtras(Map<String, String> e) {
        extras = e;
    }

    public static void setIsNewly(boolean isNewly) {
        newly = isNewly;
    }

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void setNotificationOrientation(int orientation) {
        notificationOrientation = orientation;
    }

    public static void addValidUserHost(String host) {
        validUserHosts.add(host);
    }

    /** The user the notices are asked for (their white list). */
    public static void setUserId(String id) {
        LineNotice.preferences().edit().putString("white_list", id).commit();
    }

    public static String getUserId() {
        return LineNotice.preferences().getString("white_list", null);
    }

    /** The user's hash last given by the service; this stand-in is given none. */
    public static String getUserHashCache() {
        return "";
    }

    public static void setBoardNewCountCacheInterval(long minutes) {
        boardNewCountCacheInterval = minutes;
    }

    public static void setAppInfoCacheInterval(long minutes) {
        appInfoCacheInterval = minutes;
    }

    /** How the board of boardInfo.category is shown. */
    public static void setBoardInfo(BoardInfo boardInfo) {
        boardInfos.put(boardInfo.category, boardInfo);
    }
}
