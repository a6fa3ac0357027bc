/*
 * Runs the capture step of a long screenshot. It reads a dump of window and scroll data and writes
 * it into the shared ScrollState, which holds both last and current values. It then captures a
 * frame through LongshotImpl, scales it, and wraps it in a Shot with an EditList that pairs each
 * last value with its current one. shouldStitch chooses between pixel stitching, driven by the
 * bundle's "ScrollPoint" entry, and stitching by the dumped view rectangles. Both the finish and
 * exception paths send OBTAIN_COMPLETE before the base handling runs.
 */
package app.longshot.task;

import android.graphics.Bitmap;
import android.graphics.Rect;

import app.cache.ModeController;
import app.feature.LongShotConfig;
import hypnus.HypnusAction;
import app.longshot4.ModuleLifecycle;
import app.log.AppLog;
import app.log.AppLog.LogCategory;
import app.log.ConcurrentBundle;
import app.longshot.LongshotContext;
import app.longshot.LongshotMessage;
import app.longshot.ScrollState;
import app.longshot2.LongshotImpl;
import app.longshot3.LongshotConfigKey;
import app.longshot3.LongshotSceneManager;
import app.talnoren.BitmapUtils2;
import app.edit.EditList;
import app.scroll.DumpInfo;
import app.scroll.JsonHelper;
import app.scroll.ScrollInfo;
import app.scroll.WindowInfo;
import app.shot.cache.Shot;
import app.shot.cache.ShotPool;
import app.thread.EventListener;
import com.coloros.screenshot.common.impl.ImplDump;
import screenshot.longshot.LongshotScaler;

import java.util.List;

public class ObtainTask extends BaseTask {
    /**
     * Its dump() value is handed to JsonHelper.extractDump at the start of each run, together with
     * the "Obtain" label.
     */
    private final ImplDump sessionName = new ImplDump("longshot");
    /**
     * Built once from the task's context and reused for every takeLongshot call this task makes.
     */
    private final LongshotImpl stitcher;

    @Override
    protected EventListener getScheduler() {
        return ModuleLifecycle.OBTAIN;
    }

    public ObtainTask(LongshotContext context, String label, long delayMs, LogCategory logCategory) {
        super(context, label, delayMs, logCategory);
        this.stitcher = new LongshotImpl(context);
    }

