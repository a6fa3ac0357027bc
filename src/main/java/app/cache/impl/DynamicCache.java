/*
 * Keeps a long screenshot as a list of separate frame bitmaps instead of one tall canvas, with
 * every access to the list locked on bitmaps itself. Each stitch result is appended as a new frame
 * after the previous frame's end is set to the session's end, and the cache height grows by the
 * rows the new frame adds. createSnapshot walks the frames to find the one that covers a requested
 * height and returns it with a mutable bitmap. Flushing can export every frame for debugging and
 * then draws system bars with no canvas.
 */
package app.cache.impl;

import android.graphics.Bitmap;

import app.cache.BitmapData;
import app.cache.ModeController;
import app.feature.FeatureFlag;
import app.log.AppLog;
import app.log.TimeFormat;
import app.longshot.LongshotContext;
import app.longshot.stitch.StitchSession;
import app.talnoren.BitmapUtils2;
import screenshot.longshot.LongshotScaler;

public class DynamicCache extends LongshotCache {

    /**
     * Reports the height of the newest frame's bitmap, not the total stitched height; an empty
     * list gives 0.
     */
    @Override
    public int getCurrentHeight() {
        synchronized (bitmaps) {
            BitmapData bmpData = bitmaps.peekLast();
            if (bmpData != null) {
                return bmpData.getBitmap().getHeight();
            }
        }
        return 0;
    }

    public DynamicCache(LongshotContext context, String tag) {
        super(context, tag);
    }

    /**
     * Adds frame heights in list order and returns the first frame at which the running total
     * reaches captureHeight. For frames of 500, 500 and 500 with captureHeight 800, the total
     * reaches 1000 at index 1, so that frame is returned. A captureHeight of 0 or less returns the
     * first frame, while an empty list, or a total that never reaches captureHeight, returns null.
     */
    @Override
    protected BitmapData createSnapshot(int captureHeight) {
        synchronized (bitmaps) {
            BitmapData data;
            int subCaptureHeight;
            int resultHeight = 0;
            int count = bitmaps.size();
            for (int i = 0; i < count; i++) {
                data = bitmaps.get(i);
                subCaptureHeight = data.getHeight();
                resultHeight += subCaptureHeight;
                if (resultHeight >= captureHeight) {
                    //缩放未结束，实时拷贝mutableBitmap
                    if (LongshotScaler.getInstance().isScaleActive() && !LongshotScaler.getInstance().isReady()) {
                        AppLog.logVerbose(AppLog.LogCategory.STITCH, tag, "top:" + captureHeight + ";height:" + (resultHeight - subCaptureHeight));
                        // While scaling is still running, the bitmap comes from ModeController at
                        // the same index i, so both lists must stay aligned by position. An
                        // immutable bitmap is copied to a mutable one and the controller's entry
                        // at i is released; otherwise the controller's bitmap is used as it is.
                        Bitmap bitmap = (Bitmap) ModeController.getInstance().getBitmaps().get(i);
                        if (bitmap != null && !bitmap.isRecycled() && !bitmap.isMutable()) {
                            Bitmap b = bitmap.copy(bitmap.getConfig(), true);
                            ModeController.getInstance().releaseBitmap(i);
                            data.setBitmap(b);
                        } else {
                            data.setBitmap(bitmap);
                        }
                    } else {
                        // Once scaling has finished or is inactive, the frame's own bitmap is made
                        // mutable in place.
                        makeMutableCopy(data);
                    }
                    return data;
                }
            }
        }
        return null;
    }

    /**
     * Swaps in a mutable copy only when the bitmap is present, not recycled and immutable; the
     * immutable original is not recycled here.
     */
    @SuppressWarnings("ImmutableBitmap")
    private void makeMutableCopy(BitmapData data) {
        Bitmap bitmap = data.getBitmap();
        if (null != bitmap && !bitmap.isRecycled()
                && !bitmap.isMutable()) {
            bitmap = bitmap.copy(bitmap.getConfig(), true);
            data.setBitmap(bitmap);
        }
    }

    @Override
    protected boolean canInit() {
        return true;
    }

    @Override
    protected void onRecycle() {
    }

    /**
     * With the flush debug flag on, each frame's clipped bitmap is exported under an index and
     * timestamp label. A clip is recycled only when it is a separate bitmap from the frame's own,
     * so the stored frame stays usable. System bars are drawn with a null canvas whether or not
     * the flag is set.
     */
    @Override
    protected void onFlush() {
        if (FeatureFlag.DEBUG_BMP_FLUSH.isEnabled()) {
            synchronized (bitmaps) {
                String prefix = "[Flush]";
                String suffix = "[" + TimeFormat.formatMillis(System.currentTimeMillis()) + "]";
                int count = bitmaps.size();
                for (int i = 0; i < count; i++) {
                    BitmapData data = bitmaps.get(i);
                    Bitmap bitmap = data.getClippedBitmap();
                    logger.exportBitmap(prefix + "[" + i + "]" + suffix, bitmap);
                    //bitmap recycle
                    if (bitmap != data.getBitmap()) {
                        BitmapUtils2.recycleBitmap(bitmap);
                    }
                }
            }
        }
        drawSystemBars(null);
    }

