// Stand-in for the notice service library (not available here): why a request failed.
package jp.quatenex.common.android.notice.model;

public class NoticeException extends Exception {
    public enum Type {
        NETWORK,
        SERVER
    }

    private final Type type;

    public NoticeException(Type type, String message) {
        super(message);
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
