// Stand-in for the notice service library (not available here): its texts, in English.
package jp.quatenex.common.android.notice.res;

public class NoticeLanguage {
    public static String getString(String key) {
        if ("board_title_notice".equals(key)) {
            return "Notice";
        } else if ("board_title_terms_service".equals(key)) {
            return "Terms of Service";
        } else if ("board_title_help".equals(key)) {
            return "Help";
        }
        return key;
    }
}
