/*
 * Stitches each new frame of a scrolling long screenshot onto the accumulated image by finding
 * where the two overlap, then recording crop positions in a StitchSession through setEnd, setStart
 * and setFrame. doStitch is the entry point. A shot flagged as bottom is stitched against the last
 * image directly. Otherwise tryStitchView matches child views parsed from the logger,
 * tryStitchJump handles a change of parent view, and a pixel match with several outset retries is
 * the fallback. The child buffers and the same-child rects are fields shared between
 * findSameChildRect and tryStitchView, and scrollBlockCount carries over between calls to allow a
 * limited number of re-scrolls.
 */
package app.longshot.stitch;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.Surface;

import app.cache.BitmapData;
import app.cache.impl.LongshotCache;
import app.edit.EditList;
import app.feature.FeatureFlag;
import app.feature.LongShotConfig;
import app.log.AppLog;
import app.log.AppLog.LogCategory;
import app.log.ShotUtils;
import app.longshot.LongshotContext;
import app.longshot3.LongshotConfigKey;
import app.longshot3.LongshotSceneManager;
import app.talnoren.BitmapUtils2;
import app.scroll.ChildInfo;
import app.scroll.JsonHelper;
import app.shot.cache.Shot;
import com.coloros.screenshot.common.core.SharedData;
import screenshot.longshot.LongshotRectUtil;
import screenshot.longshot.LongshotScaler;

import java.util.ArrayList;
import java.util.List;

/**
 * 像素拼接实现类
 *
 */
public class PixelStitcher extends BaseStitcher {
    /**
     * Reused parse buffers for the previous and current frames' scroll child lists. tryStitchView
     * fills them and clears them again before it returns.
     */
    private final List<ChildInfo> lastChildren;
    private final List<ChildInfo> currChildren;
    /**
     * Matched child rects, set by findSameChildRect when the matched child has moved, then shifted
     * and read by tryStitchView to derive the end and start positions. The jump path of
     * tryStitchView overwrites them with the logger's child rects.
     */
    private final Rect lastSameChildRect;
    private final Rect currSameChildRect;
    /**
     * 滚动受阻时重新下滑的次数计数
     */
    private int scrollBlockCount = 0;

    /**
     * The lists and rects are allocated once here and then reused by every stitch call.
     */
    public PixelStitcher(final LongshotContext context, String tag, LongshotCache bitmapManager) {
        super(context, tag, bitmapManager);
        lastChildren = new ArrayList<>();
        currChildren = new ArrayList<>();
        lastSameChildRect = new Rect();
        currSameChildRect = new Rect();
    }

    /**
     * Two children are treated as the same only when the previous child's rect intersects the
     * previous shot rect, the current child's rect intersects the current shot rect, and ChildInfo
     * equality holds.
     */
    private boolean isSameChild(final Rect lastShot,
            final Rect currShot, final Rect r1,
            final Rect r2, final ChildInfo c1,
            final ChildInfo c2, int pos1, int pos2, Shot shot) {
        // The visibility test runs first, so equality is only checked for children that lie inside
        // both shot areas.
        if (!intersectsBoth(lastShot, currShot, r1, r2)) {
            return false;
        }
        return c2.equals(c1);
    }

    /**
     * Takes current children in order and, for each one, scans the previous children from the last
     * index down. The first equal pair wins and is written into cache. Example: if current is [A,
     * B] and previous is [X, A, B], pos2=0 (A) is checked against pos1=2 (B) and then pos1=1 (A),
     * giving the pair (1, 0).
     */
    private boolean findSameChild(ViewportState cache, Shot shot,
            final Rect lastShot, final Rect currShot, final List<ChildInfo> lastChildren,
            final List<ChildInfo> currChildren) {
        final StringBuilder log = new StringBuilder().append("    " + "findSameChild").append("=: ");
        for (int pos2 = 0; pos2 < currChildren.size(); pos2++) {
            final ChildInfo c2 = currChildren.get(pos2);
            final Rect r2 = c2.getFullRect();
            // Scanning backwards means that, among equal candidates, the highest-index entry of
            // the previous list is chosen.
            for (int pos1 = lastChildren.size() - 1; pos1 >= 0; pos1--) {
                final ChildInfo c1 = lastChildren.get(pos1);
                final Rect r1 = c1.getFullRect();
                if (isSameChild(lastShot, currShot, r1, r2, c1, c2, pos1, pos2, shot)) {
                    if (LogCategory.STITCH.isEnabled()) {
                        AppLog.logVerbose(LogCategory.STITCH, tag, "    findSameChild : last[" + pos1 + "] hash=" + c1.getHash() + ", rect=" + r1);
                        AppLog.logVerbose(LogCategory.STITCH, tag, "    findSameChild : curr[" + pos2 + "] hash=" + c2.getHash() + ", rect=" + r2);
                    }
                    log.append("SUCCESS");
                    // Both full rects and both indices go into cache. findSameChildRect ignores
                    // the boolean result and decides from cache.hasChanged().
                    cache.setPreviewRect(r1);
                    cache.setTargetRect(r2);
                    cache.setStartPos(pos1);
                    cache.setEndPos(pos2);
                    AppLog.logVerbose(LogCategory.STITCH, tag, log.toString());
                    return true;
                }
            }
        }
        log.append("FAIL");
        AppLog.logVerbose(LogCategory.STITCH, tag, log.toString());
        return false;
    }

