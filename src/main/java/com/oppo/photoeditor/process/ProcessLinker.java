/*
 * Commands an editing screen sends for blur, mosaic, clip-and-rotate, doodle, filters and face
 * operations. It also covers reverts, a save notice, state queries and finish-listener
 * registration. ProcessCommander implements it.
 */
package com.oppo.photoeditor.process;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.oppo.cobox.filter.Blur;
import com.oppo.cobox.filter.Mosaic;
import com.oppo.photoeditor.PhotoEditor;

public interface ProcessLinker {

    /**
     * ProcessCommander scales r and multiplies c and l by the photo's width and height.
     */
    void doBlur(float r, Blur.BlurType t, float c, float l, float e0, float e1, boolean isBrushEraser);

    void doBlurRevert();

    void doClipAndRotate(RectF rect, int degrees, Matrix matrix);

    void doClipAndRotateRevert();

    void doDoodle(PhotoBitmap doodleBitmap);

    void doEffectSaved(PhotoEditor.EffectType effect);

    void doFaceBeauty(int cmd);

    void doFaceDetect();

    void doFilterImage(int filterId);

    void doMosaic(float r, Mosaic.MosaicType t, MotionEvent e);

    void doMosaicRevert();

    int getCurrentFilter();

    boolean isProcesserBusy();

    void registerOnEffectFinishListener(OnEffectFinishListener listener);

    void unregisterOnEffectFinishListener(OnEffectFinishListener listener);

}
