/*
 * Captures the screen through layer-limited SurfaceControl screenshots and packs the result into a
 * ShotPool. takeLongshot first checks the top-window, power and window-manager state and derives
 * the unrotated display size, then takes one capture below the computed maximum layer; when
 * floating windows are present it takes a second capture below the lowest of their layers.
 * Status-bar and navigation-bar windows get their own captures cropped to their rectangles, or the
 * navigation bar height is cut from the bottom of both captures. Bitmap ownership moves between
 * local variables so that the finally block recycles only what the pool does not hold.
 */
package app.longshot2;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.oplus.screenshot.OplusScreenshotCompatible;

import app.cache.BitmapConverter;
import app.log.AppLog;
import app.log.MemoryLog;
import app.log.NameProvider;
import app.log.ShotUtils;
import app.feature.FeatureFlag;
import app.longshot.LongshotContext;
import app.talnoren.BitmapUtils2;
import app.talnoren.CaptureTarget;
import app.talnoren.DisplayUtils;
import app.scroll.WindowInfo;
import app.shot.cache.FloatingShot;
import app.shot.cache.FloatingShotList;
import app.shot.cache.ShotPool;
import app.shot.exception.InitException;
import app.window2.SurfaceControlNative;
import screenshot.longshot.LongshotScaler;

import java.util.ArrayList;
import java.util.List;

/**
 * 按图层截取屏幕，并将主截图、状态栏、导航栏和小窗截图整合到一个 ShotPool 中
 */
public class LongshotImpl implements NameProvider {

    private static final String TAG = "[TalnoRen]" + AppLog.padTag("ImplShot");
    /**
     * Supplies the compatibility hook, fallback surface layer, power and window managers, and the
     * top-changed flag that takeLongshot reads.
     */
    private final LongshotContext environment;
    /**
     * Shared across calls and reset before each use, so a rotation from an earlier call never
     * carries over.
     */
    private final Matrix matrix = new Matrix();

    public LongshotImpl(LongshotContext environment) {
        this.environment = environment;
    }

    /**
     * Returns null when the rectangle lies partly outside the source, because createBitmap then
     * throws IllegalArgumentException. For an immutable source and a rectangle covering all of it,
     * Android returns the source object itself, which takeLongshot checks for.
     */
    private Bitmap cropBitmap(Bitmap in, Rect dstRect) {
        Bitmap out = null;
        try {
            out = Bitmap.createBitmap(in, dstRect.left, dstRect.top, dstRect.width(), dstRect.height());
        } catch (IllegalArgumentException e) {
            AppLog.logDebug(AppLog.LogCategory.SHOT, TAG, "createBitmap ERROR : " + Log.getStackTraceString(e));
        }
        return out;
    }

    /**
     * The layer comes from the compatibility hook when present, otherwise from the context. One is
     * subtracted so the capture stops just below that layer.
     */
    private int computeMaxLayer() {
        int maxLayer;
        final OplusScreenshotCompatible compatible = environment.getCompatible();
        if (compatible != null) {
            maxLayer = compatible.getLongshotSurfaceLayerByType(2317);
        } else {
            maxLayer = environment.getSurfaceLayer();
        }
        return maxLayer - 1;
    }

    /**
     * Zero acts as the "not set yet" marker, so the first layer seen is taken as the start. For
     * example, layers 21 and 15 give 15 and return 14. A null or empty list returns -1, which
     * takeLongshot treats as "not calculated".
     */
    private int computeMinLayer(final List<WindowInfo> windows) {
        int minLayer = 0;
        if (windows != null) {
            for (WindowInfo window : windows) {
                final int layer = window.getLayer();
                if (minLayer == 0) {
                    minLayer = layer;
                } else {
                    minLayer = Math.min(minLayer, layer);
                }
            }
        }
        return minLayer - 1;
    }

    /**
     * Example: with screen top 0 and bottom 2400 and a window from 1500 to 2000, the gap above is
     * 1500 and the gap below is 400, so the result is true.
     */
    private boolean shouldCropFloat(final Rect dst, final Rect screen) {
        // 小窗为空，或小窗更靠近屏幕底部时返回 true
        return isEmptyRect(dst) || isEmptyRect(screen)
                || (dst.top - screen.top) > (screen.bottom - dst.bottom);
    }

