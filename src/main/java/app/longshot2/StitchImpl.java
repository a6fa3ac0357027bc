/*
 * Measures how many pixel rows two consecutive long-screenshot frames share by calling the native
 * NativeStitch matcher, and cuts the frame strips that get compared. The public match,
 * matchWithNative, stitch and check methods hold one lock, read thresholds from the scene config
 * scaled through LongshotScaler, call the native code and return an overlap height, or 0 when an
 * input is unusable or the overlap is below a minimum. Each create* method first rebuilds the
 * shared cropRect from the EditList and config offsets, then cuts a strip with cropBitmap;
 * getCropTop reads that rect afterwards. setSkipStitch changes both which source rect is used and
 * whether stitch tries its first, narrower window.
 */
package app.longshot2;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.coloros.screenshot.common.impl.ImplExport;
import com.coloros.screenshot.longshot.stitch.NativeResult;
import com.coloros.screenshot.longshot.stitch.NativeStitch;

import app.log.AppLog;
import app.log.Logger2;
import app.log.NameProvider;
import app.log.ShotUtils;

import app.cache.BitmapData;
import app.cache.FrameBuffer;

import app.feature.FeatureFlag;
import app.feature.LongShotConfig;

import app.longshot.LongshotContext;

import app.longshot3.LongshotConfigKey;
import app.longshot3.LongshotSceneManager;

import app.shot.system.ProcessMemory;

import app.talnoren.BitmapUtils2;

import screenshot.longshot.LongshotScaler;

import app.edit.EditList;

import java.util.LinkedList;

public class StitchImpl implements NameProvider {
    private static final String TAG = "[TalnoRen]" + AppLog.padTag("ImplStitch");

    private final LongshotContext context;
    private final Rect cropRect = new Rect();
    private final ImplExport dumper;

    /**
     * Monitor that match, matchWithNative, stitch and check hold, so at most one native comparison
     * per instance runs at a time.
     */
    private final Object lock = new Object[0];
    private final String tag;
    /**
     * When true, stitchWithRetries skips its match-range pass and updateCropRect starts from the
     * EditList skip rect instead of the current shot rect.
     */
    private boolean skipStitch = false;

    /**
     * Handed unchanged to every native call as its last two arguments, apart from the bitmaps
     * actually being compared.
     */
    private final Bitmap lastBitmap;
    private final Bitmap currBitmap;

    /**
     * Smallest overlap in rows that stitch, matchWithNative and check accept; anything shorter is
     * reported as 0.
     */
    private final int stitchMinDup;
    private final int compareMinDup;

    public StitchImpl(LongshotContext context, String tag, Bitmap lastBitmap, Bitmap currBitmap) {
        this.context = context;
        this.tag = tag;
        this.lastBitmap = lastBitmap;
        this.currBitmap = currBitmap;
        this.dumper = new ImplExport(context);

        this.stitchMinDup = LongShotConfig.ResourceConfig.STITCH_MIN_DUP.getDimen();
        this.compareMinDup = LongShotConfig.ResourceConfig.COMPARE_MIN_DUP.getDimen();
    }

