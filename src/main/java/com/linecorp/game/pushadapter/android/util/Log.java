/*
 * Wraps android.util.Log with a single static level threshold and prefixes each message with a
 * method name and line number. Each of the three levels has a plain form, which reports its own
 * caller's position, and a Throwable form, which reports where that throwable was created. A
 * filtered call returns -1 without building the prefix.
 */
package com.linecorp.game.pushadapter.android.util;

@Deprecated
public class Log {
	/**
	 * Starts equal to NONE, above every other level, so nothing is logged until setLoggingLevel
	 * lowers it.
	 */
	private static int mLoggingLevel = 0x00000008;

	public static final int NONE = 0x00000008;
	public static final int ERROR = 0x00000006;
	public static final int INFO = 0x00000004;
	public static final int DEBUG = 0x00000003;

	private Log() {
	}

	public static void setLoggingLevel(int loggingLevel) {
		// No range check; any int is accepted, and 0 enables every level.
		mLoggingLevel = loggingLevel;
	}

	/**
	 * The tag is ignored. With the threshold at INFO (4), DEBUG (3) is refused and ERROR (6)
	 * passes.
	 */
	public static boolean isLoggable(String tag, int level) {
		if (level >= mLoggingLevel) {
			return true;
		} else {
			return false;
		}
	}

	public static int d(String tag, String msg) {
		if (isLoggable(tag, Log.DEBUG)) {
			// Frame 0 is d itself, so frame 1 is the method that called it.
			StackTraceElement[] stackTraceElement = new Throwable()
					.getStackTrace();
			return android.util.Log.d(
					tag,
					"[" + stackTraceElement[1].getMethodName() + ":"
							+ stackTraceElement[1].getLineNumber() + "] " + msg);
		} else {
			// Otherwise the value returned is whatever android.util.Log returned.
			return -1;
		}
	}

	public static int d(String tag, String msg, Throwable tr) {
		if (isLoggable(tag, Log.DEBUG)) {
			// The position comes from tr's top frame, not the caller; tr must be non-null with at
			// least one frame.
			StackTraceElement st = tr.getStackTrace()[0];
			return android.util.Log.d(
					tag,
					"[" + st.getMethodName() + ":" + st.getLineNumber() + "] "
							+ msg, tr);
		} else {
			return -1;
		}
	}

	/**
	 * Same pattern as the debug methods, gated at INFO.
	 */
	public static int i(String tag, String msg) {
		if (isLoggable(tag, Log.INFO)) {
			StackTraceElement[] stackTraceElement = new Throwable()
					.getStackTrace();
			return android.util.Log.i(
					tag,
					"[" + stackTraceElement[1].getMethodName() + ":"
							+ stackTraceElement[1].getLineNumber() + "] " + msg);
		} else {
			return -1;
		}
	}

	public static int i(String tag, String msg, Throwable tr) {
		if (isLoggable(tag, Log.INFO)) {
			StackTraceElement st = tr.getStackTrace()[0];
			return android.util.Log.i(
					tag,
					"[" + st.getMethodName() + ":" + st.getLineNumber() + "] "
							+ msg, tr);
		} else {
			return -1;
		}
	}

	/**
	 * Same pattern, gated at ERROR, the highest level that can pass while the threshold sits below
	 * NONE.
	 */
	public static int e(String tag, String msg) {
		if (isLoggable(tag, Log.ERROR)) {
			StackTraceElement[] stackTraceElement = new Throwable()
					.getStackTrace();
			return android.util.Log.e(
					tag,
					"[" + stackTraceElement[1].getMethodName() + ":"
							+ stackTraceElement[1].getLineNumber() + "] " + msg);
		} else {
			return -1;
		}
	}

	public static int e(String tag, String msg, Throwable tr) {
		if (isLoggable(tag, Log.ERROR)) {
			StackTraceElement st = tr.getStackTrace()[0];
			return android.util.Log.e(
					tag,
					"[" + st.getMethodName() + ":" + st.getLineNumber() + "] "
							+ msg, tr);
		} else {
			return -1;
		}
	}
}
