// Stand-in for the LINE SDK (not available here).
package jp.line.android.sdk.login;

public interface LineLoginFutureListener {
    void loginComplete(LineLoginFuture future);
}
