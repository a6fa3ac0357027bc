/*
 * Builds the session preview as a list of scaled bitmap slices and stores it in the bundle under
 * "PreviewImage" as an ImageDrawable. Data from the frame buffer also gets scaled system-bar
 * overlays. Slices come unscaled from the finished BitmapStore, or are cropped from the
 * FrameBuffer frames: page by page from the first frame, or, with CACHE_DYNAMIC, by walking every
 * frame past the cache top. Each loop stops early on abort or quit. finish flags the bundle for
 * enqueueing when a save has finished, then sends REPORT_PREVIEW.
 */
package task;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import app.cache.BitmapData;
import app.cache.BitmapStore;
import app.cache.EventDispatcher;
import app.cache.FrameBuffer;
import app.feature.FeatureFlag;
import app.log.AppLog;
import app.log.ConcurrentBundle;
import app.log.ShotUtils;
import app.longshot.LongshotContext;
import app.talnoren.BitmapUtils2;
import app.talnoren.CaptureTarget;
import app.talnoren.ShotBuffer;
import task3.TaskMessage;
import app.thread.EventListener;
import com.coloros.screenshot.screenshot.core.ScreenshotContext;
import com.coloros.screenshot.screenshot.core.ScreenshotMessage;
import com.coloros.screenshot.ui.drawable.ImageDrawable;
import screenshot.longshot.LongshotScaler;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 制作预览图
 */
public class PreviewTask extends BaseTask {

    /**
     * Kept across runs: each rebuild clears the old buffers and the list first, and the same list
     * instance is handed to the drawable only when the data came from the frame buffer.
     */
    private final List<ShotBuffer> systemBarPreviews = new ArrayList<>();

    public PreviewTask(ScreenshotContext screenshotContext, String tag, long startTime, AppLog.LogCategory logCategory) {
        super(screenshotContext, tag, startTime, logCategory);
    }

