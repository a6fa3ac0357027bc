/*
 * Captures the current screen into a Bitmap for the host component. capture() measures the
 * display's real size, swaps it to the unrotated size when the rotation calls for it, and has
 * captureLayer take a native screenshot, crop the drag-offset region and move it to ashmem. It
 * then rotates the frame back into a bitmap of the real on-screen size. Every failure path
 * recycles the partial bitmap and returns null.
 */
package com.coloros.screenshot.common.impl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.OplusScreenDragUtil;

import app.feature.FeatureFlag;
import app.log.AppLog;
import app.log.NameProvider;
import app.log.ShotUtils;
import app.talnoren.BitmapUtils2;
import app.talnoren.DisplayUtils;
import app.shot.exception.InitException;
import app.window2.SurfaceControlNative;

import com.coloros.screenshot.common.core.ScreenshotComponent;

public class ImplCapture<T extends ScreenshotComponent> implements NameProvider {
    private final static String logTag = "[TalnoRen]" + AppLog.padTag("ImplCapture");
    protected final T host;
    /**
     * Shared across calls, so capture() resets it before mapping the display size and no earlier
     * rotation carries over.
     */
    protected final Matrix matrix = new Matrix();
    protected final Rect bounds = new Rect();

    public ImplCapture(T host) {
        this.host = host;
    }

    @Override
    public String getClassName() {
        return "ImplCapture";
    }

    private void traceCapture(String message) {
        ShotUtils.logBanner(AppLog.LogCategory.CAPTURE, "capture "+message, true);
    }

    /**
     * Truncates toward zero, so 1079.9 becomes 1079.
     */
    protected int toPixels(float value) {
        return (int) value;
    }

    protected int computeMaxLayer(boolean isPortrait) {
        throw new NullPointerException();
    }

    protected void checkCaptureSize(int fullWidth, int fullHeight, int captureWidth, int captureHeight, int rotation) {
        throw new NullPointerException();
    }

    /**
     * In drag-offset state this keeps only the scaled sub-window: the bottom-right region when
     * offset X is above zero, otherwise the bottom-left one. For 1080x2400 at scale 0.5 the crop
     * is 540x1200, starting at (540,1200) or at (0,1200). Outside that state src is returned
     * unchanged.
     */
    private Bitmap cropForOffset(Bitmap src, int screenWidth, int screenHeight) {
        Bitmap dst = null;
        if(OplusScreenDragUtil.isOffsetState()) {
            final float scale = OplusScreenDragUtil.getScale();
            if(OplusScreenDragUtil.getOffsetX() > 0) {
                dst = Bitmap.createBitmap(src, screenWidth-(int) (screenWidth * scale), screenHeight-(int) (screenHeight * scale), (int) (screenWidth * scale), (int) (screenHeight * scale));
            }else {
                dst = Bitmap.createBitmap(src, 0, screenHeight-(int) (screenHeight * scale), (int) (screenWidth * scale), (int) (screenHeight * scale));
            }
            // createBitmap can return the same instance when the region covers the whole bitmap,
            // so the source is recycled only when a new bitmap was made.
            if(src != dst) {
                BitmapUtils2.recycleBitmap(src);
                src = dst;
            }
        }
        return src;
    }