    /**
     * Compares rows top1..bottom1 of bitmap1 with rows top2..bottom2 of bitmap2 through
     * nativeMatch and returns the overlap the native code writes into NativeResult. Unlike the
     * stitch path it has no minimum filter and no retry, and it returns 0 when either bitmap is
     * unusable.
     */
    private int matchRowsWithNative(Bitmap bitmap1, Bitmap bitmap2, int top1, int bottom1, int top2, int bottom2, int isYuv) {
        if (!BitmapUtils2.isUsable(bitmap1) || !BitmapUtils2.isUsable(bitmap2)) {
            AppLog.logVerbose(AppLog.LogCategory.STITCH, TAG, tag + " nativeMatch : invalid bitmap");
            return 0;
        }
        logMemory("nativeMatch");
        NativeResult nativeResult = new NativeResult();
        // The column step comes from shared data, is rounded, then goes through LongshotScaler
        // under this call site's own key.
        int stepX = Math.round(context.getSharedData().getStepX());
        stepX = LongshotScaler.getInstance().getScaledLength(getClassName(), "matchLocked.stepX", stepX);
        long spend = SystemClock.uptimeMillis();
        int deviationMin = getDeviationMin(isYuv);
        int deviationMax = getDeviationMax(isYuv);
        int matchProportion = getMatchProportion();
        int matchMinCount = getMatchMinCount();
        NativeStitch.nativeMatch(bitmap1, bitmap2,
                top1, bottom1, top2, bottom2,
                stepX, 1,
                deviationMin, deviationMax, matchProportion, matchMinCount,
                nativeResult, isYuv, 1, TAG, lastBitmap, currBitmap);

        // spend held the start time and now becomes the elapsed milliseconds for the log.
        spend = SystemClock.uptimeMillis() - spend;
        AppLog.logVerbose(AppLog.LogCategory.STITCH, TAG, tag + " nativeMatch : native spend=" + spend);
        return nativeResult.getDup();
    }

    /**
     * Joins with an underscore only when a base name exists: ("a", "last") gives "a_last", while
     * null or "" gives just "last".
     */
    private String appendSuffix(String baseName, String suffix) {
        if (!TextUtils.isEmpty(baseName)) {
            baseName = baseName + "_";
        } else {
            baseName = "";
        }
        return baseName + suffix;
    }

    /**
     * Runs nativeStitch with the min and max deviations and returns the overlap left in the shared
     * NativeResult. If the first pass finds nothing and the max deviation is below 30, both
     * deviations are raised by 10 for a second pass: a max of 20 retries at 30, while a max of 30
     * or more never retries. Because the same NativeResult is reused, the second pass's overlap is
     * the one returned.
     */
    private int stitchWithNative(Bitmap curr, Bitmap last, int top1, int bottom1, int top2, int bottom2, int radius, int isYuv) {
        if (!BitmapUtils2.isUsable(curr) || !BitmapUtils2.isUsable(last)) {
            AppLog.logVerbose(AppLog.LogCategory.STITCH, TAG, tag + " nativeStitch : invalid bitmap");
            return 0;
        }
        logMemory("nativeStitch");
        NativeResult nativeResult = new NativeResult();
        int stepX = Math.round(context.getSharedData().getStepX());
        stepX = LongshotScaler.getInstance().getScaledLength(getClassName(), "stitchLocked.stepX", stepX);
        long spend = SystemClock.uptimeMillis();
        int matchProportion = getMatchProportion();
        int matchMinCount = getMatchMinCount();
        int deviationMax1 = getDeviationMin(isYuv);
        int deviationMax2 = getDeviationMax(isYuv);
        NativeStitch.nativeStitch(curr, last, top1, bottom1, top2, bottom2, radius, stepX, 1, deviationMax1, deviationMax2, matchProportion, matchMinCount, nativeResult, isYuv, 2, TAG, lastBitmap, currBitmap);
        // retry once with a looser deviation when nothing matched
        if (nativeResult.getDup() == 0 && deviationMax2 < 30) {
            NativeStitch.nativeStitch(curr, last, top1, bottom1, top2, bottom2, radius, stepX, 1, deviationMax1 + 10, deviationMax2 + 10, matchProportion, matchMinCount, nativeResult, isYuv, 2, TAG, lastBitmap, currBitmap);
        }

        spend = SystemClock.uptimeMillis() - spend;
        AppLog.logVerbose(AppLog.LogCategory.STITCH, TAG, tag + " nativeStitch : native spend=" + spend);
        return nativeResult.getDup();
    }

