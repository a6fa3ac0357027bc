/*
 * Captures the current display into a Bitmap. The shot either stops below a surface layer read
 * from the context's compatibility data or covers all layers when ShotUtils.alwaysAllow says so.
 * capture checks that the screen is on and sizes the shot from the display's real metrics. For
 * rotations where DisplayUtils reports screen-refresh support, it captures at the unrotated size
 * and redraws the result rotated into a display-sized bitmap. Along the way it crops the
 * navigation-bar strip and stores it, scaled by LongshotScaler, into CaptureTarget, and it crops
 * layer shots to the shifted region when the screen is in a drag offset state.
 */
package screenshot.capture;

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

import com.coloros.screenshot.common.core.SharedData;
import com.coloros.screenshot.screenshot.core.ScreenshotContext;
import com.oplus.view.OplusSurfaceControl;

import app.shot.exception.InitException;
import app.feature.FeatureFlag;
import app.log.AppLog;
import app.log.NameProvider;
import app.log.ShotUtils;
import app.talnoren.ui.EventType;
import app.talnoren.BitmapUtils2;
import app.talnoren.CaptureTarget;
import app.talnoren.DisplayUtils;
import screenshot.longshot.LongshotScaler;
import app.longshot3.LongshotSceneManager;
import app.window2.SurfaceControlNative;

import static app.log.AppLog.LogCategory.CAPTURE;
import static app.log.AppLog.LogCategory.ERROR;

/**
 * DESC : 获取截屏的 Bitmap
 */
public class ImplCapture implements NameProvider
{
    private static final String logTag = "[TalnoRen]" + AppLog.padTag("ImplCapture");

    private final ScreenshotContext context;
    /**
     * Reused across calls and reset before each use, so no earlier rotation accumulates.
     */
    private final Matrix mRotationMatrix = new Matrix();

    public ImplCapture(ScreenshotContext context)
    {
        this.context = context;
    }

