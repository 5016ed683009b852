// Stand-in for the LINE SDK (not available here): the API of the logged-in account, answered on the main thread.
// The stand-in account has no friends; without a login every call fails.
package jp.line.android.sdk.api;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;

import jp.line.android.sdk.login.LineAuthManager;
import jp.line.android.sdk.model.AccessToken;
import jp.line.android.sdk.model.PostEventResult;
import jp.line.android.sdk.model.Profile;
import jp.line.android.sdk.model.Users;

public class ApiClient {
    private final LineAuthManager authManager;

    public ApiClient(LineAuthManager authManager) {
        this.authManager = authManager;
    }

    public void getMyProfile(ApiRequestFutureListener<Profile> listener) {
        AccessToken token = authManager.getAccessToken();
        answer(listener, new Profile(token == null ? null : token.mid, token == null ? null : "LINE user", null));
    }

    public void getFriends(String[] mids, ApiRequestFutureListener<Users> listener) {
        answer(listener, new Users());
    }

    public void getFriends(int start, int count, ApiRequestFutureListener<Users> listener) {
        answer(listener, new Users());
    }

    public void getSameChannelFriend(int start, int count, ApiRequestFutureListener<Users> listener) {
        answer(listener, new Users());
    }

    public void postEvent(String[] toMids, int channelId, String uri, Map<String, Object> params, Object reference,
            ApiRequestFutureListener<PostEventResult> listener) {
        // Every mid in toMids is counted as sent and no request is made. A null toMids throws a
        // NullPointerException here instead of ending in a failed future.
        answer(listener, new PostEventResult(toMids.length));
    }

    private <T> void answer(final ApiRequestFutureListener<T> listener, T response) {
        final ApiRequestFuture<T> future = new ApiRequestFuture<T>(authManager.getAccessToken() == null
                ? ApiRequestFuture.FutureStatus.FAILED : ApiRequestFuture.FutureStatus.SUCCESS, response);
        // Each answer is posted to the main thread after a fixed local check for a login. No
        // network call is made.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.requestComplete(future);
            }
        });
    }
}
