/*
 * Runs one scroll round of a long screenshot: it dumps the view hierarchy, takes the last reported
 * scroll view, captures and scales a frame, queues it as a Shot, and then drives a swipe through
 * ScrollImpl before handing off to the base task. Between capture and swipe it compares the new
 * dump with the ScrollState left by the previous round to choose between adding a patch shot,
 * reporting the bottom, or first trying a short swipe toward the top. ScrollState supplies the old
 * values and is then overwritten with the new ones, so every comparison against it must run before
 * that update block. A CountDownLatch stored in the bundle under "ScrollSignal" travels with the
 * pause calls and swipes, and on the normal path onExecute waits on it before completing.
 */
package app.longshot.task;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import app.log.AppLog;
import app.log.ConcurrentBundle;
import app.log.ShotUtils;
import app.longshot.LongshotContext;
import app.longshot.LongshotMessage;
import app.longshot.ScrollState;
import app.longshot2.LongshotImpl;
import app.longshot2.ScrollImpl;
import app.longshot2.StitchImpl;
import app.longshot3.LongshotConfigKey;
import app.longshot3.LongshotSceneManager;
import app.cache.BitmapData;
import app.cache.EventDispatcher;
import app.cache.FrameBuffer;
import app.cache.ModeController;
import app.feature.FeatureFlag;
import app.feature.LongShotConfig;
import app.talnoren.BitmapUtils2;
import app.scroll.DumpInfo;
import app.scroll.JsonHelper;
import app.scroll.ScrollInfo;
import app.scroll.WindowInfo;
import app.shot.cache.Shot;
import app.shot.cache.ShotPool;
import app.thread.EventListener;
import com.coloros.screenshot.common.impl.ImplDump;
import app.edit.EditList;
import screenshot.longshot.LongshotRectUtil;
import screenshot.longshot.LongshotScaler;
import hypnus.HypnusAction;
import app.longshot4.ModuleLifecycle;

import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Passes itself to ScrollImpl as its CancelChecker, so swipes started here can consult this task.
 */
public class TaskScroll extends BaseTask implements ScrollImpl.CancelChecker {

    /**
     * Takes the window screenshots, both the main frame of each round and the extra full-screen
     * capture used when checking whether content moved after the try-top swipe.
     */
    private final LongshotImpl longshot;
    private final ScrollImpl scroll;
    /**
     * Produces the hierarchy dump string that JsonHelper.extractDump parses, once per round plus
     * once more after a try-top swipe.
     */
    private final ImplDump dumper;
    /**
     * Used here only to peek at the last stitched bitmap and to run its row matcher; it is built
     * over the context's fifth and sixth bitmaps.
     */
    private final StitchImpl stitch;

    public TaskScroll(LongshotContext context, String name, long delay, AppLog.LogCategory category) {
        super(context, name, delay, category);
        this.dumper = new ImplDump("longshot");
        this.longshot = new LongshotImpl(context);
        this.scroll = new ScrollImpl(context, this);
        this.stitch = new StitchImpl(context, "scroll", context.getBitmapFifth(), context.getBitmapSixth());
    }

    /**
     * Gives the lower edge for the try-top swipe: the top of the current scroll rect when one was
     * reported, else the parent's full top in hover mode after an earlier find, else the bottom of
     * the pixel scroll point.
     */
    private int computeBottom(ScrollState state, Rect rect) {
        Rect bottomRect = new Rect();
        if (rect != null) {
            bottomRect.bottom = rect.top;
        } else {
            if (context.isOverscrollHover() && state.wasScrollViewFound()) {
                bottomRect.bottom = state.getParentViewRectFull().top;
            } else {
                bottomRect.bottom = state.getPixelScrollPoint().getBounds().bottom;
            }
        }
        return bottomRect.bottom;
    }

    /**
     * Gives the upper edge for the try-top swipe, reading the pixel scroll point when no scroll
     * view was found before or hover mode is on, otherwise the stored scroll view rect.
     */
    private int computeTop(ScrollState state) {
        Rect rect = new Rect();
        if (!state.wasScrollViewFound() || context.isOverscrollHover()) {
            rect.set(state.getPixelScrollPoint().getBounds());
        } else {
            rect.set(state.getScrollViewRect());
        }
        return rect.top;
    }

