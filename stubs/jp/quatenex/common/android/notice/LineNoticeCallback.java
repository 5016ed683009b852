// Stand-in for the notice service library (not available here): a request's answer, on the main thread.
package jp.quatenex.common.android.notice;

import jp.quatenex.common.android.notice.model.NoticeCallbackResult;

public interface LineNoticeCallback<T> {
    void onResult(boolean success, NoticeCallbackResult<T> result);
}