    /**
     * Returns a new opaque bitmap of the display, which the caller owns. It returns null when the
     * screen is off or capture fails; isLongshot only changes the layer limit.
     */
    public Bitmap capture(boolean isLongshot)
    {
        PowerManager pm = context.getPowerManager();
        // A null PowerManager counts as screen on. This return happens before the try, so no
        // start/end banner is logged.
        if (pm != null && !pm.isScreenOn())
        {
            // 息屏的时候返回 null
            return null;
        }

        Bitmap bitmap = null;
        DisplayMetrics metrics;
        Display display;
        try
        {
            reportState("start");
            display = context.getSharedData().getDisplay();

            metrics = new DisplayMetrics();
            display.getRealMetrics(metrics);
            // Width and height are packed as one point so the matrix rotates them together.
            float[] sizes = {metrics.widthPixels, metrics.heightPixels};

            int rotation = display.getRotation();
            int degrees = DisplayUtils.toDegrees(rotation);
            boolean screenRefresh = DisplayUtils.isScreenRefreshSupported(degrees);
            // Example: real metrics of 2400x1080 at 90 degrees. Rotating the point (2400,1080) by
            // -90 gives (1080,-2400), and abs yields 1080x2400, the unrotated size the layer shot
            // is taken at.
            if (screenRefresh)
            {
                mRotationMatrix.reset();
                mRotationMatrix.preRotate(-degrees);
                mRotationMatrix.mapPoints(sizes);
                sizes[0] = Math.abs(sizes[0]);
                sizes[1] = Math.abs(sizes[1]);
            }

            // The cast truncates toward zero, so 1080.6 becomes 1080.
            int width = toPixels(sizes[0]);
            int height = toPixels(sizes[1]);

            // 减去一些不需要的图层
            int limit = getLayerLimit(isLongshot);
            bitmap = screenshotLayer("Screen", width, height, limit, rotation);
            if (bitmap == null)
            {
                AppLog.logDebug(CAPTURE, logTag, "ImplCapture ERROR : bitmap is null");
                // The finally block still logs the end banner on this early return.
                return bitmap;
            }

            // Marking the capture opaque lets later drawing skip alpha blending.
            bitmap.setHasAlpha(false);
            bitmap.prepareToDraw();

            // 盖上虚拟导航条
            applyNavigationBarLayout(bitmap.getWidth(), bitmap.getHeight(), metrics.widthPixels, metrics.heightPixels, rotation);
            if (screenRefresh)
            {
                int w = metrics.widthPixels;
                int h = metrics.heightPixels;
                Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(bmp);
                // Continuing the example: the origin moves to the centre (1200,540) and rotates 90
                // degrees. It then shifts by (-540,-1200), so the 1080x2400 capture is drawn
                // centred and turned to fill the 2400x1080 bitmap.
                canvas.translate(bmp.getWidth() * 0.5f, bmp.getHeight() * 0.5f);
                canvas.rotate(degrees);
                canvas.translate(-sizes[0] / 2, -sizes[1] / 2);
                canvas.drawBitmap(bitmap, 0f, 0f, null);
                // Detaches the target before the source is recycled and the new bitmap is
                // returned.
                canvas.setBitmap(null);

                bitmap.recycle();
                bitmap = bmp;
            }

            AppLog.logVerbose(CAPTURE, logTag, "ImplCapture SUCCESS :"
                                               + " degrees=" + degrees
                                               + ", (" + width + "," + height + ")");
        } catch (OutOfMemoryError e)
        {
            // Building the stack trace string can itself run out of memory, so a short fallback
            // message is logged instead.
            try
            {
                AppLog.logDebug(CAPTURE, logTag, "ImplCapture ERROR : " + Log.getStackTraceString(e));
            } catch (OutOfMemoryError e1)
            {
                AppLog.logDebug(CAPTURE, logTag, "ImplCapture ERROR : OutOfMemoryError@" + getClassName());
            }
            // On failure the partial bitmap is recycled and null is returned.
            BitmapUtils2.recycleBitmap(bitmap);
            bitmap = null;
        } catch (Exception e)
        {
            // Any other exception is logged and ends the same way as an out-of-memory error, with
            // the partial bitmap recycled and null returned.
            AppLog.logDebug(CAPTURE, logTag, "ImplCapture ERROR : " + Log.getStackTraceString(e));
            BitmapUtils2.recycleBitmap(bitmap);
            bitmap = null;
        } finally
        {
            reportState("end");
        }
        return bitmap;
    }

    private int toPixels(float pixels)
    {
        return (int) pixels;
    }

    private void applyNavigationBarLayout(int width, int height, int realWidth, int realHeight, int rotation)
    {
        applyNavigationBar(width, height, realWidth, realHeight, rotation);
    }

