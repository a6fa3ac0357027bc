/*
 * Gives each lifecycle constant its own DelegateThread worker and forwards every EventListener
 * callback to it, mapping the callbacks onto delayed, posted, sent and removed messages with their
 * arguments unchanged. initWorker names the worker's thread after the constant, and destroyWorker
 * tears that worker down.
 */
package app.longshot4;

import android.os.Message;

import com.coloros.screenshot.common.thread.DelegateThread;

import app.thread.EventListener;

import app.log.ConcurrentBundle;
import app.log.ResultCallback;
import app.log.AppLog;

public enum ModuleLifecycle implements EventListener {
    COMPARE,
    END,
    HIDE,
    MATCH,
    OBTAIN,
    PREPARE,
    SCROLL,
    STITCH,
    STOP,
    TRIM;

    private final DelegateThread worker;

    /**
     * Every constant uses the no-argument constructor, so each worker gets false as its first flag
     * and the THREAD log category's enabled state as its second.
     */
    ModuleLifecycle(boolean decryptable) {
        this(decryptable, AppLog.LogCategory.THREAD.isEnabled());
    }

    ModuleLifecycle(boolean encryptOutput, boolean signInput) {
        worker = new DelegateThread(encryptOutput, signInput);
    }

    ModuleLifecycle() {
        this(false);
    }

    @Override
    public final void onPageCaptured(
            ResultCallback r, int result, ConcurrentBundle concurrentBundle, long delayMillis) {
        worker.delayMessage(r, result, concurrentBundle, delayMillis);
    }

    @Override
    public final void onStatus(int result) {
        worker.removeMessage(result);
    }

    @Override
    public final void onStart(ResultCallback result, int what, ConcurrentBundle b) {
        worker.postMessage(result, what, b);
    }

    @Override
    public final void onStop(ResultCallback code, int what, ConcurrentBundle bundle) {
        worker.sendMessage(code, what, bundle);
    }

    @Override
    public final void onMessage(Message code, long time) {
        worker.sendMessageDelayed(code, time);
    }

    public final void destroyWorker() {
        worker.destroy();
    }

    public final void initWorker() {
        // The thread name is "LongshotThreads." followed by the constant name, for example
        // LongshotThreads.STITCH.
        worker.init("LongshotThreads." + name());
    }

}
