// Stand-in for the LINE SDK (not available here): holds the SDK context the app initializes.
package jp.line.android.sdk;

import android.content.Context;

public class LineSdkContextManager {

    private static LineSdkContext sdkContext;

    public static synchronized void initialize(Context context) {
        sdkContext = new LineSdkContext(context.getApplicationContext());
    }

    public static synchronized LineSdkContext getSdkContext() {
        return sdkContext;
    }
}