    /**
     * Tries up to three search windows measured from start and stops at the first whose overlap
     * reaches minDup. First the match range, then the stitch range, then the stitch range pulled
     * in on both sides by its own lower offset. With radius 1000 and a stitch range of 0.1 to 0.6,
     * the second window is start+100..start+600 and the third start+200..start+500. The window
     * bounds go into the bottom2 and radius slots of stitchWithNative.
     */
    private int stitchWithRetries(Bitmap bitmap1, Bitmap bitmap2,
                                  int top1, int bottom1, int top2, int start,
                                  int radius, int isYuv, int minDup) {
        int dupHeight = 0;
        int matchBottom = 0;
        int matchTop = 0;

        // With skipStitch set, dupHeight stays 0, so for any positive minDup the stitch-range pass
        // always runs.
        if (!skipStitch) {
            matchTop = start + getMatchMinScale(radius);
            matchBottom = start + getMatchMaxScale(radius);
            dupHeight = stitchWithNative(bitmap1, bitmap2, top1, bottom1, top2, matchTop, matchBottom, isYuv);
        }

        if (dupHeight < minDup) {
            matchTop = start + getStitchMinScale(radius);
            matchBottom = start + getStitchMaxScale(radius);
            dupHeight = stitchWithNative(bitmap1, bitmap2, top1, bottom1, top2, matchTop, matchBottom, isYuv);
        }

        // Reaching here means the stitch-range pass ran, so matchTop and matchBottom hold
        // stitch-range values and delta is that range's lower offset.
        if (dupHeight < minDup) {
            final int delta = matchTop - start;
            dupHeight = stitchWithNative(bitmap1, bitmap2, top1, bottom1, top2, matchTop + delta, matchBottom - delta, isYuv);
        }

        // A short overlap collapses to 0, so callers see either an overlap of at least minDup or
        // nothing.
        if (dupHeight < minDup) {
            dupHeight = 0;
        }

        return dupHeight;
    }

    /**
     * A single nativeStitch pass with no retry, where only the min deviation limits the match and
     * proportion and count are passed as 0. An overlap below minDup comes back as 0.
     */
    private int checkWithNative(Bitmap bitmap1, Bitmap bitmap2, int top1, int bottom1, int top2, int bottom2, int radius, int isYuv, int minDup) {
        if (!BitmapUtils2.isUsable(bitmap1) || !BitmapUtils2.isUsable(bitmap2)) {
            AppLog.logVerbose(AppLog.LogCategory.STITCH, TAG, tag + " nativeCheck : invalid bitmap");
            return 0;
        }
        logMemory("nativeCheck");
        NativeResult nativeResult = new NativeResult();
        int stepX = Math.round(context.getSharedData().getStepX());
        stepX = LongshotScaler.getInstance().getScaledLength(getClassName(), "checkLocked.stepX", stepX);
        long spend = SystemClock.uptimeMillis();
        int deviationMax = getDeviationMin(isYuv);
        NativeStitch.nativeStitch(bitmap1, bitmap2, top1, bottom1, top2, bottom2, radius, stepX, 1, 0, deviationMax, 0, 0, nativeResult, isYuv, 2, TAG, lastBitmap, currBitmap);

        spend = SystemClock.uptimeMillis() - spend;
        AppLog.logVerbose(AppLog.LogCategory.STITCH, TAG, tag + " nativeCheck : native spend=" + spend);

        final int dup = nativeResult.getDup();
        if (dup < minDup) {
            return 0;
        }
        return dup;
    }

    /**
     * Logs the process PSS only when the context can supply process memory.
     */
    private void logMemory(String message) {
        ProcessMemory processMemory = context.getProcessMemory();
        if (processMemory != null) {
            AppLog.logVerbose(AppLog.LogCategory.STITCH, TAG, tag + " " + message + " : " + ShotUtils.formatMb("usedMemory", processMemory.getProcessPss()));
        }
    }

    /**
     * Passes isYuv 1, so the deviation getters read the RGB keys.
     */
    public int match(Bitmap bitmap1, Bitmap bitmap2, int top1, int bottom1, int top2, int bottom2) {
        synchronized (lock) {
            return matchRowsWithNative(bitmap1, bitmap2, top1, bottom1, top2, bottom2, 1);
        }
    }

