package app.thread;

import android.os.Message;

import app.log.ConcurrentBundle;
import app.log.ResultCallback;

/**
 * Callbacks for capture lifecycle events. NO_LISTENER is a named null for callers that register no
 * listener.
 */
public interface EventListener {
  public static final EventListener NO_LISTENER = null;

  /**
   * The duration argument accompanies a captured page. Its unit is set by the caller.
   */
  void onPageCaptured(ResultCallback callback, int type, ConcurrentBundle bundle, long duration);

  void onStatus(int status);

  void onStart(ResultCallback callback, int type, ConcurrentBundle bundle);

  void onStop(ResultCallback callback, int type, ConcurrentBundle bundle);

  void onMessage(Message msg, long duration);
}
