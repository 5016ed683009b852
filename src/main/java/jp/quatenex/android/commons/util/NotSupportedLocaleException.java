package jp.quatenex.android.commons.util;

/**
 * Unchecked, so callers of set and setDefault need not declare it.
 */
public class NotSupportedLocaleException extends RuntimeException {

    private static final long serialVersionUID = 4579241177412673390L;

    /**
     * Constructs a new {@code NotSupportedLocaleException} that includes the
     * current stack trace.
     */
    public NotSupportedLocaleException() {
    }

    /**
     * Constructs a new {@code NotSupportedLocaleException} with the current
     * stack trace, the specified detail message and the specified cause.
     * 
     * @param detailMessage
     *            the detail message for this exception.
     * @param throwable
     *            the cause of this exception.
     */
    public NotSupportedLocaleException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    /**
     * Constructs a new {@code NotSupportedLocaleException} with the current
     * stack trace and the specified detail message.
     * 
     * @param detailMessage
     *            the detail message for this exception.
     */
    public NotSupportedLocaleException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * Constructs a new {@code NotSupportedLocaleException} with the current
     * stack trace and the specified cause.
     * 
     * @param throwable
     *            the cause of this exception.
     */
    public NotSupportedLocaleException(Throwable throwable) {
        super(throwable);
    }

}
