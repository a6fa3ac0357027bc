/*
 * Decides whether the scrolling page has reached its bottom by comparing the first and last shots
 * of the result queue. The full scroll area is compared row by row first. If that fails, the
 * comparator builds bitmaps with createTopBitmap and createSecondBottom, runs check on them and
 * tests the result with isWithinBottomDeviation. A bottom that is found recycles all queued shots.
 * onExecute sends SCROLL_COMPLETE only if the context also accepts reportBottom. onFinish counts
 * down the "ScrollSignal" latch.
 */
package app.longshot.task;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

import app.feature.LongShotConfig;
import app.log.AppLog;
import app.log.ConcurrentBundle;
import app.log.ShotUtils;
import app.longshot.LongshotContext;
import app.longshot.LongshotMessage;
import app.longshot2.StitchImpl;
import app.longshot3.LongshotConfigKey;
import app.longshot3.LongshotSceneManager;
import app.talnoren.BitmapUtils2;
import app.shot.cache.Shot;
import app.shot.cache.ShotPool;
import app.shot.cache.ShotQueue;
import app.thread.EventListener;
import app.edit.EditList;
import screenshot.longshot.LongshotScaler;
import app.longshot4.ModuleLifecycle;

import java.util.concurrent.CountDownLatch;

public class MatchTask extends BaseTask {

    /**
     * A separate comparator from CompareTask's, working with the context's seventh and eighth
     * bitmaps.
     */
    private final StitchImpl comparator;
    /**
     * Kept across executions of this instance; it counts matching passes that were held back and
     * is reset to 0 only when a bottom is accepted.
     */
    private int repeatCount = 0;


    public MatchTask(LongshotContext context, String logTag, long delay, AppLog.LogCategory logLevel) {
        super(context, logTag, delay, logLevel);
        this.comparator = new StitchImpl(context, "match", context.getBitmapSeventh(), context.getBitmapEighth());
    }


