// Stand-in for the LINE SDK (not available here): a login in progress; listeners added after it ended are told at once.
package jp.line.android.sdk.login;

import java.util.ArrayList;
import java.util.List;

import jp.line.android.sdk.model.AccessToken;

public class LineLoginFuture {
    public enum ProgressOfLogin {
        STARTED,
        SUCCESS,
        CANCELED,
        FAILED
    }

    private ProgressOfLogin progress = ProgressOfLogin.STARTED;
    private AccessToken accessToken;
    private Throwable cause;
    private final List<LineLoginFutureListener> listeners = new ArrayList<LineLoginFutureListener>();

    public ProgressOfLogin getProgress() {
        return progress;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public Throwable getCause() {
        return cause;
    }

    public void addFutureListener(LineLoginFutureListener listener) {
        if (progress == ProgressOfLogin.STARTED) {
            listeners.add(listener);
        } else {
            // Listeners run on whichever thread calls complete, here the dialog's click thread,
            // and nothing is synchronized.
            listener.loginComplete(this);
        }
    }

    void complete(ProgressOfLogin result, AccessToken token, Throwable failure) {
        progress = result;
        accessToken = token;
        cause = failure != null ? failure : result == ProgressOfLogin.CANCELED ? new Exception("canceled") : null;
        for (LineLoginFutureListener listener : listeners) {
            listener.loginComplete(this);
        }
        listeners.clear();
    }
}