    private String describeBitmap(Bitmap bitmap) {
        if(bitmap==null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(bitmap).append("[");
        sb.append(bitmap.getWidth()).append(",").append(bitmap.getHeight()).append("]");
        return sb.toString();
    }

    /**
     * Takes one native screenshot at the given size and layer limit, logs the time spent, and
     * passes the result through toAshmem before returning it.
     */
    private Bitmap captureLayer(String log, int width, int height, int maxLayer, int rotation) throws InitException{
        final long beginTime = SystemClock.uptimeMillis();
        final Rect sourceCrop = new Rect();

        Bitmap bitmap = null;
        long spent = 0;
        // With a positive layer limit and the debug flag off, the crop rect stays empty and the
        // drag-offset crop applies; otherwise the crop covers the full width and height and no
        // offset crop is done.
        if (maxLayer > 0 && !FeatureFlag.DEBUG_GUI_ALL.isEnabled()) {
            bitmap = SurfaceControlNative.screenshot(sourceCrop, width, height, maxLayer, rotation);
            if(bitmap != null) {
                bitmap = cropForOffset(bitmap, width, height);
            }

            spent = SystemClock.uptimeMillis() - beginTime;
            AppLog.logInfo(AppLog.LogCategory.CAPTURE, logTag, "screenshotLayer "+log+" : spend="+spent+", bitmap="+describeBitmap(bitmap)+", maxLayer=" + maxLayer + ", size=(" + width + "," + height + ")");
        }else {
            sourceCrop.set(0,0,width,height);

            bitmap = SurfaceControlNative.screenshot(sourceCrop, width, height, maxLayer, rotation);
            spent = SystemClock.uptimeMillis() - beginTime;
            AppLog.logInfo(AppLog.LogCategory.CAPTURE, logTag, "screenshotLayer "+log+" : spend="+spent+", bitmap="+describeBitmap(bitmap)+" : allLayers, size=(" + width + "," + height + ")");
        }
        bitmap = BitmapUtils2.toAshmem(bitmap);
        return bitmap;
    }

    /**
     * Returns null without capturing when the power manager reports the screen off; a missing
     * power manager does not block the capture.
     */
    public Bitmap capture(boolean allLayers) {
        Bitmap bitmap = null;
        PowerManager powerManager = this.host.getPowerManager();
        if(powerManager != null && !powerManager.isScreenOn()) {
            return bitmap;
        }
        try {
            traceCapture("startCountDown");
            final Display display = this.host.getSharedData().getDisplay();
            final DisplayMetrics metrics = new DisplayMetrics();
            display.getRealMetrics(metrics);
            final float[] dims = {metrics.widthPixels, metrics.heightPixels};
            final int rotation = display.getRotation();
            final int reflectDegrees = DisplayUtils.toDegrees(rotation);
            final boolean isScreenRefreshSupported= DisplayUtils.isScreenRefreshSupported(reflectDegrees);
            if (isScreenRefreshSupported) {
                // 先按未旋转方向截图，稍后再旋转回屏幕方向
                final Matrix ctm = this.matrix;
                ctm.reset();
                // Rotating by the negative display angle maps the real size to the unrotated one:
                // at 90 degrees, (2400,1080) maps to (1080,-2400), and the absolute values give
                // 1080x2400.
                ctm.preRotate(-reflectDegrees);
                ctm.mapPoints(dims);
                dims[0] = Math.abs(dims[0]);
                dims[1] = Math.abs(dims[1]);
            }
            final int width = toPixels(dims[0]);
            final int height = toPixels(dims[1]);
            bitmap = captureLayer("Screen", width, height, computeMaxLayer(allLayers), rotation);

            // A zero-width or zero-height bitmap is treated like null and skips the size check and
            // the rotation.
            if(bitmap != null && bitmap.getHeight()!=0 && bitmap.getWidth()!=0) {
                bitmap.setHasAlpha(false);
                bitmap.prepareToDraw();

                checkCaptureSize(bitmap.getWidth(), bitmap.getHeight(), metrics.widthPixels, metrics.heightPixels, rotation);

                if (isScreenRefreshSupported) {
                    // The output takes the real metrics, which are in on-screen orientation, not
                    // the unrotated capture size.
                    final Bitmap dst = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
                    final Canvas c = new Canvas(dst);
                    // Move to the target's centre, rotate by the display angle, then shift back by
                    // half the unrotated size, so the captured bitmap's centre lands on the
                    // target's centre.
                    c.translate(dst.getWidth() * 0.5F,
                            dst.getHeight() * 0.5F);
                    c.rotate(reflectDegrees);
                    c.translate(-dims[0] / 2.0f, -dims[1] / 2.0f);
                    c.drawBitmap(bitmap, 0, 0, null);

                    // The canvas is detached before the source is recycled, and the rotated copy
                    // replaces the capture.
                    c.setBitmap(null);
                    bitmap.recycle();
                    bitmap = dst;
                }

                AppLog.logVerbose(AppLog.LogCategory.CAPTURE, logTag, "ImplCapture SUCCESS : degrees=" + reflectDegrees + ", (" + width + "," + height + ")");
            }else {
                AppLog.logDebug(AppLog.LogCategory.CAPTURE, logTag, "ImplCapture ERROR : bitmap is null");
            }
        }catch (OutOfMemoryError e) {
            try {
                AppLog.logDebug(AppLog.LogCategory.CAPTURE, logTag, "ImplCapture ERROR : " + Log.getStackTraceString(e));
            }catch (OutOfMemoryError ee) {
                AppLog.logDebug(AppLog.LogCategory.CAPTURE, logTag, "ImplCapture ERROR : OutOfMemoryError@"+getClassName());
            }
            BitmapUtils2.recycleBitmap(bitmap);
            bitmap = null;
        }catch (Exception e) {
            AppLog.logDebug(AppLog.LogCategory.CAPTURE, logTag, "ImplCapture ERROR : " + Log.getStackTraceString(e));
            BitmapUtils2.recycleBitmap(bitmap);
            bitmap = null;
        }finally {
            traceCapture("end");
        }
        return bitmap;
    }
}