    /**
     * StitchView's match of two crops: how many rows at the bottom of the first (height1 rows)
     * repeat at the top of the second (height2 rows), compared over the columns left..right with
     * the stitch's deviations; an overlap below the stitch minimum gives 0.
     */
    public int matchWithNative(Bitmap bitmap1, Bitmap bitmap2, int height1, int height2, int width, int left, int right) {
        synchronized (lock) {
            int dup = stitchWithNative(bitmap1, bitmap2, height1, height2, width, left, right, 0);
            return dup < stitchMinDup ? 0 : dup;
        }
    }

    /**
     * Reads the newest buffered frame while holding the list's own monitor rather than the class
     * lock; returns null when the list is empty.
     */
    public Bitmap peekLastBitmap(FrameBuffer data) {
        Bitmap bitmap = null;
        final LinkedList<BitmapData> mBitmaps = data.getBitmaps();
        synchronized (mBitmaps) {
            BitmapData last = mBitmaps.peekLast();
            if (last != null) {
                bitmap = last.getBitmap();
            }
        }
        return bitmap;
    }

    /**
     * An isYuv of 0 reads the YUV key and any other value the RGB key, with 0 as default when
     * unset, then scales the result.
     */
    private int getDeviationMax(int isYuv) {
        int deviation;
        if (isYuv == 0) {
            deviation = LongshotSceneManager.getInstance().getInt(LongshotConfigKey.DEVIATION_YUV_MAX, 0);
        } else {
            deviation = LongshotSceneManager.getInstance().getInt(LongshotConfigKey.DEVIATION_RGB_MAX, 0);
        }
        deviation = LongshotScaler.getInstance().getScaledDeviation(deviation);
        return deviation;
    }

    private int getDeviationMin(int isYuv) {
        int deviation;
        if (isYuv == 0) {
            deviation = LongshotSceneManager.getInstance().getInt(LongshotConfigKey.DEVIATION_YUV_MIN, 0);
        } else {
            deviation = LongshotSceneManager.getInstance().getInt(LongshotConfigKey.DEVIATION_RGB_MIN, 0);
        }
        deviation = LongshotScaler.getInstance().getScaledDeviation(deviation);
        return deviation;
    }

    /**
     * The count and, below, the proportion are both scaled with getScaledDeviation, like the
     * deviations.
     */
    private int getMatchMinCount() {
        int count = LongshotSceneManager.getInstance().getInt(LongshotConfigKey.MATCH_MIN_COUNT, 0);
        count = LongshotScaler.getInstance().getScaledDeviation(count);
        return count;
    }

    private int getMatchProportion() {
        int proportion = LongshotSceneManager.getInstance().getInt(LongshotConfigKey.MATCH_PROPORTION, 0);
        proportion = LongshotScaler.getInstance().getScaledDeviation(proportion);
        return proportion;
    }

    /**
     * With the landscape flag on and end above start, radius is capped at end - start: radius 2400
     * with start 300 and end 1500 becomes 1200. end is used only for this cap. isYuv 0 makes the
     * deviation getters read the YUV keys.
     */
    public int stitch(Bitmap bitmap1, Bitmap bitmap2, int top1, int bottom1, int top2, int start, int end, int radius, boolean lowRam) {
        if (FeatureFlag.LANDSCAPE_LONGSHOT.isEnabled()) {
            int height = end - start;
            if (height > 0) {
                radius = Math.min(height, radius);
            }
        }

        synchronized (lock) {
            return stitchWithRetries(bitmap1, bitmap2, top1, bottom1, top2, start, radius, 0, stitchMinDup);
        }
    }

