/*
 * Finds where a new long-screenshot frame overlaps the previous one and records the seam in a
 * StitchSession. It works from child-view rectangles and hashes parsed from the logger's JSON
 * lists. doStitch parses the lists and calls findSameChildRect, which tries four strategies in
 * turn: tryStitchOne, findSameChild, findSameRect and finally tryStitchPixel. When a child pair
 * matches, doStitch moves mLastSameChildRect and mCurrSameChildRect into the usable shot area and
 * turns their tops into the session's end and start. These two rectangles, the parsed lists and
 * mCount are shared by all the helpers. Many helpers overwrite the rectangles as a side effect.
 */
package app.longshot.stitch;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;

import app.cache.BitmapData;
import app.cache.impl.LongshotCache;
import app.feature.FeatureFlag;
import app.feature.LongShotConfig;
import app.log.AppLog;
import app.log.ShotUtils;
import app.longshot.LongshotContext;
import app.longshot3.LongshotConfigKey;
import app.longshot3.LongshotSceneManager;
import app.talnoren.BitmapUtils2;
import app.scroll.ChildInfo;
import app.scroll.JsonHelper;
import app.scroll.LabeledRect;
import app.shot.cache.Shot;
import com.coloros.screenshot.common.core.SharedData;
import screenshot.longshot.LongshotRectUtil;
import screenshot.longshot.LongshotScaler;

import java.util.ArrayList;
import java.util.List;

/**
 * The parsed lists and the two same-child rectangles are instance state that is reused across
 * frames. A single instance is therefore meant to stitch one capture sequence.
 */
public class StitchView extends BaseStitcher {
    /**
     * The matched child's area in the current frame, in screen coordinates. After doStitch scales
     * it, its top becomes the session's start row in the new frame. It is always shifted together
     * with mLastSameChildRect, so both keep the same vertical alignment.
     */
    private final Rect mCurrSameChildRect;
    /**
     * Children of the current frame. They are filled by JsonHelper at the start of doStitch and
     * cleared at its end.
     */
    private final List<ChildInfo> mCurrChildren;
    /**
     * Floating rectangles of the current frame. In checkChildBitmap, any of them touching a
     * same-child rectangle caps the right edge of the compared strip.
     */
    private final List<LabeledRect> mCurrClips;
    /**
     * Side rectangles of the current frame. Any that touch a same-child rectangle narrow the
     * compared columns on the side they occupy.
     */
    private final List<LabeledRect> mCurrRegions;
    /**
     * Start of the newest stored bitmap, taken in doStitch only when one exists. checkChildBitmap
     * rejects a pair whose last top lies above it.
     */
    private int mLastBitmapStart;
    /**
     * The matched child's area in the previous frame. Its top plus currShotTop, scaled, becomes
     * the session's end.
     */
    private final Rect mLastSameChildRect;
    private final List<ChildInfo> mLastChildren;
    private final List<LabeledRect> mLastClips;
    private final List<LabeledRect> mLastRegions;
    /**
     * Counts consecutive passes that were treated as a blocked scroll. It is capped by
     * TimingParams.THREE and reset once the matched rectangles move apart, but only while
     * SCROLL_AGAIN_FOR_VIEW is on.
     */
    private int mCount;

    public StitchView(LongshotContext context, String tag, LongshotCache cache) {
        super(context, tag, cache);
        this.mLastChildren = new ArrayList<>();
        this.mCurrChildren = new ArrayList<>();
        this.mLastClips = new ArrayList<>();
        this.mCurrClips = new ArrayList<>();
        this.mLastRegions = new ArrayList<>();
        this.mCurrRegions = new ArrayList<>();
        this.mLastSameChildRect = new Rect();
        this.mCurrSameChildRect = new Rect();
        this.mLastBitmapStart = 0;
        this.mCount = 0;
    }

    /**
     * Reads both same-child rectangles as they are at call time. Callers must set them first:
     * checkChildBitmap sets them before its loops, and tryStitchPixel uses whatever the last check
     * left behind.
     */
    private boolean sideRegionOverlap(Rect childRect) {
    if (Rect.intersects(childRect, this.mLastSameChildRect)) {
        return true;
    }
    return Rect.intersects(childRect, this.mCurrSameChildRect);
}

    /**
     * Callers pass the last shot rect, the current shot rect, the last child rect and the current
     * child rect. Each child must therefore touch its own frame's shot area.
     */
    private boolean fullClipOverlap(Rect rect1, Rect rect2, Rect rect3, Rect rect4) {
        if (!Rect.intersects(rect1, rect3)) {
            return false;
        }
        return Rect.intersects(rect2, rect4);
    }

