package app.savetask;

import app.cache.ScreenshotCache;
import app.cache.ShotCallback;
import app.log.AppLog;
import app.log.AppLog.LogCategory;
import app.log.ConcurrentBundle;
import app.log.FileData;
import app.log.Logger2;
import app.log.ShotUtils;
import app.thread.EventListener;
import com.coloros.screenshot.common.core.SharedData;
import com.coloros.screenshot.common.impl.ImplStore;
import com.coloros.screenshot.common.impl.MediaSaver;
import com.coloros.screenshot.common.impl.CaptureType;
import com.coloros.screenshot.screenshot.core.ScreenshotContext;
import com.coloros.screenshot.screenshot.core.ScreenshotMessage;
import save.service.SaveScreenContext;
import screenshot.longshot.LongshotHolder;
import app.feature.FeatureFlag;
import app.feature.LongShotConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Task for screenshot saving.
 *
 */
public class SaveScreenTask extends SaveScreenBaseTask {
    /**
     * The owner package name
     */
    private final String basePackage;
    /**
     * The saver for file write
     */
    private final MediaSaver saver;
    /**
     * The tool for database insert and query
     */
    private final ImplStore store;
    /**
     * SharedData between ui thread and save thread
     */
    private SharedData sharedData;
    /**
     * The temporary caches for screen shot record
     */
    private final List<ShotCallback> cachedList = new ArrayList<ShotCallback>();

    /**
     * Constructor
     *
     * @param context
     * @param name
     * @param delay
     */
    public SaveScreenTask(SaveScreenContext context, String name, long delay, LogCategory logLevel) {
        super(context, name, delay, logLevel);
        this.basePackage = context.getContext().getBasePackageName();
        this.saver = new MediaSaver(context, CaptureType.SCREENSHOT);
        this.store = new ImplStore(context);
        this.sharedData = context.getSharedData();
    }

    @Override
    protected EventListener getScheduler() {
        return EventListener.NO_LISTENER;
    }

    /**
     * Add the storage protection for protect data from auto uninstalled
     */
    private void addProtection() {
        AppLog.logVerbose(LogCategory.SAVE, logTag, "addStageProtectInfo");
        handler.getCompatible().addStageProtectInfo(basePackage,
                LongShotConfig.TimingParams.PROTECT_TIMEOUT.getValue());
    }

    /**
     * Reomve the storage protection
     */
    private void removeProtection() {
        AppLog.logVerbose(LogCategory.SAVE, logTag, "removeStageProtectInfo");
        handler.getCompatible().removeStageProtectInfo(basePackage);
    }

    /**
     * Records the saved file as the latest screenshot in shared data and the longshot holder; it
     * also stores to the database directly when the UI context is absent or quitting.
     */
    private FileData saveBitmap(ShotCallback shotCallback, boolean flushNeed, boolean removeLongshot) {
        AppLog.logVerbose(LogCategory.SAVE, logTag, "needFlush : " + flushNeed + ", removeLongshot: " + removeLongshot);
        FileData fileData = saver.buildFileData(null, shotCallback.getBitmap(), shotCallback.getPath());

        ScreenshotContext context = ScreenshotContext.peekInstance();
        SharedData sharedData = handler.getSharedData();
        if (removeLongshot) {
            // Clearing the longshot file here stops a later screenshot from pointing at a stale
            // longshot.
            sharedData.setLongshotFile(null);
            AppLog.logVerbose(LogCategory.SAVE, logTag, "removeLongshot info");
        }

        saver.save(fileData);

        // 4 save latest screenshot to cache
        sharedData.setScreenshotFile(fileData);
        LongshotHolder.getInstance().setCallback(fileData);

        // 5 add screenshot to database if ui thread has dead
        if (context == null || (context.isQuiting() && fileData != null)) {
            AppLog.logVerbose(LogCategory.SAVE, logTag, "quit store");
            store.store(fileData);
        }
        AppLog.logVerbose(LogCategory.SAVE, logTag, "saveBitmap : " + fileData);
        return fileData;
    }

    @Override
    protected void onExecute(ConcurrentBundle bundle) {
        ScreenshotCache screenshotCache = ScreenshotCache.getInstance();

        // 1. Protection file while saving file
        addProtection();
        boolean flushNeed = false;
        boolean removeLongshot = false;

        if (bundle != null) {
            flushNeed = ShotUtils.asBoolean(bundle.get("FlushNeed"), false);
            removeLongshot = ShotUtils.asBoolean(bundle.get("RemoveLongshot"), false);
        }

        List<ShotCallback> callbacks = screenshotCache.getCallbacks();
        int size = 0;

        // The callback list is shared with other threads, so every read or change of it is made
        // under its own lock.
        synchronized (callbacks) {
            size = callbacks.size();
        }

        // Pending shared files are flushed to the store only when both flags are set and callbacks
        // are waiting; each stored entry is removed so it is not stored twice.
        if (flushNeed && removeLongshot) {
            if (size > 0) {
                List<FileData> files = handler.getSharedData().getFiles();
                synchronized (files) {
                    Iterator<FileData> iterator = files.iterator();
                    while (iterator.hasNext()) {
                        FileData fileData = iterator.next();
                        if (fileData != null) {
                            Logger2.debug(logTag, "store current fileData: " + fileData);
                            store.store(fileData);
                            iterator.remove();
                        }
                    }
                }
            }
        }

        FileData fileData = null;
        // The loop repeats until the shared list is empty, picking up callbacks added while
        // earlier ones were saving; cachedList is a snapshot so saving happens outside the
        // callbacks lock.
        while (size > 0) {
            synchronized (cachedList) {
                cachedList.clear();
                synchronized (callbacks) {
                    cachedList.addAll(callbacks);
                }

                Iterator<ShotCallback> iterator = cachedList.iterator();
                while (iterator.hasNext()) {
                    ShotCallback shotCallback = iterator.next();
                    iterator.remove();
                    fileData = saveBitmap(shotCallback, flushNeed, removeLongshot);
                    sharedData.setCallback(shotCallback);
                    synchronized (callbacks) {
                        // Removal happens only after the save, so a callback stays visible to
                        // others until its file is written.
                        callbacks.remove(shotCallback);
                    }
                }
            }

            synchronized (callbacks) {
                size = callbacks.size();
            }
        }

        // Only the last saved file gets this extra store.
        if (FeatureFlag.DEBUG_GUI_ALL.isEnabled() && fileData != null) {
            store.store(fileData);
        }

        super.onExecute(bundle);
    }

    @Override
    protected void onFinish(ConcurrentBundle bundle) {
        ScreenshotCache.release();
        removeProtection();
        // A missing StartID gives -1.
        int startId = ShotUtils.asInt(bundle.get("StartID"), -1);
        handler.stopForeground(startId);
        handler.sendMessage(ScreenshotMessage.SAVE_SCREEN_COMPLETE.getCode(), bundle);
        super.onFinish(bundle);
    }

    @Override
    public String getClassName() {
        return "TaskSaveScreen";
    }
}
