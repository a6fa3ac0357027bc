package com.coloros.screenshot.common.anim;

import app.log.AppLog;

/**
 * Coordinates the timing between the UI switch source animation and the target start.
 */
public class AnimController {
    private static final String TAG = "[TalnoRen]" + AppLog.padTag("AnimTimingSequenceTuner");
    private final Object sourceLock = new Object();
    private final Object targetLock = new Object();
    private final Object pendingLock = new Object();
    /**
     * Each flag has its own lock. pendingLock guards the single deferred runnable shared by
     * runWhenReady and the two setters.
     */
    private volatile boolean sourceAnimEnd;
    private volatile boolean targetStarted;
    private volatile Runnable pendingRunnable;

    /**
     * Starts with both flags true, so runWhenReady runs immediately until a flag is cleared.
     */
    private AnimController() {
        init();
    }

    /**
     * single instance method.
     *
     * @return AnimController
     */
    public static AnimController getInstance() {
        // Holder is loaded on the first call, so the instance is created lazily and once,
        // guaranteed by class-loading rules.
        return Holder.INSTANCE;
    }

    /**
     * Reset the specified stage.
     *
     * @param stage Animation stage.
     */
    public static void resetPhase(AnimStage stage) {
        stage.reset();
    }

    /**
     * Set the stage ready flag.
     *
     * @param stage Animation stage.
     * @param ready Ready flag.
     */
    public static void setPhaseReady(AnimStage stage, boolean ready) {
        stage.setReady(ready);
    }

    /**
     * Run the runnable after the specified stage.
     * On ready, run it immediately. Otherwise, it will run after the stage is ready.
     *
     * @param stage    Animation stage.
     * @param runnable Runnable which needs to be run later.
     */
    public static void runAfterPhase(AnimStage stage, Runnable runnable) {
        // A null runnable is ignored and leaves any deferred stage task in place.
        if (runnable != null) {
            stage.runOrDefer(runnable);
        }
    }

    /**
     * Run the runnable after the target UI is initialized.
     * On ready, run it immediately. Otherwise, it will run after ready.
     *
     * @param runnable Runnable which needs to be run later.
     */
    public void runAfterTargetUiInit(Runnable runnable) {
        AnimController.runAfterPhase(AnimStage.AFTER_TARGET_UI_INIT, runnable);
    }

    /**
     * Set the ready flag to indicate that the operation of the specified stage is ready
     * or not.
     *
     * @param ready ready flag.
     */
    public void setTargetUiInitReady(boolean ready) {
        AnimController.setPhaseReady(AnimStage.AFTER_TARGET_UI_INIT, ready);
    }

    private void runPendingIfReady() {
        // Runs only when both flags are true. Each setter calls this, so whichever flag turns true
        // last releases the waiting runnable.
        if (isSourceAnimEnd() && isTargetStarted()) {
            synchronized (pendingLock) {
                if (pendingRunnable != null) {
                    final Runnable pending = pendingRunnable;
                    // Cleared before running, so a runnable that calls runWhenReady again keeps
                    // its new registration.
                    pendingRunnable = null;
                    pending.run();
                }
            }
        }
    }

    /**
     * Run the runnable if source animation ends and the target starts.
     * On ready, run it immediately. Otherwise, it will run after ready.
     *
     * @param runnable Runnable which needs to be run later.
     */
    public void runWhenReady(Runnable runnable) {
        if (runnable != null) {
            // Only one runnable can wait. A second call while not ready replaces the first, which
            // then never runs.
            if (isSourceAnimEnd() && isTargetStarted()) {
                runnable.run();
            } else {
                synchronized (pendingLock) {
                    pendingRunnable = runnable;
                }
            }
        }
    }

    /**
     * Initialize instance.
     */
    public void init() {
        AppLog.logVerbose(AppLog.LogCategory.ANIM, TAG, "init");
        // Both flags go back to true and any waiting runnable is dropped without running. The
        // AFTER_TARGET_UI_INIT stage is reset as well.
        synchronized (sourceLock) {
            sourceAnimEnd = true;
        }
        synchronized (targetLock) {
            targetStarted = true;
        }
        synchronized (pendingLock) {
            pendingRunnable = null;
        }
        AnimController.resetPhase(AnimStage.AFTER_TARGET_UI_INIT);
    }

    /**
     * Check whether the UI switch source animation has ended.
     *
     * @return true if end, otherwise false.
     */
    public boolean isSourceAnimEnd() {
        synchronized (sourceLock) {
            AppLog.logVerbose(AppLog.LogCategory.ANIM, TAG, "isUISwitchSourceAnimEnd : " + sourceAnimEnd);
            return sourceAnimEnd;
        }
    }

    /**
     * Check whether the UI switch target has started.
     *
     * @return true if started, otherwise false.
     */
    public boolean isTargetStarted() {
        synchronized (targetLock) {
            AppLog.logVerbose(AppLog.LogCategory.ANIM, TAG, "isUISwitchTargetStart : " + targetStarted);
            return targetStarted;
        }
    }

    /**
     * Whether the UI switch is ready: the source animation has ended and the target has started
     * (what runWhenReady waits for).
     */
    public boolean isReady() {
        return isSourceAnimEnd() && isTargetStarted();
    }

    /**
     * Whether UI switch steps may go on: the switch is ready.
     */
    public boolean isEnabled() {
        return isReady();
    }

    /**
     * Whether no runnable is waiting for the switch to become ready.
     */
    public boolean isIdle() {
        synchronized (pendingLock) {
            return pendingRunnable == null;
        }
    }

    /**
     * Set source animation end flag.
     *
     * @param isSourceAnimEnd Whether the UI switch source animation has ended.
     */
    public void setSourceAnimEnd(boolean isSourceAnimEnd) {
        synchronized (sourceLock) {
            sourceAnimEnd = isSourceAnimEnd;
            AppLog.logVerbose(AppLog.LogCategory.ANIM, TAG, "setUISwitchSourceAnimEnd : " + sourceAnimEnd);
        }
        runPendingIfReady();
    }

    /**
     * Set target started flag.
     *
     * @param isTargetStarted Whether the UI switch target has started.
     */
    public void setTargetStarted(boolean isTargetStarted) {
        synchronized (targetLock) {
            targetStarted = isTargetStarted;
            AppLog.logVerbose(AppLog.LogCategory.ANIM, TAG, "setUISwitchTargetStart : " + targetStarted);
        }
        runPendingIfReady();
    }

    private static class Holder {
        private static AnimController INSTANCE = new AnimController();
    }
}
