/*
 * Holds back detection until a side panel or floating assistant ball that triggered the screenshot
 * has closed, then releases the "CollapseSignal" latch that DetectTask.onExecute waits on. Each
 * run checks the panel and either reposts itself or counts the latch down. mPanelExpanded
 * remembers between runs of this instance whether the panel was seen open. onException also counts
 * the latch down, so the waiting detector is released on failure too.
 */
package task;

import android.os.RemoteException;
import android.text.TextUtils;
import android.view.OplusWindowManager;

import app.feature.LongShotConfig;
import app.log.AppLog;
import app.log.AppLog.LogCategory;
import app.log.ConcurrentBundle;
import app.log.Logger2;
import app.log.ShotUtils;
import app.thread.EventListener;
import com.coloros.screenshot.screenshot.core.ScreenshotContext;
import task3.TaskMessage;

import java.util.concurrent.CountDownLatch;

public class CollapseTask extends BaseTask {

    /**
     * Trace: run 1 sees the panel open, sets this and reposts; run 2 sees it closed, clears this
     * and reposts after HIDE_FINISH_DELAY; run 3 sees it closed with the flag clear and counts
     * down.
     */
    private boolean mPanelExpanded = false;

    public CollapseTask(final ScreenshotContext handler, final String name, final long interval, final LogCategory level) {
        super(handler, name, interval, level);
    }

    @Override
    protected final void onException(ConcurrentBundle data, String error) {
        super.onException(data, error);
        // 发生异常时也要释放信号
        signalCollapse(data);
    }

    @Override
    protected final void onExecute(final ConcurrentBundle d) {
        final CountDownLatch signal = getCollapseSignal(d);
        // Without a latch the panel checks are skipped, so the task counts nothing down and does
        // not repost.
        if (checkPanelExpand(signal != null)) {
            mPanelExpanded = true;
            postDelayed(d, -1);
        } else {
            if (mPanelExpanded) {
                mPanelExpanded = false;
                postDelayed(d, LongShotConfig.TimingParams.HIDE_FINISH_DELAY.getValue());
            } else {
                mPanelExpanded = false;
                countDown(signal);
            }
        }
        super.onExecute(d);
    }

    private void signalCollapse(final ConcurrentBundle o) {
        final CountDownLatch signal = getCollapseSignal(o);
        countDown(signal);
    }

    private void countDown(final CountDownLatch signal) {
        if (null != signal) {
            signal.countDown();
        }
    }

    private boolean checkPanelExpand(boolean collapse) {
        boolean expanded = false;
        // The floating ball counts only when the screenshot came from "AssistantBall", and the
        // edge panel only when it came from "ScreenAssistant"; the edge panel is queried only if
        // the ball check fails.
        if (collapse) {
            // 检查悬浮球是否展开
            expanded = checkFloatAssistExpand()
                    && TextUtils.equals(handler.getScreenshotSource(), "AssistantBall");
            if (expanded) {
                AppLog.logVerbose(LogCategory.HIDE, logTag, "isFloatAssistExpand");
            } else {
                expanded = checkEdgePanelExpand()
                        && TextUtils.equals(handler.getScreenshotSource(), "ScreenAssistant");
                if (expanded) {
                    AppLog.logVerbose(LogCategory.HIDE, logTag, "isEdgePanelExpand");
                }
            }
        }
        if (!expanded) {
            AppLog.logVerbose(LogCategory.HIDE, logTag, "PanelExpand : none");
        }
        return expanded;
    }

    /**
     * 返回true 表示侧边栏展开
     *
     * @return boolean
     */
    private boolean checkEdgePanelExpand() {
        // A RemoteException, any other Exception, or a NoSuchMethodError (raised when the method
        // is absent at runtime) is logged and read as not expanded.
        try {
            OplusWindowManager windowManager = new OplusWindowManager();
            return windowManager.isEdgePanelExpand();
        } catch (RemoteException e) {
            Logger2.error(logTag, "RemoteException:" + e.toString());
        } catch (Exception e) {
            Logger2.error(logTag, "Exception:" + e.toString());
        } catch (NoSuchMethodError error) {
            Logger2.error(logTag, "Error:" + error.toString());
        }
        return false;
    }

    private boolean checkFloatAssistExpand() {
        // Failures are handled the same way as in checkEdgePanelExpand.
        try {
            OplusWindowManager windowManager = new OplusWindowManager();
            return windowManager.isFloatAssistExpand();
        } catch (RemoteException e) {
            Logger2.error(logTag, "RemoteException:" + e.toString());
        } catch (Exception e) {
            Logger2.error(logTag, "Exception:" + e.toString());
        } catch (NoSuchMethodError error) {
            Logger2.error(logTag, "Error:" + error.toString());
        }
        return false;
    }

    private CountDownLatch getCollapseSignal(final ConcurrentBundle o) {
        return ShotUtils.findLatch(o, "CollapseSignal");
    }

    @Override
    protected final EventListener getScheduler() {
        return TaskMessage.COLLAPSE;
    }

    @Override
    public final String getClassName() {
        return "TaskCollapse";
    }
}
