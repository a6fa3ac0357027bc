package app.savetask;

import android.graphics.Bitmap;

import app.cache.BitmapConverter;
import app.cache.BitmapCollection;
import app.cache.BitmapStore;
import app.cache.EventDispatcher;
import app.cache.FrameBuffer;
import app.cache.ModeController;
import app.cache.TrimCache;
import app.feature.FeatureFlag;
import app.feature.LongShotConfig;
import app.log.AppLog;
import app.log.AppLog.LogCategory;
import app.log.ConcurrentBundle;
import app.log.FileData;
import app.log.MemoryLog;
import app.log.ShotUtils;
import app.thread.EventListener;
import app.talnoren.BitmapUtils2;
import com.coloros.screenshot.common.core.SharedData;
import com.coloros.screenshot.common.impl.ImplDelete;
import com.coloros.screenshot.common.impl.ImplStore;
import com.coloros.screenshot.common.impl.MediaSaver;
import com.coloros.screenshot.common.impl.CaptureType;
import com.coloros.screenshot.screenshot.core.ScreenshotContext;
import com.coloros.screenshot.screenshot.core.ScreenshotMessage;
import save.service.SaveLongContext;
import screenshot.longshot.LongshotHolder;
import screenshot.longshot.LongshotScaler;

import java.util.LinkedList;
import java.util.List;

/**
 * Task for long shot saving
 *
 */
public class SaveLongTask extends SaveLongBaseTask {
    /**
     * The owner package name
     */
    private final String basePackage;
    /**
     * delete capability
     */
    private final ImplDelete deleter;
    /**
     * The tool for database insert and query
     */
    private final ImplStore store;
    /**
     * The saver for file write
     */
    private final MediaSaver saver;

    /**
     * Constructor
     *
     * @param context
     * @param name
     * @param delay
     */
    public SaveLongTask(SaveLongContext context, String name, long delay, LogCategory logLevel) {
        super(context, name, delay, logLevel);
        this.basePackage = context.getContext().getBasePackageName();
        this.deleter = new ImplDelete(context);
        this.store = new ImplStore(context);
        this.saver = new MediaSaver(context, CaptureType.LONGSHOT);
    }

    @Override
    protected EventListener getScheduler() {
        return EventListener.NO_LISTENER;
    }

    /**
     * Reomve the storage protection
     */
    private void clearProtection() {
        AppLog.logVerbose(LogCategory.SAVE, logTag, "removeStageProtectInfo");
        handler.getCompatible().removeStageProtectInfo(basePackage);
    }

    /**
     * Add the storage protection for protect longshot data from auto
     * uninstalled
     */
    private void addProtection() {
        AppLog.logVerbose(LogCategory.SAVE, logTag, "addStageProtectInfo");
        handler.getCompatible().addStageProtectInfo(basePackage,
                LongShotConfig.TimingParams.PROTECT_TIMEOUT.getValue());
    }

    /**
     * Build bitmap for saving
     *
     * @return create bitmap
     */
    private Bitmap buildBitmap() {
        Bitmap result = null;

        // With dynamic caching the result comes only from stitching; the trim and join paths below
        // are never tried, and null is returned when no frame or no bitmaps exist.
        if (FeatureFlag.CACHE_DYNAMIC.isEnabled()) {
            // stitch bitmap to a long bitmap
            final FrameBuffer frame = EventDispatcher.getInstance().getFrameBuffer();
            if (frame != null) {
                final BitmapCollection bitmaps = frame.getBitmaps();
                final LongshotScaler scaler = LongshotScaler.getInstance();
                // The block list is passed only while scaling is active but not yet ready;
                // otherwise stitching gets null blocks.
                final LinkedList blocks = scaler.isScaleActive() && !scaler.isReady()
                        ? ModeController.getInstance().getBlockList()
                        : null;
                if (bitmaps.size() > 0) {
                    result = BitmapConverter.stitch("SaveLong", bitmaps, frame.getTop(), frame.getHeight(), true, blocks);
                }
            }
            return result;
        }

        // Returns null when there is no frame buffer or the frame list is empty.
        if (FeatureFlag.SAVE_TRIM_TOP.isEnabled()) {
            // Trim cache feature.
            result = TrimCache.getInstance().getBitmap();
        } else {
            // join bitmaps to a long bitmap
            final FrameBuffer frame = EventDispatcher.getInstance().getFrameBuffer();
            if (frame != null) {
                final BitmapCollection bitmaps = frame.getBitmaps();
                final List<Bitmap> list = BitmapConverter.toList(bitmaps);
                if (list.size() > 0) {
                    result = BitmapUtils2.joinBitmaps("SaveLong", list);
                }
            }
        }
        return result;
    }

