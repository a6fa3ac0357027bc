package app.thread;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

public final class MainThreads {
  /**
   * Holds the main-thread Handler only weakly, so it is rebuilt after being collected.
   */
  private static class HandlerHolder {
    private static WeakReference<Handler> handlerRef;

    static Handler getMainHandler() {
      // Creates a new Handler when none exists yet or the old one has been collected. The result
      // is returned from the same strong local path, so it is never null here.
      if (handlerRef == null || handlerRef.get() == null) {
        Handler handler = new Handler(Looper.getMainLooper());

        handlerRef = new WeakReference(handler);
      }
      return handlerRef.get();
    }

  }

  /**
   * Runs the action synchronously when already on the main thread. Otherwise it is posted to run
   * later on the main looper.
   */
  public static void runOnMainThread(Runnable action) {
    if (Looper.getMainLooper().isCurrentThread()) {
      action.run();
    } else {
      MainThreads.HandlerHolder.getMainHandler().post(action);
    }
  }

  /**
   * Runs action on the main thread and elseAction on any other thread. Nothing is posted to
   * another thread.
   */
  public static void runOnMainOrElse(Runnable action, Runnable elseAction) {
    if (Looper.getMainLooper().isCurrentThread()) {
      action.run();
    } else {
      elseAction.run();
    }
  }

  public static Handler getHandler() {
    return MainThreads.HandlerHolder.getMainHandler();
  }

}