    /**
     * Reads both shot rects from the logger and runs the child search on a fresh ViewportState.
     * Returns true only when the session ends up matched and not marked stitched, which is the
     * case where the caller must compute offsets from the same-child rects.
     */
    private boolean findSameChildRect(final List<ChildInfo> lastChildren,
            final List<ChildInfo> currChildren, Shot shot, StitchSession session) {
        final Rect lastShotRect = logger.getLastShotRect();
        final Rect currShotRect = logger.getCurrShotRect();
        AppLog.logVerbose(LogCategory.STITCH, tag, "  findSameChildRect : lastShotRect=" + lastShotRect + ", currShotRect=" + currShotRect);

        // If either shot rect is empty, no comparison runs and the result depends only on the
        // session's existing state.
        if (!lastShotRect.isEmpty() && !currShotRect.isEmpty()) {
            final StringBuilder compareLog = new StringBuilder().append("    ");
            ViewportState cache = new ViewportState();
            findSameChild(cache, shot, lastShotRect, currShotRect, lastChildren, currChildren);
            if (cache.hasChanged()) {
                compareLog.append("not matched");
                session.setMatched(false);
            } else {
                compareLog.append("is  matched : ");
                session.setMatched(true);
                // When the matched child's rects in both frames are nearly equal within
                // heightDeviation, the content has not moved. The session is marked stitched as
                // the bottom, which makes this method return false.
                if (LongshotRectUtil.isNearlyEqual(cache.getPreviewRect(), cache.getTargetRect(), heightDeviation)) {
                    // 已经滑动到接近底部, 结束滚动并且不需要拼接
                    compareLog.append("is ");
                    AppLog.logDebug(LogCategory.STITCH, tag, "    " + "findSameChildRect" + " : reportBottom");
                    session.markStitched();
                } else {
                    compareLog.append("not");
                    // Otherwise the rects are copied into the fields, where tryStitchView reads
                    // them.
                    lastSameChildRect.set(cache.getPreviewRect());
                    currSameChildRect.set(cache.getTargetRect());
                    AppLog.logVerbose(LogCategory.STITCH, tag, "    findSameChildRect : mLastSameChildRect=" + lastSameChildRect + ", mCurrSameChildRect=" + currSameChildRect);
                }
                compareLog.append(" bottom");
            }
            AppLog.logVerbose(LogCategory.STITCH, tag, compareLog.toString());
        }
        return session.isMatched() && !session.isStitched();
    }

    /**
     * Uses Rect.intersects, so both pairs need a non-empty overlap; any single miss returns false.
     */
    private boolean intersectsBoth(Rect first, Rect second, Rect third, Rect fourth) {
        if (!Rect.intersects(first, third)) {
            return false;
        }

        if (!Rect.intersects(second, fourth)) {
            return false;
        }

        return true;
    }

