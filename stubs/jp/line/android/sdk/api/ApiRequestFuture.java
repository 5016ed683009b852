// Stand-in for the LINE SDK (not available here): the answer of an API call; its response object is set on failure too.
package jp.line.android.sdk.api;

public class ApiRequestFuture<T> {
    public enum FutureStatus {
        SUCCESS,
        CANCELED,
        FAILED
    }

    private final FutureStatus status;
    private final T responseObject;

    ApiRequestFuture(FutureStatus status, T responseObject) {
        this.status = status;
        this.responseObject = responseObject;
    }

    public FutureStatus getStatus() {
        return status;
    }

    public T getResponseObject() {
        return responseObject;
    }
}