    /**
     * Returns true when the height is invalid, meaning the caller should reject the pair. With
     * STITCH_CHECK_HEIGHT off (default on) it never rejects. Example: fullHeight 600 and
     * checkHeight 250 fails the half rule because 250 < 300, while checkHeight 300 passes it.
     */
    private boolean checkHeight(int checkHeight, int fullHeight) {
        if (!LongshotSceneManager.getInstance().getBoolean(LongshotConfigKey.STITCH_CHECK_HEIGHT, true)) {
            AppLog.logVerbose(AppLog.LogCategory.STITCH, this.tag, "     skip check height");
            return false;
        }
        // Real metrics are used, so the screen height includes system bars.
        Display display = this.config.getSharedData().getDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);
        // Only children taller than the divideByThree share of the screen must also keep at least
        // ITEM_MIN_HEIGHT after trimming.
        if (fullHeight > ShotUtils.divideByThree(metrics.heightPixels)) {
            int itemMinHeight = LongShotConfig.ResourceConfig.ITEM_MIN_HEIGHT.getDimen();
            if (checkHeight < itemMinHeight) {
                AppLog.logVerbose(AppLog.LogCategory.STITCH, this.tag, "     invalid height 1 : checkHeight=" + checkHeight + ", itemMinHeight=" + itemMinHeight);
                return true;
            }
        }
        if (checkHeight < 0) {
            AppLog.logVerbose(AppLog.LogCategory.STITCH, this.tag, "     invalid checkHeight=" + checkHeight);
            return true;
        }
        // Integer division: with fullHeight 7 the trimmed height must be at least 3.
        if (checkHeight < fullHeight / 2) {
            AppLog.logVerbose(AppLog.LogCategory.STITCH, this.tag, "     invalid height 2 : checkHeight=" + checkHeight + ", fullHeight=" + fullHeight);
            return true;
        }
        return false;
    }

    /**
     * Both flags must be set to quit. When there is no SharedData, matching continues. Every
     * search loop polls this so it can stop early.
     */
    private boolean isQuitting() {
        SharedData sharedData = this.config.getSharedData();
        if (sharedData == null) {
            return false;
        }
        return this.config.isQuiting() && sharedData.isLongshotCancel();
    }

    /**
     * Moves both rectangles by the same amount, so their alignment is kept. A zero offset is a
     * no-op.
     */
    private void offsetSameRects(int offset) {
        if (offset == 0) {
            return;
        }
        this.mCurrSameChildRect.offset(0, offset);
        this.mLastSameChildRect.offset(0, offset);
    }

    /**
     * In tryStitchPixel the arguments are the match score, the frame height and the two crop
     * heights, in that order. The hash lists must match index by index before the writer's
     * bottom-deviation test is even tried.
     */
    private boolean shouldStitchShape(int lastHeight, int currHeight, int lastOffset, int currOffset, List<ChildInfo> lastChildren, List<ChildInfo> currChildren) {
        if (!sameHashes(lastChildren, currChildren)) {
            return false;
        }
        return this.writer.isWithinBottomDeviation(lastHeight, currHeight, lastOffset, currOffset);
    }

    /**
     * This is the fast path for a single child in both frames with the same hash and the same full
     * height. It fills only the preview and target rects of find, not the start and end positions,
     * and does no pixel comparison.
     */
    private boolean tryStitchOne(ViewportState find, Shot imageData, List<ChildInfo> children1, List<ChildInfo> children2) {
        if (!FeatureFlag.STITCH_VIEW_ONE.isEnabled()) {
            return false;
        }
        if (imageData.isHidden()) {
            return false;
        }
        if (1 != children1.size() || 1 != children2.size()) {
            return false;
        }
        ChildInfo child1 = children1.get(0);
        ChildInfo child2 = children2.get(0);
        if (child1.getHash() != child2.getHash()) {
            return false;
        }
        Rect fullRect1 = child1.getFullRect();
        Rect fullRect2 = child2.getFullRect();
        if (fullRect1.height() != fullRect2.height()) {
            return false;
        }
        // Fills the same fields that findSameChildRect later compares to tell whether the view
        // moved.
        find.setPreviewRect(fullRect1);
        find.setTargetRect(fullRect2);
        AppLog.logVerbose(AppLog.LogCategory.STITCH, this.tag, "    tryStitchOne : last[0] hash=" + ShotUtils.formatColorHex(child1.getHash()) + ", scrollY=" + child1.getScrollY() + ", rect=" + fullRect1);
        AppLog.logVerbose(AppLog.LogCategory.STITCH, this.tag, "    tryStitchOne : curr[0] hash=" + ShotUtils.formatColorHex(child2.getHash()) + ", scrollY=" + child2.getScrollY() + ", rect=" + fullRect2);
        return true;
    }

    /**
     * This is the pixel fallback. It crops the current frame, asks the native matcher how many
     * rows repeat, and writes end, start and frame into state. It returns true only when rows
     * matched and the capture is not at the bottom. A positive score also marks find done, which
     * findSameChildRect treats as a rebound.
     */
    private boolean tryStitchPixel(ViewportState find, Shot imageData, Rect lastPreviewRect, Rect currPreviewRect, StitchSession state, List<ChildInfo> children1, List<ChildInfo> children2) {
        if (isQuitting()) {
            return false;
        }
        AppLog.logVerbose(AppLog.LogCategory.STITCH, this.tag, AppLog.LINE_HASH + "    tryStitchPixel");
        StringBuilder builder = new StringBuilder();
        // Kept for setFrame. It is nulled when nothing matched, so the session then receives no
        // frame.
        BitmapData bitmapData = imageData.getOwner().getFrame();
        Bitmap currFrameBitmap = bitmapData.getBitmap();
        // Width is taken from the last stored bitmap, and the crops are compared against it before
        // recycling.
        Bitmap lastFrameBitmap = this.writer.peekLastBitmap(this.frames);
        int width = lastFrameBitmap.getWidth();
        int lastFrameHeight = this.frames.getHeight();
        int currShotWidth = currPreviewRect.width();
        // Example: shot left 0 and width 1080 give bounds from getMatchMinScale(1080) to
        // getMatchMaxScale(1080).
        int matchLeftBound = currPreviewRect.left + this.writer.getMatchMinScale(currShotWidth);
        int matchRightBound = currPreviewRect.left + this.writer.getMatchMaxScale(currShotWidth);
        AppLog.logVerbose(AppLog.LogCategory.STITCH, this.tag, "      tryStitchPixel : [init] startX=" + matchLeftBound + ", endX=" + matchRightBound);
        // A side region touching the same-child rectangles trims the column range toward the
        // opposite side. Example: same rect x 0..1000 and overlap 900..1000 give 1000 > 100, so
        // the right bound becomes the scaled 900. An overlap at 0..100 gives 100 < 1000, so the
        // left bound becomes the scaled 100.
        for (LabeledRect labeledRect : this.mCurrRegions) {
            Rect regionRect = labeledRect.getRect();
            if (sideRegionOverlap(regionRect)) {
                Rect intersectRect = new Rect();
                if (intersectRect.setIntersect(regionRect, this.mCurrSameChildRect)) {
                    boolean right2Left = false;
                    if (intersectRect.right - this.mCurrSameChildRect.left > this.mCurrSameChildRect.right - intersectRect.left) {
                        right2Left = true;
                    }
                    // The bounds live in bitmap space, so the intersection is scaled before it is
                    // used.
                    Rect rect2 = LongshotScaler.getInstance().scaleRect(this.getClassName(), "intRect", intersectRect);
                    if (right2Left) {
                        matchRightBound = rect2.left;
                    } else {
                        matchLeftBound = rect2.right;
                    }
                }
            }
        }
        int outset_shot = 0;
        // OUTSET_SHOT defaults to 0, so by default the first attempt crops with no extra outset.
        final int extendPx = LongshotSceneManager.getInstance().getInt(LongshotConfigKey.OUTSET_SHOT, outset_shot);
        final int scaledExtend = LongshotScaler.getInstance().getScaledLength(this.getClassName(), "OUTSET_SHOT", extendPx);
        int scriptScore = 0;
        int topHeight = 0;
        int bottomHeight = 0;
        Bitmap topBitmap = null;
        Bitmap bottomBitmap = null;
        // Any failure while cropping or matching leaves a score of 0. This sends control to the
        // retry grid or the failure branch.
        try {
            topBitmap = this.writer.createTopBitmap(currFrameBitmap, this.logger, scaledExtend, false, this.frames);
            bottomBitmap = this.writer.createSecondBottom(currFrameBitmap, this.logger, scaledExtend, false);
            topHeight = this.writer.getBitmapHeight(topBitmap);
            bottomHeight = this.writer.getBitmapHeight(bottomBitmap);
            AppLog.logVerbose(AppLog.LogCategory.STITCH, this.tag, "      tryStitchPixel : currShotRect=" + currPreviewRect + ", mPoint=" + this.logger.getCurrShotRect() + ", startX=" + matchLeftBound + ", endX=" + matchRightBound + ", height1=" + topHeight + ", height2=" + bottomHeight + ", width=" + width);
            scriptScore = this.writer.matchWithNative(topBitmap, bottomBitmap, topHeight, bottomHeight, width, matchLeftBound, matchRightBound - matchLeftBound);
        } catch (Exception ignored) {
            topBitmap = null;
            bottomBitmap = null;
            topHeight = 0;
            bottomHeight = 0;
            scriptScore = 0;
        }
        if (scriptScore == 0) {
            int outset_stitch = LongshotSceneManager.getInstance().getInt(LongshotConfigKey.OUTSET_STITCH, 0);
            final int scaledExtraStitch = LongshotScaler.getInstance().getScaledLength(this.getClassName(), "OUTSET_STITCH", outset_stitch);
            // Retries happen only when OUTSET_STITCH is positive. They form a grid of up to 5 by 5
            // attempts. The inner padding goes to createTopBitmap and the outer padding to
            // createSecondBottom, each growing by scaledExtraStitch. With a step of 10, the tries
            // run (0,0), (10,0) … (40,0), then (0,10), and so on.
            if (scaledExtraStitch > 0) {
                // Retry with growing outsets on both crops until a match is found
                int outerTries = 5;
                int topPadding = 0;
                while (!isQuitting()) {
                    int innerTries = 5;
                    int bottomPadding = 0;
                    while (!isQuitting()) {
                        // The crops from the previous attempt are recycled before new ones replace
                        // them. The frame bitmaps themselves are never recycled.
                        if (bottomBitmap != currFrameBitmap) {
                            BitmapUtils2.recycleBitmap(bottomBitmap);
                        }
                        if (topBitmap != lastFrameBitmap) {
                            BitmapUtils2.recycleBitmap(topBitmap);
                        }
                        scriptScore = 0;
                        try {
                            topBitmap = this.writer.createTopBitmap(currFrameBitmap, this.logger, bottomPadding, false, this.frames);
                            bottomBitmap = this.writer.createSecondBottom(currFrameBitmap, this.logger, topPadding, false);
                            topHeight = this.writer.getBitmapHeight(topBitmap);
                            bottomHeight = this.writer.getBitmapHeight(bottomBitmap);
                            scriptScore = this.writer.matchWithNative(topBitmap, bottomBitmap, topHeight, bottomHeight, width, matchLeftBound, matchRightBound);
                        } catch (Exception ignored) {
                            bottomBitmap = null;
                            topBitmap = null;
                            topHeight = 0;
                            bottomHeight = 0;
                        }
                        bottomPadding += scaledExtraStitch;
                        // The padding advances before the exit test, so the value left after a
                        // success is one step past the one that matched. Only the score and the
                        // heights are used afterwards.
                        if (--innerTries <= 0 || scriptScore != 0) {
                            break;
                        }
                    }
                    topPadding += scaledExtraStitch;
                    if (--outerTries <= 0 || scriptScore != 0) {
                        break;
                    }
                }
            }
        }
        int y = currFrameBitmap.getHeight();
        builder.append("tryStitchPixel");
        builder.append(" : ");
        boolean stitched = false;
        int fixT = 0;
        int offset = 0;
        // offset is where the new frame's content ends in the stitched height, and offset1 is how
        // far that overlaps. Example: lastFrameHeight 5000, frame 2400, topHeight 600 and
        // bottomHeight 800 give offset 3200 and offset1 3200 + 800 − 2400 = 1600. A score of 1700
        // takes the "one" branch and marks the session stitched. A score of 1500 instead defers to
        // shouldStitchShape.
        if (scriptScore > 0) {
            offset = lastFrameHeight - y + topHeight;
            int offset1 = offset + bottomHeight - Math.min(lastFrameHeight, y);
            if (offset1 >= 0 && scriptScore > offset1) {
                builder.append("one");
                state.markStitched();
            } else {
                builder.append("is ");
                if (shouldStitchShape(scriptScore, y, topHeight, bottomHeight, children1, children2)) {
                    state.markStitched();
                }
            }
            // Any positive score marks find done, even if the session is not marked stitched.
            find.markDone();
            // The start row in the current frame is the writer's crop top plus the duplicated
            // rows.
            fixT = this.writer.getCropTop() + scriptScore;
            AppLog.logVerbose(AppLog.LogCategory.STITCH, this.tag, "lastHeight=" + lastFrameHeight + ", shotHeight=" + y + ", offset=" + offset + ", diff=" + offset1);
            stitched = true;
        } else {
            builder.append("not");
            // The first dump is never forced. The second is forced only when DEBUG_BMP_ERROR is
            // on.
            saveDebug(lastFrameBitmap, currFrameBitmap, false, "full");
            saveDebug(topBitmap, bottomBitmap, FeatureFlag.DEBUG_BMP_ERROR.isEnabled(), "stitch");
            bitmapData = null;
        }
        // At the bottom, a match is discarded: zero end and start, no frame, and a false return.
        // find keeps its done mark.
        if (this.config.isStitchAtBottom()) {
            AppLog.logDebug(AppLog.LogCategory.STITCH, this.tag, "      tryStitchPixel :isStitchBottom, need't stitch=" + scriptScore);
            fixT = 0;
            offset = 0;
            stitched = false;
            bitmapData = null;
        }
        // The same end, start and frame order is used in doStitch.
        setEnd(state, offset);
        setStart(state, fixT);
        setFrame(state, bitmapData);
        builder.append(" matched : dup=").append(scriptScore);
        AppLog.logVerbose(AppLog.LogCategory.STITCH, this.tag, builder.toString());
        // The crops must be recycled on every path. They are bitmaps that are not stored anywhere
        // else.
        if (bottomBitmap != currFrameBitmap) {
            BitmapUtils2.recycleBitmap(bottomBitmap);
        }
        if (topBitmap != lastFrameBitmap) {
            BitmapUtils2.recycleBitmap(topBitmap);
        }
        return stitched;
    }

    /**
     * Decides whether two children show the same pixels. It first trims both to their visible
     * parts and the usable shot area, and narrows the columns around floating and side rectangles.
     * It overwrites mLastSameChildRect and mCurrSameChildRect even when it returns false. It
     * returns true only when every compared row is reported as duplicated, or when
     * STITCH_CHECK_CHILD is off and the geometry checks pass.
     */
    private boolean checkChildBitmap(ChildInfo lastChild, ChildInfo currChild, int lastIndex, int currIndex, Shot imageData, boolean logEnabled, boolean saveImages) {
        final Rect lastFullRect = lastChild.getFullRect();
        Rect currFullRect = currChild.getFullRect();
        if (lastFullRect.width() != currFullRect.width()) {
            AppLog.logVerbose(AppLog.LogCategory.STITCH, this.tag, "     different width");
            return false;
        }
        Rect lastClipRect = lastChild.getClipRect();
        Rect currClipRect = currChild.getClipRect();
        // The same-child rectangles start from the full rects and are then trimmed in place.
        this.mLastSameChildRect.set(lastFullRect);
        this.mCurrSameChildRect.set(currFullRect);
        Rect shotRect = this.logger.getCurrShotRect();
        AppLog.logVerbose(AppLog.LogCategory.STITCH, this.tag, "checkChildBitmap mLastSameChildRect=" + this.mLastSameChildRect + ", mCurrSameChildRect=" + this.mCurrSameChildRect + ", currShotRect=" + this.logger.getCurrShotRect());
        int maxHeight = shotRect.height();
        // STITCH_CHECK_LAST defaults to off. When on, a child taller than the current shot area is
        // rejected.
        if (LongshotSceneManager.getInstance().getBoolean(LongshotConfigKey.STITCH_CHECK_LAST, false)
                && (lastFullRect.height() > maxHeight || currFullRect.height() > maxHeight)) {
            AppLog.logVerbose(AppLog.LogCategory.STITCH, this.tag, "     invalid full rect height");
            return false;
        }
        // The larger hidden part at each end is removed from both rectangles. Example: last full
        // top 100 with clip top 150 gives −50, and current 300 with 300 gives 0. The min is −50,
        // so both tops move down 50. A clip bottom 40 short on the current child moves both
        // bottoms up 40.
        int clipT = Math.min(lastFullRect.top - lastClipRect.top, currFullRect.top - currClipRect.top);
        int clipB = Math.max(lastFullRect.bottom - lastClipRect.bottom, currFullRect.bottom - currClipRect.bottom);
        this.mLastSameChildRect.top -= clipT;
        this.mCurrSameChildRect.top -= clipT;
        this.mLastSameChildRect.bottom -= clipB;
        this.mCurrSameChildRect.bottom -= clipB;
        // The current top is pushed down to the top limit. Adding the same amount to the last top
        // keeps the two heights equal.
        int offsetT = topLimit(shotRect) - this.mCurrSameChildRect.top;
        if (offsetT > 0) {
            this.mCurrSameChildRect.top += offsetT;
            this.mLastSameChildRect.top += offsetT;
        }
        // The bottom limit is measured against the last rectangle, and the current one is trimmed
        // by the same amount.
        int offsetB = bottomLimit(shotRect) - this.mLastSameChildRect.bottom;
        if (offsetB < 0) {
            this.mCurrSameChildRect.bottom += offsetB;
            this.mLastSameChildRect.bottom += offsetB;
        }
        AppLog.logVerbose(AppLog.LogCategory.STITCH, this.tag, "checkChildBitmap clipT=" + clipT + ", clipB=" + clipB + ", offsetT=" + offsetT + ", offsetB=" + offsetB);
        // Heights can still differ only when the full rects had different heights.
        if (this.mLastSameChildRect.height() != this.mCurrSameChildRect.height()) {
            AppLog.logVerbose(AppLog.LogCategory.STITCH, this.tag, "     different height");
            return false;
        }
        if (checkHeight(this.mCurrSameChildRect.height(), currFullRect.height())) {
            return false;
        }
        // The previous child's top lies above the newest stored bitmap. Control falls through to
        // the final return false.
        if (this.mLastBitmapStart > this.mLastSameChildRect.top) {
            AppLog.logVerbose(AppLog.LogCategory.STITCH, this.tag, "mLastBitmapStart > mCurrSameChildRect.top: "
                    + this.mLastBitmapStart + ", " + this.mLastSameChildRect.top);
        } else {
            // Despite its name, lastBitmap is the current frame's bitmap.
            BitmapData bitmapData = imageData.getOwner().getFrame();
            Bitmap lastBitmap = bitmapData.getBitmap();
            // Example: frames height 3000 and a 2400-high current bitmap give frameTop 600. A last
            // top of 200 then crops row 800 of the last stored bitmap.
            int frameTop = this.frames.getHeight() - lastBitmap.getHeight();
            int lastTop = frameTop + this.mLastSameChildRect.top;
            if (lastTop < 0 || this.mLastSameChildRect.height() <= 0) {
                AppLog.logVerbose(AppLog.LogCategory.STITCH, this.tag, "     invalid last top or height lastTop= " + lastTop);
                return false;
            }
            int currTop = this.mCurrSameChildRect.top;
            if (currTop < 0 || this.mCurrSameChildRect.height() <= 0) {
                AppLog.logVerbose(AppLog.LogCategory.STITCH, this.tag, "     invalid curr top or height currTop= " + currTop);
                return false;
            }
            // Columns start from the content rect. The right edge stops at the left of any
            // floating rect that touches the same-child rectangles.
            Rect range = this.logger.getContentRect();
            int rectLeft = range.left;
            int rectRight = range.right;
            for (LabeledRect labeledRect : this.mCurrClips) {
                Rect rect = labeledRect.getRect();
                if (sideRegionOverlap(rect)) {
                    rectRight = Math.min(rectRight, rect.left);
                }
            }
            // The new horizontal extent is written before the side-region loop, so that loop tests
            // overlap against these narrowed rectangles.
            this.mLastSameChildRect.left = rectLeft;
            this.mCurrSameChildRect.left = rectLeft;
            this.mLastSameChildRect.right = rectRight;
            this.mCurrSameChildRect.right = rectRight;
            // This uses the same left-or-right rule as tryStitchPixel. Only rectLeft and rectRight
            // change here, not the stored rectangles.
            for (LabeledRect labeledRect2 : this.mCurrRegions) {
                Rect rect2 = labeledRect2.getRect();
                if (sideRegionOverlap(rect2)) {
                    Rect rect3 = new Rect();
                    if (rect3.setIntersect(rect2, this.mCurrSameChildRect)) {
                        boolean isRight2Left = rect3.right - this.mCurrSameChildRect.left > this.mCurrSameChildRect.right - rect3.left;
                        if (isRight2Left) {
                            rectRight = rect3.left;
                        } else {
                            rectLeft = rect3.right;
                        }
                    }
                }
            }
            int rectWidth = rectRight - rectLeft;
            if (rectLeft < 0 || rectWidth <= 0) {
                AppLog.logVerbose(AppLog.LogCategory.STITCH, this.tag, "     invalid left : rectL=" + rectLeft + ", width=" + rectWidth);
                return false;
            }
            Rect clipRange = this.logger.getBoundsRect();
            // The strip must end inside the bounds rect.
            if (rectLeft + rectWidth > clipRange.right) {
                AppLog.logVerbose(AppLog.LogCategory.STITCH, this.tag, "     invalid width : rectL=" + rectLeft + ", width=" + rectWidth + ", right=" + clipRange.right);
                return false;
            }
            // With STITCH_CHECK_CHILD off (default on), the geometry alone accepts the pair.
            boolean enableMatch = LongshotSceneManager.getInstance().getBoolean(LongshotConfigKey.STITCH_CHECK_CHILD, true);
            if (!enableMatch) {
                AppLog.logVerbose(AppLog.LogCategory.STITCH, this.tag, "     skip check child bitmap");
                return true;
            }
            int height = this.mLastSameChildRect.height();
            Bitmap lastFrameBitmap = this.writer.peekLastBitmap(this.frames);
            // Every coordinate is scaled into bitmap space before cropping.
            int scaledLeft = LongshotScaler.getInstance().getScaledLength(this.getClassName(), "rectL", rectLeft);
            int scaledLastTop = LongshotScaler.getInstance().getScaledLength(this.getClassName(), "lastTop", lastTop);
            int scaledCurrTop = LongshotScaler.getInstance().getScaledLength(this.getClassName(), "currTop", currTop);
            int scaledWidth = LongshotScaler.getInstance().getScaledLength(this.getClassName(), "width", rectWidth);
            int scaledHeight = LongshotScaler.getInstance().getScaledLength(this.getClassName(), "height", height);
            Bitmap lastCropBitmap = Bitmap.createBitmap(lastFrameBitmap, scaledLeft, scaledLastTop, scaledWidth, scaledHeight);
            Bitmap currCropBitmap = Bitmap.createBitmap(lastBitmap, scaledLeft, scaledCurrTop, scaledWidth, scaledHeight);
            // The match counts as exact only when the duplicate count equals the whole crop
            // height. Example: 480 of 480 rows passes, and 479 fails.
            int remain = this.writer.match(lastCropBitmap, currCropBitmap, scaledHeight, scaledWidth, this.writer.getMatchMinScale(scaledWidth), this.writer.getMatchMaxScale(scaledWidth));
            boolean matched = scaledHeight == remain;
            if (!matched) {
                AppLog.logVerbose(AppLog.LogCategory.STITCH, this.tag, "    dup=" + remain + ", height=" + scaledHeight);
            }
            if (logEnabled && AppLog.LogCategory.STITCH.isEnabled() && matched) {
                AppLog.logVerbose(AppLog.LogCategory.STITCH, this.tag, "    checkChildBitmap : lastClipRect=" + lastClipRect + ", currClipRect=" + currClipRect);
                AppLog.logVerbose(AppLog.LogCategory.STITCH, this.tag, "    checkChildBitmap : lastFullRect=" + lastFullRect + ", currFullRect=" + currFullRect);
                AppLog.logVerbose(AppLog.LogCategory.STITCH, this.tag, "    checkChildBitmap : clipT=" + clipT + ", clipB=" + clipB);
                AppLog.logVerbose(AppLog.LogCategory.STITCH, this.tag, "    checkChildBitmap : mLastSameChildRect=" + this.mLastSameChildRect + ", mCurrSameChildRect=" + this.mCurrSameChildRect);
                AppLog.logVerbose(AppLog.LogCategory.STITCH, this.tag, "    checkChildBitmap : height=" + scaledHeight);
                AppLog.logVerbose(AppLog.LogCategory.STITCH, this.tag, "    checkChildBitmap : dup=" + remain + ", result=" + matched);
            }
            // Every caller in this class passes false here.
            if (saveImages) {
                saveDebug(lastCropBitmap, currCropBitmap, saveImages, null);
            }
            // A crop is recycled only when createBitmap returned a new bitmap rather than its
            // source.
            if (currCropBitmap != lastBitmap) {
                BitmapUtils2.recycleBitmap(currCropBitmap);
            }
            if (lastCropBitmap != lastFrameBitmap) {
                BitmapUtils2.recycleBitmap(lastCropBitmap);
            }
            return matched;
        }
        return false;
    }

    /**
     * Lists of different lengths never match, and two empty lists do match.
     */
    private boolean sameHashes(List<ChildInfo> lastChildren, List<ChildInfo> currChildren) {
        if (lastChildren.size() != currChildren.size()) {
            return false;
        }
        int size = lastChildren.size();
        for (int i = 0; i < size; i++) {
            ChildInfo lastChild = lastChildren.get(i);
            ChildInfo currChild = currChildren.get(i);
            if (lastChild.getHash() != currChild.getHash()) {
                return false;
            }
        }
        return true;
    }

    /**
     * The rects are the shot rects. The call overwrites the shared same-child rectangles through
     * checkChildBitmap.
     */
    private boolean checkChildAt(Shot imageData, Rect lastRect, Rect currRect, List<ChildInfo> lastChildren, List<ChildInfo> currChildren, int lastIndex, int currIndex) {
        ChildInfo lastChild = lastChildren.get(lastIndex);
        ChildInfo currChild = currChildren.get(currIndex);
        return matchChild(lastRect, currRect, lastChild.getFullRect(), currChild.getFullRect(), lastChild, currChild, lastIndex, currIndex, imageData);
    }

    /**
     * This needs only overlap and ChildInfo equality, with no pixel check and no height check.
     */
    private boolean matchChildEquals(Rect rect1, Rect rect2, Rect rect3, Rect rect4, ChildInfo child1, ChildInfo child2, int lastIndex, int currIndex, Shot imageData) {
        if (!fullClipOverlap(rect1, rect2, rect3, rect4)) {
            return false;
        }
        return child2.equals(child1);
    }

    /**
     * Full-rect heights must differ by less than heightDeviation before the costly pixel
     * comparison runs.
     */
    private boolean matchChild(Rect rect1, Rect rect2, Rect rect3, Rect rect4, ChildInfo child1, ChildInfo child2, int lastIndex, int currIndex, Shot imageData) {
        if (!fullClipOverlap(rect1, rect2, rect3, rect4)) {
            return false;
        }
        if (!heightClose(rect3, rect4)) {
            return false;
        }
        return checkChildBitmap(child1, child2, lastIndex, currIndex, imageData, true, false);
    }

    /**
     * Confirms a pair by checking neighbours at the same index shift in both lists, offsets −2 to
     * +2 with 0 skipped. At least two of them must match. Example: at start index 0 only +1 and +2
     * are in range, so both must match. Each check overwrites the same-child rectangles.
     */
    private boolean findNearbyMatch(Shot imageData, Rect rect1, Rect rect2, Rect rect3, List<ChildInfo> children1, List<ChildInfo> children2, int startIndex1, int startIndex2) {
        int size1 = children1.size();
        int size2 = children2.size();
        int matchCount = 0;
        for (int offset = -2; offset <= 2 && !isQuitting(); ++offset) {
            int index1 = startIndex1 + offset;
            if (inRange(index1, size1)) {
                int index2 = startIndex2 + offset;
                if (inRange(index2, size2) && offset != 0 && this.checkChildAt(imageData, rect2, rect3, children1, children2, index1, index2)) {
                    ++matchCount;
                }
            }
        }
        return matchCount > 1;
    }

    /**
     * When either index is negative it logs "none". Child crops are written only when the writer's
     * dump is enabled.
     */
    private void logMatchedChildren(Shot imageData, Rect lastRect, Rect currRect, List<ChildInfo> lastChildren, List<ChildInfo> currChildren, int startIndex1, int startIndex2) {
        if (startIndex1 >= 0 && startIndex2 >= 0) {
            AppLog.logVerbose(AppLog.LogCategory.STITCH, this.tag, "matched child : last=" + startIndex1 + ", curr=" + startIndex2);
        } else {
            AppLog.logVerbose(AppLog.LogCategory.STITCH, this.tag, "matched child : none");
        }
        boolean saveImages = this.writer.isDumpEnabled();
        Bitmap currBitmap = imageData.getOwner().getFrame().getBitmap();
        Bitmap lastBitmap = this.writer.peekLastBitmap(this.frames);
        // The last list is cut from the last stored bitmap, shifted by frames height minus current
        // height. The current list is cut unshifted.
        int currShotTop = this.frames.getHeight() - currBitmap.getHeight();
        this.saveChildList(saveImages, lastRect, lastChildren, "lastList", currShotTop, lastBitmap);
        this.saveChildList(saveImages, currRect, currChildren, "currList", 0, currBitmap);
    }

    /**
     * Skipped unless it is forced or the writer's dump is enabled. The last child's crop is
     * shifted down by frames height minus the current bitmap height.
     */
    private void saveChildPair(boolean force, ChildInfo lastChild, ChildInfo currChild, Shot imageData, int index1, int index2, String tag2) {
        if (!force && !this.writer.isDumpEnabled()) {
            return;
        }
        final Rect lastRect = LongshotScaler.getInstance().scaleRect(this.getClassName(), "lastChild.getClipRect", lastChild.getClipRect());
        Rect currRect = LongshotScaler.getInstance().scaleRect(this.getClassName(), "currChild.getClipRect", currChild.getClipRect());
        Bitmap currBitmap = imageData.getOwner().getFrame().getBitmap();
        int offset = this.frames.getHeight() - currBitmap.getHeight();
        Bitmap lastBitmap = this.writer.peekLastBitmap(this.frames);
        Bitmap lastChildBmp = Bitmap.createBitmap(lastBitmap, lastRect.left, lastRect.top + offset, lastRect.width(), lastRect.height());
        Bitmap currChildBmp = Bitmap.createBitmap(currBitmap, currRect.left, currRect.top, currRect.width(), currRect.height());
        int shotCount = this.config.getShotCount();
        this.writer.dumpBitmap(lastChildBmp, shotCount, index1, index2, tag2 + "last");
        this.writer.dumpBitmap(currChildBmp, shotCount, index1, index2, tag2 + "curr");
        if (lastChildBmp != lastBitmap) {
            BitmapUtils2.recycleBitmap(lastChildBmp);
        }
        if (currChildBmp != currBitmap) {
            BitmapUtils2.recycleBitmap(currChildBmp);
        }
    }

    /**
     * Only children whose clip rect touches the shot rect are logged and, when forced, dumped. The
     * dump index is i + 1.
     */
    private void saveChildList(boolean force, Rect rect, List<ChildInfo> children, String listName, int yOffset, Bitmap bitmap) {
        Rect shotRect = rect;
        for (int i = 0; i < children.size(); i++) {
            ChildInfo child = children.get(i);
            Rect clipRect = child.getClipRect();
            if (!Rect.intersects(shotRect, clipRect)) {
                continue;
            }
            shotRect = LongshotScaler.getInstance().scaleRect(this.getClassName(), "shotRect", shotRect);
            Rect rect2 = LongshotScaler.getInstance().scaleRect(this.getClassName(), "getClipRect", clipRect);
            AppLog.logVerbose(AppLog.LogCategory.STITCH, this.tag, listName + "[" + i + "] " + child);
            if (force) {
                Bitmap childBitmap = Bitmap.createBitmap(bitmap, rect2.left, rect2.top + yOffset, rect2.width(), rect2.height());
                this.writer.dumpBitmap(childBitmap, this.config.getShotCount(), i + 1, 0, listName);
                if (childBitmap != bitmap) {
                    BitmapUtils2.recycleBitmap(childBitmap);
                }
            }
        }
    }

    /**
     * Scans current children in order and last children from the end. A pair must overlap and be
     * equal. The first equal pair is stored in find even without a pixel check, so the caller
     * still has a pair to read when this returns false. Pairs where both heights are under their
     * minimums skip the pixel check. Returns true on the first pair that passes all checks.
     */
    private boolean findSameChild(ViewportState find, Shot imageData, Rect lastPreviewRect, Rect currPreviewRect, List<ChildInfo> children1, List<ChildInfo> children2, int minHeight1, int minHeight2) {
        StringBuilder builder = new StringBuilder();
        builder.append("    ");
        builder.append("findSameChild");
        builder.append("=: ");
        boolean firstMatch = true;
        for (int outer = 0; outer < children2.size(); ++outer) {
            ChildInfo currChild = children2.get(outer);
            Rect currFullRect = currChild.getFullRect();
            for (int inner = children1.size() - 1; inner >= 0; --inner) {
                if (isQuitting()) {
                    return false;
                }
                ChildInfo lastChild = children1.get(inner);
                Rect lastFullRect = lastChild.getFullRect();
                if (!this.matchChildEquals(lastPreviewRect, currPreviewRect, lastFullRect, currFullRect, lastChild, currChild, inner, outer, imageData)) {
                    continue;
                }
                boolean isMatched = false;
                if (firstMatch) {
                    firstMatch = false;
                    find.setPreviewRect(lastFullRect);
                    find.setTargetRect(currFullRect);
                    find.setStartPos(inner);
                    find.setEndPos(outer);
                    AppLog.logVerbose(AppLog.LogCategory.STITCH, this.tag, "lastRect=" + lastFullRect + ", currRect=" + currFullRect);
                    isMatched = true;
                }
                // A pair is skipped only when both children are small. One small and one large
                // child are still compared.
                if (lastFullRect.height() < minHeight1 && currFullRect.height() < minHeight2) {
                    continue;
                }
                if (AppLog.LogCategory.STITCH.isEnabled()) {
                    AppLog.logVerbose(AppLog.LogCategory.STITCH, this.tag, "    findSameChild : last[" + inner + "] hash=" + ShotUtils.formatColorHex(lastChild.getHash()) + ", rect=" + lastFullRect);
                    AppLog.logVerbose(AppLog.LogCategory.STITCH, this.tag, "    findSameChild : curr[" + outer + "] hash=" + ShotUtils.formatColorHex(currChild.getHash()) + ", rect=" + currFullRect);
                }
                boolean matched = checkChildBitmap(lastChild, currChild, inner, outer, imageData, true, false);
                // Only the first equal pair's pixel mismatch is dumped, and only when dumping is
                // enabled.
                if (isMatched && !matched) {
                    saveChildPair(false, lastChild, currChild, imageData, inner, outer, "Child");
                }
                // A match is dropped when the last index is lower than the current one. Example:
                // last 1 with current 3 is rejected, while last 3 with current 1 is kept.
                if (matched && inner < outer) {
                    matched = false;
                }
                // A pair that barely moved must also have identical hash lists before it is
                // accepted.
                if (matched && LongshotRectUtil.isNearlyEqual(lastChild.getFullRect(), currChild.getFullRect(), heightDeviation)) {
                    matched = sameHashes(children1, children2);
                }
                if (matched) {
                    builder.append("SUCCESS");
                    find.setPreviewRect(lastFullRect);
                    find.setTargetRect(currFullRect);
                    find.setStartPos(inner);
                    find.setEndPos(outer);
                    AppLog.logVerbose(AppLog.LogCategory.STITCH, this.tag, builder.toString());
                    return true;
                }
                AppLog.logVerbose(AppLog.LogCategory.STITCH, this.tag, new StringBuilder().append(builder).append("DIFF").toString());
            }
        }
        builder.append("FAIL");
        AppLog.logVerbose(AppLog.LogCategory.STITCH, this.tag, builder.toString());
        return false;
    }

    /**
     * Runs the matching strategies and turns the result in find into session flags. Returns true
     * only when the session is matched, not stitched, not rebound, not at the bottom and not in
     * error. This is the case in which doStitch goes on to compute offsets.
     */
    private boolean findSameChildRect(List<ChildInfo> lastChildren, List<ChildInfo> currChildren, Shot imageData, StitchSession state) {
        Rect lastShotRect = new Rect(this.logger.getLastShotRect());
        Rect currShotRect = new Rect(this.logger.getCurrShotRect());
        AppLog.logVerbose(AppLog.LogCategory.STITCH, this.tag, "  findSameChildRect : lastShotRect=" + lastShotRect + ", currShotRect=" + currShotRect);
        // An empty shot rect skips all matching. The answer then depends on the flags already in
        // state.
        if (lastShotRect.isEmpty() || currShotRect.isEmpty()) {
            return state.isMatched() && !state.isStitched() && !state.isRebound() && !this.config.isStitchAtBottom() && !this.config.isStitchError();
        }
        StringBuilder builder = new StringBuilder();
        builder.append(" : ");
        ViewportState view = new ViewportState();
        boolean matchOne = this.tryStitchOne(view, imageData, lastChildren, currChildren);
        if (!matchOne) {
            Display display = this.config.getSharedData().getDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getRealMetrics(metrics);
            // Example: a 2400 px screen and an average child height of 300 give a minimum of
            // min(divideByThree(2400), 150).
            int screenHeight = ShotUtils.divideByThree(metrics.heightPixels);
            int minHeight1 = Math.min(screenHeight, this.averageHeight(lastChildren) / 2);
            int minHeight2 = Math.min(screenHeight, this.averageHeight(currChildren) / 2);
            AppLog.logVerbose(AppLog.LogCategory.STITCH, this.tag, "  findSameChildRect : lastMinHeight=" + minHeight1 + ", currMinHeight=" + minHeight2);
            boolean matched = this.findSameChild(view, imageData, lastShotRect, currShotRect, lastChildren, currChildren, minHeight1, minHeight2);
            // Pixel matching is the last resort when neither child nor rect matching succeeded
            if (FeatureFlag.STITCH_VIEW_CHECK.isEnabled() && !matched
                    && !findSameRect(view, imageData, lastShotRect, currShotRect, lastChildren, currChildren, minHeight1, minHeight2)) {
                // The scroll rects are scaled and outset. The last rect is then narrowed
                // horizontally to the last shot rect before pixel matching.
                Rect lastScrollRect = LongshotScaler.getInstance().scaleRect(this.getClassName(), "mPoint.getLastScrollRect", new Rect(this.logger.getLastScrollRect()));
                Rect currScrollRect = LongshotScaler.getInstance().scaleRect(this.getClassName(), "mPoint.getCurrScrollRect", new Rect(this.logger.getCurrScrollRect()));
                LongshotRectUtil.applyShotOutset(lastScrollRect, false);
                LongshotRectUtil.applyShotOutset(currScrollRect, false);
                lastScrollRect.left = Math.max(lastScrollRect.left, lastShotRect.left);
                lastScrollRect.right = Math.min(lastScrollRect.right, lastShotRect.right);
                this.tryStitchPixel(view, imageData, lastScrollRect, currScrollRect, state, lastChildren, currChildren);
            }
        }
        // A pixel match marks the session rebound, so the final return is false and doStitch
        // computes no offsets.
        if (view.isDone()) {
            builder.append("pixel matched");
            state.setMatched(true);
            state.markRebound();
        } else if (!view.hasChanged() && !view.isFinished()) {
            builder.append("is  matched : ");
            state.setMatched(true);
            // The blocked-scroll branch leaves the session unstitched, so doStitch still computes
            // offsets from the copied rectangles.
            int refreshCount = LongShotConfig.TimingParams.THREE.getValue();
            boolean adjust = LongshotSceneManager.getInstance().getBoolean(LongshotConfigKey.SCROLL_AGAIN_FOR_VIEW, false);
            // Matched rects that have not moved mean scrolling stopped. With SCROLL_AGAIN_FOR_VIEW
            // set, up to THREE more attempts are made via scrollBlocked before the bottom is reported.
            if (LongshotRectUtil.isNearlyEqual(view.getPreviewRect(), view.getTargetRect(), this.heightDeviation)) {
                if (adjust && this.mCount < refreshCount) {
                    ++this.mCount;
                    builder.append("scroll blocked, not");
                    this.config.setScrollBlocked(true);
                    this.mLastSameChildRect.set(view.getPreviewRect());
                    this.mCurrSameChildRect.set(view.getTargetRect());
                } else {
                    builder.append("is ");
                    state.markStitched();
                    AppLog.logDebug(AppLog.LogCategory.STITCH, this.tag, "    " + "findSameChildRect" + " : reportBottom");
                }
            } else {
                // Any movement resets the retry budget, but only while SCROLL_AGAIN_FOR_VIEW is
                // on.
                if (adjust && this.mCount > 0) {
                    this.mCount = 0;
                }
                builder.append("not");
                AppLog.logVerbose(AppLog.LogCategory.STITCH, this.tag, "    findSameChildRect : find.getLastRect=" + view.getPreviewRect() + ", find.getCurrRect=" + view.getTargetRect());
                // The rectangles are copied from find, replacing whatever the last
                // checkChildBitmap call left.
                this.mLastSameChildRect.set(view.getPreviewRect());
                this.mCurrSameChildRect.set(view.getTargetRect());
            }
            builder.append(" bottom");
            AppLog.logVerbose(AppLog.LogCategory.STITCH, this.tag, "    findSameChildRect : mCount=" + this.mCount);
        } else {
            builder.append("not matched");
            state.setMatched(false);
            // The session records which stitcher failed, using getClassName.
            state.setOutputPath(this.getClassName() + " : not matched");
            AppLog.logVerbose(AppLog.LogCategory.STITCH, this.tag, AppLog.LINE_HASH + "findSameChildRect : reportError");
        }
        AppLog.logVerbose(AppLog.LogCategory.STITCH, this.tag, builder.toString());
        this.logMatchedChildren(imageData, lastShotRect, currShotRect, lastChildren, currChildren, view.getStartPos(), view.getEndPos());
        return state.isMatched() && !state.isStitched() && !state.isRebound() && !this.config.isStitchAtBottom() && !this.config.isStitchError();
    }

    /**
     * Like findSameChild, but with a pixel check on every overlapping, similar-height pair instead
     * of equality. It also requires findNearbyMatch to confirm at least two neighbours. Small
     * pairs are skipped, and the first confirmed pair is stored in cursor.
     */
    private boolean findSameRect(ViewportState cursor, Shot imageData, Rect lastPreviewRect, Rect currPreviewRect, List<ChildInfo> children1, List<ChildInfo> children2, int minHeight1, int minHeight2) {
        AppLog.logVerbose(AppLog.LogCategory.STITCH, this.tag, AppLog.LINE_HASH + "    findSameRect");
        StringBuilder builder = new StringBuilder();
        builder.append("    ");
        builder.append("findSameRect");
        builder.append("=: ");
        for (int outer = 0; outer < children2.size(); ++outer) {
            ChildInfo currChild = children2.get(outer);
            Rect currFullRect = currChild.getFullRect();
            for (int inner = children1.size() - 1; inner >= 0; --inner) {
                if (isQuitting()) {
                    return false;
                }
                ChildInfo lastChild = children1.get(inner);
                Rect lastFullRect = lastChild.getFullRect();
                if (this.matchChild(lastPreviewRect, currPreviewRect, lastFullRect, currFullRect, lastChild, currChild, inner, outer, imageData)) {
                    if (lastFullRect.height() < minHeight1 && currFullRect.height() < minHeight2) {
                        continue;
                    }
                    // findNearbyMatch overwrites the same-child rectangles. They no longer
                    // describe this pair until findSameChildRect copies the rects from cursor.
                    if (this.findNearbyMatch(imageData, currFullRect, lastPreviewRect, currPreviewRect, children1, children2, inner, outer)) {
                        cursor.setPreviewRect(lastFullRect);
                        cursor.setTargetRect(currFullRect);
                        cursor.setStartPos(inner);
                        cursor.setEndPos(outer);
                        builder.append("SUCCESS");
                        AppLog.logVerbose(AppLog.LogCategory.STITCH, this.tag, builder.toString());
                        this.saveChildPair(false, lastChild, currChild, imageData, inner, outer, "Rect");
                        return true;
                    }
                }
            }
        }
        builder.append("FAIL");
        AppLog.logVerbose(AppLog.LogCategory.STITCH, this.tag, builder.toString());
        return false;
    }

    /**
     * Integer mean of full-rect heights. Null or empty gives 0, which makes the caller's minimum
     * 0, so no pair is treated as small.
     */
    private int averageHeight(List<ChildInfo> children) {
        int total = 0;
        if (children != null && children.size() > 0) {
            for (ChildInfo child : children) {
                total += child.getFullRect().height();
            }
            total /= children.size();
        }
        return total;
    }

    @Override
    protected void doStitch(StitchSession state, Shot imageData) {
        // Both frames' children, floating rects and side rects are refreshed on every call. The
        // search compares the logger's previous lists with its current ones.
        JsonHelper.parseChildList(this.logger.getLastScrollChildList(), this.mLastChildren);
        JsonHelper.parseChildList(this.logger.getScrollChildList(), this.mCurrChildren);
        JsonHelper.parseFloatList(this.logger.getLastScrollFloatList(), this.mLastClips);
        JsonHelper.parseFloatList(this.logger.getScrollFloatList(), this.mCurrClips);
        JsonHelper.parseSideList(this.logger.getLastScrollSideList(), this.mLastRegions);
        JsonHelper.parseSideList(this.logger.getScrollSideList(), this.mCurrRegions);
        BitmapData lastData = this.frames.getBitmaps().peekLast();
        // scrollBlocked is one-shot: it is set by a blocked scroll and cleared at the start of the next
        // stitch.
        if (this.config.isScrollBlocked()) {
            this.config.setScrollBlocked(false);
        }
        // mLastBitmapStart is left unchanged when no bitmap has been stored yet.
        if (lastData != null) {
            this.mLastBitmapStart = lastData.getStart();
            AppLog.logVerbose(AppLog.LogCategory.STITCH, this.tag, "onStart " + "mLastBitmapStart= " + this.mLastBitmapStart + ", " + "mLastBitmapHeight= " + lastData.getHeight());
        }
        AppLog.logVerbose(AppLog.LogCategory.STITCH, this.tag, "onStart " + "ShotData: " + imageData.getOwner().getFrame().describe());
        if (this.findSameChildRect(this.mLastChildren, this.mCurrChildren, imageData, state)) {
            Rect scrollRect = this.logger.getCurrScrollRect();
            // The shot rect is converted to screen coordinates so the limits match the same-child
            // rectangles.
            Rect shotRect = LongshotScaler.getInstance().scaleRectToScreen(this.logger.getCurrShotRect());
            int topLimit = this.topLimit(shotRect);
            int bottomLimit = this.bottomLimit(shotRect);
            // offset starts as half the gap between the top limit and the scroll top. It is
            // applied only when the current top sits above the limit. Example: limit 100, scroll
            // top 300 and current top 60 give offset 100 + 40 = 140. Both rects move 140 if the
            // last bottom stays within the bottom limit, otherwise only 40.
            int offset = (scrollRect.top - topLimit) / 2;
            int offsetT = topLimit - this.mCurrSameChildRect.top;
            AppLog.logVerbose(AppLog.LogCategory.STITCH, this.tag, "onStart : shotTop=" + topLimit + ", offset=" + offset + ", offsetT=" + offsetT);
            if (offsetT > 0) {
                offset += offsetT;
                if (this.mLastSameChildRect.bottom + offset <= bottomLimit) {
                    offsetT = offset;
                }
                offsetSameRects(offsetT);
            }
            BitmapData currData = imageData.getOwner().getFrame();
            Bitmap currBitmap = currData.getBitmap();
            int currShotTop = this.frames.getHeight() - currBitmap.getHeight();
            Rect lastAdjusted = this.mLastSameChildRect;
            // How far the last top, in stitched rows, lies past the bottom limit. Example: last
            // top 1500, currShotTop 600 and bottom limit 2000 give 100. Both move up 100 if the
            // current top stays at or below the top limit.
            int offset2 = lastAdjusted.top + currShotTop - bottomLimit;
            AppLog.logVerbose(AppLog.LogCategory.STITCH, this.tag, "onStart : shotRect=" + shotRect + ", lastRect=" + this.mLastSameChildRect + ", currRect=" + this.mCurrSameChildRect + ", offset=" + offset2);
            if (offset2 > 0 && this.mCurrSameChildRect.top - offset2 >= topLimit) {
                // offsetT is only logged after this point.
                offsetT -= offset2;
                offsetSameRects(-offset2);
            }
            AppLog.logVerbose(AppLog.LogCategory.STITCH, this.tag, "onStart : offsetT=" + offsetT + ", offsetImage=" + currShotTop + ", mLastSameChildRect=" + this.mLastSameChildRect + ", mCurrSameChildRect=" + this.mCurrSameChildRect);
            Rect lastSameChildRect2 = this.mLastSameChildRect;
            // Both values are measured against the screen-space limits. offsetCB is fixed before
            // the last top is changed below.
            int offsetLT = lastSameChildRect2.top - topLimit;
            int offsetLB = lastSameChildRect2.bottom - bottomLimit;
            int offsetCB = lastSameChildRect2.top - bottomLimit;
            int offsetCT = currBitmap.getHeight();
            int offsetCB2 = this.mCurrSameChildRect.bottom - offsetCT;
            // When the last rect lies more than a shot height below both limits, its top is pinned
            // to the bottom limit. The current rect moves up by offsetCB if its bottom overruns
            // the current bitmap. After this the two heights may differ.
            if (offsetLT > shotRect.height()) {
                int y = offsetCB;
                if (offsetLB > shotRect.height()) {
                    this.mLastSameChildRect.top = bottomLimit;
                    if (offsetCB2 > 0 && y > 0) {
                        this.mCurrSameChildRect.offset(0, -y);
                        AppLog.logVerbose(AppLog.LogCategory.STITCH, this.tag, "onStart : offsetCT=" + y + ", offsetCB=" + offsetCB2);
                    }
                    AppLog.logVerbose(AppLog.LogCategory.STITCH, this.tag, "onStart : offsetLT=" + offsetLT + ", offsetLB=" + offsetLB);
                }
            }
            // The last seam may not go above the start of the newest stored bitmap, or the new
            // frame would overwrite committed content. Without a stored bitmap there is no limit.
            int offset3 = lastData == null ? 0 : this.mLastSameChildRect.top + currShotTop - lastData.getStart();
            if (offset3 < 0) {
                offsetSameRects(offset3);
                AppLog.logDebug(AppLog.LogCategory.STITCH, this.tag, "onStart ERROR : lastStart=" + lastData.getStart()
                        + ", lastEnd=" + (this.mLastSameChildRect.top + currShotTop)
                        + ", currStart=" + this.mCurrSameChildRect.top);
            }
            Rect currSameChildRect = this.mCurrSameChildRect;
            // A negative current top is lifted to 0. Example: −30 moves both rects down 30.
            if (currSameChildRect.top < 0) {
                offset = -currSameChildRect.top;
                AppLog.logDebug(AppLog.LogCategory.STITCH, this.tag, "onStart adjust_1 : " + offset);
                offsetSameRects(offset);
            }
            Rect mLastSameChildRect2 = this.mLastSameChildRect;
            // This runs after adjust_1 and only moves down, so both tops end up non-negative
            // before STITCH_OFFSET.
            if (mLastSameChildRect2.top + currShotTop < 0) {
                offset = -(mLastSameChildRect2.top + currShotTop);
                AppLog.logDebug(AppLog.LogCategory.STITCH, this.tag, "onStart adjust_2 : " + offset);
                offsetSameRects(offset);
            }
            // STITCH_OFFSET defaults to 0 and is applied last, so it can undo the adjustments
            // above.
            offsetSameRects(LongshotSceneManager.getInstance().getInt(LongshotConfigKey.STITCH_OFFSET, 0));
            // currShotTop already comes from bitmap heights, so only the rect tops are scaled.
            setEnd(state, LongshotScaler.getInstance().getScaledLength(this.getClassName(), "mLastSameChildRect.top", this.mLastSameChildRect.top) + currShotTop);
            setStart(state, LongshotScaler.getInstance().getScaledLength(this.getClassName(), "mCurrSameChildRect.top", this.mCurrSameChildRect.top));
            setFrame(state, currData);
        }
        // Only the child lists are cleared here. The floating and side lists keep their contents
        // until the next parse.
        this.mLastChildren.clear();
        this.mCurrChildren.clear();
    }

    /**
     * Strictly less than heightDeviation. Example: with a deviation of 10, heights 300 and 309
     * pass, and 300 and 310 fail.
     */
    private boolean heightClose(Rect rect1, Rect rect2) {
        return Math.abs(rect2.height() - rect1.height()) < heightDeviation;
    }

    private boolean inRange(int index, int size) {
        if (index < 0) {
            return false;
        }
        return index < size;
    }

    /**
     * The shot bottom, raised by SHOT_OFFSET.
     */
    private int bottomLimit(Rect rect) {
        return rect.bottom - LongShotConfig.ResourceConfig.SHOT_OFFSET.getDimen();
    }

    /**
     * The shot top, lowered by SHOT_OFFSET. Together with bottomLimit it bounds every seam.
     */
    private int topLimit(Rect rect) {
        return rect.top + LongShotConfig.ResourceConfig.SHOT_OFFSET.getDimen();
    }

    @Override
    public boolean canStitch() {
        return true;
    }

    @Override
    public String getClassName() {
        // Used as the key in every scaler call and in the failure output path.
        return "StitchView";
    }
}