    @Override
    public String getClassName() {
        return "CacheDynamic";
    }

    /**
     * A null session, a missing frame, or a missing or recycled bitmap only logs and returns,
     * which leaves the list and the height unchanged.
     */
    @Override
    protected void onStitchResult(StitchSession stitchSession) {
        if (null == stitchSession) {
            AppLog.logVerbose(AppLog.LogCategory.STITCH, tag, "onStitchLocked : LongshotResult null");
            return;
        }
        BitmapData data = stitchSession.getCurrentFrame();
        if (data == null) {
            AppLog.logVerbose(AppLog.LogCategory.STITCH, tag, "onStitchLocked : ImageBitmap null");
            return;
        }
        Bitmap bitmap = data.getBitmap();
        if (bitmap == null || bitmap.isRecycled()) {
            String sourcePath = stitchSession.getSourcePath();
            AppLog.logVerbose(AppLog.LogCategory.STITCH, tag, "onStitchLocked : bitmap[" + sourcePath + "] isRecycled");
            return;
        }
        synchronized (bitmaps) {
            int start = stitchSession.getStart();
            int end = stitchSession.getEnd();
            int src = bitmap.getHeight();
            int height;
            int inc;
            // The source path, start and end are written to the frame before the check below, so a
            // frame that is rejected still carries them.
            data.setSourcePath(stitchSession.getSourcePath());
            data.setStitched(true);
            data.setBitmap(bitmap);
            //----setStart：设置当前截图bmp起点----
            data.setStart(start);
            //----setEnd：当前addedHeight为bitmap高度-差异高度(不包含差异高度);除第一张对齐采用setEnd(bitmap.Height)----
            data.setEnd(src);
            //----setEnd：设置上一张的结束点----
            BitmapData last = bitmaps.peekLast();
            // height first holds the previous bitmap's height minus end, and inc is the new
            // frame's height beyond that. With a previous bitmap of 1000 rows, end 800 and
            // data.getHeight() 600, this gives 200, then inc 400, so a cache height of 2000
            // becomes 2400. If the result is below this bitmap's own height, the session is marked
            // stitched and nothing is appended.
            if (last != null) {
                height = BitmapUtils2.heightOf(last.getBitmap()) - end;
                inc = data.getHeight() - height;
                height = getHeight() + inc;
                if (height < bitmap.getHeight()) {
                    stitchSession.markStitched();
                    return;
                }
                // Only an accepted frame changes the previous frame's end.
                last.setEnd(end);
                String previous = last.getSourcePath();
                AppLog.logVerbose(AppLog.LogCategory.STITCH, tag, "onStitchLocked : bitmap[" + previous + "] setEnd=" + end);
            } else {
                // The first frame sets the cache height to its own height.
                height = data.getHeight();
            }
            String current = data.getSourcePath();
            AppLog.logVerbose(AppLog.LogCategory.STITCH, tag, "onStitchLocked : bitmap[" + current + "] setStart=" + data.getStart());
            AppLog.logVerbose(AppLog.LogCategory.STITCH, tag, "onStitchLocked : bitmap[" + current + "] setEnd=" + data.getEnd());
            // Frames are appended in stitch order, which createSnapshot relies on when it sums
            // heights from index 0.
            bitmaps.addLast(data);
            setHeight2(height);
            // The debug export recycles each clipped bitmap only when it differs from the frame's
            // stored bitmap.
            if (FeatureFlag.DEBUG_BMP_STITCH.isEnabled()) {
                String messagePrefix = "[Stitch][";
                String messageSuffix = "[" + TimeFormat.formatMillis(System.currentTimeMillis()) + "]";
                int index = bitmaps.size() - 1;
                if (null != last) {
                    Bitmap lastBitmap = last.getClippedBitmap();
                    logger.exportBitmap(messagePrefix + index + "]" + messageSuffix + "[Last]", lastBitmap);
                    //bitmap recycle
                    if (lastBitmap != last.getBitmap()) {
                        BitmapUtils2.recycleBitmap(lastBitmap);
                    }
                }
                Bitmap currentBitmap = data.getClippedBitmap();
                logger.exportBitmap(messagePrefix + index + "]" + messageSuffix + "[Curr]", currentBitmap);
                //bitmap recycle
                if (currentBitmap != data.getBitmap()) {
                    BitmapUtils2.recycleBitmap(currentBitmap);
                }
            }
        }
    }
}