    /**
     * Needs at least two shots and a context that is not already stitched at the bottom. The first
     * and last bitmaps must both exist and be unrecycled, or the result is false.
     */
    private boolean compareLastScroll(ShotQueue shots) {
        AppLog.logVerbose(AppLog.LogCategory.SCROLL, logTag, "compareLastScroll");
        boolean testBottom = false;
        if (shots.size() < 2) {
            return false;
        }
        if (context.isStitchAtBottom()) {
            return false;
        }
        Shot lastRecycle = shots.getLast();
        Bitmap lastRecycle2 = lastRecycle.getOwner().getFrame().getBitmap();
        if (lastRecycle2 != null && !lastRecycle2.isRecycled()) {
            Shot firstShot = shots.getFirst();
            Bitmap firstBitmap = firstShot.getOwner().getFrame().getBitmap();
            if (firstBitmap != null && !firstBitmap.isRecycled()) {
                try {
                    EditList recordList = new EditList();

                    recordList.append(context.getViewport().getScrollPoint());

                    // Scaled so the rect lines up with the scaled shot bitmaps.
                    Rect currScrollRect = LongshotScaler.getInstance().scaleRect(this.getClassName(), "point.getCurrScrollRect", recordList.getCurrScrollRect());

                    // The last bitmap's full height, passed to the bottom deviation check.
                    int currentheight = lastRecycle2.getHeight();
                    int bitmapWidth = lastRecycle2.getWidth();
                    int compareHeight = currScrollRect.height();

                    Bitmap recordBitmap = Bitmap.createBitmap(firstBitmap, 0, currScrollRect.top, bitmapWidth, compareHeight);
                    Bitmap currBitmap = Bitmap.createBitmap(lastRecycle2, 0, currScrollRect.top, bitmapWidth, compareHeight);
                    int matchRgbHeight = this.comparator.match(recordBitmap, currBitmap, compareHeight, bitmapWidth, currScrollRect.left, currScrollRect.right);

                    boolean showLog = false;
                    int startHeight = 0;

                    int currHeight = 0;
                    // showLog is set only on a full match, and later lets the bottom test skip the
                    // deviation check.
                    if (compareHeight == matchRgbHeight) {
                        showLog = true;
                        AppLog.logVerbose(AppLog.LogCategory.COMPARE, logTag, "matchRGB : SUCCESS : dup=" + matchRgbHeight);
                    } else {
                        AppLog.logVerbose(AppLog.LogCategory.COMPARE, logTag, "matchRGB : FAILED");
                        // On this path the crops are dropped before the fallback bitmaps are
                        // built.
                        this.recycleIfDifferent(recordBitmap, firstBitmap, firstShot);
                        this.recycleIfDifferent(currBitmap, lastRecycle2, lastRecycle);
                        Bitmap startBitmap = this.comparator.createTopBitmap(firstBitmap, recordList, 0, false, null);

                        startHeight = this.comparator.getBitmapHeight(startBitmap);

                        Bitmap bottomBitmap = this.comparator.createSecondBottom(lastRecycle2, recordList, 0, false);

                        currHeight = this.comparator.getBitmapHeight(bottomBitmap);


                        // Replaces the row count with the fallback check result. On the full-match
                        // path startHeight and currHeight stay 0.
                        matchRgbHeight = this.comparator.check(startBitmap, bottomBitmap, startHeight, currHeight, bitmapWidth, 0, bitmapWidth);
                    }

                    // A positive count is needed either way. A full match is accepted directly,
                    // while a fallback result must also pass isWithinBottomDeviation.
                    if (matchRgbHeight > 0 && (showLog || this.comparator.isWithinBottomDeviation(matchRgbHeight, currentheight, startHeight, currHeight))) {
                        boolean rerun = LongshotSceneManager.getInstance().getBoolean(LongshotConfigKey.SCROLL_AGAIN_FOR_PIXEL, false);
                        // If SCROLL_AGAIN_FOR_PIXEL is on and this limit were 3, three matching
                        // passes return false with the count at 1, 2 and 3. The fourth accepts the
                        // bottom and resets the count to 0.
                        int check = LongShotConfig.TimingParams.THREE.getValue();

                        // Optionally tolerate a few unchanged frames before treating the page as scrolled to the bottom
                        if (rerun && repeatCount < check) {
                            // Raises the count by one; the pass returns false so scrolling
                            // continues.
                            this.repeatCount = ++repeatCount;
                            AppLog.logVerbose(AppLog.LogCategory.COMPARE, logTag, "scroll blocked : mCount " + this.repeatCount);
                        } else {
                            this.repeatCount = 0;
                            AppLog.logVerbose(AppLog.LogCategory.COMPARE, logTag, "testBottom : true");
                            // All queued shots are recycled before the bottom is reported.
                            shots.recycleAll();
                            testBottom = true;
                        }
                    }
                } catch (Exception ex) {
                    // Any exception is logged and the pass returns the current testBottom, which
                    // is false unless the bottom had already been accepted.
                    AppLog.logDebug(AppLog.LogCategory.ERROR, logTag, Log.getStackTraceString(ex));
                }

            }
        }
        return testBottom;
    }


    /**
     * Same rule as CompareTask: a crop that createBitmap returned as its source, or that is the
     * shot's frame bitmap, is kept.
     */
    private void recycleIfDifferent(Bitmap newBitmap, Bitmap originalBitmap, Shot shot) {
        ShotPool shotPool = shot.getOwner();
        if (newBitmap != originalBitmap && newBitmap != shotPool.getFrame().getBitmap()) {
            BitmapUtils2.recycleBitmap(newBitmap);
        }
    }

    @Override
    protected void onExecute(ConcurrentBundle data) {
        // reportBottom is called only after the bottom is detected, and it must return true for
        // SCROLL_COMPLETE to be sent.
        if (compareLastScroll(context.getResultQueue()) && context.reportBottom(true)) {
            context.sendMessage(LongshotMessage.SCROLL_COMPLETE.getValue(), data);
        }
        super.onExecute(data);
    }

    @Override
    protected void onFinish(ConcurrentBundle data) {
        // The latch is carried under "ScrollSignal"; a bundle without it skips the countdown.
        CountDownLatch latch = ShotUtils.findLatch(data, "ScrollSignal");
        if (latch != null) {
            latch.countDown();
        }
        super.onFinish(data);
    }

    @Override
    protected EventListener getScheduler() {
        return ModuleLifecycle.MATCH;
    }

    @Override
    public String getClassName() {
        return "TaskMatch";
    }
}