    /**
     * Used after the try-top swipe to detect content that moved without the scroll container
     * changing. It returns false when the view rect changed, when the new dump has no scroll
     * infos, or when the last one's full parent rect differs from the rect seen before the swipe.
     * Only then does it pay for a new screenshot and a bitmap match.
     */
    private boolean isEndRectMatch(DumpInfo dump, Rect rect, Rect swipeRect, boolean navigationbarVisible, boolean isRectOfViewChange) {
        if (isRectOfViewChange) {
            return false;
        }
        List<ScrollInfo> list = dump.getScrollInfos();
        int size = list.size();
        if (size < 1) {
            return false;
        }
        ScrollInfo scrollInfo = list.get(size - 1);
        if (rect != null && !rect.equals(scrollInfo.getParentFull())) {
            return false;
        }
        return matchBitmapScroll(dump, swipeRect, navigationbarVisible);
    }

    // Returns true when the content below the swipe rect no longer matches the last stitched frame.
    private boolean matchBitmapScroll(DumpInfo dump, Rect rect, boolean navigationbarVisible) {
        // Works on a copy so the outset applied below does not alter the caller's scroll rect.
        Rect rect2 = new Rect(rect);
        if (rect2.height() <= 0) {
            return false;
        }
        LongshotImpl longshotImpl = this.longshot;
        List<WindowInfo> windowInfos = dump.getWindowInfos();
        // A null rect asks for an uncropped capture of the listed windows, so crops can be taken
        // at screen coordinates.
        ShotPool shotPool = longshotImpl.takeLongshot(windowInfos, null);
        if (shotPool == null) {
            return false;
        }
        BitmapData bitmapData = shotPool.getFrame();
        Bitmap snapshotBitmap = bitmapData.getBitmap();
        Bitmap bitmapScale = LongshotScaler.getInstance().scaleBitmap(snapshotBitmap);

        // The outset can shrink the rect to nothing, which is checked again below.
        LongshotRectUtil.applyShotOutset(rect2, false);
        if (rect2.height() <= 0) {
            return false;
        }
        FrameBuffer bitmapFifth = EventDispatcher.getInstance().getFrameBuffer();
        Bitmap lastBitmap = this.stitch.peekLastBitmap(bitmapFifth);
        Rect scaledRect = LongshotScaler.getInstance().scaleRect(getClassName(), "rect", rect2);
        int height = scaledRect.height();
        Bitmap lastCrop = null;
        Bitmap screenCrop = null;
        int matchedHeight = 0;
        try {
            // Example in scaled pixels: with a 2400-row screen, a rect from 300 to 1500 and a
            // 100-row navigation bar in portrait, height becomes 2400 - 1500 - 100 = 800 rows.
            int contentBottom = scaledRect.top + height;
            height = bitmapScale.getHeight() - contentBottom;
            if (!LongshotSceneManager.getInstance().isLandscape()) {
                height -= LongshotScaler.getInstance().getScaledLength(getClassName(), "navigationBarHeight", this.context.getNavigationbarHeight(navigationbarVisible));
            }
            if (height <= 0) {
                AppLog.logDebug(AppLog.LogCategory.SCROLL, this.logTag, "isContentScroll ERROR : top2=" + contentBottom);
            } else {
                int width = bitmapScale.getWidth();
                int pixelHeight = bitmapScale.getHeight();
                // Maps screen row scaledRect.top into the stitched image by measuring from the end
                // of its content: with currentHeight 5000 the crop starts at 300 + 5000 - 2400 =
                // 2900, and the screen crop starts at row 300.
                lastCrop = Bitmap.createBitmap(lastBitmap, 0, (scaledRect.top + bitmapFifth.getCurrentHeight()) - pixelHeight, width, height);
                screenCrop = Bitmap.createBitmap(bitmapScale, 0, scaledRect.top, width, height);
                matchedHeight = this.stitch.match(lastCrop, screenCrop, height, width, 0, width);
            }
        } catch (Exception e) {
            AppLog.logDebug(AppLog.LogCategory.ERROR, this.logTag, Log.getStackTraceString(e));
            height = 0;
        } finally {
            // Bitmap.createBitmap may return its source, so a crop is recycled only when it is a
            // separate bitmap.
            if (lastCrop != lastBitmap) {
                BitmapUtils2.recycleBitmap(lastCrop);
            }
            if (screenCrop != bitmapScale) {
                BitmapUtils2.recycleBitmap(screenCrop);
            }
        }
        // The matcher's result is compared with the compared height; any shortfall counts as
        // changed content.
        return height > 0 && matchedHeight != height;
    }

    /**
     * Returns true for every pool, so the lost-view patch branch in onExecute runs whenever the
     * scroll view was found before but not now.
     */
    private boolean canJumpPixel(ShotPool shotPool) {
        return true;
    }

