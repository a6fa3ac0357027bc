/*
 * Trims the captured long image to a band described by TrimTop, TrimHeight and TrimScale in a
 * bundle, with both lengths divided by the scale. With no height given, the context loads trim
 * data into the bundle, and the trim repeats while each reload leaves more data ready. Two feature
 * flags choose how the frame buffer is trimmed, and onFinish sends TRIM_COMPLETE.
 */
package app.longshot.task;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import app.cache.EventDispatcher;
import app.cache.FrameBuffer;
import app.cache.TrimCache;
import app.feature.FeatureFlag;
import app.longshot4.ModuleLifecycle;
import app.log.AppLog;
import app.log.ConcurrentBundle;
import app.log.ShotUtils;
import app.longshot.LongshotContext;
import app.longshot.LongshotMessage;
import app.thread.EventListener;

public class TaskTrim extends BaseTask {

    /**
     * A null bundle or absent key yields 0. The other getters behave the same way, except that
     * scale defaults to 1.0, so dividing by it leaves values unchanged.
     */
    private int getTrimHeight(ConcurrentBundle context) {
        if (context == null) return 0;
        return ShotUtils.asInt(context.get("TrimHeight"), 0);
    }

    private float getTrimScale(ConcurrentBundle context) {
        if (context == null) return 1.0f;
        return ShotUtils.asFloat(context.get("TrimScale"), 1.0f);
    }

    private int getTrimTop(ConcurrentBundle context) {
        if (context == null) return 0;
        return ShotUtils.asInt(context.get("TrimTop"), 0);
    }

    @Override
    protected void onExecute(ConcurrentBundle context) {
        FrameBuffer current = EventDispatcher.getInstance().getFrameBuffer();
        boolean reloaded = false;

        float scale = getTrimScale(context);
        // Values are converted by dividing by the scale and rounding. For example, TrimTop 300 at
        // scale 1.5 gives 200, and TrimHeight 1000 at scale 2.0 gives 500.
        int trimTop = Math.round(getTrimTop(context) / scale);
        int trimH = Math.round(getTrimHeight(context) / scale);

        // Without a trim height, load the trim data first and repeat while more is ready
        do {
            // Loads on the first pass only when the height is 0, and on every later pass, because
            // reaching a later pass means a load happened. A failing load clears the trim data
            // before the error propagates.
            if (trimH == 0 || reloaded) {
                try {
                    this.context.loadTrimData(context);
                    scale = getTrimScale(context);
                    trimTop = Math.round(getTrimTop(context) / scale);
                    trimH = Math.round(getTrimHeight(context) / scale);
                    reloaded = true;
                } catch (Throwable e) {
                    this.context.clearTrimData();
                    throw e;
                }
            }

            this.context.clearTrimData();

            AppLog.logVerbose(AppLog.LogCategory.TRIM, logTag, "scale=" + scale + ", trimT=" + trimTop + ", trimH=" + trimH);

            if (FeatureFlag.CACHE_DYNAMIC.isEnabled()) {
                AppLog.logVerbose(AppLog.LogCategory.TRIM, logTag, current.getClassName() + " : Trim from any position");
                current.trimHeight(trimH);
                current.trimTop(trimTop);
                current.flush();
            } else if (FeatureFlag.SAVE_TRIM_TOP.isEnabled()) {
                AppLog.logVerbose(AppLog.LogCategory.TRIM, logTag, current.getClassName() + " : Trim from any position");
                current.flush();
                // Copies the band that starts trimTop rows down the first buffered bitmap into the
                // top of the shared trim bitmap, then sets that bitmap's height to trimH. For
                // trimTop 200 and trimH 500, rows 200 to 700 land in rows 0 to 500.
                final Bitmap source = current.getBitmaps().get(0).getBitmap();
                final Bitmap bitmap = TrimCache.getInstance().getBitmap();
                final Canvas canvas = new Canvas(bitmap);
                Rect rect = new Rect(0, 0, bitmap.getWidth(), trimH);
                Rect crop = new Rect(rect);
                crop.offset(0, trimTop);
                canvas.drawBitmap(source, crop, rect, null);
                canvas.setBitmap(null);
                bitmap.setHeight(trimH);
            } else {
                // Only the height is applied here, so trimTop is ignored and the kept band starts
                // at the top.
                AppLog.logVerbose(AppLog.LogCategory.TRIM, logTag, current.getClassName() + " : Trim from top position");
                current.trimHeight(trimH);
                current.flush();
            }

        } while (reloaded && this.context.isTrimDataReady());

        super.onExecute(context);
    }

    @Override
    protected void onFinish(ConcurrentBundle context) {
        sendMessageNow(LongshotMessage.TRIM_COMPLETE.getValue(), context);
        super.onFinish(context);
    }

    public TaskTrim(LongshotContext context, String logTag, long delayMs, AppLog.LogCategory logCategory) {
        super(context, logTag, delayMs, logCategory);
    }

    @Override
    protected EventListener getScheduler() {
        return ModuleLifecycle.TRIM;
    }

    @Override
    public String getClassName() {
        return "TaskTrim";
    }
}
