/*
 * Receiving side of editing commands. ProcessCommander forwards most ProcessLinker calls to the
 * matching method here and returns its answers for the filter, blur, busy and render queries. It
 * also registers and unregisters effect-finish listeners.
 */
package com.oppo.photoeditor.process;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.oppo.cobox.filter.Blur;
import com.oppo.cobox.filter.Mosaic;
import com.oppo.photoeditor.PhotoEditor;

public interface OnProcessCommandListener {

    /**
     * ProcessCommander passes r as a pixel radius, c and l as pixel coordinates, and e1 already
     * multiplied by six.
     */
    void doBlurCommandReceived(float r, Blur.BlurType t, float c, float l, float e0, float e1,
                               boolean isBrushEraser);

    void doBlurRevert();

    void doClipAndRotateRecevied(RectF rect, int degrees, Matrix matrix);

    void doClipAndRotateRevert();

    void doDoodleRecevied(PhotoBitmap doodleBitmap);

    void doEffectSaved(PhotoEditor.EffectType effect);

    void doFaceBeautyRecevied(int level);

    void doFaceDetect();

    void doImageFilterRecevied(int filterId);

    void doMosaicCommandRecevied(float r, Mosaic.MosaicType t, MotionEvent e);

    void doMosaicRevert();

    int getCurrentFilter();

    boolean hasBlurOperation();

    boolean isProcesserBusy();

    void registerOnEffectFinishListener(OnEffectFinishListener listener);

    PhotoBitmap renderToBitmap();

    void unregisterOnEffectFinishListener(OnEffectFinishListener listener);

}