    /**
     * Release bitmap cache
     */
    private void releaseCache() {
        // Releases whichever cache the build path used: the trim cache when top trimming applies,
        // else the dispatcher frames.
        if (ShotUtils.shouldTrimTop()) {
            TrimCache.releaseIfUnused();
        } else {
            EventDispatcher.releaseIfUnused();
        }
    }

    @Override
    protected void onExecute(ConcurrentBundle bundle) {
        // 1. Protection file while saving file
        addProtection();

        // 2. Stitch image from Image List of EventDispatcher
        MemoryLog.logNativeMemory("TaskSaveLong : Before create whole image");
        Bitmap storeImage = buildBitmap();
        // The mode is cleared right after stitching because buildBitmap reads its block list.
        ModeController.getInstance().clearMode();
        MemoryLog.logNativeMemory("TaskSaveLong : After create whole image");

        // 3. save whole image to Cache for show and split it to image list
        // for restore
        MemoryLog.logBitmap("TaskSaveLong : storeImage", storeImage);
        FrameBuffer frame = EventDispatcher.getInstance().getFrameBuffer();
        // The old frame cache is released only once the stitched image is stored and usable; on
        // failure the frames are kept.
        if (frame != null && BitmapUtils2.isUsable(storeImage)) {
            BitmapStore.getInstance().setLongBitmap(storeImage, frame.getHeight(), 0);
            EventDispatcher.release();
            MemoryLog.logNativeMemory("TaskSaveLong : After store whole image to cache and release old cache");
        }

        // 4. save image file and database
        FileData fileData = saver.buildFileData(null, storeImage, null);
        saver.saveFile(fileData, false);
        MemoryLog.logNativeMemory("TaskSaveLong : After save image");

        // 5 add database cache and store
        if (fileData != null) {
            store.store(fileData);
            MemoryLog.logNativeMemory("TaskSaveLong : After store image");

            SharedData sharedData = handler.getSharedData();
            if (sharedData != null) {
                // 6. Delete the screenshot the longshot was made from
                sharedData.setLongshotFile(fileData);
                FileData screenshotfileData = sharedData.getScreenshotFile();
                if (screenshotfileData == null) {
                    screenshotfileData = LongshotHolder.getInstance().getCallback();
                }
                AppLog.logVerbose(LogCategory.SAVE, logTag, "delete screenshot after save longshot: " + screenshotfileData);
                deleter.delete(screenshotfileData);
            }
            MemoryLog.logNativeMemory("TaskSaveLong : After delete image");
        }
        // 7 split image for restore
        BitmapStore.getInstance().splitLongBitmap();
        BitmapStore.getInstance().notifySaved();
        MemoryLog.logNativeMemory("TaskSaveLong : After split image");
        super.onExecute(bundle);
    }

    @Override
    protected void onFinish(ConcurrentBundle bundle) {
        // 1. Release cache
        ScreenshotContext screenshotContext = ScreenshotContext.peekInstance();
        // The cache is freed only when the UI context is gone or quitting, so a live UI can still
        // show the image.
        if (screenshotContext == null || screenshotContext.isQuiting()) {
            releaseCache();
        }
        // 2. remove protection
        clearProtection();
        // 3. notify service of the finished start id
        int startId = ShotUtils.asInt(bundle.get("StartID"), -1);
        handler.stopForeground(startId);
        // 4. notify ui to update
        handler.sendMessage(ScreenshotMessage.SAVE_LONG_COMPLETE.getCode(), bundle);
        super.onFinish(bundle);
    }

    @Override
    public String getClassName() {
        return "TaskSaveLong";
    }
}