    /**
     * A null input is returned unchanged. The input is recycled only when createBitmap produced a
     * new object. A height equal to or larger than the bitmap makes createBitmap throw, which
     * reaches the catch in takeLongshot.
     */
    private Bitmap cutBottom(final Bitmap in, int navigationBarHeight) {
        Bitmap out = in;
        if (in != null) {
            out = Bitmap.createBitmap(in, 0, 0, in.getWidth(), in.getHeight() - navigationBarHeight);
            if (in != out) {
                BitmapUtils2.recycleBitmap(in);
            }
        }
        return out;
    }

    /**
     * Captures every layer from 0 up to maxLayer into a width by height bitmap. Returns null when
     * the native layer fails to initialise, and logs native memory around the call plus the
     * elapsed time.
     */
    private Bitmap shotByLayer(final int width, final int height, final int maxLayer, int rotation) {
        final long start = SystemClock.uptimeMillis();
        Bitmap bitmap = null;
        Rect dstRect = new Rect(0, 0, width, height);
        MemoryLog.logNativeMemory("ImplShot : before shot");
        try {
            bitmap = SurfaceControlNative.screenshot(dstRect, 0, 0, maxLayer, rotation);
        } catch (InitException e) {
            AppLog.logVerbose(AppLog.LogCategory.ERROR, TAG, "OplusSurfaceControlNative ERROR:" + e.getMessage());
        }
        MemoryLog.logNativeMemory("ImplShot : after shot");
        final long spend = SystemClock.uptimeMillis() - start;
        AppLog.logInfo(AppLog.LogCategory.SHOT, TAG, "screenshotByLayer : maxLayer=" + maxLayer + ", spend=" + spend + ", bitmap=" + bitmap);
        return bitmap;
    }