    @Override
    protected void onExecute(ConcurrentBundle bundle) {
        context.setHypnusAction(HypnusAction.ACTION_INSTALLATION.getValue());
        List<WindowInfo> currSessionList;
        Rect scrollCaptured;
        boolean useIdMode;
        String childLauncher;
        Rect parentFullRect;
        Rect parentClipRect;
        int parentId;
        String usePixelStitchModeStr;
        String CurrScrollRectStr;
        Rect currScrollRect;
        EditList scrollPoint;
        // Every later step depends on this dump: the window list, id mode, tag, extra and scroll
        // infos all come from it.
        DumpInfo dumpInfo = JsonHelper.extractDump(context, sessionName.dump(), "Obtain");
        useIdMode = dumpInfo.isUseIdMode();
        currSessionList = dumpInfo.getWindowInfos();
        String logCateArgumentTag = dumpInfo.getTag();
        String logCateArgumentExtra = dumpInfo.getExtra();
        ScrollState scrollState = context.getViewport();
        List<ScrollInfo> currentScroll = dumpInfo.getScrollInfos();
        int currentScrollSize = currentScroll.size();
        // With no scroll info, every scroll field is cleared to null or 0, so the scroll state
        // records no scroll view and takeLongshot gets a null rect.
        if (currentScrollSize <= 0) {
            childLauncher = null;
            parentId = 0;
            parentFullRect = null;
            parentClipRect = null;
            scrollCaptured = null;
        } else {
            // Only the last scroll info is used. When FORCE_FIX_SCROLL_RANGE is set, the rect
            // already held in the scroll state is kept instead of the dumped one.
            ScrollInfo lastScroll = currentScroll.get(currentScrollSize - 1);
            if (LongshotSceneManager.getInstance().getBoolean(LongshotConfigKey.FORCE_FIX_SCROLL_RANGE, false)) {
                scrollCaptured = scrollState.getScrollViewRect();
            } else {
                scrollCaptured = lastScroll.getScrollRect();
            }
            parentFullRect = lastScroll.getParentFull();
            parentClipRect = lastScroll.getParentClip();
            parentId = lastScroll.getParentHash();
            childLauncher = lastScroll.getChildList();
        }
        // Read before the setters below run, and used as the shot's last rect unless overscroll
        // hover replaces it later.
        Rect lastContentRect = scrollState.getLastScrollViewRectFull();
        scrollState.setUseIdMode(useIdMode);
        scrollState.setScrollChildList(childLauncher);
        scrollState.setExtra(logCateArgumentExtra);
        scrollState.setTag(logCateArgumentTag);
        scrollState.setScrollWindowList(currSessionList);
        scrollState.setScrollViewRect(scrollCaptured);
        scrollState.setParentViewHash(parentId);
        scrollState.setParentViewRectFull(parentFullRect);
        scrollState.setParentViewRectClip(parentClipRect);
        // Captures the frame for the dumped windows within the scroll rect. A null pool means no
        // frame, and then no Shot is built at all.
        ShotPool shotCache = stitcher.takeLongshot(dumpInfo.getWindowInfos(), scrollCaptured);
        if (shotCache != null) {
            LongshotScaler scaler = LongshotScaler.getInstance();
            Bitmap bitmap = shotCache.getFrame().getBitmap();
            AppLog.logVerbose(
                    LogCategory.SCROLL,
                    this.logTag,
                    new StringBuilder()
                            .append("obtain is need scale:").append(scaler.isScaleActive())
                            .append("; is reach scale:").append(scaler.isReady())
                            .toString()
            );
            // z keeps an unscaled ashmem copy only on the page just before the scaling threshold,
            // and only for a live bitmap. For example, with a maximum of 5 pages before scaling,
            // it triggers when the shot count is 4.
            boolean z = scaler.isScaleActive() &&
                    context.getShotCount() == LongShotConfig.getInstance().getMaxPageBeforeScale() - 1
                    && (bitmap != null && !bitmap.isRecycled());
            if (z) {
                AppLog.logVerbose(LogCategory.OBTAIN, logTag, "obtain add OriginBitmapCache bitmap");
                ModeController.getInstance().addBitmap(BitmapUtils2
                        .createAshmem(bitmap, false, false));
            }
            // The frame's bitmap is replaced by the scaled result, whether or not an unscaled copy
            // was kept above.
            shotCache.getFrame().setBitmap(LongshotScaler.getInstance().scaleBitmap(bitmap));
        }
        if (shotCache == null) {
            AppLog.logDebug(LogCategory.OBTAIN, this.logTag, "bitmap is null!");
        } else {
            // Each previous value from the scroll state is paired with its current one, so the
            // stitch step can compare the two frames.
            EditList currentScrollExtra = new EditList();
            currentScrollExtra.setFrameInfo(scrollState.getFrameInfo());
            currentScrollExtra.setType("Shot");
            currentScrollExtra.setLastTag(scrollState.getLastTag());
            currentScrollExtra.setTag(scrollState.getTag());
            currentScrollExtra.setLastWindowInfos(scrollState.getLastScrollWindowList());
            currentScrollExtra.setWindowInfos(scrollState.getScrollWindowList());
            currentScrollExtra.setLastExtra(scrollState.getLastExtra());
            currentScrollExtra.setExtra(scrollState.getExtra());
            currentScrollExtra.setLastChildList(scrollState.getLastScrollChildList());
            currentScrollExtra.setChildList(scrollState.getScrollChildList());
            currentScrollExtra.setLastUseIdMode(scrollState.isLastUseIdMode());
            currentScrollExtra.setUseIdMode(scrollState.isUseIdMode());
            currentScrollExtra.setLastParentHash(scrollState.getLastParentViewHash());
            currentScrollExtra.setParentHash(scrollState.getParentViewHash());
            currentScrollExtra.setLastParentFullRect(scrollState.getLastParentViewRectFull());
            currentScrollExtra.setParentFullRect(scrollState.getParentViewRectFull());
            currentScrollExtra.setLastParentClipRect(scrollState.getLastParentViewRectClip());
            currentScrollExtra.setParentClipRect(scrollState.getParentViewRectClip());
            // The scroll point comes from the bundle and may be null; shouldStitch and the branch
            // below both allow for that.
            scrollPoint = getScrollPoint(bundle);
            boolean stitchScroll = shouldStitch(scrollState, scrollPoint);
            boolean scrollChanged = false;
            boolean currFound = false;
            if (stitchScroll) {
                AppLog.logVerbose(LogCategory.OBTAIN, this.logTag,
                        new StringBuilder().append("usePixelStitchMode : scrollPoint=").append(scrollPoint).toString());
                // True when overscroll hover is on, or when the scroll point found a scroll view.
                boolean XisStitchAtBottom = false;
                if (scrollPoint != null) {
                    XisStitchAtBottom = canStitchScroll(scrollPoint);
                    currScrollRect = scrollPoint.getScrollRect();
                    scrollChanged = scrollPoint.isScrollChanged();
                } else {
                    currScrollRect = null;
                }
                // A changed scroll grows the current rect to cover the last scroll point's rect as
                // well. For example, (0,100,1080,900) joined with (0,200,1080,1000) gives
                // (0,100,1080,1000). When there is neither a change nor a found view, the last
                // full view rect is reused.
                if (scrollChanged) {
                    currScrollRect.union(scrollState.getLastScrollPoint().getScrollRect());
                    usePixelStitchModeStr = "=UnionScrollRect";
                } else if (XisStitchAtBottom) {
                    usePixelStitchModeStr = "=CurrScrollRect";
                } else {
                    currScrollRect = scrollState.getLastScrollViewRectFull();
                    usePixelStitchModeStr = "=LastViewRect";
                }
                // During overscroll hover, the last rect comes from the scroll point instead of
                // from the scroll state.
                if (this.context.isOverscrollHover() && scrollPoint != null) {
                    lastContentRect = scrollPoint.getLastScrollRect();
                    CurrScrollRectStr = "=LastScrollRect";
                } else {
                    CurrScrollRectStr = "=LastViewRect";
                }
                // Records whether the scroll changed under "ObtainPixel". The bundle may be newly
                // created, so the returned reference replaces the old one.
                bundle = putObtainPixel(bundle, scrollChanged);
            } else {
                // On the view-data path, the found flag and rect come from the scroll state set
                // above. On the pixel path, currFound stays false.
                currFound = scrollState.isScrollViewFound();
                currScrollRect = scrollState.getScrollViewRect();
                usePixelStitchModeStr = "=CurrViewRect";
                CurrScrollRectStr = "=LastViewRect";
            }
            AppLog.logVerbose(LogCategory.OBTAIN, this.logTag, new StringBuilder()
                    .append("last").append(CurrScrollRectStr).append("=").append(lastContentRect)
                    .toString());
            AppLog.logVerbose(LogCategory.OBTAIN, this.logTag, new StringBuilder()
                    .append("curr").append(usePixelStitchModeStr).append("=").append(currScrollRect)
                    .toString());
            currentScrollExtra.setLastRect(lastContentRect);
            currentScrollExtra.setCurrRect(currScrollRect);
            currentScrollExtra.setLastFound(scrollState.wasScrollViewFound());
            currentScrollExtra.setCurrFound(currFound);
            // Passes the current shot count and the stitching choice into the Shot. The ready flag
            // below is set only when the scroll changed.
            Shot shot = new Shot(shotCache, currentScrollExtra, this.context.getShotCount(), false, stitchScroll);
            shot.setReady(scrollChanged);
            // The shot is hidden if a hide was requested, or else if the context hides shots.
            boolean shouldHide = this.context.isInputShown() || this.context.isHideShots();
            shot.setHidden(shouldHide);
            this.context.setScrollChanged(scrollChanged);
            AppLog.logVerbose(LogCategory.OBTAIN, this.logTag,
                    new StringBuilder().append("shotData [").append(shot.getLabel()).append("] : point=").toString());
            currentScrollExtra.printLog(LogCategory.STITCH, this.logTag);
            // The shot is added before the limit check, so the shot that reaches the limit is
            // still handed to the frame listener.
            this.context.getFrameListener().tryAddShot(shot);
            if (this.context.isShotCountReached()) {
                this.context.reportLimit();
            }
            // The STITCH task type is paused with the bundle only while the session is not
            // finishing, not at the bottom and not in error. Otherwise only a log line is written.
            if (!this.context.isFinishing() && !this.context.isStitchAtBottom() && !this.context.isStitchError()) {
                TaskType.STITCH.pause(bundle);
            } else {
                AppLog.logVerbose(LogCategory.OBTAIN, this.logTag, "longshot quit started or bottom and error");
            }
        }
        // Reached on both paths, including when no frame was captured.
        super.onExecute(bundle);
    }