    /**
     * Target height is ceil(scale * height) + offset; for example, scale 0.5, height 301 and
     * offset 1 give 151 + 1 = 152 rows, and width is used as given. With clean set, the source is
     * recycled unless it is old or is the returned bitmap itself, since createScaledBitmap can
     * return its input.
     */
    private Bitmap scaleBitmap(Bitmap old, Bitmap bitmap, int width, int height, float scale, int offset, boolean clean) {
        if (!BitmapUtils2.isUsable(bitmap)) {
            return null;
        }
        int height2 = (int) (Math.ceil(scale * height) + offset);
        Bitmap scaledBitmap = null;
        // Holds the source's monitor while it is read, so code that locks the same bitmap cannot
        // interleave.
        synchronized (bitmap) {
            scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height2, false);
        }
        if (clean) {
            if (bitmap != old && bitmap != scaledBitmap) {
                BitmapUtils2.recycleBitmap(bitmap);
            }
        }
        return scaledBitmap;
    }

    /**
     * Returns null on a negative top, a non-positive size or an unusable source. Height is cut to
     * the rows left below top; for example, a 2000-row bitmap with top 1500 and height 800 yields
     * 500 rows.
     */
    private Bitmap cropBitmap(Bitmap bitmap, int top, int width, int height) {
        if (top < 0 || width <= 0 || height <= 0) {
            return null;
        }
        if (!BitmapUtils2.isUsable(bitmap)) {
            return null;
        }
        int y = bitmap.getHeight() - top;
        if (height > y) {
            height = y;
        }
        if (height <= 0) {
            return null;
        }
        Bitmap croppedBitmap = null;
        synchronized (bitmap) {
            croppedBitmap = Bitmap.createBitmap(bitmap, 0, top, width, height);
        }
        if (croppedBitmap == null) {
            return null;
        }
        // RGB_565 uses two bytes per pixel instead of four; the intermediate crop is recycled
        // unless it is the source or the copy itself.
        if (FeatureFlag.PREVIEW_RGB565.isEnabled()) {
            Bitmap rgbBitmap = null;
            synchronized (croppedBitmap) {
                rgbBitmap = croppedBitmap.copy(Bitmap.Config.RGB_565, false);
            }
            if (croppedBitmap != rgbBitmap && croppedBitmap != bitmap) {
                BitmapUtils2.recycleBitmap(croppedBitmap);
            }
            croppedBitmap = rgbBitmap;
        }
        return croppedBitmap;
    }

    /**
     * An abort is a LongshotContext whose cache is being recycled; with no context there is
     * nothing to abort.
     */
    private boolean isAborted() {
        LongshotContext longshotContext = LongshotContext.peekInstance();
        if (longshotContext != null) {
            return longshotContext.isCacheRecycling();
        }
        return false;
    }

    @Override
    protected void run(ConcurrentBundle bundle) {
        if (bundle == null) {
            bundle = new ConcurrentBundle();
        }
        // With PreviewOnlyUpdateText true nothing is rebuilt, and the bundle's existing
        // PreviewImage is left as it is.
        Object flag = bundle.get("PreviewOnlyUpdateText");
        boolean previewOnly = flag != null ? (Boolean) flag : false;
        if (!previewOnly) {
            List<Bitmap> previewBitmaps = new ArrayList<>();
            boolean usingMemory = true;
            int height = 0;
            // 用于计算缩略图尺寸
            float scale = 1.0f;
            int offsetY = 0;
            FrameBuffer cacheBuffer = EventDispatcher.getInstance().getFrameBuffer();
            // A finished store takes precedence over the frame buffer; its bitmaps are used
            // unscaled, scale stays 1.0, and no system-bar overlays are built on this path.
            if (BitmapStore.getInstance().isFinished()) {
                previewBitmaps.addAll(BitmapStore.getInstance().getBitmaps());
                AppLog.logVerbose(AppLog.LogCategory.PREVIEW, logTag, "add previews from StoreCache");
                usingMemory = false;
                height = BitmapStore.getInstance().getOriginX();
                offsetY = BitmapStore.getInstance().getOriginY();
                LongshotScaler scaler = LongshotScaler.getInstance();
                // When scaling is active but not ready, the stored sizes are mapped back by
                // dividing by the long-shot scale, e.g. 1000 / 0.5 = 2000.
                if (scaler.isScaleActive() && !scaler.isReady()) {
                    offsetY = (int) (offsetY / scaler.getLongshotScale());
                    height = (int) (height / scaler.getLongshotScale());
                }
            } else if (cacheBuffer != null) {
                scale = screenshotContext.getPreviewScale();
                height = cacheBuffer.getHeight();
                offsetY = cacheBuffer.getTop();
                // 将列表复制为一个队列
                LinkedList<BitmapData> bitmapBuffers = new LinkedList<>();
                bitmapBuffers.addAll(cacheBuffer.getBitmaps());
                if (bitmapBuffers.size() > 0) {
                    // Skips the first offsetY rows across frames, then takes rows until height -
                    // offsetY are collected. For example, offsetY 300 over frames of 200 and 500
                    // rows: the first frame is skipped with 100 rows left to skip, and the second
                    // frame starts 100 rows past its start, runs to its end and is capped at the
                    // remaining preview height.
                    if (FeatureFlag.CACHE_DYNAMIC.isEnabled()) {
                        int previewHeight = height - offsetY;
                        int currentStart = offsetY;
                        int currentPreviewHeight = 0;
                        for (BitmapData bitmapBuffer : bitmapBuffers) {
                            if (isAborted()) {
                                break;
                            }
                            if (isQuitting()) {
                                break;
                            }
                            Bitmap bmp = bitmapBuffer.getBitmap();
                            if (!BitmapUtils2.isUsable(bmp)) {
                                continue;
                            }
                            try {
                                int checkWidth = bmp.getWidth();
                                int checkHeight = bitmapBuffer.getHeight();
                                int itemStart = bitmapBuffer.getStart();
                                // A frame lying wholly inside the skipped top region only reduces
                                // the rows still to skip.
                                if (currentStart >= checkHeight) {
                                    currentStart -= checkHeight;
                                    continue;
                                } else if (currentStart > 0) {
                                    itemStart += currentStart;
                                    checkHeight = bitmapBuffer.getEnd() - itemStart;
                                    currentStart = 0;
                                }
                                // Caps the last slice so the collected total never exceeds
                                // previewHeight.
                                if (currentPreviewHeight + checkHeight > previewHeight) {
                                    checkHeight = previewHeight - currentPreviewHeight;
                                }
                                if (checkHeight <= 0) {
                                    break;
                                }
                                currentPreviewHeight += checkHeight;
                                Bitmap croppedBitmap = cropBitmap(bmp, itemStart, checkWidth, checkHeight);
                                if (!BitmapUtils2.isUsable(croppedBitmap)) {
                                    continue;
                                }
                                // clean is false here, so the crop is not recycled after scaling.
                                Bitmap previewBitmap = scaleBitmap(null, croppedBitmap, Math.round(checkWidth * scale), checkHeight, scale, 0, false);
                                // 添加Bitmap
                                if (previewBitmap != null) {
                                    previewBitmaps.add(previewBitmap);
                                    AppLog.logVerbose(AppLog.LogCategory.PREVIEW, logTag, "create preview for ImageBitmap: " + bitmapBuffer.describe());
                                }
                                if (currentPreviewHeight >= previewHeight) {
                                    // 已全部完成截取
                                    break;
                                }
                            } catch (Exception e) {
                                // A failure on one frame is logged, and the walk moves on to the
                                // next frame.
                                AppLog.logDebug(AppLog.LogCategory.PREVIEW, logTag, Log.getStackTraceString(e));
                            }
                        }
                    } else {
                        // 获取屏幕信息
                        Display display = screenshotContext.getSharedData().getDisplay();
                        DisplayMetrics realMetrics = new DisplayMetrics();
                        display.getRealMetrics(realMetrics);
                        int displayWidth = realMetrics.widthPixels;
                        int displayHeight = realMetrics.heightPixels;
                        // 取第一帧计算缩略图尺寸
                        Bitmap firstPreview = bitmapBuffers.get(0).getBitmap();
                        int width = Math.round(firstPreview.getWidth() * scale);
                        // 按屏幕分页截取
                        int currentOffsetY = 0;
                        // Pages are display-height slices of the first frame only; for example, a
                        // height of 5000 on a 2400-row display gives slices of 2400, 2400 and 200.
                        int remainHeight = height;
                        while (remainHeight > 0) {
                            if (isAborted()) {
                                break;
                            }
                            if (isQuitting()) {
                                break;
                            }
                            if (firstPreview.isRecycled()) {
                                break;
                            }
                            int h = Math.min(remainHeight, displayHeight);
                            Bitmap croppedBitmap = cropBitmap(firstPreview, currentOffsetY, displayWidth, h);
                            if (BitmapUtils2.isUsable(croppedBitmap)) {
                                currentOffsetY += h;
                                Bitmap previewBitmap = null;
                                try {
                                    // firstPreview is passed as old, so the frame itself survives
                                    // while each intermediate crop is recycled after scaling.
                                    previewBitmap = scaleBitmap(firstPreview, croppedBitmap, width, h, scale, 0, true);
                                    if (previewBitmap != null) {
                                        previewBitmaps.add(previewBitmap);
                                    }
                                } catch (Exception e) {
                                    AppLog.logDebug(AppLog.LogCategory.PREVIEW, logTag, Log.getStackTraceString(e));
                                }
                            }
                            // 分屏
                            remainHeight = remainHeight - h;
                        }
                    }
                    AppLog.logVerbose(AppLog.LogCategory.PREVIEW, logTag, "add bitmaps : " + previewBitmaps.size());
                    // 填充systembar
                    int width = 0;
                    // Overlay width follows the first frame's scaled width; it stays 0 when
                    // quitting, which skips the rebuild after the old overlays have been cleared.
                    if (!isQuitting() && !bitmapBuffers.isEmpty()) {
                        Bitmap preview = bitmapBuffers.get(0).getBitmap();
                        width = Math.round(preview.getWidth() * scale);
                    }
                    // 清除之前的预览
                    for (ShotBuffer previewBuffer : systemBarPreviews) {
                        previewBuffer.clear();
                    }
                    systemBarPreviews.clear();
                    if (width > 0) {
                        for (CaptureTarget target : CaptureTarget.values()) {
                            if (isAborted()) {
                                break;
                            }
                            if (isQuitting()) {
                                break;
                            }
                            ShotBuffer buffer = target.getBuffer();
                            if (!buffer.isVisible()) {
                                continue;
                            }
                            Rect bounds = buffer.getBounds();
                            if (!bounds.isEmpty()) {
                                Bitmap bitmap = buffer.getBitmap();
                                if (BitmapUtils2.isUsable(bitmap)) {
                                    // Each visible system-bar bitmap is scaled to the preview
                                    // width with one extra row; for example, a 120-row bar at
                                    // scale 0.5 becomes ceil(60) + 1 = 61 rows.
                                    Bitmap scaled = scaleBitmap(null, bitmap, width, bitmap.getHeight(), scale, 1, false);
                                    if (scaled != null) {
                                        int scaledW = scaled.getWidth();
                                        int scaledH = scaled.getHeight();
                                        Rect mappedBounds = new Rect(bounds);
                                        // Left and top are scaled and floored, while right and
                                        // bottom follow the scaled size; for example, top 2280 at
                                        // scale 0.5 maps to 1140 and bottom to 1140 + 61 = 1201.
                                        mappedBounds.left = (int) Math.floor(bounds.left * scale);
                                        mappedBounds.right = mappedBounds.left + scaledW;
                                        mappedBounds.top = (int) Math.floor(bounds.top * scale);
                                        mappedBounds.bottom = mappedBounds.top + scaledH;
                                        ShotBuffer previewBuffer = new ShotBuffer();
                                        previewBuffer.set(scaled, mappedBounds, target);
                                        systemBarPreviews.add(previewBuffer);
                                        AppLog.logVerbose(AppLog.LogCategory.PREVIEW, logTag, "add SystemBar : " + target);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            boolean quiting = isQuitting();
            // Store data always counts as present, while frame-buffer data needs a last event. So
            // with neither a finished store nor a frame buffer, a drawable with an empty list is
            // still stored when a last event exists.
            boolean hasLastEvent = !usingMemory || EventDispatcher.getLastEvent() != null;
            if (quiting || !hasLastEvent) {
                AppLog.logDebug(AppLog.LogCategory.ERROR, logTag, "quiting=" + quiting + ", hasCache=" + hasLastEvent);
            } else {
                AppLog.logVerbose(AppLog.LogCategory.PREVIEW, logTag, "cacheHeight=" + height + ", cacheTop=" + offsetY + ", scale="
                        + scale + ", DONE : size=" + previewBitmaps.size() + ", height=" + BitmapUtils2.totalHeight(previewBitmaps));
                ShotUtils.logMemoryUsage(screenshotContext, "UpdatePreview");
                // This replaces any PreviewImage already in the bundle.
                bundle.put("PreviewImage", new ImageDrawable(previewBitmaps, usingMemory ? systemBarPreviews : null, "Preview"));
            }
        }

        super.run(bundle);
    }

    @Override
    protected void finish(ConcurrentBundle bundle) {
        // A SaveFinish of true sets EnqueueMessage in the same bundle before REPORT_PREVIEW is
        // sent, so the message carries both.
        if (bundle != null) {
            Object saveFinished = bundle.get("SaveFinish");
            if (saveFinished != null) {
                boolean saved = (Boolean) saveFinished;
                if (saved) {
                    bundle.put("EnqueueMessage", true);
                }
            }
        }
        sendMessageNow(ScreenshotMessage.REPORT_PREVIEW.getCode(), bundle);
        super.finish(bundle);
    }

    @Override
    protected EventListener getStage() {
        return TaskMessage.PREVIEW;
    }

    @Override
    public String getClassName() {
        return "TaskPreview";
    }
}
