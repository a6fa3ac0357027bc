/*
 * Produces the final image after the base run. When the bundle asks for an area screenshot, it
 * delegates to AreaScreenshotRender and logs the outcome. Otherwise it joins the preview slices
 * into one bitmap, saves it in ScreenshotCache and replaces PreviewImage with a drawable holding
 * only that bitmap. finish reports RENDER_COMPLETE, and getStage returns no stage listener.
 */
package task;

import android.graphics.Bitmap;
import app.cache.ScreenshotCache;
import app.log.AppLog;
import app.log.ConcurrentBundle;
import app.log.ShotUtils;
import app.talnoren.BitmapUtils2;
import app.thread.EventListener;
import com.coloros.screenshot.screenshot.area.AreaScreenshotRender;
import com.coloros.screenshot.screenshot.core.ScreenshotContext;
import com.coloros.screenshot.screenshot.core.ScreenshotMessage;
import com.coloros.screenshot.ui.drawable.ImageDrawable;

import java.util.ArrayList;
import java.util.List;

public class RenderTask extends BaseTask {

    public RenderTask(ScreenshotContext screenshotContext, String tag, long startTime, AppLog.LogCategory logCategory) {
        super(screenshotContext, tag, startTime, logCategory);
    }

    @Override
    protected void run(ConcurrentBundle bundle) {
        super.run(bundle);
        // The bundle is dereferenced directly, so this task needs a non-null bundle; a missing
        // flag counts as false.
        boolean renderAreaScreenshot = ShotUtils.asBoolean(bundle.get("RenderAreaScreenshot"), false);
        if(renderAreaScreenshot) {
            if(AreaScreenshotRender.getInstance().renderScreenshot()) {
                AppLog.logInfo(AppLog.LogCategory.SAVE, logTag, "Render area screenshot success.");
            } else {
                AppLog.logDebug(AppLog.LogCategory.SAVE, logTag, "ERROR! Fail to render area screenshot.");
            }
        } else {
            List<Bitmap> bitmaps = null;
            Object image = bundle.get("PreviewImage");
            if (image instanceof ImageDrawable) {
                ImageDrawable drawable = (ImageDrawable) image;
                bitmaps = drawable.getBitmaps();
            }
            // Only an ImageDrawable under PreviewImage yields bitmaps; anything else leaves the
            // cache as it was.
            if(bitmaps != null) {
                Bitmap areaBitmap = BitmapUtils2.joinBitmaps("Render", bitmaps);
                ScreenshotCache.getInstance().saveBitmap(areaBitmap);
                ScreenshotCache.getInstance().setBitmap(areaBitmap, null);
            }

            // Read back from the cache, so even without new slices a bitmap cached earlier becomes
            // the single-image preview.
            Bitmap areaBitmap = ScreenshotCache.getInstance().getBitmap();
            if(areaBitmap != null) {
                List<Bitmap> renderImages = new ArrayList<>();
                renderImages.add(areaBitmap);
                bundle.put("PreviewImage", new ImageDrawable(renderImages, null, "Render"));
            }
        }
    }

    @Override
    protected void finish(ConcurrentBundle bundle) {
        sendMessageNow(ScreenshotMessage.RENDER_COMPLETE.getCode(), bundle);
        super.finish(bundle);
    }

    @Override
    protected EventListener getStage() {
        return null;
    }

    @Override
    public String getClassName() {
        return "TaskRender";
    }
}