    /**
     * Rebuilds cropRect in a fixed order: pick the source rect, scale it, grow it by radius above
     * and below, shift it up by the unscaled shift offset, then move only the top down by the
     * scaled top offset. Example: a scaled rect of 200..1800 with radius 100 becomes 100..1900, a
     * shift of 20 gives 80..1880, and a top offset of 30 gives 110..1880.
     */
    private void updateCropRect(EditList editList, int radius) {
        if (skipStitch) {
            cropRect.set(editList.getSkipRect());
        } else {
            cropRect.set(editList.getCurrShotRect());
        }
        cropRect.set(LongshotScaler.getInstance().scaleRect(getClassName(), "mRect", cropRect));
        cropRect.inset(0, -radius);
        int offset = LongshotSceneManager.getInstance().getInt(LongshotConfigKey.STITCH_SHIFT_OFFSET, 0);
        cropRect.offset(0, -offset);

        offset = LongshotSceneManager.getInstance().getInt(LongshotConfigKey.STITCH_TOP_OFFSET, 0);
        offset = LongshotScaler.getInstance().getScaledLength(getClassName(), "STITCH_TOP_OFFSET", offset);
        cropRect.set(cropRect.left, cropRect.top + offset, cropRect.right, cropRect.bottom);
    }

    /**
     * Checks whether height2 + count - bottomDelta - height1 lies within BOTTOM_DEVIATION either
     * way: 1000 + 50 - 30 - 1010 = 10 passes when that deviation is at least 10.
     */
    public boolean isWithinBottomDeviation(int bottomDelta, int height1, int height2, int count) {
        int deviation = LongShotConfig.TimingParams.BOTTOM_DEVIATION.getValue();
        int result = (height2 + count) - bottomDelta - height1;
        return Math.abs(result) <= deviation;
    }

    /**
     * top2 serves as the height for the stitch range. The bottom2 slot is raised to at least its
     * lower bound, and the radius slot is capped at bottom2 + radius or the upper bound, whichever
     * is smaller. With top2 2000 and a range of 0.1 to 0.6, bounds are 200 and 1200, so bottom2
     * 150 with radius 300 becomes 200 and 450.
     */
    public int check(Bitmap bitmap1, Bitmap bitmap2, int top1, int bottom1, int top2, int bottom2, int radius) {
        synchronized (lock) {
            return checkWithNative(bitmap1, bitmap2, top1, bottom1, top2,
                    Math.max(bottom2, getStitchMinScale(top2)), Math.min(bottom2 + radius, getStitchMaxScale(top2)),
                    0, stitchMinDup);
        }
    }

    /**
     * Cuts the strip from cropRect.top to the bottom. With a FrameBuffer, the offset is shifted by
     * how far the buffer's current height exceeds the passed bitmap. Example: a bitmap of height
     * 2000 with cropRect.top 500 gives height 1500; a buffer height of 2200 gives offset 700, so
     * rows 700..2200 are cut. Without a buffer the offset is 2000 - 1500 = 500. A cropRect.top of
     * 0 keeps the full height.
     */
    public Bitmap createBottomBitmap(Bitmap bitmap, EditList editList, int radius, boolean silent, final FrameBuffer data) {
        if (!BitmapUtils2.isUsable(bitmap)) return null;
        int bitmapHeight = bitmap.getHeight();
        int bitmapHeightT = bitmapHeight;
        if (data != null) {
            bitmapHeightT = data.getCurrentHeight();
            if (bitmapHeightT <= 0) {
                AppLog.logDebug(AppLog.LogCategory.STITCH, TAG, tag + " createBitmap1Bottom : FAILED");
                return null;
            }

            // The crop now comes from the buffer's newest frame, while the heights above still
            // come from the bitmap passed in.
            bitmap = peekLastBitmap(data);
        }
        if (bitmap == null) return null;

        updateCropRect(editList, radius);
        int height = bitmapHeight - cropRect.top;
        if (0 != height) bitmapHeight = height;
        int offset = bitmapHeightT - bitmapHeight;
        if (AppLog.LogCategory.STITCH.isEnabled() && !silent) {
            Logger2.debug(TAG, tag + " createBitmap1Bottom : offset=" + offset + ", height=" + bitmapHeight);
        }

        return cropBitmap(bitmap, offset, bitmapHeight, false);
    }