    /**
     * Overscroll hover returns true regardless of the scroll point; otherwise the result follows
     * the point's scroll-view-found flag.
     */
    private boolean canStitchScroll(EditList whitelistAgent) {
        if (this.context.isOverscrollHover()) {
            return true;
        }
        return whitelistAgent.isScrollViewFound();
    }

    /**
     * Creates a bundle when none was passed, so callers must use the returned one.
     */
    private ConcurrentBundle putObtainPixel(ConcurrentBundle bundle, boolean obtainPixel) {
        if (bundle == null) {
            bundle = new ConcurrentBundle();
        }
        bundle.put("ObtainPixel", obtainPixel);
        return bundle;
    }

    // Decides whether the shot is stitched by pixels instead of by the view data.
    private boolean shouldStitch(ScrollState scrollState, EditList whitelistAgent) {
        // Overscroll hover forces pixel stitching before any found flag is checked.
        if (this.context.isOverscrollHover()) {
            AppLog.logVerbose(LogCategory.OBTAIN, this.logTag, "isBarrage");
            return true;
        }
        // trackChanged holds whether the scroll view was found last time, and viewChanged whether
        // it is found now.
        boolean trackChanged = scrollState.wasScrollViewFound();
        boolean viewChanged = scrollState.isScrollViewFound();
        // Without a scroll point this stays true, so only the found flags and the parent hash
        // decide.
        boolean scrollable = true;
        if (whitelistAgent != null) {
            scrollable = whitelistAgent.isScrollViewFound();
            AppLog.logVerbose(LogCategory.OBTAIN, this.logTag, "scrollFound=" + scrollable);
        }
        AppLog.logVerbose(LogCategory.OBTAIN, this.logTag, "lastFound=" + trackChanged + ", currFound=" + viewChanged);
        // Pixel stitching is chosen when the scroll point found no view, or when the found flag
        // differs between the last and current frames.
        if (!scrollable) {
            return true;
        }
        if (!trackChanged && viewChanged) {
            return true;
        }
        if (trackChanged && !viewChanged) {
            return true;
        }
        // When both frames found the view, a changed parent view hash forces pixel stitching.
        // Without a scroll point, the view data is used.
        if (trackChanged && viewChanged && scrollState.getLastParentViewHash() != scrollState.getParentViewHash()) {
            AppLog.logVerbose(LogCategory.OBTAIN, this.logTag, "ParentViewHash changed");
            return true;
        } else if (whitelistAgent == null) {
            return false;
        } else {
            // scrollY is the offset derived from the last and current child lists, and scrollD is
            // the height of the scroll rect. For example, 1200 against 1000 leaves 200: if 200
            // exceeds SCROLL_DEVIATION, the point is marked deviated and pixel stitching is used.
            // A scrollY of 0 always keeps the view data.
            int scrollY = JsonHelper.getScrollY(scrollState.getLastScrollChildList(), scrollState.getScrollChildList());
            int scrollD = whitelistAgent.getScrollRect().height();
            AppLog.logVerbose(LogCategory.OBTAIN, this.logTag, "scrollY=" + scrollY + ", scrollD=" + scrollD);
            if (scrollY == 0 || scrollY - scrollD <= LongShotConfig.ResourceConfig.SCROLL_DEVIATION.getDimen()) {
                return false;
            }
            whitelistAgent.markDeviated();
            return true;
        }
    }

    private EditList getScrollPoint(ConcurrentBundle bundle) {
        // A null bundle gives null; otherwise the entry is cast to EditList.
        return bundle != null ? (EditList) bundle.get("ScrollPoint") : null;
    }

    @Override
    protected void onException(ConcurrentBundle bundle, String reason) {
        // Exceptions also send OBTAIN_COMPLETE, so the receiver hears from this task on both the
        // finish and exception paths.
        sendMessageNow(LongshotMessage.OBTAIN_COMPLETE.getValue(), bundle);
        super.onException(bundle, reason);
    }

    @Override
    protected void onFinish(ConcurrentBundle bundle) {
        sendMessageNow(LongshotMessage.OBTAIN_COMPLETE.getValue(), bundle);
        super.onFinish(bundle);
    }

    @Override
    public String getClassName() {
        return "TaskObtain";
    }
}