    private void applyNavigationBar(int width, int height, int realWidth, int realHeight, int rotation)
    {
        // The strip is captured only when the stitch feature flag is on.
        if (!FeatureFlag.STITCH_NAVIGATION_BAR.isEnabled())
        {
            return;
        }

        if (FeatureFlag.LANDSCAPE_LONGSHOT.isEnabled()
            && LongshotSceneManager.getInstance().isLandscape())
        {
            // 如果是横屏长截屏，直接不合成虚拟导航条
            return;
        }

        SharedData sharedData = context.getSharedData();
        if (sharedData != null && context.isNavigationBarVisible())
        {
            // Example: a real size of 1080x2400 with a 126-pixel bar gives the rect
            // (0,2274,1080,2400), the bottom strip across the full width.
            int barWidth = realWidth;
            int barHeight = sharedData.getNavigationbarHeight();
            int barLeft = 0;
            int barTop = realHeight - barHeight;
            int barRight = barLeft + barWidth;
            int barBottom = barTop + barHeight;

            Rect mRect = new Rect();
            mRect.set(barLeft, barTop, barRight, barBottom);
            // The bar crop uses the limit from getMaxLayer rather than the limit used for the main
            // shot.
            int maxLayer = getMaxLayer();
            Bitmap bitmap = screenshotCrop("NavigationBar", mRect, maxLayer, rotation);
            if (bitmap != null)
            {
                AppLog.logVerbose(CAPTURE, logTag, "setNavigationBarBitmap : " + mRect + ", bitmap=(" + bitmap.getWidth() + "," + bitmap.getHeight() + ")");
                if (mRect.width() != bitmap.getWidth())
                {
                    // 图片被缩放了，把 Rect 也对应缩放回来
                    AppLog.logVerbose(CAPTURE, logTag, "setNavigationBarBitmap : scale source rect back: " + mRect);
                    mRect.set(barLeft, barTop, barRight, barBottom);
                }

                // When scaling is active, an immutable unscaled copy is stored first, next to the
                // scaled bitmap and scaled rect stored after it.
                if (LongshotScaler.getInstance().isScaleActive())
                {
                    CaptureTarget.NotSCALE_NAVIGATION_BAR.store(BitmapUtils2.copyImmutable(bitmap), mRect);
                }
                CaptureTarget.NAVIGATION_BAR.store(LongshotScaler.getInstance().scaleBitmap(bitmap), LongshotScaler.getInstance().scaleRect(getClassName(), "mRect", mRect));
            } else
            {
                AppLog.logVerbose(CAPTURE, logTag, "setNavigationBarBitmap : null");
            }
        } else
        {
            AppLog.logVerbose(CAPTURE, logTag, "setNavigationBarBitmap : invisible");
        }

    }

    /**
     * A positive layer limit uses the layer-limited surface screenshot. Zero or a negative value
     * falls back to the native all-layers path with the display rotation. The elapsed time is
     * logged either way.
     */
    private Bitmap screenshotCrop(String tag, Rect crop, int surfaceLayer, int displayRotation)
    {
        long t0 = SystemClock.uptimeMillis();
        Bitmap bitmap = null;
        if (surfaceLayer > 0)
        {
            bitmap = OplusSurfaceControl.screenshot(crop, crop.width(), crop.height(), surfaceLayer);
            long t1 = SystemClock.uptimeMillis();
            AppLog.logInfo(CAPTURE, logTag, "screenshotCrop " + tag + " : spend=" + (t1 - t0) + ", bitmap=" + bitmap + ", maxLayer=" + surfaceLayer + ", crop=" + crop);
        } else
        {
            bitmap = screenshotNative(crop, crop.width(), crop.height(), surfaceLayer, displayRotation);
            long t1 = SystemClock.uptimeMillis();
            AppLog.logInfo(CAPTURE, logTag, "screenshotCrop " + tag + " : spend=" + (t1 - t0) + ", bitmap=" + bitmap + ", allLayers=" + surfaceLayer + ", crop=" + crop);
        }
        return BitmapUtils2.toAshmem(bitmap);
    }

    /**
     * 根据图层进行截屏
     */
    private Bitmap screenshotLayer(String tag, int width, int height, int surfaceLayer, int displayRotation)
    {
        Bitmap bitmap = null;
        long t0 = SystemClock.uptimeMillis();
        Rect crop = new Rect();
        // With a positive limit and the all-layers debug flag off, the native shot gets an empty
        // crop and an explicit size, then is cropped for drag offset. Otherwise the crop spans the
        // full width and height and every layer is included.
        if (surfaceLayer > 0 && !FeatureFlag.DEBUG_GUI_ALL.isEnabled())
        {
            bitmap = screenshotNative(crop, width, height, surfaceLayer, displayRotation);
            if (bitmap != null)
            {
                // 如果渲染有偏移，则截取偏移的图
                bitmap = cropOffsetBitmap(bitmap, width, height);
            }
            long t1 = SystemClock.uptimeMillis();
            AppLog.logInfo(CAPTURE, logTag, "screenshotLayer " + tag + " : spend=" + (t1 - t0)
                                            + ", bitmap=" + describeBitmap(bitmap)
                                            + ", maxLayer=" + surfaceLayer + ", size=(" + width + "," + height + ")");
        } else
        {
            crop.set(0, 0, width, height);
            bitmap = screenshotNative(crop, width, height, surfaceLayer, displayRotation);

            long t1 = SystemClock.uptimeMillis();
            AppLog.logInfo(CAPTURE, logTag, "screenshotLayer " + tag + " : spend=" + (t1 - t0) + ", bitmap=" + describeBitmap(bitmap) + " : " + "allLayers"
                                            + ", size=(" + width + "," + height + ")");
        }
        return BitmapUtils2.toAshmem(bitmap);
    }

