package worker;

import android.os.Message;

import com.coloros.screenshot.common.thread.DelegateThread;

import app.log.AppLog;
import app.log.ConcurrentBundle;
import app.log.ResultCallback;

import app.thread.EventListener;

/**
 * Worker threads of the global service tasks; init names the thread "GlobalThreads." plus the
 * constant name and destroy ends it.
 */
public enum TaskType implements EventListener {
    DELETE;

    private final DelegateThread thread = new DelegateThread(false, AppLog.LogCategory.THREAD.isEnabled());

    public final void init() {
        thread.init("GlobalThreads." + name());
    }

    public final void destroy() {
        thread.destroy();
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
