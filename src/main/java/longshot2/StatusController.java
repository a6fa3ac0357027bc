/*
 * Chooses the status text shown during a long screenshot capture and pushes it to a StatusView.
 * Length, bottom and idle requests are wrapped in tasks. Each task runs at once when auto mode is
 * on or the caller passes waitAutoMode; otherwise it is posted with a delay, and it replaces any
 * pending task of the same kind. Tasks act only when a view is set and the screenshot state is
 * ROLL. The outcome recorded by recordBottomStatus is shown once a ScrollState reports reaching
 * the bottom, and a stitch-limit outcome first triggers a polling re-check. The volatile flags
 * autoMode, textVisible, scrolled and retrying decide what reaches the view, so setView should
 * come before any update.
 */
package longshot2;

import android.content.Context;

import app.log.AppLog;
import app.log.Logger2;

import com.coloros.screenshot.screenshot.core.ScreenshotContext;
import com.coloros.screenshot.screenshot.state.ScreenshotState;
import com.lanmenix.talnoren.R;

public class StatusController {
    private static final String TAG = "[TalnoRen]" + AppLog.padTag("LongshotStateTextHandler");
    private final ScreenshotContext screenshotContext;
    private final Context context;

    /**
     * The most recently created task of each kind is kept so a newer request can remove it from
     * the view before it runs.
     */
    private BaseUpdateTask bottomTask = null;
    private BaseUpdateTask lengthTask = null;
    private BaseUpdateTask idleTask = null;
    /**
     * Pending runnable from setTextVisible(true), removed when setTextVisible is called again.
     */
    private Runnable textVisibleRunnable = null;

    /**
     * Last outcome reported through recordBottomStatus; while null, applyBottomStatus shows
     * nothing and returns false.
     */
    private StatusText bottomStatus = null;
    private StatusView view = null;
    /**
     * Number of 100 ms re-checks done during the stitch-limit retry; reset to 0 when the retry
     * ends.
     */
    private int retryCount = 0;

    private volatile boolean scrolled = false;
    private volatile boolean autoMode = false;
    private volatile boolean textVisible = true;
    /**
     * Allows a single stitch-limit retry; cleared when the retry starts and set again by
     * setAutoMode(true).
     */
    private volatile boolean allowRetry = true;
    /**
     * True while the stitch-limit polling runs; applyBottomStatus declines every other bottom
     * attempt until it ends.
     */
    private volatile boolean retrying = false;
    /**
     * Last text requested through showStatusText, recorded even while text is hidden.
     */
    private volatile CharSequence statusText = null;

    public interface Callback {
        void onDone();
    }

    public interface LoadCallback extends Callback {
        void onLoaded();
    }

    /**
     * Empty callback used by updateStatusSilently.
     */
    private static void noop() {
    }

    /**
     * NONE and any unmatched type make updateStatusText do nothing.
     */
    public enum UpdateType {
        NONE, LOAD, EDIT, BOTTOM, IDLE, LENGTH
    }

    /**
     * Maps each reported capture outcome to the text shown once the bottom is reached.
     */
    public enum ReportType {
        BOTTOM(StatusText.BOTTOM),
        UI_CHANGED(StatusText.TOP_UI_CHANGED),
        STITCH_ERROR(StatusText.ERROR),
        STITCH_LIMIT(StatusText.LIMIT);

        StatusText status;

        ReportType(StatusText status) {
            this.status = status;
        }
    }

    public interface StatusView {

        void setStatusText(CharSequence text);

        void performHapticFeedback();

        void notifyEndAutoMode(boolean isReachBottom);

        void postExecute(Runnable runnable, long delay);

        void removeExecute(Runnable runnable);
    }

    /**
     * Text is cached on the enum constants, so it is shared by every controller, and each
     * constructor reloads it from its own context.
     */
    private enum StatusText {
        RUN(R.string.longshot_run),
        LOAD(R.string.longshot_load),
        EDIT(R.string.shot_edit),
        BOTTOM(R.string.reach_bottom),
        TOP_UI_CHANGED(R.string.top_activity_changed),
        ERROR(R.string.stitch_error),
        LIMIT(R.string.stitch_limit),
        AUTO(R.string.longshot_auto);