    /**
     * Runs only when the parent view hash has changed, neither hash is zero and both full parent
     * rects are non-empty. It describes the move as an EditList, crops a top piece and a second
     * bottom piece from the current frame, and calls writer.stitch. On success it sets end, start
     * and frame; otherwise the session's prior match state is returned.
     */
    private boolean tryStitchJump(StitchSession session,
            final Bitmap preBitmap,
            final BitmapData frame) {
        int lastHash = logger.getLastParentViewHash();
        int currHash = logger.getParentViewHash();
        // An unchanged parent means there was no jump, so the existing match state is kept.
        if (lastHash == currHash) {
            AppLog.logVerbose(LogCategory.STITCH, tag,  "not " + "tryStitchJump" + " : same hash");
            return session.isMatched();
        }

        // A zero hash is treated as an error value.
        if (lastHash == 0 || currHash == 0) {
            AppLog.logVerbose(LogCategory.STITCH, tag,  "not " + "tryStitchJump" + " : error hash");
            return session.isMatched();
        }

        Rect lastJump = logger.getLastParentViewRectFull();
        Rect currJump = logger.getParentViewRectFull();
        if (lastJump.isEmpty() || currJump.isEmpty()) {
            AppLog.logVerbose(LogCategory.STITCH, tag,  "not " + "tryStitchJump" + " : empty rect");
            return session.isMatched();
        }

        // Copies so the EditList does not share the logger's rect objects.
        Rect last = new Rect(lastJump);
        Rect curr = new Rect(currJump);
        EditList editList = new EditList();
        editList.setLabel("Jump");
        editList.setTag(label);
        editList.setStartRect(last);
        editList.setEndRect(curr);

        Bitmap currBitmap = frame.getBitmap();
        int value1 = LongShotConfig.ResourceConfig.STITCH_TRY_OFFSET_1.getDimen();
        int offset1 = LongshotScaler.getInstance().getScaledLength(getClassName(), "STITCH_TRY_OFFSET_1", value1);
        int value2 = LongShotConfig.ResourceConfig.STITCH_TRY_OFFSET_2.getDimen();
        int offset2 = LongshotScaler.getInstance().getScaledLength(getClassName(), "STITCH_TRY_OFFSET_2", value2);
        // The step is 2dp in pixels before scaling. For example, density 3.0 gives round(6.0) = 6.
        int value = Math.round(config.getSharedData().getDensity() * 2.0F);
        int step = LongshotScaler.getInstance().getScaledLength(getClassName(), "tryStitchJump.step", value);
        int dup = 0;
        Bitmap top = null;
        Bitmap bottom = null;
        // With --trys > 0 the body runs at most three times (trys 3→2, 2→1, 1→0), so the offsets
        // tried are offset, offset-step and offset-2*step.
        int trys = 3;
        int tryHeight = 0;
        do {
            // Frees the previous attempt's crops unless they are the source bitmaps themselves. On
            // the first pass both are null.
            if (bottom != currBitmap) {
                BitmapUtils2.recycleBitmap(bottom);
            }
            if (top != preBitmap) {
                BitmapUtils2.recycleBitmap(top);
            }
            top = writer.createTopBitmap(currBitmap, editList, offset1, false, frames);
            tryHeight = writer.getBitmapHeight(top);

            bottom = writer.createSecondBottom(currBitmap, editList, offset2, false);

            int height2 = writer.getBitmapHeight(bottom);
            int width = writer.getBitmapWidth(currBitmap);
            dup = writer.stitch(top, bottom, tryHeight,  height2, width,
                    0, width, width, true);
            // A positive dup counts as a match and stops the retries.
            if (dup > 0) {
                break;
            }
            // 依次减小交叉区域高度，以提高拼接成功率
            offset1 = offset1 - step;
            offset2 = offset2 - step;
        } while (--trys > 0);

        if (dup > 0) {
            int currBitmapHeight = writer.getBitmapHeight(currBitmap);
            // Maps the top crop's end into accumulated-image coordinates. For example, an
            // accumulated height of 3000, a frame height of 2400 and tryHeight 300 give 3000 -
            // 2400 + 300 = 900.
            int offset = frames.getCurrentHeight() - currBitmapHeight + tryHeight;
            setEnd(session, offset);
            // The new frame is taken from just below the overlap: the writer's crop top plus dup.
            setStart(session, writer.getCropTop() + dup);
            setFrame(session, frame);
            session.setMatched(true);
        }
        AppLog.logVerbose(LogCategory.STITCH, tag, "tryStitchJump stitch : dup=" + dup);

        // Frees the last attempt's crops on every path, again sparing the source bitmaps.
        if (bottom != currBitmap) {
            BitmapUtils2.recycleBitmap(bottom);
        }
        if (top != preBitmap) {
            BitmapUtils2.recycleBitmap(top);
        }
        return session.isMatched();
    }