    /**
     * Returns null when the top window changed, the power or window manager is missing, or the
     * screen is off. It also returns null when the capture or the build of the pool fails.
     */
    public ShotPool takeLongshot(final List<WindowInfo> windows, final Rect screen) {
        if (environment.isTopChanged()) {
            AppLog.logVerbose(AppLog.LogCategory.SHOT, TAG, "top is change, ImplShot start failed");
            return null;
        }

        final PowerManager powerManager = environment.getPowerManager();
        if (powerManager == null) {
            return null;
        }
        if (!powerManager.isScreenOn()) {
            return null;
        }

        final WindowManager windowManager = environment.getWindowManager();
        if (windowManager == null) {
            return null;
        }

        final Display display = windowManager.getDefaultDisplay();
        final DisplayMetrics realMetrics = new DisplayMetrics();
        display.getRealMetrics(realMetrics);
        // Real metrics are in the current orientation. The matrix step below turns them back into
        // the natural orientation used for capture.
        float[] floatSize = new float[]{realMetrics.widthPixels, realMetrics.heightPixels};
        int rotation = display.getRotation();
        final int degrees = DisplayUtils.toDegrees(rotation);
        if (DisplayUtils.isScreenRefreshSupported(degrees)) {
            // 按旋转角度换算屏幕尺寸
            matrix.reset();
            // Example at 90 degrees: (1080, 2400) rotated by -90 maps to (2400, -1080), and the
            // absolute values give (2400, 1080). At 180 degrees only the signs flip, so the
            // absolute values restore the input.
            matrix.preRotate(-degrees);
            matrix.mapPoints(floatSize);
            floatSize[0] = Math.abs(floatSize[0]);
            floatSize[1] = Math.abs(floatSize[1]);
        }

        int layer = 0;
        Bitmap longshot = null;
        Bitmap mainOut = null;
        ShotPool pool = null;
        boolean needRecycle = true;
        try {
            traceLongshot("start");
            final int width = floatToPixel(floatSize[0]);
            final int height = floatToPixel(floatSize[1]);
            final int maxLayer = computeMaxLayer();
            mainOut = shotByLayer(width, height, maxLayer, rotation);

            List<WindowInfo> floatWindows = getFloatWindows(windows);
            final boolean hasFloatWindows = floatWindows != null && !floatWindows.isEmpty();
            if (hasFloatWindows) {
                // 截取小窗以下的图层
                int minLayer = computeMinLayer(floatWindows);
                // Example: with maxLayer 30 and minLayer 14, layer becomes 14, so the floating
                // windows are left out of this capture.
                if (maxLayer < 0) { // maxLayer do not calculate, just use minLayer
                    layer = minLayer;
                } else if (minLayer > 0) { // maxLayer calculate and minLayer calculate
                    layer = Math.min(maxLayer, minLayer);
                } else { // maxLayer calculate and minLayer do not calculate
                    layer = maxLayer;
                }
                traceFloat("start");
                longshot = shotByLayer(width, height, layer, rotation);
            } else {
                // Ownership moves to longshot, and mainOut is cleared so that finally does not
                // recycle the bitmap the pool will hold.
                longshot = mainOut;
                mainOut = null;
            }

            if (longshot != null) {

                final Rect fullRect = new Rect();
                fullRect.right = realMetrics.widthPixels;
                fullRect.bottom = realMetrics.heightPixels;
                Bitmap primaryOut = null;
                Bitmap secondaryOut = null;

                for (WindowInfo window : getAllWindows(windows)) {
                    // The rectangle is copied before sort so the window's own rectangle is not
                    // changed. Sort swaps reversed edges so that intersects and the crop see left
                    // <= right and top <= bottom.
                    final Rect virtual = new Rect(window.getDecorRect());
                    virtual.sort();
                    AppLog.logVerbose(AppLog.LogCategory.SHOT, TAG, "window : " + window);
                    if (intersects(virtual, fullRect)) {
                        Rect nRect = LongshotScaler.getInstance().scaleRect(getClassName(), "rect", virtual);
                        final boolean statusBarShot = window.isStatusBar();
                        final boolean navigationBarShot = window.isNavigationBar();
                        final int navigationBarHeight = nRect.height();
                        // The height of the scaled rectangle is cut from both captures. mainOut
                        // may be null here, and cutBottom then leaves it null.
                        if (navigationBarShot && FeatureFlag.REMOVE_NAV_BAR.isEnabled() && navigationBarHeight > 0) {
                            // 从两张截图中切除导航栏
                            mainOut = cutBottom(mainOut, navigationBarHeight);
                            longshot = cutBottom(longshot, navigationBarHeight);
                            // A navigation bar that was cut away gets no separate capture.
                            continue;
                        }
                        Bitmap out = null;
                        Bitmap output = null;
                        if (statusBarShot && CaptureTarget.STATUS_BAR.getBuffer().isVisible()) {
                            // Capturing up to the bar's own layer includes the bar while leaving
                            // anything above it out. The result is then cropped to the bar's
                            // scaled rectangle.
                            layer = window.getLayer();
                            traceStatusBar("start");
                            out = shotByLayer(width, height, layer, rotation);
                            output = cropBitmap(out, nRect);
                            if (output != null) {
                                AppLog.logVerbose(AppLog.LogCategory.SHOT, TAG, "setStatusBitmap : " + nRect);
                                primaryOut = output;
                            }
                        } else if (navigationBarShot && CaptureTarget.NAVIGATION_BAR.getBuffer().isVisible()) {
                            layer = window.getLayer();
                            traceNavBar("start");
                            out = shotByLayer(width, height, layer, rotation);
                            output = cropBitmap(out, nRect);
                            if (output != null) {
                                AppLog.logVerbose(AppLog.LogCategory.SHOT, TAG, "setNavigationBitmap : " + nRect);
                                secondaryOut = output;
                            }
                        }
                        // Drops the full-screen capture once the crop has made its own copy. It is
                        // also dropped when the crop failed and output is null.
                        if (output != out) {
                            BitmapUtils2.recycleBitmap(out);
                        }
                    }
                }

                // longshot now belongs to the pool. The bar bitmaps are attached only when their
                // capture and crop succeeded.
                pool = new ShotPool(BitmapConverter.convert(longshot));
                if (primaryOut != null) {
                    pool.setPrimaryBitmap(primaryOut);
                }
                if (secondaryOut != null) {
                    pool.setSecondaryBitmap(secondaryOut);
                }

                if (hasFloatWindows) {
                    final FloatingShotList list = new FloatingShotList();
                    for (WindowInfo window : floatWindows) {
                        final Rect floatRect = new Rect(window.getVisibleRect());
                        floatRect.sort();
                        if (intersects(floatRect, fullRect)) {
                            // 限制在屏幕范围内
                            floatRect.left = Math.max(floatRect.left, 0);
                            floatRect.top = Math.max(floatRect.top, 0);
                            floatRect.right = Math.min(floatRect.right, realMetrics.widthPixels);
                            floatRect.bottom = Math.min(floatRect.bottom, realMetrics.heightPixels);
                            // Floating windows are cut from mainOut, the capture that still
                            // contains them, not from longshot.
                            Bitmap input = cropBitmap(mainOut, floatRect);
                            if (input != null) {
                                FloatingShot floatingShot = new FloatingShot(input, floatRect, shouldCropFloat(floatRect, screen));
                                list.add(floatingShot);
                                AppLog.logVerbose(AppLog.LogCategory.SHOT, TAG, "addFloatBitmap : " + floatingShot);
                            }
                            // When the crop returned mainOut itself, that bitmap now belongs to
                            // the FloatingShot, so finally must not recycle it.
                            if (input == mainOut) {
                                // cropBitmap 之后，没有产生一个新的对象
                                needRecycle = false;
                            }
                        }
                    }
                    pool.restoreShots(list);
                }
            }
        } catch (OutOfMemoryError e) {
            try {
                AppLog.logDebug(AppLog.LogCategory.SHOT, TAG, "ImplShot ERROR : " + Log.getStackTraceString(e));
            } catch (OutOfMemoryError e2) {
                AppLog.logDebug(AppLog.LogCategory.SHOT, TAG, "ImplShot ERROR : OutOfMemoryError@" + getClassName());
            }
            BitmapUtils2.recycleBitmap(longshot);
        } catch (Exception e) {
            AppLog.logDebug(AppLog.LogCategory.SHOT, TAG, "ImplShot ERROR : " + Log.getStackTraceString(e));
            BitmapUtils2.recycleBitmap(longshot);
        } finally {
            // Runs on success and on failure. It frees the capture that is still owned here, but
            // the early returns above never reach it.
            if (needRecycle) {
                BitmapUtils2.recycleBitmap(mainOut);
            }
            traceLongshot("end");
        }
        return pool;
    }

