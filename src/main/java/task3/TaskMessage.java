/*
 * Named worker channels, each owning its own DelegateThread, that implement EventListener by
 * forwarding each callback to that thread. onStart goes to postMessage, onStop to sendMessage,
 * onPageCaptured to delayMessage and onStatus to removeMessage. initThread passes a name built
 * from the constant, such as ScreenshotThreads.CAPTURE, and destroyThread calls destroy on the
 * same thread.
 */
package task3;

import android.os.Message;

import com.coloros.screenshot.common.thread.DelegateThread;

import app.log.AppLog;
import app.log.ConcurrentBundle;
import app.log.ResultCallback;

import app.thread.EventListener;

public enum TaskMessage implements EventListener {
    BLUR,
    CAPTURE,
    COLLAPSE,
    DETECT,
    FINISH,
    FLUSH,
    FREE,
    GUIDUMP,
    INIT,
    LOAD,
    /**
     * The only constant built with both flags false, whatever the THREAD log category setting.
     */
    MONITOR(false, false),
    PREVIEW,
    RECYCLE,
    PROTECT;

    // Each constant handles its messages on its own delegate thread
    private final DelegateThread thread;

    /**
     * Constants without arguments pass false as isMain, and isCriticalTask follows whether the
     * THREAD log category is enabled.
     */
    TaskMessage() {
        this(false);
    }

    TaskMessage(final boolean debug) {
        this(debug, AppLog.LogCategory.THREAD.isEnabled());
    }

    TaskMessage(boolean isMain, boolean isCriticalTask) {
        this.thread = new DelegateThread(isMain, isCriticalTask);
    }

    public final void destroyThread() {
        this.thread.destroy();
    }

    public final void initThread() {
        this.thread.init("ScreenshotThreads." + name());
    }

    @Override
    public final void onMessage(Message message, long sendTime) {
        this.thread.sendMessageDelayed(message, sendTime);
    }

    @Override
    public final void onPageCaptured(ResultCallback statusListener, int delayMillis, ConcurrentBundle pageBundle, long param) {
        this.thread.delayMessage(statusListener, delayMillis, pageBundle, param);
    }

    @Override
    public final void onStart(ResultCallback statusListener, int resumeThreadToken, ConcurrentBundle pageBundle) {
        this.thread.postMessage(statusListener, resumeThreadToken, pageBundle);
    }

    @Override
    public final void onStatus(final int i) {
        this.thread.removeMessage(i);
    }

    @Override
    public final void onStop(ResultCallback statusListener, int resumeThreadToken, ConcurrentBundle pageBundle) {
        this.thread.sendMessage(statusListener, resumeThreadToken, pageBundle);
    }
}