    /**
     * Cuts from row offset with height cropRect.bottom, or the full height when bottom is 0. The
     * offset is the buffer's current height minus the passed bitmap's height, and 0 without a
     * buffer. Example: buffer 2200 and bitmap 2000 give offset 200, and cropRect.bottom 1600 then
     * cuts rows 200..1800; a negative offset adds a second log line.
     */
    public Bitmap createTopBitmap(Bitmap bitmap, EditList editList, int radius, boolean silent, final FrameBuffer data) {
        if (!BitmapUtils2.isUsable(bitmap)) return null;

        int bitmapHeight = bitmap.getHeight();
        int bitmapHeightT = bitmapHeight;
        if (data != null) {
            bitmapHeightT = data.getCurrentHeight();
            if (bitmapHeightT <= 0) {
                AppLog.logDebug(AppLog.LogCategory.STITCH, TAG, tag + " createBitmap1Top : FAILED");
                return null;
            }

            bitmap = peekLastBitmap(data);
        }
        if (bitmap == null) return null;

        updateCropRect(editList, radius);
        int offset = bitmapHeightT - bitmapHeight;
        int height = cropRect.bottom;
        if (0 != height) bitmapHeight = height;
        if (AppLog.LogCategory.STITCH.isEnabled() && !silent) {
            Logger2.debug(TAG, tag + " createBitmap1Top : offset=" + offset + ", height=" + bitmapHeight);
            if (offset < 0) {
                Logger2.debug(TAG, tag + " imageHeight=" + bitmapHeightT + ", bitmapHeight=" + bitmap.getHeight());
            }
        }

        return cropBitmap(bitmap, offset, bitmapHeight, false);
    }

    // start 直接用 mRect.top
    public Bitmap createSecondBottom(Bitmap bitmap, EditList editList, int radius, boolean silent) {
        if (!BitmapUtils2.isUsable(bitmap)) return null;
        updateCropRect(editList, radius);
        // Cuts from cropRect.top to the end: height 2000 with top 500 gives rows 500..2000. A
        // negative top makes Bitmap.createBitmap throw IllegalArgumentException, which cropBitmap
        // catches and turns into null.
        int offset = cropRect.top;
        int bitmapHeight = bitmap.getHeight() - offset;
        if (AppLog.LogCategory.STITCH.isEnabled() && !silent) {
            Logger2.debug(TAG, tag + " createBitmap2Bottom : offset=" + offset + ", height=" + bitmapHeight);
        }
        return cropBitmap(bitmap, offset, bitmapHeight, false);
    }

    /**
     * Cuts from row 0 down to cropRect.bottom, using the whole bitmap when bottom is 0; cropBitmap
     * trims a bottom past the image.
     */
    public Bitmap createSecondTop(Bitmap bitmap, EditList editList, int radius, boolean silent) {
        if (!BitmapUtils2.isUsable(bitmap)) return null;
        final int srcHeight = bitmap.getHeight();
        updateCropRect(editList, radius);
        int height = cropRect.bottom;
        if (0 == height) height = srcHeight;
        if (AppLog.LogCategory.STITCH.isEnabled() && !silent) {
            Logger2.debug(TAG, tag + " createBitmap2Top : offset=0, height=" + height);
        }
        return cropBitmap(bitmap, 0, height, false);
    }