    private List<WindowInfo> getFloatWindows(List<WindowInfo> windows) {
        return new ArrayList<>();
    }

    /**
     * Truncates toward zero, so 1079.9 becomes 1079.
     */
    private int floatToPixel(float v) {
        return (int) v;
    }

    private List<WindowInfo> getAllWindows(List<WindowInfo> windows) {
        return new ArrayList<>();
    }

    /**
     * A null rectangle counts as empty, so shouldCropFloat accepts a missing screen rectangle.
     */
    private boolean isEmptyRect(Rect rect) {
        return rect == null || rect.isEmpty();
    }

    /**
     * Rect.intersects uses strict comparisons, so rectangles that only share an edge do not count
     * as intersecting.
     */
    private boolean intersects(Rect r1, Rect r2) {
        return Rect.intersects(r1, r2);
    }

    private void traceFloat(String what) {
        ShotUtils.logBanner(AppLog.LogCategory.SHOT, "Float " + what, false);
    }

    private void traceLongshot(String what) {
        ShotUtils.logBanner(AppLog.LogCategory.SHOT, "Longshot " + what, true);
    }

    private void traceNavBar(String what) {
        ShotUtils.logBanner(AppLog.LogCategory.SHOT, "NavBar " + what, false);
    }

    private void traceStatusBar(String what) {
        ShotUtils.logBanner(AppLog.LogCategory.SHOT, "StatusBar " + what, false);
    }

    @Override
    public String getClassName() {
        return "ImplShot";
    }

}
