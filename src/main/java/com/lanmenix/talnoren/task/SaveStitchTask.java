/*
 * Draws all selected shots into one RGB_565 bitmap using the stitch type from the params. The size
 * comes from the first shot's aspect ratio and the stitcher's measured height. The bitmap is saved
 * as a screenshot file and recorded in the image store, then all bitmaps and the canvas are freed.
 * The file data stays in result for onFinish, which sends message 4 with it, and for
 * SharedStitchTask. Runs on the STITCHER thread.
 */
package com.lanmenix.talnoren.task;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;

import com.coloros.screenshot.common.impl.CaptureType;
import com.coloros.screenshot.common.impl.ImplStore;
import com.coloros.screenshot.common.impl.MediaSaver;

import data.MovieShotFile;
import data.MovieShotSelection;

import app.talnoren.impl.TalnoRenStitcher;

import service.TalnorenService;

import app.thread.EventListener;

import app.log.AppLog;
import app.log.ConcurrentBundle;
import app.log.FileData;
import app.log.Logger2;

import java.util.List;

public class SaveStitchTask extends TalnorenTask {
    /**
     * Set by each onExecute; read in onFinish and by SharedStitchTask.
     */
    FileData result;
    TalnoRenStitcher stitcher;
    MediaSaver shotCreator;
    private final ImplStore store;

    public SaveStitchTask(TalnorenService context, String logTag, AppLog.LogCategory tag) {
        super(context, logTag, tag);
        stitcher = new TalnoRenStitcher();
        shotCreator = new MediaSaver(context, CaptureType.SCREENSHOT);
        store = new ImplStore(context);
    }

    @Override
    protected void onExecute(ConcurrentBundle data) {
        super.onExecute(data);
        int stitchType = (int) data.get("MultiSceneStitchType");
        // At least one shot must be selected, because get(0) throws IndexOutOfBoundsException on
        // an empty list.
        List<MovieShotFile> selected = MovieShotSelection.getInstance().getSelectedFiles();
        Point size = selected.get(0).getSize();
        float aspect_radio = (float) size.x / (float) size.y;
        // The scale is 1 over the rounded aspect ratio of the first shot. For 2400x1080 the ratio
        // is 2.22, so the scale is 0.5 and the width 1200. A ratio below 0.5 is taken as 1 and gives
        // a scale of 1.
        float scale = 1.0f / (float) Math.max(1, Math.round(aspect_radio));
        int width_calc = Math.round(size.x * scale);
        // The stitcher measures the total height for this stitch type, and it is scaled like the
        // width. A measured 4800 at scale 0.5 gives 2400.
        int height_calc = Math.round(stitcher.measureHeight(selected, stitchType) * scale);
        Logger2.debug("TaskSaveStitchScenes_calc", "first y:" + size.y + " x:" + size.x + " total height:" + height_calc + " width:" + width_calc + " scale:" + scale);
        Bitmap bitmap = Bitmap.createBitmap(width_calc, height_calc, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas();
        canvas.setBitmap(bitmap);
        // The same scale is passed to stitch, so the drawn shots fit the bitmap sized above.
        stitcher.stitch(canvas, selected, stitchType, true, scale);
        result = shotCreator.buildFileData(null, bitmap, handler.getPackageName());
        shotCreator.saveFile(result, true);

        store.store(result);
        // Cleanup runs after saving and storing: first the file data's bitmap, then the canvas,
        // then the stitch bitmap.
        result.recycleBitmap();
        canvas.setBitmap(null);
        canvas.release();
        bitmap.recycle();
    }

    @Override
    protected void onFinish(ConcurrentBundle data) {
        super.onFinish(data);
        handler.sendMessage(4, result);
    }

    @Override
    protected EventListener getScheduler() {
        return TalnorenThread.STITCHER;
    }
}
