/*
 * Initializes LineSdkContextManager with the application when the process starts, before any
 * activity is created.
 */
package com.linecorp.LGTMTMG;

import androidx.multidex.MultiDexApplication;

import jp.line.android.sdk.LineSdkContextManager;

public class TsumTsumApplication  extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        LineSdkContextManager.initialize(this);
    }
}
