package app.log;

import android.util.Log;

/**
 * Thin wrappers over android.util.Log that pass the tag and message through unchanged.
 */
public class Logger2 {
  public static void error(String tag, String msg) {
    Log.e(tag, msg);
  }

  public static void errorWithThrowable(String tag, String msg, Throwable tr) {
    Log.e(tag, msg, tr);
  }

  /**
   * Logs only when predicate is true. The message string is still built by the caller either way.
   */
  public static void errorIf(boolean predicate, String tag, String msg) {
    if (predicate) {
      Log.e(tag, msg);
    }
  }

  public static void warn(String tag, String msg) {
    Log.w(tag, msg);
  }

  public static void warnWithThrowable(String tag, String msg, Throwable tr) {
    Log.w(tag, msg, tr);
  }

  /**
   * Logs a throwable at the "what a terrible failure" level, with no message.
   */
  public static void wtf(String tag, Throwable tr) {
    Log.wtf(tag, tr);
  }

  public static void debug(String tag, String msg) {
    Log.d(tag, msg);
  }

  public static void debugIf(boolean predicate, String tag, String msg) {
    if (predicate) {
      Log.d(tag, msg);
    }
  }

  public static void info(String tag, String msg) {
    Log.i(tag, msg);
  }

  public static void verbose(String tag, String msg) {
    Log.v(tag, msg);
  }

  public static void verboseWithThrowable(String tag, String msg, Throwable tr) {
    Log.v(tag, msg, tr);
  }
}