    /**
     * Skipped when the shot is ready (logged as pixel) or when the parent view hash differs. In
     * those cases the earlier match state is returned unchanged.
     */
    private boolean tryStitchView(StitchSession session, Shot shot) {
        if (shot.isReady()) {
            AppLog.logVerbose(LogCategory.STITCH, tag,  "not " + "tryStitchView" + " : isPixel");
            return session.isMatched();
        }

        if (logger.getLastParentViewHash() != logger.getParentViewHash()) {
            AppLog.logVerbose(LogCategory.STITCH, tag,  "not " + "tryStitchView" + " : different hash");
            return session.isMatched();
        }

        final int lastBitmapHeight = frames.getCurrentHeight();
        final Rect lastChildRect = logger.getLastChildRect();
        final Rect currChildRect = logger.getCurrChildRect();
        // Equal child tops lead to a comparison of the child lists. Different tops are handled
        // below as a direct jump between child rects.
        if (lastChildRect.top == currChildRect.top) {
            JsonHelper.parseChildList(logger.getLastScrollChildList(), lastChildren);
            JsonHelper.parseChildList(logger.getScrollChildList(), currChildren);

            if (findSameChildRect(lastChildren, currChildren, shot, session)) {
                int startY = logger.getCurrShotRect().top;
                // If the matched child starts above the shot area, both rects move down by the gap
                // so the start falls inside the shot area. For example, a shot top of 200 and a
                // child top of 150 give shift 50: the current child top becomes 200, and the
                // previous rect moves by 50 too, keeping their relative offset.
                int shift = startY - currSameChildRect.top;
                if (shift > 0) {
                    currSameChildRect.offset(0, shift);
                    lastSameChildRect.offset(0, shift);
                }

                BitmapData bitmapData = shot.getOwner().getFrame();
                Bitmap bitmap = bitmapData.getBitmap();
                // Converts the previous child top into accumulated-image coordinates. For example,
                // with scale 1, accumulated 4000, frame 2400 and child top 800 give 4000 - 2400 +
                // 800 = 2400.
                int end = lastBitmapHeight - bitmap.getHeight() + LongshotScaler.getInstance().getScaledLength(getClassName(), "mLastSameChildRect.top", lastSameChildRect.top);
                setEnd(session, end);
                setStart(session, LongshotScaler.getInstance().getScaledLength(getClassName(), "mCurrSameChildRect.top", currSameChildRect.top));
                setFrame(session, bitmapData);
                session.setMatched(true);
                AppLog.logVerbose(LogCategory.STITCH, tag, "tryStitchView stitch : end=" + end);
            } else if (session.isMatched()) {
                AppLog.logVerbose(LogCategory.STITCH, tag, "tryStitchView stitch : bottom=" + session.isStitched());
            } else {
                AppLog.logVerbose(LogCategory.STITCH, tag, "tryStitchView stitch : result=" + session.isMatched());
            }

            // Both buffers are emptied on every outcome of this branch, so they hold no entries
            // between calls.
            lastChildren.clear();
            currChildren.clear();

            return session.isMatched();
        }

        // With different child tops, the logger's child rects are used as they are, and the
        // session is always reported matched.
        lastSameChildRect.set(lastChildRect);
        currSameChildRect.set(currChildRect);
        BitmapData bitmapData = shot.getOwner().getFrame();
        int end = lastBitmapHeight - bitmapData.getBitmap().getHeight() + LongshotScaler.getInstance().getScaledLength(getClassName(), "mLastSameChildRect.top", lastSameChildRect.top);
        setEnd(session, end);
        setStart(session, LongshotScaler.getInstance().getScaledLength(getClassName(), "mCurrSameChildRect.top", currSameChildRect.top));
        setFrame(session, bitmapData);
        session.setMatched(true);
        AppLog.logVerbose(LogCategory.STITCH, tag, "tryStitchView jump : start=" + currSameChildRect.top + ", end=" + end);
        return session.isMatched();
    }

