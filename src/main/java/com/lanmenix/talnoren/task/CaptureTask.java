/*
 * Takes one screen capture per run and turns it into a saved movie shot. Stage protection is
 * placed on this app's package while the capture happens. The selection is cleared, and the
 * capture is copied to RGB_565, saved and added to the selection with a quarter-size thumbnail.
 * The full bitmap is then freed. onFinish sends message 5 with the saved file and then lifts the
 * protection. Runs on the CAPTURE thread.
 */
package com.lanmenix.talnoren.task;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;

import app.cache.ScreenshotCache;

import app.feature.LongShotConfig;

import data.MovieShotFile;
import data.MovieShotSelection;

import hypnus.HypnusAction;

import app.talnoren.impl.TalnoRenPreview;
import app.talnoren.impl.TalnoRenSaver;

import service.TalnorenService;

import app.thread.EventListener;

import app.log.AppLog;
import app.log.ConcurrentBundle;

public class CaptureTask extends TalnorenTask {
    private final TalnoRenPreview capturer;
    private final TalnoRenSaver saver;
    private final String packageName;
    /**
     * The most recently saved shot, sent with message 5 in onFinish.
     */
    private MovieShotFile savedFile;

    public CaptureTask(TalnorenService context, String logTag, AppLog.LogCategory tag) {
        super(context, logTag, tag);
        packageName = context.getContext().getBasePackageName();
        capturer = new TalnoRenPreview(context);
        saver = new TalnoRenSaver(context);
    }

    /**
     * isFlush is only logged. onExecute passes null as the package name for buildFileData.
     */
    private MovieShotFile saveBitmap(Bitmap bitmap, String packageName, boolean isFlush) {
        AppLog.logVerbose(AppLog.LogCategory.SAVE, logTag, "needFlush : " + isFlush);
        MovieShotFile fileData = saver.buildFileData(null, bitmap, packageName);
        saver.save(fileData);
        AppLog.logVerbose(AppLog.LogCategory.SAVE, logTag, "saveBitmap : " + fileData);
        return fileData;
    }

    /**
     * Protection lasts up to the configured PROTECT_TIMEOUT and is removed in onFinish, so it
     * covers both capture and save.
     */
    private void protectStage() {
        AppLog.logVerbose(AppLog.LogCategory.SAVE, logTag, "addStageProtectInfo");
        handler.getCompatible().addStageProtectInfo(packageName, LongShotConfig.TimingParams.PROTECT_TIMEOUT.getValue());
    }

    private void unprotectStage() {
        AppLog.logVerbose(AppLog.LogCategory.SAVE, logTag, "removeStageProtectInfo");
        handler.getCompatible().removeStageProtectInfo(packageName);
    }

    @Override
    protected void onExecute(ConcurrentBundle data) {
        Log.e(logTag, "onExecute ");
        handler.setHypnusAction(HypnusAction.ACTION_INSTALLATION.getValue());
        MovieShotSelection selection = MovieShotSelection.getInstance();
        protectStage();
        selection.clear(null);
        Bitmap bitmap = capturer.capture(false);
        if (bitmap != null) {
            // The copy is mutable and uses RGB_565, which takes 2 bytes per pixel.
            bitmap = bitmap.copy(Bitmap.Config.RGB_565, true);
        }
        if (null != bitmap) {

            savedFile = saveBitmap(bitmap, null, false);

            selection.add(savedFile);
            // thumbnails only while fewer than 30 shots are held
            if (selection.getAllFiles().size() < 30) {
                savedFile.setThumbBitmap(scaleBitmap(bitmap));
            }
            // Once saved and thumbnailed, the full bitmap is recycled and the file data drops its
            // reference, leaving it no full-size bitmap.
            bitmap.recycle();
            savedFile.setBitmap(null);
        } else {
            AppLog.logDebug(AppLog.LogCategory.ERROR, logTag, "Capture bitmap=null");
        }

        // The base task's onExecute runs after the capture work, and also when the capture was
        // null.
        super.onExecute(data);
    }

    /**
     * Scales each side to a quarter, so 1080x2400 gives 270x600. The lock and the isRecycled check
     * return null instead of scaling a recycled bitmap. Passing false for filter skips bilinear
     * filtering.
     */
    protected Bitmap scaleBitmap(Bitmap bitmap) {
        synchronized (bitmap) {
            if (bitmap.isRecycled()) {
                return null;
            }
            DisplayMetrics outMetrics = new DisplayMetrics();
            handler.getSharedData().getDisplay().getRealMetrics(outMetrics);
            int outWidth = Math.round(bitmap.getWidth() * 0.25f);
            int outHeight = Math.round(bitmap.getHeight() * 0.25f);
            return Bitmap.createScaledBitmap(bitmap, outWidth, outHeight, false);
        }
    }

    @Override
    protected void onFinish(ConcurrentBundle data) {
        ScreenshotCache cache = ScreenshotCache.getInstance();
        AppLog.logVerbose(AppLog.LogCategory.CAPTURE, logTag, "CaptureCache=" + cache.getCacheInfo());
        // Message 5 carries the saved file and is sent before stage protection is lifted.
        handler.sendMessage(5, savedFile);
        unprotectStage();
        super.onFinish(data);
    }

    @Override
    protected EventListener getScheduler() {
        return TalnorenThread.CAPTURE;
    }

    @Override
    public String getClassName() {
        return CaptureTask.class.getSimpleName();
    }
}
