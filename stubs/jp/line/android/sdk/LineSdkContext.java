// Stand-in for the LINE SDK (not available here): the login and the API of the logged-in account.
package jp.line.android.sdk;

import android.content.Context;

import jp.line.android.sdk.api.ApiClient;
import jp.line.android.sdk.login.LineAuthManager;

public class LineSdkContext {
    private final LineAuthManager authManager;
    private final ApiClient apiClient;

    LineSdkContext(Context context) {
        authManager = new LineAuthManager(context);
        apiClient = new ApiClient(authManager);
    }

    public LineAuthManager getAuthManager() {
        return authManager;
    }

    public ApiClient getApiClient() {
        return apiClient;
    }
}