    /**
     * True only when the original dump and the post-swipe dump both found a scroll view and the
     * container's full top moved, meaning the swipe moved an enclosing scroller instead of the
     * content.
     */
    private boolean isNestScrollMatch(DumpInfo dump, boolean nowFound, Rect rect) {
        if (rect == null) {
            return false;
        }
        if (nowFound && dump.isFound()) {
            List<ScrollInfo> list = dump.getScrollInfos();
            int size = list.size();
            if (size < 1) {
                return false;
            }
            return rect.top != list.get(size - 1).getParentFull().top;
        }
        return false;
    }

    /**
     * Called before ScrollState is updated, so it compares the clip and full parent rects recorded
     * in the previous round; true means the parent was clipped.
     */
    private boolean isRectDiffer(ScrollState state) {
        return !state.getParentViewRectClip().equals(state.getParentViewRectFull());
    }

    /**
     * Creates a bundle when none was passed, so callers must keep the returned bundle rather than
     * the argument.
     */
    private ConcurrentBundle putScrollPoint(ConcurrentBundle concurrentBundle, EditList editList) {
        if (concurrentBundle == null) {
            concurrentBundle = new ConcurrentBundle();
        }
        concurrentBundle.put("ScrollPoint", editList);
        return concurrentBundle;
    }

    /**
     * Same create-if-null contract as putScrollPoint; onExecute uses the result as the bundle for
     * the rest of the round.
     */
    private ConcurrentBundle putScrollSignal(ConcurrentBundle concurrentBundle, CountDownLatch countDownLatch) {
        if (concurrentBundle == null) {
            concurrentBundle = new ConcurrentBundle();
        }
        concurrentBundle.put("ScrollSignal", countDownLatch);
        return concurrentBundle;
    }

    /**
     * Builds a swipe rect from the pixel scroll point when a small scroll view sits in the lower
     * half. The bottom is pulled up to a limit that stays a third of the scroll rect above its
     * bottom, but only if that still leaves more than scrollMinDistance below the top. The result
     * is written into scrollRect, which the caller owns, and into scrollPoint's pixel rect;
     * skipFound is only logged.
     */
    private void adjustScrollAtBottom(ScrollState state, EditList pixelPoint, EditList scrollPoint, Rect scrollRect, int shotOutset, int scrollMinDistance, boolean skipFound) {
        Rect rect = new Rect(pixelPoint.getBounds());
        AppLog.logVerbose(AppLog.LogCategory.SCROLL, this.logTag, "pixelPoint rect : " + rect);

        int divideByThree = ShotUtils.divideByThree(scrollRect.height());
        // Example: scroll rect 1600..2200, outset 20, and a third of 200 give min(max(2180, 1620),
        // 2000) = 2000; with the pixel top at 300 and minDistance 500, 2000 > 800, so the bottom
        // becomes 2000 and the top 320.
        int bottomLimit = Math.min(Math.max(scrollRect.bottom - shotOutset, scrollRect.top + shotOutset), scrollRect.bottom - divideByThree);
        if (bottomLimit > rect.top + scrollMinDistance) {
            rect.bottom = bottomLimit;
        }
        rect.bottom = Math.min(rect.bottom, scrollRect.bottom - shotOutset);
        rect.top += shotOutset;

        scrollRect.set(rect);
        scrollPoint.setPixelRect(rect);
        AppLog.logVerbose(AppLog.LogCategory.SCROLL, this.logTag, "Adjust scroll at bottom : skipFound=" + skipFound + ", rect=" + rect);
    }

    /**
     * Removes the flag while reading it, so it affects only the round that receives it; a missing
     * key or null bundle means false.
     */
    private boolean isObtainPixel(ConcurrentBundle concurrentBundle) {
        Boolean bool = null;
        if (concurrentBundle != null) {
            bool = (Boolean) concurrentBundle.remove("ObtainPixel");
        }
        if (bool == null) {
            return false;
        }
        return bool;
    }

    /**
     * With WINDOW_FIRST_X enabled, a positive layer value stored in the context overrides the
     * list's scrollY. When none is stored, the first shot with windows saves the current scrollY
     * there, and later rounds return it.
     */
    private int resolveScrollY(EditList editList, int shotCount) {
        int scrollY = editList.getScrollY();
        if (!FeatureFlag.WINDOW_FIRST_X.isEnabled()) {
            return scrollY;
        }
        int layerValue = this.context.getLayerValue();
        if (layerValue > 0) {
            scrollY = layerValue;
        } else {
            List<WindowInfo> windowInfos = editList.getWindowInfos();
            if (1 == shotCount && !windowInfos.isEmpty()) {
                this.context.setLayerValue(scrollY);
            }
        }
        return scrollY;
    }