    /**
     * Tries the bottom stitch, then tryStitchView, then tryStitchJump, then the pixel match,
     * stopping at the first one that applies. It returns early without touching the session if
     * there is no previous bitmap or no current frame.
     */
    @Override
    protected void doStitch(StitchSession session, Shot shot) {
        // Skip it, if the preBitmap doesn't be present
        Bitmap lastBitmap = writer.peekLastBitmap(frames);
        if (lastBitmap == null) {
            return;
        }

        BitmapData bitmapData = shot.getOwner().getFrame();
        if (bitmapData == null) {
            return;
        }

        StringBuilder log = new StringBuilder().append(getClassName() + " : ");
        Bitmap currBitmap = bitmapData.getBitmap();
        int currHeight = currBitmap.getHeight();
        int lastBitmapHeight = frames.getCurrentHeight();

        int dup = 0;
        int imageWidth1 = lastBitmap.getWidth();
        Rect currShotRect = logger.getCurrShotRect();
        // The shot rect is scaled into bitmap coordinates. Its width, rh, is passed as a bound to
        // writer.stitch.
        currShotRect = LongshotScaler.getInstance().scaleRect(getClassName(), "mPoint.getCurrShotRect", currShotRect);
        int rh = currShotRect.width();
        boolean skipLog = false;
        // True when the shot is a patch or a compare is forced, and it suppresses markCompared
        // below.
        boolean skipCompare = isBottomOrForced(shot.isPatch(), shot.isCompare());
        // For the bottom shot, a second-top crop of the current frame is stitched against the
        // bottom of the accumulated frames.
        if (shot.isBottom()) {
            log.append("is  bottom : ");
            // 垂直拼接最后两张图，并精确定位重叠区域
            Bitmap top = writer.createSecondTop(currBitmap, logger, 0, false);
            int height1 = writer.getBitmapHeight(top);
            Bitmap bottom = writer.createBottomBitmap(currBitmap, logger, 0, false, frames);
            int height2 = writer.getBitmapHeight(bottom);
            dup = writer.stitch(top, bottom, height1, height2, imageWidth1,
                    currShotRect.left, currShotRect.right, rh, shot.isPatch());
            int shotTop = currShotRect.top;
            int end = 0;
            int start = 0;
            if (dup > 0) {
                // Checks whether the overlap covers the remaining tail. For example,
                // lastBitmapHeight 3000, currHeight 2400, session end 500 and height1 400 give a
                // threshold of 2400 - 500 - 2400 + 400 = -100, so any positive dup passes.
                boolean denseBottom = dup >= Math.min(lastBitmapHeight, currHeight) - session.getEnd() - currHeight + height1;
                if (!denseBottom) {
                    log.append("one");
                    // Setting dup to height1 makes start 0, while end stays 0.
                    dup = height1;
                    start = height1 - dup;
                } else {
                    log.append("is ");
                    end = lastBitmapHeight - currHeight + shotTop;
                    start = height1 - dup;
                }
                session.setMatched(true);
                session.markStitched();
            } else {
                log.append("not");
                // A patch shot with no overlap is reported as unmatched with an output path. A
                // normal shot is still finished as stitched. Either way no frame is kept.
                if (shot.isPatch()) {
                    session.setMatched(false);
                    session.setOutputPath(getClassName() + " : not matched (isBottom)");
                } else {
                    session.setMatched(true);
                    session.markStitched();
                }

                bitmapData = null;
                saveDebug(top, bottom, FeatureFlag.DEBUG_BMP_ERROR.isEnabled(), null);
            }

            setEnd(session, end);
            setStart(session, start);
            setFrame(session, bitmapData);

            // Here top is compared against currBitmap and bottom against lastBitmap, matching
            // where each crop came from.
            if (top != currBitmap) {
                BitmapUtils2.recycleBitmap(top);
            }
            if (bottom != lastBitmap) {
                BitmapUtils2.recycleBitmap(bottom);
            }
        } else if (tryStitchView(session, shot)) {
            skipLog = true;
        } else if (tryStitchJump(session, lastBitmap, bitmapData)) {
            skipLog = true;
        } else { // 普通（像素）拼接 （is not bottom）
            log.append("not bottom : ");
            int rh1 = currShotRect.height();
            // Aligns the shot rect in the last bitmap: the same row lies this many pixels lower in
            // the accumulated image.
            int offset = lastBitmapHeight - currHeight;
            // A left margin from scene config. In landscape, the status bar height is added at
            // ROTATION_90 and the navigation bar height at ROTATION_270, then the result is
            // scaled. The compared area starts at the larger of the shot left and this margin.
            int STITCH_LEFT = LongshotSceneManager.getInstance().getInt(LongshotConfigKey.STITCH_LEFT, 0);
            if (LongshotSceneManager.getInstance().isLandscape()) {
                SharedData sharedData = config.getSharedData();
                if (sharedData != null) {
                    switch (LongshotSceneManager.getInstance().getScreenRotation()) {
                        case Surface.ROTATION_90:
                            STITCH_LEFT += sharedData.getStatusbarHeight();
                            break;
                        case Surface.ROTATION_270:
                            STITCH_LEFT += sharedData.getNavigationbarHeight();
                            break;
                        default:
                            break;
                    }
                }
            }
            STITCH_LEFT = LongshotScaler.getInstance().getScaledLength(getClassName(), "STITCH_LEFT", STITCH_LEFT);
            int left = Math.max(currShotRect.left, STITCH_LEFT);
            int right = currShotRect.right;

            // 参考左边的逻辑
            int STITCH_RIGHT = LongshotSceneManager.getInstance().getInt(LongshotConfigKey.STITCH_RIGHT, 0);
            if (LongshotSceneManager.getInstance().isLandscape()) {
                SharedData sharedData = config.getSharedData();
                if (sharedData != null) {
                    switch (LongshotSceneManager.getInstance().getScreenRotation()) {
                        case Surface.ROTATION_90:
                            STITCH_RIGHT += sharedData.getNavigationbarHeight();
                            break;
                        case Surface.ROTATION_270:
                            STITCH_RIGHT += sharedData.getStatusbarHeight();
                            break;
                        default:
                            break;
                    }
                }
            }
            STITCH_RIGHT = LongshotScaler.getInstance().getScaledLength(getClassName(), "STITCH_RIGHT", STITCH_RIGHT);
            int cut = right - STITCH_RIGHT;

            Bitmap top;
            Bitmap bottom;
            try {
                // 获取前后两帧的切片区域
                top = Bitmap.createBitmap(lastBitmap,
                        0, currShotRect.top + offset, imageWidth1, rh1);
                bottom = Bitmap.createBitmap(currBitmap,
                        0, currShotRect.top, imageWidth1, rh1);
                dup = writer.match(top, bottom,
                        rh1, imageWidth1, left, cut);
            } catch (Exception ignore) {
                dup = 0;
                top = null;
                bottom = null;
            }
            int end;
            int start;
            // The whole band matched, so the content did not move. If SCROLL_AGAIN_FOR_PIXEL is
            // set and the count is below the THREE limit, the count goes up and the session is
            // left unchanged so another scroll can happen. Otherwise the count resets and the
            // session is finished. No frame is kept in either case.
            if (rh1 == dup) {
                int maxCount = LongShotConfig.TimingParams.THREE.getValue();
                if (LongshotSceneManager.getInstance().getBoolean(LongshotConfigKey.SCROLL_AGAIN_FOR_PIXEL, false)
                        && scrollBlockCount < maxCount) {
                    scrollBlockCount++;
                    log.append("all matched, scroll blocked, mCount : ").append(scrollBlockCount);
                } else {
                    skipLog = true;
                    scrollBlockCount = 0;
                    AppLog.logVerbose(LogCategory.STITCH, tag, "all matched");
                    session.setMatched(true);
                    session.markStitched();
                }
                end = 0;
                start = 0;
                bitmapData = null;
            } else {
                // Frees the probe crops before the stitch crops are built.
                if (bottom != currBitmap) {
                    BitmapUtils2.recycleBitmap(bottom);
                }
                if (top != lastBitmap) {
                    BitmapUtils2.recycleBitmap(top);
                }

                // The first stitch uses the scaled OUTSET_PIXEL. If that fails with a non-zero
                // outset, one retry with outset 0 follows.
                int outsetPixel = LongshotSceneManager.getInstance().getInt(LongshotConfigKey.OUTSET_PIXEL, 0);
                int outset = LongshotScaler.getInstance().getScaledLength(getClassName(), "OUTSET_PIXEL", outsetPixel);

                int height1 = 0;
                int height2 = 0;
                try {
                    top = writer.createTopBitmap(currBitmap, logger, outset, false, frames);
                    bottom = writer.createSecondBottom(currBitmap, logger, outset, false);
                    height1 = writer.getBitmapHeight(top);
                    height2 = writer.getBitmapHeight(bottom);
                    dup = writer.stitch(top, bottom, height1, height2, imageWidth1,
                            left, cut, rh, shot.isPatch());
                } catch (Exception e1) {
                    top = null;
                    bottom = null;
                    height1 = height2 = 0;
                }

                // 失败重试一次 outset = 0
                if (dup <= 0 && outset != 0) {
                    if (bottom != currBitmap) {
                        BitmapUtils2.recycleBitmap(bottom);
                    }
                    if (top != lastBitmap) {
                        BitmapUtils2.recycleBitmap(top);
                    }

                    try {
                        top = writer.createTopBitmap(currBitmap, logger, 0, false, frames);
                        bottom = writer.createSecondBottom(currBitmap, logger, 0, false);
                        height1 = writer.getBitmapHeight(top);
                        height2 = writer.getBitmapHeight(bottom);
                        dup = writer.stitch(top, bottom, height1, height2, imageWidth1,
                                left, cut, rh, shot.isPatch());
                    } catch (Exception e1) {
                        top = null;
                        bottom = null;
                        height1 = height2 = 0;
                    }
                }

                // STITCH_OUTSET is the negated dimen and outsetStep is derived from it. The loop
                // starts at -STITCH_OUTSET and adds the step until a match is found or the outset
                // drops below STITCH_OUTSET. For example, a limit of -30 with a step of -10 tries
                // 30, 20, 10, -10, -20, -30.
                if (FeatureFlag.STITCH_PIXEL_RETRY.isEnabled()) {
                    int STITCH_OUTSET = -LongShotConfig.ResourceConfig.STITCH_OUTSET.getDimen();
                    STITCH_OUTSET = LongshotScaler.getInstance().getScaledLength(getClassName(), "STITCH_OUTSET", STITCH_OUTSET);
                    int outsetStep = ShotUtils.divideByThree(STITCH_OUTSET);
                    outset = -STITCH_OUTSET;
                    while (dup <= 0 && outset >= STITCH_OUTSET) {
                        // Zero is skipped because outset 0 was already tried, either as the first
                        // attempt or as the retry.
                        if (outset != 0) {
                            if (bottom != currBitmap) {
                                BitmapUtils2.recycleBitmap(bottom);
                            }
                            if (top != lastBitmap) {
                                BitmapUtils2.recycleBitmap(top);
                            }
                            try {
                                top = writer.createTopBitmap(currBitmap, logger, outset, false, frames);
                                bottom = writer.createSecondBottom(currBitmap, logger, outset, false);
                                height1 = writer.getBitmapHeight(top);
                                height2 = writer.getBitmapHeight(bottom);
                                dup = writer.stitch(top, bottom, height1, height2, imageWidth1,
                                        left, cut, rh, shot.isPatch());
                            } catch (Exception e1) {
                                top = null;
                                bottom = null;
                                dup = 0;
                                height1 = height2 = 0;
                            }
                            AppLog.logVerbose(LogCategory.STITCH, tag, "    retry : outset=" + outset);
                        }
                        if (dup <= 0) {//仍然找不到匹配的点，按步长调整 outset 重新匹配
                            outset = outset + outsetStep;
                        }
                    }
                }

                // 计算拼接之后的区域
                if (dup > 0) {
                    // end is where the top crop ends in the accumulated image. diff measures how
                    // far the stitched crops run past the shorter image. For example, offset 600,
                    // height1 500, height2 1200, lastBitmapHeight 3000 and currHeight 2400 give
                    // end 1100 and diff 1100 + 1200 - 2400 = -100, so the first branch is taken.
                    end = offset + height1;
                    int diff = end + height2 - Math.min(lastBitmapHeight, currHeight);
                    AppLog.logVerbose(LogCategory.STITCH, tag, "lastHeight=" + lastBitmapHeight + ", shotHeight=" + currHeight
                            + ", height1=" + height1 + ", height2=" + height2 + ", offset=" + end + ", diff=" + diff);
                    if (diff < 0 || dup <= diff) {
                        log.append("is ");
                        // An overlap within the writer's bottom deviation counts as the bottom,
                        // with the same limited re-scroll allowance as a full match.
                        if (writer.isWithinBottomDeviation(dup, currHeight, height1, height2)) {
                            int maxCount = LongShotConfig.TimingParams.THREE.getValue();
                            if (LongshotSceneManager.getInstance().getBoolean(LongshotConfigKey.SCROLL_AGAIN_FOR_PIXEL, false)
                                    && scrollBlockCount < maxCount) {
                                scrollBlockCount++;
                                log.append(" scroll blocked, mCount : ").append(scrollBlockCount);
                            } else {
                                scrollBlockCount = 0;
                                session.markStitched();
                                log.append(" bottom ");
                            }
                        } else if (skipCompare) {
                            AppLog.logVerbose(LogCategory.STITCH, tag, "skipCompare : dup=" + dup);
                            saveDebug(top, bottom, false, null);
                        } else {
                            session.markCompared();
                        }
                    } else {
                        // A non-negative diff no larger than dup means the overlap covers the
                        // rest, so stitching ends with this frame.
                        log.append("one");
                        session.markStitched();
                    }
                    session.setMatched(true);
                    // As in tryStitchJump, the kept part of the frame starts at the crop top plus
                    // the overlap.
                    start = writer.getCropTop() + dup;
                } else { // not match
                    log.append("not");

                    session.setMatched(false);

                    // An output path is set when comparing is skipped or UNSUITED_COMPARE is on;
                    // otherwise the session is marked for comparison.
                    boolean unsuitedCompare = LongshotSceneManager.getInstance().getBoolean(LongshotConfigKey.UNSUITED_COMPARE, false);
                    if (skipCompare || unsuitedCompare) {
                        AppLog.logVerbose(LogCategory.STITCH, tag, "skipCompare : dup=" + dup);
                        session.setOutputPath(getClassName() + " : not matched (notBottom)");
                    } else {
                        session.markCompared();
                    }

                    saveDebug(top, bottom, FeatureFlag.DEBUG_BMP_ERROR.isEnabled(), null);
                    bitmapData = null;
                    end = 0;
                    start = 0;
                }
                // With DYNAMIC on, a result that is still unmatched, unstitched and has no output
                // path gets the path "DYNAMIC" and keeps no frame.
                if (LongshotSceneManager.getInstance().getBoolean(LongshotConfigKey.DYNAMIC, false)
                        && !session.isMatched() && !session.isStitched() && session.getOutputPath() == null) {
                    AppLog.logVerbose(LogCategory.STITCH, tag, "checkHeight : DYNAMIC");
                    session.setOutputPath("DYNAMIC");
                    start = 0;
                    session.setMatched(false);
                    end = 0;
                    bitmapData = null;
                }
            }
            // Every pixel-match outcome reaches this point, so end, start and frame are always
            // written for this branch.
            setEnd(session, end);
            setStart(session, start);
            setFrame(session, bitmapData);
            if (bottom != currBitmap) {
                BitmapUtils2.recycleBitmap(bottom);
            }
            if (top != lastBitmap) {
                BitmapUtils2.recycleBitmap(top);
            }
        } // END 普通（像素）拼接
        // The summary is added only for branches that did not log their own result.
        if (!skipLog) {
            log.append(" matched : dup=").append(dup)
                    .append(", start=").append(session.getStart())
                    .append(", end=").append(session.getEnd()).append(", height=").append(getImageHeight(session.getCurrentFrame()));
        }
        AppLog.logVerbose(LogCategory.STITCH, tag, log.toString());
    }

    /**
     * 检测图片的高度
     *
     * @param bitmapData 图片数据
     * @return int 图片高度
     */
    private int getImageHeight(BitmapData bitmapData) {
        // A missing frame reports a height of 0 for the log.
        if (bitmapData == null) {
            return 0;
        } else {
            return BitmapUtils2.heightOf(bitmapData.getBitmap());
        }
    }

    /**
     * 是否为补丁图或者强制比较
     */
    private boolean isBottomOrForced(boolean isPatch, boolean isForceCompare) {
        // True when either flag is set.
        if (isForceCompare) {
            return true;
        }
        if (isPatch) {
            return true;
        }
        return false;
    }

    @Override
    public boolean canStitch() {
        // Always false for this stitcher.
        return false;
    }

    @Override
    public String getClassName() {
        // Used as the log prefix and as the class key passed to LongshotScaler lookups.
        return "StitchPixel";
    }
}
