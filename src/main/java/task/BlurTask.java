/*
 * Produces a smaller, Gaussian-blurred copy of the bitmap held in ScreenshotCache when the
 * SHOW_EDIT_BLUR flag is on, and releases whoever waits on it. onExecute takes the cached blur
 * bitmap out, scales and blurs it, and stores the result back in the same slot. onFinish then
 * counts down the "BlurSignal" latch that CaptureTask.onFinish creates and waits on. The work is
 * scheduled on TaskMessage.BLUR.
 */
package task;

import android.graphics.Bitmap;
import android.os.SystemClock;

import app.cache.ScreenshotCache;
import app.feature.FeatureFlag;
import app.feature.LongShotConfig;
import hypnus.HypnusAction;
import app.log.AppLog;
import app.log.AppLog.LogCategory;
import app.log.ConcurrentBundle;
import app.log.ShotUtils;
import app.talnoren.BitmapUtils2;
import app.thread.EventListener;
import com.calvofen.gaussianblurlib.GaussianBlurHelper;
import com.coloros.screenshot.screenshot.core.ScreenshotContext;
import task3.TaskMessage;

import java.util.concurrent.CountDownLatch;

public class BlurTask extends BaseTask {

    public BlurTask(final ScreenshotContext handler, final String name, final long interval, final LogCategory category) {
        super(handler, name, interval, category);
    }

    private Bitmap blur(Bitmap capture, int radius, float blurLevel, boolean isInitial) {
        return GaussianBlurHelper.getInstance().generateGaussianBitmap(capture, radius, blurLevel, isInitial);
    }

    @Override
    protected final void onFinish(final ConcurrentBundle d) {
        // When BLUR is started without this latch in the bundle, the count-down is skipped rather
        // than failing.
        final CountDownLatch signal = ShotUtils.findLatch(d, "BlurSignal");
        if (null != signal) {
            signal.countDown();
        }
        super.onFinish(d);
    }

    @Override
    protected final void onExecute(final ConcurrentBundle o) {
        if (FeatureFlag.SHOW_EDIT_BLUR.isEnabled()) {
            handler.setHypnusAction(HypnusAction.ACTION_INSTALLATION.getValue());
            final ScreenshotCache cache = ScreenshotCache.getInstance();
            final Bitmap source = cache.getBlurBitmap();
            // Emptying the slot first means a null or recycled source leaves no blur bitmap
            // cached.
            cache.setBlurBitmap(null);
            if (null != source && !source.isRecycled()) {
                float mBlurScale = LongShotConfig.FloatParams.BLUR_SCALE.getValue();
                // The casts truncate: with a scale of 0.25, a 1080x2400 source becomes 270x600.
                int dstWidth = (int) ((float) source.getWidth() * mBlurScale);
                int dstHeight = (int) ((float) source.getHeight() * mBlurScale);
                final long start = SystemClock.uptimeMillis();
                Bitmap blur = Bitmap.createScaledBitmap(source, dstWidth, dstHeight, false);
                if (null != blur && !blur.isRecycled()) {
                    // The radius shrinks with the image, so a configured radius of 20 at scale
                    // 0.25 rounds to 5.
                    int radius = Math.round(LongShotConfig.TimingParams.BLUR_RADIUS.getValue() * mBlurScale);
                    float blurLevel = LongShotConfig.FloatParams.BLUR_LEVEL.getValue();
                    Bitmap b = blur(blur, radius, blurLevel, false);
                    // The scaled intermediate is freed once the blurred copy exists; if the helper
                    // returned null, blur becomes null too.
                    BitmapUtils2.recycleBitmap(blur);
                    blur = b;
                }
                // The result is stored even when null, and spend covers scaling and blurring
                // together.
                cache.setBlurBitmap(blur);
                final long spend = SystemClock.uptimeMillis() - start;
                if (null != blur) {
                    AppLog.logVerbose(LogCategory.UI, logTag, "generateGaussianBitmap : spend=" + spend
                            + ", " + ShotUtils.formatKb("count", blur.getByteCount())
                            + ", " + ShotUtils.formatKb("alloc", blur.getAllocationByteCount()));
                } else {
                    AppLog.logVerbose(LogCategory.UI, logTag, "blur is null");
                }
            }
        }
        super.onExecute(o);
    }

    @Override
    protected final EventListener getScheduler() {
        return TaskMessage.BLUR;
    }

    @Override
    public final String getClassName() {
        return "TaskBlur";
    }
}
