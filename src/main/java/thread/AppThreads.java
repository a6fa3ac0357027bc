package thread;

import android.os.Handler;
import android.os.Message;

import com.coloros.screenshot.common.thread.DelegateThread;

import app.log.AppLog;
import app.log.ConcurrentBundle;
import app.log.ResultCallback;

import app.thread.EventListener;

/**
 * Process-wide threads. Each constant owns one DelegateThread; MAIN and TOAST (which adds and
 * removes the toast window) run on the main looper, COMMIT on its own worker thread. start names
 * the thread "AppThreads." plus the constant name.
 */
public enum AppThreads implements EventListener {
    MAIN(true),
    TOAST(true),
    COMMIT;

    private final DelegateThread thread;

    AppThreads() {
        this(false);
    }

    AppThreads(boolean isMain) {
        this.thread = new DelegateThread(isMain, AppLog.LogCategory.THREAD.isEnabled());
    }

    public final void start() {
        thread.init("AppThreads." + name());
    }

    public final Handler getHandler() {
        return thread.getHandler();
    }

    public final void registerCallback(Handler.Callback callback) {
        thread.register(callback);
    }

    public final void unregisterCallback(Handler.Callback callback) {
        thread.unregister(callback);
    }

    public final void removeMessages(int what) {
        thread.removeMessage(what);
    }

    public final void sendEmpty(int what) {
        thread.sendEmptyMessage(what);
    }

    /**
     * Runs at once when called on this thread, otherwise it is queued.
     */
    public final void sendMessage(ResultCallback cb, int what, ConcurrentBundle bundle) {
        thread.sendMessage(cb, what, bundle);
    }

    /**
     * Runs the callback in the calling thread without queueing.
     */
    public final void sendSync(ResultCallback cb, int what, ConcurrentBundle bundle) {
        thread.execCallback(cb, what, bundle);
    }

    public final void sendMessageDelayed(ResultCallback cb, int what, ConcurrentBundle bundle, long delay) {
        thread.delayMessage(cb, what, bundle, delay);
    }

    @Override
    public final void onMessage(Message message, long delay) {
        thread.sendMessageDelayed(message, delay);
    }

    @Override
    public final void onPageCaptured(ResultCallback callback, int what, ConcurrentBundle bundle, long delay) {
        thread.delayMessage(callback, what, bundle, delay);
    }

    @Override
    public final void onStart(ResultCallback callback, int what, ConcurrentBundle bundle) {
        thread.postMessage(callback, what, bundle);
    }

    @Override
    public final void onStatus(int what) {
        thread.removeMessage(what);
    }

    @Override
    public final void onStop(ResultCallback callback, int what, ConcurrentBundle bundle) {
        thread.sendMessage(callback, what, bundle);
    }
}
