/*
 * Named worker threads, each wrapping one DelegateThread. Tasks choose one through getScheduler:
 * CaptureTask uses CAPTURE, SaveSelectedTask uses SAVER and SaveStitchTask uses STITCHER. As an
 * EventListener, each constant maps the task callbacks to thread messaging: delayed, posted, sent
 * and removed messages. init, register and destroy manage the thread itself.
 */
package com.lanmenix.talnoren.task;

import android.os.Handler;
import android.os.Message;

import com.coloros.screenshot.common.thread.DelegateThread;

import app.thread.EventListener;

import app.log.AppLog;
import app.log.ConcurrentBundle;
import app.log.ResultCallback;

public enum TalnorenThread implements EventListener {
    CONTROLLER,
    CAPTURE,
    FINISH,
    FLUSH,
    PREVIEW,
    COUNTDOWN,
    SAVER,
    STITCHER;

    private final DelegateThread thread;

    private TalnorenThread(boolean inTest, boolean logTime) {
        thread = new DelegateThread(inTest, logTime);
    }

    private TalnorenThread(boolean inTest) {
        // logTime follows whether the THREAD log category is enabled when this enum is first
        // loaded. Every constant uses the no-argument constructor, so inTest is false for all of
        // them.
        this(inTest, AppLog.LogCategory.THREAD.isEnabled());
    }

    private TalnorenThread() {
        this(false);
    }

    /**
     * A delayed message; onStart posts and onStop sends the same callback and params without
     * delay.
     */
    @Override
    public final void onPageCaptured(ResultCallback callback, int message, ConcurrentBundle params, long delay) {
        thread.delayMessage(callback, message, params, delay);
    }

    @Override
    public final void onStatus(int message) {
        thread.removeMessage(message);
    }

    @Override
    public final void onStart(ResultCallback callback, int message, ConcurrentBundle params) {
        thread.postMessage(callback, message, params);
    }

    @Override
    public final void onStop(ResultCallback callback, int message, ConcurrentBundle params) {
        thread.sendMessage(callback, message, params);
    }

    @Override
    public final void onMessage(Message message, long delay) {
        thread.sendMessageDelayed(message, delay);
    }

    public final void destroy() {
        thread.destroy();
    }

    public final void init() {
        // The thread is named "TalnorenThreads." plus the constant, for example
        // TalnorenThreads.SAVER.
        thread.init("TalnorenThreads." + name());
    }

    public final void register(Handler.Callback callback) {
        thread.register(callback);
    }

    public final void sendEmptyMessage(int message) {
        thread.sendEmptyMessage(message);
    }
}