    /**
     * Clamps height so the strip ends at the image bottom: source 2000, offset 500 and height 1800
     * become height 1500. A non-positive height returns null without touching the source. Any
     * error is logged and leaves null.
     */
    public Bitmap cropBitmap(Bitmap source, int offset, int height, boolean needRecycle) {
        if (!BitmapUtils2.isUsable(source)) return null;
        int imageHeight = source.getHeight();
        Bitmap bitmap = null;
        if (offset + height > imageHeight) height = imageHeight - offset;
        if (height > 0) {
            try {
                bitmap = Bitmap.createBitmap(source, 0, offset, source.getWidth(), height);
            } catch (OutOfMemoryError error) {
                // Building the stack-trace text can itself run out of memory, so a fallback
                // message without the trace is tried.
                try {
                    AppLog.logDebug(AppLog.LogCategory.STITCH, TAG, tag + " createBottomBitmap ERROR : " + Log.getStackTraceString(error));
                } catch (OutOfMemoryError pOME) {
                    AppLog.logDebug(AppLog.LogCategory.STITCH, TAG, "createBottomBitmap ERROR : OutOfMemoryError@" + getClassName());
                }
            } catch (IllegalArgumentException exception) {
                AppLog.logDebug(AppLog.LogCategory.STITCH, TAG, tag + " createBottomBitmap ERROR : " + Log.getStackTraceString(exception));
            } catch (Exception exception) {
                AppLog.logDebug(AppLog.LogCategory.STITCH, TAG, tag + " createBottomBitmap ERROR : " + Log.getStackTraceString(exception));
            }

            // Bitmap.createBitmap can return the source itself for a full-size crop, so the source
            // is recycled only when it is a different object. When the crop failed and needRecycle
            // is set, the source is still recycled and null is returned.
            if (source != bitmap && needRecycle) {
                source.recycle();
            }

        }
        return bitmap;
    }

    /**
     * Names the export tag plus bracketed fields: tag "A" with 5, 2, 3 and "x_last" gives
     * "A[5][2][3][x_last]".
     */
    public void dumpBitmap(Bitmap bitmap, int radius, int endIndex, int appendIndex, String text) {
        text = "[" + radius + "]" + "[" + endIndex + "]" + "[" + appendIndex + "]" + "[" + text + "]";
        text = tag + text;
        dumper.exportBitmap(text, bitmap);
    }

    /**
     * Exports both bitmaps under the same name with "last" and "curr" suffixes; id, radius and
     * index fill the three numeric brackets in that order.
     */
    public void dump(int id, int radius, int index, Bitmap bitmap1, Bitmap bitmap2, String name) {
        AppLog.logVerbose(AppLog.LogCategory.STITCH, TAG, AppLog.LINE_HASH + " dump : " + tag);
        dumpBitmap(bitmap1, id, radius, index, appendSuffix(name, "last"));
        dumpBitmap(bitmap2, id, radius, index, appendSuffix(name, "curr"));
    }

    public int getBitmapHeight(Bitmap bitmap) {
        return !BitmapUtils2.isUsable(bitmap) ? 0 : bitmap.getHeight();
    }

    /**
     * Each range getter multiplies by one end of the configured range and truncates toward zero:
     * 2400 × 0.35 gives 840.
     */
    public int getMatchMaxScale(int screenHeight) {
        return (int) (screenHeight * LongShotConfig.StitchMode.MATCH.getRange().getY());
    }

    public int getMatchMinScale(int screenHeight) {
        return (int) (screenHeight * LongShotConfig.StitchMode.MATCH.getRange().getX());
    }

    public int getStitchMaxScale(int screenHeight) {
        return (int) (screenHeight * LongShotConfig.StitchMode.STITCH.getRange().getY());
    }

    public int getStitchMinScale(int screenHeight) {
        return (int) (screenHeight * LongShotConfig.StitchMode.STITCH.getRange().getX());
    }

    public int getBitmapWidth(Bitmap bitmap) {
        return !BitmapUtils2.isUsable(bitmap) ? 0 : bitmap.getWidth();
    }

    /**
     * Dumping is switched per instance through a boolean property whose key ends with tag.
     */
    public boolean isDumpEnabled() {
        return ShotUtils.getBoolProperty("feature.longshot.dump." + tag);
    }

    public void setSkipStitch(boolean skipStitch) {
        this.skipStitch = skipStitch;
    }

    @Override
    public String getClassName() {
        return "ImplStitch";
    }

    /**
     * Reflects the most recent updateCropRect call, so it stays stale until one of the create*
     * methods runs.
     */
    public int getCropTop() {
        return cropRect.top;
    }
}
