// Stand-in for the notice service library (not available here): its stored values (timestamps, revisions, white list).
package jp.quatenex.common.android.notice.util;


import jp.quatenex.common.android.notice.LineNotice;

public class NoticePreference {
    public static void remove(String key) {
        LineNotice.preferences().edit().remove(key).commit();
    }
}
