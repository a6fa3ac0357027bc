/*
 * Takes a fresh screen capture and checks whether its scroll area is pixel-identical to the newest
 * shot in the result queue or, failing that, the task queue. onExecute runs under a lock and reads
 * the compare count and stitch flag from the bundle. It then settles on a ReboundResult, stores
 * its ordinal under "CompareResult" and sends COMPARE_COMPLETE. If no result applies yet, it
 * raises "CompareIndex" and reposts itself. Exceptions also send COMPARE_COMPLETE, so a listener
 * waiting for that message hears back on failure as well.
 */
package app.longshot.task;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.SystemClock;

import app.cache.BitmapData;
import app.feature.LongShotConfig;
import app.log.AppLog;
import app.log.ConcurrentBundle;
import app.longshot.LongshotContext;
import app.longshot.LongshotMessage;
import app.longshot.ScrollState;
import app.longshot.stitch.ReboundResult;
import app.longshot2.LongshotImpl;
import app.longshot2.StitchImpl;
import app.talnoren.BitmapUtils2;
import app.scroll.WindowInfo;
import app.shot.cache.Shot;
import app.shot.cache.ShotPool;
import app.shot.cache.ShotQueue;
import app.thread.EventListener;
import app.edit.EditList;
import screenshot.longshot.LongshotScaler;
import hypnus.HypnusAction;
import app.longshot4.ModuleLifecycle;

import java.util.List;

public class CompareTask extends BaseTask {
    /**
     * Held for the whole compare pass in onExecute, so two executions on this instance cannot
     * interleave their captures and results.
     */
    private final Object lock = new Object[0];
    private final LongshotImpl comparer;
    /**
     * Does the row matching, working with the context's third and fourth bitmaps.
     */
    private final StitchImpl comparator;

    public CompareTask(LongshotContext longshotRunner, String logTag, long delay, AppLog.LogCategory logLevel) {
        super(longshotRunner, logTag, delay, logLevel);
        this.comparer = new LongshotImpl(longshotRunner);
        this.comparator = new StitchImpl(longshotRunner, "compare", longshotRunner.getBitmapThird(), longshotRunner.getBitmapFourth());
    }

    /**
     * Bitmap.createBitmap can hand back its source bitmap instead of a new one, so the crop is
     * recycled only when it differs from both the source and the shot's frame bitmap; recycling
     * either of those would destroy a bitmap still in use.
     */
    private void recycleIfDifferent(Bitmap newBitmap, Bitmap originalBitmap, Shot shot) {
        ShotPool shotPool = shot.getOwner();
        if (newBitmap != originalBitmap && newBitmap != shotPool.getFrame().getBitmap()) {
            BitmapUtils2.recycleBitmap(newBitmap);
        }
    }

    /**
     * Crops the same rows out of both bitmaps, starting at column 0 and using the scroll rect's
     * top and height. It passes the rect's left and right to match, and counts a match only when
     * the returned value equals the crop height. For example, a rect from top 200 to bottom 1800
     * gives height 1600, and match must return 1600. An empty queue or a missing bitmap gives
     * false.
     */
    private boolean matchRgb(Shot shot, EditList shotList, ShotQueue backgroundImages) {
        BitmapData firstShotSource = backgroundImages.getLatestShotSource();
        if (firstShotSource == null) {
            return false;
        }
        Bitmap firstShotBitmap = firstShotSource.getBitmap();
        if (firstShotBitmap == null) {
            return false;
        }
        // Scaled the same way as the capture, which onExecute scales with LongshotScaler, so the
        // rect lines up with the bitmap's pixels.
        Rect currScrollRect = LongshotScaler.getInstance().scaleRect(this.getClassName(), "point.getCurrScrollRect", shotList.getCurrScrollRect());
        ShotPool owner = shot.getOwner();
        // The owner is null when takeLongshot returned no pool; in that case no comparison is made
        // and the result is false.
        BitmapData shotFrame = owner != null ? owner.getFrame() : null;
        boolean matched = false;
        if (shotFrame != null) {
            Bitmap shotBitmap = shotFrame.getBitmap();
            // The shot's width is used for both crops, so the queued bitmap must be at least as
            // wide and tall as the rect requires.
            int width = shotBitmap.getWidth();
            int height = currScrollRect.height();
            Bitmap firstCrop = Bitmap.createBitmap(firstShotBitmap, 0, currScrollRect.top, width, height);
            Bitmap shotCrop = Bitmap.createBitmap(shotBitmap, 0, currScrollRect.top, width, height);
            int duplicate = this.comparator.match(firstCrop, shotCrop, height, width, currScrollRect.left, currScrollRect.right);
            AppLog.LogCategory category = AppLog.LogCategory.COMPARE;
            AppLog.logVerbose(category, logTag, "matchRGB : height=" + height + ", width=" + width + ", rect=" + currScrollRect);
            // The whole scroll area is identical when every row matched
            if (height == duplicate) {
                AppLog.logVerbose(category, logTag, "matchRGB : SUCCESS : dup=" + duplicate);
                matched = true;
            } else {
                AppLog.logVerbose(category, logTag, "matchRGB : FAILED : dup=" + duplicate);
            }
            // Both crops are dropped once the count is known; recycleIfDifferent leaves alone any
            // crop that is really a source bitmap.
            this.recycleIfDifferent(firstCrop, firstShotBitmap, shot);
            this.recycleIfDifferent(shotCrop, shotBitmap, shot);
        }
        return matched;
    }

