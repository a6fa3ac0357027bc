/*
 * Keeps a long screenshot in one tall ARGB_8888 bitmap drawn through a Canvas, sized as the
 * configured page limit times the real display height. canInit must succeed before stitching,
 * because onStitchResult draws each frame into that canvas and records the bottom of the drawn
 * region as the cache height. createSnapshot ignores the requested height and returns the single
 * frame. On flush the bitmap's height is cut to the stitched height and system bars and floats are
 * drawn on top, while onRecycle detaches the canvas.
 */
package app.cache.impl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import app.cache.BitmapData;
import app.cache.TrimCache;
import app.feature.FeatureFlag;
import app.feature.LongShotConfig;
import app.log.AppLog;
import app.log.ShotUtils;
import app.longshot.LongshotContext;
import app.longshot.stitch.StitchSession;

public class StaticCache extends LongshotCache {

    private Canvas canvas = null;

    @Override
    public int getCurrentHeight() {
        return getHeight();
    }

    public StaticCache(LongshotContext context, String TAG) {
        super(context, TAG);
    }

    @Override
    protected BitmapData createSnapshot(int captureHeight) {
        synchronized (bitmaps) {
            if (bitmaps.size() > 0) {
                return bitmaps.get(0);
            }
            return null;
        }
    }

    @Override
    protected void onFlush() {
        // While nothing has been stitched, the bitmap keeps its full size and nothing is drawn.
        if (height <= 0) {
            return;
        }
        synchronized (bitmaps) {
            if (bitmaps.size() > 0) {
                // Bitmap.setHeight reconfigures the existing allocation, so the tall buffer is cut
                // to the stitched rows without a new bitmap.
                bitmaps.get(0).getBitmap().setHeight(height);
            }
        }
        if (null != canvas) {
            drawSystemBars(canvas);
            drawFloats(canvas);
        }
    }

    /**
     * Allocates the bitmap at display width by pages × display height × scale; a limit of 10, a
     * 2400-pixel display and scale 1 give 24000 rows. A null bitmap from either allocation returns
     * false. An exception or OutOfMemoryError is logged and returns capture, which is true only
     * when the failure came after the main bitmap was stored.
     */
    @Override
    protected boolean canInit() {
        int limit = LongShotConfig.getInstance().getLongShotPageLimit();
        float scale = getScale();
        Throwable err = null;
        boolean capture = false;
        try {
            Display display = host.getSharedData().getDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getRealMetrics(metrics);
            Bitmap bitmap = Bitmap.createBitmap(
                    metrics.widthPixels,
                    computeHeight(limit, metrics.heightPixels, scale),
                    Bitmap.Config.ARGB_8888);
            if (null == bitmap) {
                AppLog.logDebug(AppLog.LogCategory.CACHE, tag, buildErrorMessage("SaveCache", limit));
                return false;
            }
            canvas = new Canvas(bitmap);
            BitmapData data = new BitmapData();
            data.setBitmap(bitmap);
            synchronized (bitmaps) {
                bitmaps.add(data);
            }
            height = 0;
            capture = true;
            AppLog.logVerbose(AppLog.LogCategory.CACHE, tag, buildSuccessMessage("SaveCache", limit, bitmap));
            if (FeatureFlag.SAVE_TRIM_TOP.isEnabled()) {
                Bitmap bitmapTrim = bitmap.copy(bitmap.getConfig(), true);
                // The trim copy is handed to TrimCache before its null check, so TrimCache also
                // receives null when the copy fails.
                TrimCache.getInstance().setBitmap(bitmapTrim);
                if (null == bitmapTrim) {
                    capture = false;
                    AppLog.logDebug(AppLog.LogCategory.CACHE, tag, buildErrorMessage("TrimCache", limit));
                    return false;
                }
                AppLog.logDebug(AppLog.LogCategory.CACHE, tag, buildSuccessMessage("TrimCache", limit, bitmapTrim));
            }
            return true;
        } catch (Exception | OutOfMemoryError e) {
            err = e;
        }
        AppLog.logDebug(AppLog.LogCategory.CACHE, tag, buildErrorMessage("Cache", limit) + " : " + Log.getStackTraceString(err));
        return capture;
    }

    /**
     * Detaches the canvas from the bitmap and drops it; the bitmap itself is not recycled here.
     */
    @Override
    protected void onRecycle() {
        if (null != canvas) {
            canvas.setBitmap(null);
            canvas = null;
        }
    }

    @Override
    protected void onStitchResult(StitchSession stitchSession) {
        if (null == stitchSession) {
            return;
        }
        BitmapData data = stitchSession.getCurrentFrame();
        if (data == null) {
            return;
        }
        Bitmap bitmap = data.getBitmap();
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        // Copies full-width rows from start to the bottom of the frame and draws them at y = end.
        // For a 1080×2400 frame with start 300 and end 5000, rows 300–2400 (2100 rows) land at
        // 5000–7100 and the height becomes 7100. canvas is used directly, so canInit must have
        // succeeded first.
        int start = stitchSession.getStart();
        int end = stitchSession.getEnd();
        Rect srcRect = new Rect();
        Rect dstRect = new Rect();
        int src = bitmap.getWidth();
        int dst = bitmap.getHeight();
        srcRect.right = src;
        dstRect.right = src;
        srcRect.top = start;
        srcRect.bottom = dst;
        dstRect.top = end;
        dstRect.bottom = end + srcRect.height();
        canvas.drawBitmap(bitmap, srcRect, dstRect, null);
        setHeight2(dstRect.bottom);
        AppLog.logVerbose(AppLog.LogCategory.CACHE, tag, "stitch : height="
                + getHeight()
                + " : src=" + srcRect
                + ", dst=" + dstRect);
    }

    @Override
    public String getClassName() {
        return "CacheStatic";
    }

    private String buildErrorMessage(String module, int page) {
        return "ERROR : Failed to create " + getClassName() + " for "
                + module + " by " + page + " pages";
    }

    private String buildSuccessMessage(String module, int page, Bitmap bitmap) {
        return "INFO : Success to create " + getClassName() + " for "
                + module + " by " + page + " pages, "
                + ShotUtils.formatMb("count", bitmap.getByteCount()) + ", "
                + ShotUtils.formatMb("alloc", bitmap.getAllocationByteCount());
    }

    /**
     * pages * height is multiplied as int before scale is applied, and the float result is
     * truncated.
     */
    private int computeHeight(int pages, int height, float scale) {
        return (int) (pages * height * scale);
    }

    /**
     * Fixed at 1, so the cache bitmap matches full display resolution.
     */
    private float getScale() {
        return 1f;
    }
}