        private final int textRes;
        private CharSequence text;

        StatusText(int textRes) {
            this.textRes = textRes;
        }

        static void loadTexts(Context context) {
            for (StatusText text : StatusText.values()) {
                text.loadText(context);
            }
        }

        private void loadText(Context context) {
            text = context.getText(textRes);
        }

        CharSequence getText() {
            return text;
        }
    }

    /**
     * Every method has a default, so an empty implementation reports not at bottom, not editable,
     * not loading, and a size of -1 by -1.
     */
    public interface ScrollState {
        default boolean isReachBottom() {
            return false;
        }

        default boolean isEditable() {
            return false;
        }

        default boolean isLoading() {
            return false;
        }

        default int getWidth() {
            return -1;
        }

        default int getHeight() {
            return -1;
        }

        default void refresh() {
        }
    }

    /**
     * Base of the delayed update tasks; it holds the scroll state and callback captured when the
     * request was made.
     */
    private abstract class BaseUpdateTask implements Runnable {
        protected final ScrollState bottomStatusInfo;
        protected final Callback callback;

        BaseUpdateTask(ScrollState status, Callback cb) {
            if (status == null) {
                // A null state is replaced by an all-default ScrollState so doUpdate never needs a
                // null check; a bottom task then falls through to the edit text.
                bottomStatusInfo = new ScrollState() {};
            } else {
                bottomStatusInfo = status;
            }
            callback = cb;
        }