    /**
     * Compares against the result queue first and only falls back to the task queue when that
     * fails. The EditList copies the shot's edits and is disabled before matchRgb reads its scroll
     * rect.
     */
    private boolean compareSegments(Shot shot, String shotIndex) {
        boolean matched;
        EditList editList = new EditList();
        editList.append(shot.getEdits());
        editList.setLabel("Compare");
        editList.setEnabled(false);
        ShotQueue primaryShots = context.getResultQueue();
        if (matchRgb(shot, editList, primaryShots)) {
            return true;
        }
        ShotQueue secondaryShots = context.getTaskQueue();
        if (matchRgb(shot, editList, secondaryShots)) {
            matched = true;
        } else {
            matched = false;
        }
        return matched;
    }

    @Override
    protected void onException(ConcurrentBundle data, String msg) {
        super.onException(data, msg);
        this.sendMessageNow(LongshotMessage.COMPARE_COMPLETE.getValue(), data);
    }

    @Override
    protected void onExecute(ConcurrentBundle data) {
        Shot shot;
        // Set before any capture or comparison, on every execution.
        context.setHypnusAction(HypnusAction.ACTION_INSTALLATION.getValue());
        // input keeps the caller's bundle, which may be null, for reading. A null input gives
        // compare index 0 and stitch result true, which leads to NO_REBOUND. data is replaced with
        // a new bundle so results can be written into it.
        ConcurrentBundle input = data;
        synchronized (this.lock) {
            if (data == null) {
                data = new ConcurrentBundle();
            }
            // When the context has nothing next or is finishing, no capture is taken and
            // NO_COMPARE is reported.
            if (context.hasNext(true) && !context.isFinishing()) {
                // Marks when this pass starts, so the retry delay below can subtract the time
                // spent capturing and comparing.
                long startTime = SystemClock.uptimeMillis();
                ScrollState state = context.getViewport();
                EditList editList = new EditList();
                editList.append(state.getScrollPoint());
                editList.setLabel("Compare");
                int compareIndex = this.getCompareIndex(input);
                boolean stitchResult = this.getStitchResult(input);
                List<WindowInfo> list = this.getFloatWindows(data);
                // Float windows come from the bundle and may be null. A null pool still yields a
                // Shot, but with no frame, so it cannot match.
                ShotPool mBitmapPool = this.comparer.takeLongshot(list, null);
                if (mBitmapPool != null) {
                    BitmapData mBitmap = mBitmapPool.getFrame();
                    mBitmap.setBitmap(LongshotScaler.getInstance().scaleBitmap(mBitmap.getBitmap()));
                }
                shot = new Shot(mBitmapPool, editList, -1, false, false);
                String shotIndex = getShotIndex(data);
                // A match counts as a rebound only from the second pass on. On pass 0 an identical
                // frame falls through to the stitch-result check, so with index 0 and stitch
                // result false the task retries instead.
                if (this.compareSegments(shot, shotIndex) && compareIndex > 0) {
                    ReboundResult insertStatus = ReboundResult.IS_REBOUND;
                    AppLog.LogCategory category = AppLog.LogCategory.COMPARE;
                    AppLog.logVerbose(category, logTag, "compareLocked [" + compareIndex + "] : " + insertStatus);
                    data.put("CompareResult", Integer.valueOf(insertStatus.ordinal()));
                    this.sendMessageNow(LongshotMessage.COMPARE_COMPLETE.getValue(), data);
                } else if (stitchResult) {
                    ReboundResult insertStatus2 = ReboundResult.NO_REBOUND;
                    AppLog.LogCategory category2 = AppLog.LogCategory.COMPARE;
                    AppLog.logVerbose(category2, logTag, "compareLocked [" + compareIndex + "] : " + insertStatus2);
                    data.put("CompareResult", Integer.valueOf(insertStatus2.ordinal()));
                    this.sendMessageNow(LongshotMessage.COMPARE_COMPLETE.getValue(), data);
                } else if (compareIndex > LongShotConfig.TimingParams.COMPARE_LIMIT.getValue()) {
                    ReboundResult insertStatus3 = ReboundResult.NOT_MATCHED;
                    AppLog.LogCategory category3 = AppLog.LogCategory.COMPARE;
                    AppLog.logVerbose(category3, logTag, "compareLocked [" + compareIndex + "] : " + insertStatus3);
                    data.put("CompareResult", Integer.valueOf(insertStatus3.ordinal()));
                    this.sendMessageNow(LongshotMessage.COMPARE_COMPLETE.getValue(), data);
                } else {
                    // Not settled yet: compare again once the compare interval has passed
                    long elapsed = SystemClock.uptimeMillis() - startTime;
                    // Clamped at zero. With a duration of 100 and 30 elapsed, the retry waits 70;
                    // with 150 elapsed, it runs at once.
                    long max = Math.max(0L, LongShotConfig.TimingParams.COMPARE_DURATION.getValue() - elapsed);
                    AppLog.LogCategory category4 = AppLog.LogCategory.COMPARE;
                    AppLog.logVerbose(category4, logTag, "compareLocked [" + compareIndex + "] : delay=" + max);
                    // The raised count travels in the reposted bundle, so the next pass reads it
                    // through getCompareIndex.
                    data.put("CompareIndex", compareIndex + 1);
                    this.postDelayed(data, max);
                }
            } else {
                data.put("CompareResult", Integer.valueOf(ReboundResult.NO_COMPARE.ordinal()));
                sendMessageNow(LongshotMessage.COMPARE_COMPLETE.getValue(), data);
            }
        }
        // Runs on every path, after the lock is released.
        super.onExecute(data);
    }

    private List<WindowInfo> getFloatWindows(ConcurrentBundle bundle) {
        if (bundle == null) {
            return null;
        }
        return (List) bundle.get("FloatWindows");
    }

    private String getShotIndex(ConcurrentBundle bundle) {
        if (bundle == null) {
            return null;
        }
        return (String) bundle.get("ShotIndex");
    }

    /**
     * A null bundle counts as true. A non-null bundle must carry "StitchResult", since a missing
     * value cannot be unboxed to boolean.
     */
    private boolean getStitchResult(ConcurrentBundle bundle) {
        if (bundle == null) {
            return true;
        }
        return (boolean) bundle.get("StitchResult");
    }

    /**
     * A null bundle starts the count at 0. A non-null bundle must carry "CompareIndex", since a
     * missing value cannot be unboxed to int.
     */
    private int getCompareIndex(ConcurrentBundle bundle) {
        if (bundle == null) {
            return 0;
        }
        return (int) bundle.get("CompareIndex");
    }

    @Override
    protected EventListener getScheduler() {
        return ModuleLifecycle.COMPARE;
    }

    @Override
    public String getClassName() {
        // Used in error reports from BaseTask and as the tag for rect scaling.
        return "TaskCompare";
    }
}