    @Override
    protected void onExecute(ConcurrentBundle concurrentBundle) {
        int top;

        this.context.setHypnusAction(HypnusAction.ACTION_INSTALLATION.getValue());
        Display display = this.context.getSharedData().getDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getRealMetrics(displayMetrics);
        boolean navigationbarVisible = this.context.isNavigationBarVisible();
        this.context.initPixelScrollPoint(navigationbarVisible);
        // Read before the bundle is reused below, since the key is consumed here.
        boolean isObtainPixel = isObtainPixel(concurrentBundle);
        String dump = this.dumper.dump();

        DumpInfo dumpInfo = JsonHelper.extractDump(this.context, dump, "Scroll");
        boolean nowFound = dumpInfo.isFound();
        List<WindowInfo> windowInfos = dumpInfo.getWindowInfos();
        String activityName = dumpInfo.getActivityName();
        String windowName = dumpInfo.getWindowName();

        ScrollState state = this.context.getViewport();
        List<ScrollInfo> scrollInfos = dumpInfo.getScrollInfos();
        int size = scrollInfos.size();

        Rect rect = null;
        Rect childRect = null;
        Rect parentRect = null;
        int parentHash = 0;
        String childList = null;
        // Only the last scroll info is used for the rect, parent bounds, hash and child list; with
        // none, these stay null and 0 and later checks treat the view as not found.
        if (size > 0) {
            ScrollInfo scrollInfo = scrollInfos.get(size - 1);
            // When FORCE_FIX_SCROLL_RANGE is set, the crop rect is the one kept in ScrollState
            // rather than the newly reported one.
            if (LongshotSceneManager.getInstance().getBoolean(LongshotConfigKey.FORCE_FIX_SCROLL_RANGE, false)) {
                rect = state.getScrollViewRect();
            } else {
                rect = scrollInfo.getScrollRect();
            }
            childRect = scrollInfo.getParentFull();
            parentRect = scrollInfo.getParentClip();
            parentHash = scrollInfo.getParentHash();
            childList = scrollInfo.getChildList();
        }

        EditList basePoint = state.getScrollPoint();
        basePoint.setChildBounds(childRect);
        basePoint.setParentBounds(parentRect);

        int shotCount = this.context.getShotCount();
        ShotPool shotPool = this.longshot.takeLongshot(dumpInfo.getWindowInfos(), rect);

        if (shotPool != null) {
            LongshotScaler scaler = LongshotScaler.getInstance();
            Bitmap bitmap = shotPool.getFrame().getBitmap();
            AppLog.logVerbose(AppLog.LogCategory.SCROLL, this.logTag, "is need scale:" + scaler.isScaleActive() + "; is reach scale:" + scaler.isReady());
            // While scaling is active but not yet ready, an ashmem copy of the unscaled frame is
            // handed to ModeController before the frame is replaced by its scaled version.
            if (scaler.isScaleActive() && !scaler.isReady() && bitmap != null && !bitmap.isRecycled()) {
                AppLog.logVerbose(AppLog.LogCategory.SCROLL, this.logTag, "scroll add OriginBitmapCache bitmap");
                ModeController.getInstance().addBitmap(BitmapUtils2.createAshmem(bitmap, false, false));
            }
            shotPool.getFrame().setBitmap(LongshotScaler.getInstance().scaleBitmap(bitmap));
        }

        // The shot is labelled with shotCount - 1 and its result is queued right away, before the
        // patch decisions below can add edits to it.
        Shot shot = new Shot(shotPool, null, shotCount - 1, true, true);
        this.context.getResultQueue().add(shot.getResult());
        // One count: the latch goes into the bundle passed to MATCH, to any STITCH pause and to
        // each swipe, and the end of onExecute waits on it.
        CountDownLatch countDownLatch = new CountDownLatch(1);
        boolean isNestScroll = false;
        ConcurrentBundle scrollSignal = putScrollSignal(concurrentBundle, countDownLatch);
        TaskType.MATCH.pause(scrollSignal);
        // top selects whether the try-top swipe runs: hover mode forces it, and every other case
        // here sets it to 0, though the try-top block further down may set it to 1.
        if (this.context.isOverscrollHover()) {
            top = 1;
        } else if (!nowFound || rect == null) {
            top = 0;
        } else if (state.isScrollViewFound()) {
            if (this.context.getReboundFlag(true)) {
                AppLog.logVerbose(AppLog.LogCategory.SCROLL, this.logTag, "isStitchRebound");
                top = 0;

            } else if (!isObtainPixel && JsonHelper.isRebound(state.getScrollChildList(), childList, displayMetrics.heightPixels * 2)) {
                AppLog.logVerbose(AppLog.LogCategory.SCROLL, this.logTag, "isRebound : reportBottom");
                // If the bottom report is accepted, the round ends here without waiting on the
                // latch, updating ScrollState or swiping.
                if (this.context.reportBottom(false)) {
                    super.onExecute(scrollSignal);
                    return;
                }
                top = 0;
            } else if (JsonHelper.isJump(state.getScrollChildList(), childList)) {
                AppLog.logVerbose(AppLog.LogCategory.SCROLL, this.logTag, "isJump : add a patch bitmap to StitchView");
                EditList editList = new EditList();
                editList.copyFrom(basePoint);
                editList.setType("Shot");
                editList.setLastFound(true);
                editList.setCurrFound(true);
                editList.setLastChildList(state.getScrollChildList());
                editList.setChildList(childList);
                editList.setLastActivityName(state.getActivityName());
                editList.setActivityName(activityName);
                editList.setLastWindowName(state.getWindowName());
                editList.setWindowName(windowName);
                editList.setLastWindowInfos(state.getScrollWindowList());
                editList.setWindowInfos(windowInfos);
                editList.setLastScrollInfos(state.getScrollList());
                editList.setScrollInfos(scrollInfos);

                shot.addEdits(editList);
                shot.setPatch(true);
                shot.setHidden(this.context.isHideShots());
                AppLog.logVerbose(AppLog.LogCategory.SCROLL, this.logTag, "shotData [" + shot.getLabel() + "] : point=" + editList);
                this.context.getFrameListener().addLast(shot);
                TaskType.STITCH.pause(scrollSignal);
                top = 0;
                isNestScroll = true;
            } else {
                top = 0;
            }
        } else {
            // The scroll view vanished since the last round, so the same kind of patch is added
            // but with both found flags false.
            if (state.wasScrollViewFound()) {
                AppLog.logVerbose(AppLog.LogCategory.SCROLL, this.logTag, "ScrollView not found when TaskScroll finished");
                if (canJumpPixel(shotPool)) {
                    AppLog.logVerbose(AppLog.LogCategory.SCROLL, this.logTag, "isJumpPixel : add a patch bitmap to StitchPixel");
                    EditList editList2 = new EditList();
                    editList2.copyFrom(basePoint);
                    editList2.setType("Shot");
                    editList2.setLastFound(false);
                    editList2.setCurrFound(false);
                    editList2.setLastChildList(state.getScrollChildList());
                    editList2.setChildList(childList);
                    editList2.setLastActivityName(state.getActivityName());
                    editList2.setActivityName(activityName);
                    editList2.setLastWindowName(state.getWindowName());
                    editList2.setWindowName(windowName);
                    editList2.setLastWindowInfos(state.getScrollWindowList());
                    editList2.setWindowInfos(windowInfos);
                    editList2.setLastScrollInfos(state.getScrollList());
                    editList2.setScrollInfos(scrollInfos);

                    shot.addEdits(editList2);
                    shot.setPatch(true);
                    shot.setHidden(this.context.isHideShots());
                    AppLog.logVerbose(AppLog.LogCategory.SCROLL, this.logTag, "shotData [" + shot.getLabel() + "] : point=" + editList2);
                    this.context.getFrameListener().addLast(shot);
                    TaskType.STITCH.pause(scrollSignal);
                }
            }
            top = 0;
        }
        this.context.reportScroll(false);
        AppLog.logVerbose(AppLog.LogCategory.SCROLL, this.logTag, "lastFound=" + state.wasScrollViewFound() + ", currFound=" + state.isScrollViewFound() + ", nowFound=" + nowFound + ", scrollRect=" + rect);

        // Scroll Mode
        EditList scrollPoint = new EditList();
        scrollPoint.copyFrom(basePoint);
        scrollPoint.setType("Scroll");

        Rect scrollRect = new Rect();
        if (rect != null) {
            scrollRect.set(rect);
        }
        // Must be computed here, before ScrollState receives this round's parent rects.
        boolean isRectDiffer = isRectDiffer(state);
        int halfHeight = displayMetrics.heightPixels / 2;
        int scrollMinDistance = LongShotConfig.ResourceConfig.SCROLL_MIN_DISTANCE.getDimen();
        int shotOutset = LongShotConfig.ResourceConfig.SHOT_OUTSET.getDimen();

        boolean abort = false;
        boolean skipFound = false;

        // Adjust scroll at top
        boolean tryTopEnabled = LongshotSceneManager.getInstance().getBoolean(LongshotConfigKey.SCROLL_TRY_TOP, false);
        AppLog.LogCategory category = AppLog.LogCategory.SCROLL;
        // The whole try-top adjustment is gated by the SCROLL_TRY_TOP scene config; without it
        // skipFound and abort stay false.
        if (!tryTopEnabled) {
            AppLog.logVerbose(category, this.logTag, "skip tryTop");
        } else if (nowFound && !scrollRect.isEmpty() && !this.context.isOverscrollHover()) {
            Rect bounds = scrollPoint.getBounds();
            int scrollbarHeight = bounds.height();
            // Only a scroll view shorter than scrollMinDistance is adjusted; halfHeight decides
            // whether it counts as sitting at the top or bottom of the screen.
            if (scrollbarHeight < scrollMinDistance) {
                AppLog.logVerbose(category, this.logTag, "small ScrollViewHeight : " + scrollbarHeight + "<" + scrollMinDistance);
                if (bounds.bottom <= halfHeight) {
                    AppLog.logVerbose(category, this.logTag, "ScrollView is at top");
                    EditList pixelPoint = state.getPixelScrollPoint();
                    Rect pixelRect = new Rect(pixelPoint.getBounds());
                    AppLog.logVerbose(category, this.logTag, "pixelPoint rect : " + pixelRect);

                    // Uses the pixel scroll point, with its top clamped to the scroll rect and
                    // both edges pulled in by the outset.
                    pixelRect.top = Math.max(pixelRect.top, scrollRect.top) + shotOutset;
                    pixelRect.bottom -= shotOutset;
                    scrollRect.set(pixelRect);
                    scrollPoint.setPixelRect(pixelRect);
                    skipFound = true;
                    abort = true;
                    AppLog.logVerbose(category, this.logTag, "Adjust scroll at top : skipFound=true, rect=" + pixelRect);
                } else {
                    AppLog.logVerbose(category, this.logTag, "ScrollView is at bottom");
                    if (isRectDiffer) {
                        AppLog.logVerbose(category, this.logTag, "parentRect is clip");
                        // With the SCROLL_TRY_TOP feature on, a clipped parent triggers a try-top
                        // swipe unless the previous round was a nested scroll; otherwise the swipe
                        // rect is adjusted at the bottom.
                        if (FeatureFlag.SCROLL_TRY_TOP.isEnabled() && !this.context.isNestedScroll()) {
                            AppLog.logVerbose(category, this.logTag, "Try scroll at top : skipFound=" + true);
                            abort = true;
                            top = 1;
                        } else {
                            skipFound = true;
                            abort = true;
                            adjustScrollAtBottom(state, state.getPixelScrollPoint(), scrollPoint, scrollRect, shotOutset, scrollMinDistance, skipFound);
                        }
                    } else {
                        AppLog.logVerbose(category, this.logTag, "parentRect is full");
                        if (FeatureFlag.SCROLL_TRY_TOP.isEnabled()) {
                            AppLog.logVerbose(category, this.logTag, "Try scroll at top : skipFound=" + true);
                            abort = true;
                            top = 1;
                        } else {
                            abort = false;
                            AppLog.logVerbose(category, this.logTag, "Not adjust scroll at bottom");
                        }
                    }
                }
            }
        }
        // skipFound is carried into the next round once through the scroll-back flag, which is
        // cleared when consumed.
        if (skipFound) {
            this.context.setScrollBackFlag(true);
        } else if (this.context.isScrollBack()) {
            this.context.setScrollBackFlag(false);
            skipFound = true;
        }

        // A zero-width rect, including the empty one used when no scroll view was found, is
        // widened to the full screen width.
        if (scrollRect.width() == 0) {
            scrollRect.left = 0;
            scrollRect.right = scrollPoint.getScreenRect().width();
        }

        // From here ScrollState holds this round's values; the found flags read further down come
        // from the updated state.
        state.updateScrollList(scrollInfos);
        state.setScrollViewFound(nowFound);
        state.setScrollChildList(childList);
        state.setActivityName(activityName);
        state.setWindowName(windowName);
        state.setScrollWindowList(windowInfos);
        state.setScrollViewRect(scrollRect);
        state.setParentViewRectFull(childRect);
        state.setParentViewRectClip(parentRect);
        state.setParentViewHash(parentHash);

        // An aborted adjustment reports the view as not found for this point.
        scrollPoint.setCurrFound(abort ? false : nowFound);

        // Set Longshot Attr.
        int firstScrollStep;
        // Uses FIRST_SCROLL_STEP while more shots are allowed and SCROLL_STEP otherwise, both
        // defaulting to 0.
        if (this.context.isMoreAllowed()) {
            firstScrollStep = LongshotSceneManager.getInstance().getInt(LongshotConfigKey.FIRST_SCROLL_STEP, 0);
        } else {
            firstScrollStep = LongshotSceneManager.getInstance().getInt(LongshotConfigKey.SCROLL_STEP, 0);
        }
        int keepCount = LongShotConfig.TimingParams.SCROLL_KEEP_COUNT.getValue() + 1;
        int scrollY = resolveScrollY(scrollPoint, shotCount);
        boolean tryBottom = !this.context.isOverscrollHover();
        boolean lastFound = state.wasScrollViewFound();
        boolean currFound = state.isScrollViewFound();

        // The try-top swipe runs only when top was set and the context is not told to skip it.
        if (top != 0 && !this.context.isTryTopSkipped()) {
            // Try at Top
            AppLog.logVerbose(category, this.logTag, "tryTop");
            // computeTop reads the scroll view rect just stored in ScrollState, and computeBottom
            // uses the current rect's top when one exists.
            scrollRect.top = computeTop(state) - LongShotConfig.ResourceConfig.SCROLL_TRY_TOP.getDimen();
            scrollRect.bottom = computeBottom(state, rect) - LongShotConfig.ResourceConfig.SCROLL_TRY_BOTTOM.getDimen();
            // A rect shorter than SCROLL_MIN_HEIGHT abandons the try-top swipe, clears hover mode
            // and falls back to the bottom swipe.
            if (scrollRect.height() < LongShotConfig.ResourceConfig.SCROLL_MIN_HEIGHT.getDimen()) {
                AppLog.logVerbose(category, this.logTag, "tryTop : invalid swipe rect, change to tryBottom");
                this.context.setOverscrollHover(false);
                tryBottom = true;
            } else {
                float tryRatio = LongShotConfig.FloatParams.SCROLL_TRY.getValue();
                long uptimeMillis = SystemClock.uptimeMillis();
                // Example: step 3 with a try ratio of 0.1 rounds to 0, which falls back to 3; a
                // step of 0 becomes 1, so a swipe never gets a zero step.
                int round = this.context.isOverscrollHover() ? firstScrollStep : Math.round(firstScrollStep * tryRatio);
                if (round == 0) {
                    round = firstScrollStep != 0 ? firstScrollStep : 1;
                }
                this.scroll.swipe(skipFound, shotCount, scrollY, scrollRect.bottom, scrollRect.top, round, keepCount, displayMetrics.widthPixels, displayMetrics.heightPixels, lastFound && currFound, scrollSignal);
                AppLog.logVerbose(category, this.logTag, "tryTop : swipe, spend=" + (SystemClock.uptimeMillis() - uptimeMillis));

                // The settle delay is skipped in nested-scroll and hover rounds.
                if (!this.context.isNestedScroll() && !this.context.isOverscrollHover()) {
                    ShotUtils.sleepQuietly(LongShotConfig.TimingParams.TRY_SLEEP_TIME.getValue(), true);
                }
                long uptimeMillis2 = SystemClock.uptimeMillis();
                String tryTopDump = this.dumper.dump();
                AppLog.logVerbose(category, this.logTag, "tryTop : dump, spend=" + (SystemClock.uptimeMillis() - uptimeMillis2));
                long uptimeMillis3 = SystemClock.uptimeMillis();
                DumpInfo tryTopInfo = JsonHelper.extractDump(this.context, tryTopDump, "TryTop");
                AppLog.logVerbose(category, this.logTag, "tryTop : extract, spend=" + (SystemClock.uptimeMillis() - uptimeMillis3));
                long uptimeMillis4 = SystemClock.uptimeMillis();
                Rect rectOfViewComing = state.getParentViewRectFull();
                Rect existRect = state.getScrollViewRect();
                // Compares the parent full rect and scroll view rect just stored in ScrollState; a
                // null parent rect counts as unchanged.
                boolean isRectOfViewChange = rectOfViewComing != null ? !rectOfViewComing.equals(existRect) : false;

                String str;
                // The nest check runs first, so a moved container wins over content matching, and
                // either match cancels the bottom swipe.
                if (isNestScrollMatch(tryTopInfo, nowFound, childRect)) {
                    this.context.setTryTopMatched(true);
                    str = "isNestScroll";
                    tryBottom = false;
                } else if (isEndRectMatch(tryTopInfo, childRect, scrollRect, navigationbarVisible, isRectOfViewChange)) {
                    this.context.setTryTopMatched(true);
                    // A content-only match switches on hover mode, which later rounds read.
                    this.context.setOverscrollHover(true);
                    str = "isBarrageScroll";
                    tryBottom = false;
                } else if (tryBottom) {
                    str = "needTryBottom";
                } else {
                    str = "skipTryBottom";
                }

                AppLog.logVerbose(category, this.logTag, "tryTop : " + str + ", spend=" + (SystemClock.uptimeMillis() - uptimeMillis4));
            }
        }

        if (tryBottom) {
            AppLog.logVerbose(category, this.logTag, "tryBottom");
            this.context.setTryBottom(true);
            // The swipe rect restarts from the scroll point's bounds, dropping any try-top edges.
            scrollRect = scrollPoint.getBounds();
            boolean adjustBottom = false;
            Rect bounds = scrollPoint.getBounds();
            int scrollViewHeight = bounds.height();
            // Mirrors the at-bottom case above: a small, clipped scroll view in the lower half is
            // swiped over an adjusted rect and reported as not found.
            if (scrollViewHeight < scrollMinDistance) {
                AppLog.logVerbose(category, this.logTag, "small ScrollViewHeight : " + scrollViewHeight + "<" + scrollMinDistance);
                if (bounds.bottom > halfHeight) {
                    AppLog.logVerbose(category, this.logTag, "ScrollView is at bottom");
                    if (isRectDiffer) {
                        AppLog.logVerbose(category, this.logTag, "parentRect is clip");
                        adjustBottom = true;

                        adjustScrollAtBottom(state, state.getPixelScrollPoint(), scrollPoint, scrollRect, shotOutset, scrollMinDistance, true);
                    }
                }
            }
            scrollPoint.setCurrFound(adjustBottom ? false : nowFound);
            // Unlike the try-top swipe, this uses the full step without the try ratio.
            this.scroll.swipe(skipFound, shotCount, scrollY, scrollRect.bottom, scrollRect.top, firstScrollStep, keepCount, displayMetrics.widthPixels, displayMetrics.heightPixels, lastFound && currFound, scrollSignal);
        }
        this.context.setNestedScroll(isNestScroll);

        // Hover mode clears both found flags and pins the point to the final swipe rect; otherwise
        // a found view sets currFound again, overriding a false set by an abort or bottom
        // adjustment.
        if (lastFound || currFound || this.context.isOverscrollHover()) {
            if (this.context.isOverscrollHover()) {
                AppLog.logVerbose(category, this.logTag, "clear currFound");
                scrollPoint.setLastFound(false);
                scrollPoint.setCurrFound(false);
                scrollPoint.setScrollRect(scrollRect);
                scrollPoint.setPixelRect(scrollRect);
            } else if (currFound) {
                AppLog.logVerbose(category, this.logTag, "set currFound");
                scrollPoint.setCurrFound(true);
            }
            // The point goes into the bundle under "ScrollPoint" unless only a try-top swipe ran
            // and did not switch on hover mode.
            if (this.context.isOverscrollHover() || top == 0 || tryBottom) {
                AppLog.logVerbose(category, this.logTag, "send scrollPoint to TaskObtain : " + scrollPoint.getScreenRect());
                scrollSignal = putScrollPoint(scrollSignal, scrollPoint);
            }
        }

        scrollPoint.logPoint(AppLog.LogCategory.STITCH, this.logTag);
        // Blocks until the latch handed out with the bundle is counted down, passing whether the
        // context is quitting, so the base task finishes only after that signal.
        ShotUtils.awaitLatchIndefinitely(countDownLatch, !this.context.isQuiting(), getClassName());
        super.onExecute(scrollSignal);
    }

