package com.linecorp.game.guestlogin.android.util;

/**
 * Log class for controlling logging level
 */
@Deprecated
public class Log {

  /** Priority constant for the println method; use Log.d. */
  public static final int DEBUG = 3;

  /** Priority constant for the println method; use Log.i. */
  public static final int INFO = 4;

  /** Priority constant for the println method; use Log.e. */
  public static final int ERROR = 6;

  /** Logging level that disables all output. */
  public static final int NONE = 8;

  /**
   * NONE is above every message level, so nothing is written until setLoggingLevel lowers it.
   */
  private static int mLoggingLevel = NONE;

  private Log() {
  }

  public static void setLoggingLevel(int loggingLevel) {
    mLoggingLevel = loggingLevel;
  }

  /**
   * Check for whether the log level is loggable or not.
   *
   * @param tag
   * @param level
   * @return {@code true} - if logging level is loggable, {@code false} - if logging level is not
   * loggable.
   */
  public static boolean isLoggable(String tag, int level) {

    // A message is written when its level is at or above the set level. For example, a level of
    // INFO (4) lets i and e through and drops d.
    if (level >= mLoggingLevel) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Send a {@link #DEBUG} log message.
   *
   * @param tag
   * @param msg
   * @return The number of bytes written, or -1 if not loggable.
   */
  public static int d(String tag, String msg) {
    if (isLoggable(tag, DEBUG)) {
      // ste[0] is this method, so ste[1] is the caller whose name and line go into the prefix.
      StackTraceElement[] ste = new Throwable().getStackTrace();
      return android.util.Log
          .d(tag, "[" + ste[1].getMethodName() + ":" + ste[1].getLineNumber() + "] " + msg);
    }

    return -1;
  }


  /**
   * Send a {@link #DEBUG} log message.
   *
   * @param tag
   * @param msg
   * @param tr
   * @return The number of bytes written, or -1 if not loggable.
   */
  public static int d(String tag, String msg, Throwable tr) {
    if (isLoggable(tag, DEBUG)) {
      // Uses the throwable's top frame, so the prefix shows where tr was created rather than who
      // is logging. A throwable with an empty stack trace would throw here.
      StackTraceElement[] ste = tr.getStackTrace();
      return android.util.Log
          .d(tag, "[" + ste[0].getMethodName() + ":" + ste[0].getLineNumber() + "] " + msg, tr);
    }

    return -1;
  }

  /**
   * Send an {@link #INFO} log message.
   *
   * @param tag
   * @param msg
   * @return The number of bytes written, or -1 if not loggable.
   */
  public static int i(String tag, String msg) {
    if (isLoggable(tag, INFO)) {
      // ste[1] is the calling method, because ste[0] is i itself.
      StackTraceElement[] ste = new Throwable().getStackTrace();
      return android.util.Log
          .i(tag, "[" + ste[1].getMethodName() + ":" + ste[1].getLineNumber() + "] " + msg);
    }

    return -1;
  }

  /**
   * Send an {@link #INFO} log message.
   *
   * @param tag
   * @param msg
   * @param tr
   * @return The number of bytes written, or -1 if not loggable.
   */
  public static int i(String tag, String msg, Throwable tr) {
    if (isLoggable(tag, INFO)) {
      StackTraceElement[] ste = tr.getStackTrace();
      return android.util.Log
          .i(tag, "[" + ste[0].getMethodName() + ":" + ste[0].getLineNumber() + "] " + msg, tr);
    }

    return -1;
  }

  /**
   * Send an ERROR log message.
   *
   * @param tag
   * @param msg
   * @return The number of bytes written, or -1 if not loggable.
   */
  public static int e(String tag, String msg) {
    if (isLoggable(tag, ERROR)) {
      // ste[1] is the calling method, because ste[0] is e itself.
      StackTraceElement[] ste = new Throwable().getStackTrace();
      return android.util.Log
          .e(tag, "[" + ste[1].getMethodName() + ":" + ste[1].getLineNumber() + "] " + msg);
    }

    return -1;
  }

  /**
   * Send an ERROR log message.
   *
   * @param tag
   * @param msg
   * @param tr
   * @return The number of bytes written, or -1 if not loggable.
   */
  public static int e(String tag, String msg, Throwable tr) {
    if (isLoggable(tag, ERROR)) {
      StackTraceElement[] ste = tr.getStackTrace();
      return android.util.Log
          .e(tag, "[" + ste[0].getMethodName() + ":" + ste[0].getLineNumber() + "] " + msg, tr);
    }

    return -1;
  }

}
