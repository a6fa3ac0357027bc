/*
 * Each constant gates one runnable behind a ready flag. runOrDefer runs the runnable now when the
 * stage is ready; otherwise it stores it, replacing any earlier stored one, until setReady(true)
 * dispatches it. Both constants post their work to the main thread's handler, and reset restores
 * the ready, empty state.
 */
package com.coloros.screenshot.common.anim;

import thread.AppThreads;

/**
 * Animation stage controller.
 */
public enum AnimStage {
    /**
     * Tackle tasks after target UI is initialized.
     */
    AFTER_TARGET_UI_INIT(true),

    /**
     * Tackle tasks after end start longshot.
     */
    AFTER_END_START_LONGSHOT(true);

    private final Object lock = new Object();
    private volatile boolean ready = true;
    private volatile Runnable pendingRunnable = null;
    private final boolean runOnMainThread;

    AnimStage(boolean runOnMainThread) {
        this.runOnMainThread = runOnMainThread;
    }

    private void dispatch(Runnable runnable) {
        if (runOnMainThread) {
            AppThreads.MAIN.getHandler().post(runnable);
        } else {
            runnable.run();
        }
    }

    void reset() {
        synchronized (lock) {
            ready = true;
            pendingRunnable = null;
        }
    }

    /**
     * A null runnable is ignored, so it cannot clear one that is already stored.
     */
    void runOrDefer(Runnable runnable) {
        if (runnable != null) {
            synchronized (lock) {
                if (ready) {
                    dispatch(runnable);
                } else {
                    pendingRunnable = runnable;
                }
            }
        }
    }

    void setReady(boolean isReady) {
        synchronized (lock) {
            ready = isReady;
            // Setting ready to false keeps the stored runnable for a later call with true.
            if (ready && (pendingRunnable != null)) {
                dispatch(pendingRunnable);
                pendingRunnable = null;
            }
        }
    }
}
