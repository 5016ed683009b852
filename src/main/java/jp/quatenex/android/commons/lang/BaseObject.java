/*
 * Deprecated logging helpers for subclasses, written through Android's Log under the tag that
 * logTag() returns. Debug output depends on AppConfig.isDebug(), while info, warn and error depend
 * on Log.isLoggable for that tag and level. A null message is logged as the text "null".
 */
package jp.quatenex.android.commons.lang;

import android.util.Log;

import jp.quatenex.android.commons.AppConfig;

/**
 * 객체 기본 기능(로그 출력)을 제공한다.
 * 
 */
public class BaseObject {

	@Deprecated
	protected static final String NULL = "null";

	@Deprecated
	public static final String DEFAULT_LOG_TAG = "n";
	
	@Deprecated
	protected void debug(Object message) {
		// Only AppConfig's flag decides this, not Log.isLoggable, so debug lines appear whenever
		// setDebug(true) was called.
		if(AppConfig.isDebug()) {
			Log.d(logTag(), (message == null) ? NULL : message.toString());
		}
	}

	@Deprecated
	protected void debug(Object message, Throwable throwable) {
		if(AppConfig.isDebug()) {
			Log.d(logTag(), (message == null) ? NULL : message.toString(), throwable);
		}
	}
	
	@Deprecated
	protected void info(Object message) {
		String logTag = logTag();
		if (Log.isLoggable(logTag, Log.INFO)) {
			Log.i(logTag, (message == null) ? NULL : message.toString());
		}
	}
	
	@Deprecated
	protected void info(Object message, Throwable throwable) {
		String logTag = logTag();
		if (Log.isLoggable(logTag, Log.INFO)) {
			Log.i(logTag, (message == null) ? NULL : message.toString(), throwable);
		}
	}

	@Deprecated
	protected void warn(Object message) {
		String logTag = logTag();
		if (Log.isLoggable(logTag, Log.WARN)) {
			Log.w(logTag, (message == null) ? NULL : message.toString());
		}
	}
	
	@Deprecated
	protected void warn(Object message, Throwable throwable) {
		String logTag = logTag();
		if (Log.isLoggable(logTag, Log.WARN)) {
			Log.w(logTag, (message == null) ? NULL : message.toString(), throwable);
		}
	}

	@Deprecated
	protected void error(Object message) {
		String logTag = logTag();
		if (Log.isLoggable(logTag, Log.ERROR)) {
			Log.e(logTag, (message == null) ? NULL : message.toString());
		}
	}
	
	@Deprecated
	protected void error(Object message, Throwable throwable) {
		if (Log.isLoggable(logTag(), Log.ERROR)) {
			Log.e(logTag(), (message == null) ? NULL : message.toString(), throwable);
		}
	}

	/**
	 * Every method here gets its tag through this call, so a subclass that overrides it changes
	 * the tag for all levels. The default is DEFAULT_LOG_TAG.
	 */
	@Deprecated
	protected String logTag() {
		return DEFAULT_LOG_TAG;
	}
}