    @Override
    protected void onFinish(ConcurrentBundle concurrentBundle) {
        // A delay is used only when hover scrolling is off and either FORCE_SCROLL_DELAY is set or
        // more shots are not allowed.
        boolean forceScrollDelay = LongshotSceneManager.getInstance().getBoolean(LongshotConfigKey.FORCE_SCROLL_DELAY, false);
        long scrollDelay = 0;
        if (!this.context.shouldHoverScroll() && (forceScrollDelay || !this.context.isMoreAllowed())) {
            scrollDelay = (long) LongshotSceneManager.getInstance().getInt(LongshotConfigKey.SCROLL_DELAY, 0);
        }
        // Clearing this after onExecute read it means later rounds use SCROLL_STEP and the delay
        // unless it is set again.
        this.context.setMoreAllowed(false);

        // SCROLL_COMPLETE carries the same bundle, including any "ScrollPoint" and "ScrollSignal"
        // entries.
        sendMessageDelayed(LongshotMessage.SCROLL_COMPLETE.getValue(), concurrentBundle, scrollDelay);
        super.onFinish(concurrentBundle);
    }

    @Override
    protected void onQuit(ConcurrentBundle concurrentBundle) {
        // The recorded swipes are replayed against the context's process monitor before the base
        // task quits.
        this.scroll.replayRecord(this.context.getProcessMonitor());
        super.onQuit(concurrentBundle);
    }

    @Override
    protected EventListener getScheduler() {
        return ModuleLifecycle.SCROLL;
    }

    @Override
    public String getClassName() {
        // Also used as the tag for scaler lookups and latch waits in this task.
        return "TaskScroll";
    }
}
