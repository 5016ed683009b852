// Stand-in for the notice service library (not available here): a request's data, or its error.
package jp.quatenex.common.android.notice.model;

public class NoticeCallbackResult<T> {
    private final T data;
    private final NoticeException error;

    public NoticeCallbackResult(T data, NoticeException error) {
        this.data = data;
        this.error = error;
    }

    public T getData() {
        return data;
    }

    public NoticeException getError() {
        return error;
    }

    public boolean isSuccess() {
        return error == null;
    }
}