    /**
     * Acts only in the drag offset state. It keeps a region scaled by getScale, anchored to the
     * bottom edge: at the right when offsetX is positive, else at the left. Example: 1080x2400
     * with scale 0.75 gives 810x1800 at (270,600), or at (0,600).
     */
    private Bitmap cropOffsetBitmap(Bitmap bitmap, int width, int height)
    {
        Bitmap result = bitmap;
        if (OplusScreenDragUtil.isOffsetState())
        {
            float scale = OplusScreenDragUtil.getScale();
            if (OplusScreenDragUtil.getOffsetX() > 0)
            {
                int w = (int) (width * scale);
                int h = (int) (height * scale);
                int x = width - w;
                int y = height - h;
                result = Bitmap.createBitmap(bitmap, x, y, w, h);
            } else
            {
                int h = (int) (height * scale);
                int w = (int) (width * scale);
                int x = 0;
                int y = height - h;
                result = Bitmap.createBitmap(bitmap, x, y, w, h);
            }

            // createBitmap may return the source itself when the region covers it unchanged, so
            // only a distinct source is recycled.
            if (bitmap != result)
            {
                BitmapUtils2.recycleBitmap(bitmap);
            }
        }
        return result;
    }

    /**
     * An InitException from the native call becomes null, so callers handle it like a failed
     * capture.
     */
    private Bitmap screenshotNative(Rect crop, int width, int height, int maxLayer, int displayRotation)
    {
        try
        {
            return SurfaceControlNative.screenshot(crop, width, height, maxLayer, displayRotation);
        } catch (InitException e)
        {
            AppLog.logVerbose(ERROR, logTag, "OplusSurfaceControlNative ERROR:" + e.getMessage());
            return null;
        }
    }

    /**
     * -1 means all layers. Otherwise capture stops one below the layer registered for the CAPTURE
     * event code.
     */
    private int getLayerLimit(boolean isLongshot)
    {
        if (ShotUtils.alwaysAllow(isLongshot))
        {
            return -1;
        }
        return (getLongshotLayer(EventType.CAPTURE.getCode()) - 1);
    }

    private int getMaxLayer()
    {
        if (ShotUtils.alwaysAllow(false))
        {
            return -1;
        }
        // Example: if type 2024 reports 0 and the capture layer is 3001, min(-1,3000) picks 3000.
        // If both values minus one are negative, the layer for 2019 is used directly, without
        // subtracting one.
        int max = min(getLongshotLayer(2024) - 1, getLongshotLayer(EventType.CAPTURE.getCode()) - 1);
        if (max < 0)
        {
            max = getLongshotLayer(2019);
        }
        return max;
    }

    private int getLongshotLayer(int type)
    {
        // Each call queries the context's compatibility data afresh; nothing is cached here.
        return context.getCompatible().getLongshotSurfaceLayerByType(type);
    }

    @Override
    public String getClassName()
    {
        return "ImplCapture";
    }

    private void reportState(final String state)
    {
        // Logs the start and end banners that bracket each capture attempt.
        ShotUtils.logBanner(CAPTURE, "capture " + state, true);
    }

    private String describeBitmap(Bitmap bitmap)
    {
        if (bitmap == null) return null;
        return bitmap + "[" + bitmap.getWidth() + "," + bitmap.getHeight() + "]";
    }

    // 两者都为正时取较小值，否则取较大值
    private int min(int a, int b)
    {
        // For example, (0,-1) gives 0 and (-1,3000) gives 3000.
        if (a <= 0 || b <= 0) return Math.max(a, b);
        return Math.min(a, b);
    }
}