        @Override
        public void run() {
            ScreenshotState state = screenshotContext.getState();
            AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "BaseUpdateStatus : run, state=" + state);
            // The state is read when the task runs, not when it is created; the do-while(false)
            // lets break skip doUpdate when there is no view or the state is not ROLL.
            do {
                if (null == view || !ScreenshotState.ROLL.equals(state)) {
                    break;
                }

                AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "BaseUpdateStatus : onRun");
                doUpdate();
            } while (false);
        }

        protected abstract void doUpdate();
    }

    public StatusController(ScreenshotContext context) {
        screenshotContext = context;
        this.context = context.getContext();
        // Texts are resolved once here, so later updates only read the cached CharSequences.
        StatusText.loadTexts(this.context);
    }

    public void setView(StatusView view) {
        this.view = view;
    }

    public void updateStatus(UpdateType type, ScrollState status, Callback cb) {
        updateStatusText(type, status, cb, false);
    }

    /**
     * As above; waitAutoMode runs the update even while auto mode has not started yet.
     */
    public void updateStatus(UpdateType type, ScrollState status, Callback cb, boolean waitAutoMode) {
        updateStatusText(type, status, cb, waitAutoMode);
    }

    public void updateStatusSilently(UpdateType type, ScrollState status, boolean waitAutoMode) {
        updateStatusText(type, status, StatusController::noop, waitAutoMode);
    }

    public void setTextVisible(boolean visible, ScrollState bottomStatusInfo) {

        // Cancels an earlier pending restore so only the latest one runs.
        Runnable runnable = textVisibleRunnable;
        if (runnable != null) {
            view.removeExecute(runnable);
        }
        if (!visible) {
            // With textVisible false, showStatusText only records text, so later updates stay
            // hidden until the restore runs.
            textVisible = false;

            applyNoneStatus();
        } else {
            if (null != view) {

                // Sets the size text directly on the view, bypassing textVisible, and 1000 ms
                // later restoreTextVisible shows the normal status again.
                view.setStatusText(buildLengthText("setTextVisible", bottomStatusInfo));
                textVisibleRunnable = () -> restoreTextVisible(bottomStatusInfo);

                view.postExecute(textVisibleRunnable, 1000);
            }
        }
    }

    public void endAutoMode() {
        if (null != view) {
            // false tells the view that auto mode ended without reaching the bottom.
            view.notifyEndAutoMode(false);

            setAutoMode(false);
        }
    }

    private void updateStatusText(UpdateType type, ScrollState status, Callback cb, boolean waitAutoMode) {
        if (null == view) {
            return;
        }

        AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "updateStatusText : type=" + type);

        // Example: with autoMode false and waitAutoMode false, a LENGTH request is posted with a
        // 400 ms delay rather than run at once.
        boolean execute = waitAutoMode || autoMode;
        switch (type) {
            // LOAD and EDIT apply at once and call cb.onDone, so cb must not be null for them.
            case LOAD:
                applyLoadStatus();
                cb.onDone();
                break;
            case EDIT:
                applyEditStatus();
                cb.onDone();
                break;
            case LENGTH:

                // Removing the pending task first keeps only the newest length request; bottom and
                // idle requests below do the same.
                BaseUpdateTask task = lengthTask;
                if (null != task) {
                    view.removeExecute(task);
                }
                lengthTask = new UpdateLengthTask(status, cb);
                if (execute) {
                    AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "updateStatusText : run UpdateLengthStatus");

                    lengthTask.run();
                } else {
                    AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "updateStatusText : post UpdateLengthStatus");

                    view.postExecute(lengthTask, 400);
                }
                break;
            case BOTTOM:

                task = bottomTask;
                if (null != task) {
                    view.removeExecute(task);
                }
                bottomTask = new UpdateBottomTask(status, cb);
                if (execute) {
                    AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "updateStatusText : run UpdateBottomStatus");

                    bottomTask.run();
                } else {
                    AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "updateStatusText : post UpdateBottomStatus");

                    view.postExecute(bottomTask, 400);
                }
                break;
            case IDLE:

                task = idleTask;
                if (null != task) {
                    view.removeExecute(task);
                }
                idleTask = new UpdateIdleTask(status, cb);
                if (execute) {
                    AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "updateStatusText : run UpdateIdleStatus");

                    idleTask.run();
                } else {
                    AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "updateStatusText : post UpdateIdleStatus");

                    // Idle updates wait 1000 ms, longer than the 400 ms used for length and
                    // bottom.
                    view.postExecute(idleTask, 1000);
                }
                break;
            case NONE:
            default:
                break;
        }
    }

    /**
     * Returns the text of the recorded bottom outcome, not the text currently on screen; null when
     * nothing was recorded.
     */
    public CharSequence getStatusText() {
        StatusText t = bottomStatus;
        if (null != t) {
            return t.getText();
        }
        return null;
    }

    public void performHaptic() {
        // Haptic feedback is skipped while auto mode is on.
        if (!autoMode) {

            AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "performHapticFeedback : execute");
            view.performHapticFeedback();
        } else {
            AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "performHapticFeedback : ignore under auto mode");
        }
    }

    public void recordBottomStatus(ReportType status) {
        bottomStatus = status.status;
        AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "recordBottomStatus : " + status + ", mText=" + bottomStatus.getText());
    }

    public void recordScrolled(boolean scrolled) {
        if (this.scrolled != scrolled) {
            AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "recordScrolled : " + scrolled);

            this.scrolled = scrolled;
        }
    }

    /**
     * Turning auto mode on shows the AUTO text directly on the view and re-arms the stitch-limit
     * retry; turning it off only clears the flag and leaves the text as it is.
     */
    public void setAutoMode(boolean mode) {
        autoMode = mode;
        AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "setAutoMode : " + mode);
        if (mode) {
            applyAutoStatus();
            allowRetry = true;
        }
    }

    /**
     * Checks run in order: editable, then loading, then bottom. onDone is called only when the
     * bottom text was actually shown, and loading calls onLoaded only for a LoadCallback.
     */
    private class UpdateBottomTask extends BaseUpdateTask {

        UpdateBottomTask(ScrollState status, Callback cb) {
            super(status, cb);
        }

        @Override
        protected void doUpdate() {
            AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "UpdateBottomStatus : run");
            if (bottomStatusInfo.isEditable()) {
                AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "UpdateBottomStatus : try setStatusTextAsEdit");

                applyEditStatus();
            } else if (bottomStatusInfo.isLoading()) {
                AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "UpdateBottomStatus : try setStatusTextAsLoad");

                applyLoadStatus();

                if (callback instanceof LoadCallback) {
                    ((LoadCallback) callback).onLoaded();
                }
            } else {

                if (bottomStatusInfo.isReachBottom()) {
                    AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "UpdateBottomStatus : try setStatusTextAsBottom");
                    if (applyBottomStatus(bottomStatusInfo)) {
                        AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "UpdateBottomStatus : setStatusTextAsBottom success");

                        callback.onDone();
                    }
                } else {
                    AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "UpdateBottomStatus : try setStatusTextAsEdit");

                    applyEditStatus();
                }
            }
        }
    }

    /**
     * Tries the bottom text first, then loading, and falls back to the edit text, including when
     * the bottom text could not be applied; the callback is never called.
     */
    private class UpdateIdleTask extends BaseUpdateTask {

        UpdateIdleTask(ScrollState status, Callback cb) {
            super(status, cb);
        }

        @Override
        protected void doUpdate() {
            AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "UpdateIdleStatus : run");
            if (bottomStatusInfo.isReachBottom()) {
                AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "UpdateIdleStatus : try setStatusTextAsBottom");
                if (applyBottomStatus(bottomStatusInfo)) {
                    AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "UpdateIdleStatus : setStatusTextAsBottom success");
                    return;
                }
            } else if (bottomStatusInfo.isLoading()) {
                AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "UpdateBottomStatus : try setStatusTextAsLoad");
                applyLoadStatus();
                return;
            }
            AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "UpdateIdleStatus : try setStatusTextAsEdit");

            applyEditStatus();
        }
    }

    /**
     * Does nothing in auto mode. Otherwise it shows the size text when text is visible, then
     * requests an IDLE update with the same state and callback; since autoMode is false, that
     * update is posted 1000 ms later.
     */
    private class UpdateLengthTask extends BaseUpdateTask {
        UpdateLengthTask(ScrollState bottomStatusInfo, Callback cb) {
            super(bottomStatusInfo, cb);
        }

        @Override
        protected void doUpdate() {
            if (!autoMode) {
                if (textVisible) {
                    showStatusText(buildLengthText("UpdateLengthStatus", bottomStatusInfo));
                }
                updateStatus(UpdateType.IDLE, bottomStatusInfo, callback);
            }
        }
    }

    /**
     * Returns true only when the bottom text was shown. A LIMIT outcome, a running retry or an
     * unrecorded outcome returns false.
     */
    private boolean applyBottomStatus(ScrollState status) {
        AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "setStatusTextAsBottom : LongshotBottomText=" + bottomStatus);

        StatusText status2 = bottomStatus;
        if (null != status2) {
            // The first LIMIT outcome starts a delayed re-check instead of showing the text at
            // once.
            if (allowRetry && StatusText.LIMIT.equals(status2)) {

                // On the stitch limit, re-check the bottom state later before showing the text
                AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "setStatusTextAsBottom : is reach limit, try again");
                allowRetry = false;
                retrying = true;
                retryCount = 0;
                // The first check runs after 200 ms and later ones every 100 ms. With the limit of
                // 40, 42 checks run in all, the last at 200 + 41 × 100 = 4300 ms.
                view.postExecute(() -> {
                    onRetryBottomCheckLater(status);
                }, 200);

                return false;
            } else if (retrying) {
                AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "setStatusTextAsBottom : try again running");

                return false;
            }

            AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "setStatusTextAsBottom : IsAutoMode=" + autoMode);
            // Reaching the bottom ends auto mode, and true tells the view the bottom was reached.
            if (autoMode) {

                Logger2.debug(TAG, "setStatusTextAsBottom : end auto mode");
                view.notifyEndAutoMode(true);

                setAutoMode(false);
            }

            AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "setStatusTextAsBottom : setStatusText : " + status2);

            showStatusText(status2.getText());
            return true;
        } else {
            return false;
        }
    }

    private void applyEditStatus() {
        if (!autoMode) {
            StatusText text;
            // RUN is shown until a scroll is recorded, EDIT afterwards.
            if (scrolled) {
                text = StatusText.EDIT;
            } else {
                text = StatusText.RUN;
            }
            AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "setStatusTextAsEdit : setStatusText : " + text);

            showStatusText(text.getText());
        } else {
            AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "setStatusTextAsEdit : ignore under auto mode");
        }
    }

    private void applyLoadStatus() {
        if (!autoMode) {
            AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "setStatusTextAsLoad : setStatusText");

            showStatusText(StatusText.LOAD.getText());
        } else {
            AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "setStatusTextAsLoad : ignore under auto mode");
        }
    }

    private void applyNoneStatus() {
        AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "setStatusTextAsNone : setStatusText");

        // Clears the text directly on the view, ignoring textVisible.
        view.setStatusText(null);
    }

    private void showStatusText(CharSequence text) {
        if (null == view) {
            return;
        }
        // The text is stored even when hidden, but the view only receives it while textVisible is
        // true.
        statusText = text;
        if (textVisible) {
            view.setStatusText(text);
        }
    }

    private void checkReachBottomWhenLimit(ScrollState bottomStatusInfo) {

        // The state is refreshed before each check so that bottom detection sees current data.
        bottomStatusInfo.refresh();

        AppLog.logVerbose(AppLog.LogCategory.TRACK, TAG, "checkWhetherReachBottomWhenLimit : check again");
        if (bottomStatusInfo.isReachBottom()) {
            AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "checkWhetherReachBottomWhenLimit : set again");

            // retrying is cleared before calling applyBottomStatus, which would decline otherwise;
            // allowRetry is already false, so the LIMIT text is shown this time.
            retrying = false;
            retryCount = 0;

            applyBottomStatus(bottomStatusInfo);
        } else if (retryCount <= 40) {
            AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "checkWhetherReachBottomWhenLimit : retry again");

            retryCount++;
            view.postExecute(() -> {
                onRetryBottomCheck(bottomStatusInfo);
            }, 100);
        } else {
            // After the last check the retry ends without showing the bottom text.
            retrying = false;
            retryCount = 0;
        }
    }

    private void onRetryBottomCheck(ScrollState bottomStatusInfo) {
        checkReachBottomWhenLimit(bottomStatusInfo);
    }

    private void onRetryBottomCheckLater(ScrollState bottomStatusInfo) {
        checkReachBottomWhenLimit(bottomStatusInfo);
    }

    private CharSequence buildLengthText(String tag, ScrollState bottomStatusInfo) {

        int width = bottomStatusInfo.getWidth();
        int height = bottomStatusInfo.getHeight();
        AppLog.logVerbose(AppLog.LogCategory.UI, TAG, tag + " : run");

        AppLog.logVerbose(AppLog.LogCategory.UI, TAG, tag + " : w=" + width + ", h=" + height);

        // Width and height are passed as strings into the length format resource, so an
        // all-default state yields -1 for both.
        return context.getString(R.string.length, Integer.toString(width), Integer.toString(height));
    }

    private void restoreTextVisible(ScrollState bottomStatusInfo) {
        // Makes text visible again, then refreshes the state and runs an IDLE update at once
        // through waitAutoMode, with no callback.
        textVisible = true;

        bottomStatusInfo.refresh();

        updateStatusSilently(UpdateType.IDLE, bottomStatusInfo, true);
    }

    private void applyAutoStatus() {
        AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "setStatusTextAsAuto");

        // Writes the AUTO text directly to the view, ignoring textVisible.
        view.setStatusText(StatusText.AUTO.getText());
    }
}
