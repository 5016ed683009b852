// Stand-in for the NNI push client library (not available here): facts about the app.
package com.nhn.nni;

import android.content.Context;

public class NNIConstant {
    public static int getTargetSdkVersion(Context context) {
        return context.getApplicationInfo().targetSdkVersion;
    }
}
