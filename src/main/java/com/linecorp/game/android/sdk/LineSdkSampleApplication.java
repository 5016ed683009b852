/*
 * Application subclass that passes itself to LineSdkContextManager.initialize in onCreate, after
 * the superclass call.
 */
package com.linecorp.game.android.sdk;

import android.app.Application;

import jp.line.android.sdk.LineSdkContextManager;

public class LineSdkSampleApplication extends Application {
	public static final String TAG = LineSdkSampleApplication.class.getName();

	@Override
	public void onCreate() {
		super.onCreate();

		LineSdkContextManager.initialize(this);
	}
}
