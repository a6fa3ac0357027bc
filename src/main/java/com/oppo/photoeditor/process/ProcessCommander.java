/*
 * Adapts ProcessLinker calls from the editing UI to an OnProcessCommandListener, first doing the
 * unit conversions the listener expects. Most methods forward unchanged and fall back to 0, false
 * or null when no listener is set. doBlur turns the normalized radius, center and edge into pixel
 * values based on the current Photo's size. doClipAndRotate clamps the crop rectangle to that size
 * in place. Real sizes and receivers exist only after setPhoto and setOnProcessCommandListener
 * have been called.
 */
package com.oppo.photoeditor.process;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.oppo.cobox.dataset.Photo;
import com.oppo.cobox.filter.Blur;
import com.oppo.cobox.filter.Mosaic;
import com.oppo.cobox.utils.Debugger;
import com.oppo.cobox.utils.MathUtils;
import com.oppo.photoeditor.PhotoEditor;

public class ProcessCommander implements ProcessLinker {

    private static final String TAG = "ProcessCommander";

    private OnProcessCommandListener mProcessCommandListener = null;
    private Photo mPhoto = null;

    @Override
    public void doBlur(float radius, Blur.BlurType type, float cx, float cy, float edge0, float edge1,
                       boolean isBrushEraser) {
        Debugger.d(TAG, "doBlur");
        // Without a photo both sizes are 0, which zeroes the scaled center below.
        float maxWidth = mPhoto != null ? mPhoto.getWidth() : 0;
        float maxHeight = mPhoto != null ? mPhoto.getHeight() : 0;
        // Scale the normalized radius to a pixel radius within [25, 500]
        float realRadius = 0;
        if (type == Blur.BlurType.Circle) {
            // Circle example: radius 1 gives 250, and removing a sixth (41.67) leaves 208.33.
            realRadius = radius * 500 * 0.5f;
            realRadius -= realRadius * 0.33333333f * 0.5f;
        } else if (type == Blur.BlurType.Linear) {
            // Linear example: radius 1 gives 500, and removing a third leaves 333.33. Any other
            // type keeps 0, which the clamp raises to 25. A circle radius of 0.1 gives 20.83 and
            // also becomes 25.
            realRadius = radius * 500;
            realRadius -= realRadius * 0.33333333f;
        }
        realRadius = MathUtils.clamp(realRadius, 25, 500);
        // The center is treated as a fraction of the photo, e.g. cx 0.5 on a 1000-pixel-wide photo
        // becomes 500.
        cx *= maxWidth;
        cy *= maxHeight;
        // edge0 passes through unchanged while edge1 is multiplied by six.
        edge1 *= 3 * 2;
        if (mProcessCommandListener != null) {
            mProcessCommandListener.doBlurCommandReceived(realRadius, type, cx, cy, edge0, edge1,
                    isBrushEraser);
        }
    }

    @Override
    public void doBlurRevert() {
        if (mProcessCommandListener != null) {
            mProcessCommandListener.doBlurRevert();
        }
    }

    @Override
    public void doClipAndRotate(RectF rect, int degrees, Matrix matrix) {
        float maxWidth = mPhoto != null ? mPhoto.getWidth() : 0;
        float maxHeight = mPhoto != null ? mPhoto.getHeight() : 0;
        // The caller's rect is edited in place. For a 1000x800 photo, (-10, 20, 1200, 900) becomes
        // (0, 20, 1000, 800): left goes to 0, the 1200-wide span caps right at 1000, and the
        // 880-tall span caps bottom at 800.
        if (rect.left < 0) {
            rect.left = 0;
        }
        if (rect.top < 0) {
            rect.top = 0;
        }
        if (rect.right - rect.left > maxWidth) {
            rect.right = maxWidth;
        }
        if (rect.bottom - rect.top > maxHeight) {
            rect.bottom = maxHeight;
        }
        // Also caps an edge that overshoots while the span fits, e.g. left 300 and right 1100 on a
        // 1000-wide photo gives right 1000. Without a photo, any positive right or bottom becomes
        // 0.
        if (rect.right > maxWidth) {
            rect.right = maxWidth;
        }
        if (rect.bottom > maxHeight) {
            rect.bottom = maxHeight;
        }
        if (mProcessCommandListener != null) {
            mProcessCommandListener.doClipAndRotateRecevied(rect, degrees, matrix);
        }
    }

    @Override
    public void doClipAndRotateRevert() {
        if (mProcessCommandListener != null) {
            mProcessCommandListener.doClipAndRotateRevert();
        }
    }

    @Override
    public void doDoodle(PhotoBitmap doodleBitmap) {
        if (mProcessCommandListener != null) {
            mProcessCommandListener.doDoodleRecevied(doodleBitmap);
        }
    }

    @Override
    public void doEffectSaved(PhotoEditor.EffectType effect) {
        if (mProcessCommandListener != null) {
            mProcessCommandListener.doEffectSaved(effect);
        }
    }

    @Override
    public void doFaceBeauty(int cmd) {
    }

    @Override
    public void doFaceDetect() {
        if (mProcessCommandListener != null) {
            mProcessCommandListener.doFaceDetect();
        }
    }

    @Override
    public void doFilterImage(int filterId) {
        if (mProcessCommandListener != null) {
            mProcessCommandListener.doImageFilterRecevied(filterId);
        }
    }

    @Override
    public void doMosaic(float radius, Mosaic.MosaicType type, MotionEvent e) {
        if (mProcessCommandListener != null) {
            mProcessCommandListener.doMosaicCommandRecevied(radius, type, e);
        }
    }

    @Override
    public void doMosaicRevert() {
        if (mProcessCommandListener != null) {
            mProcessCommandListener.doMosaicRevert();
        }
    }

    @Override
    public int getCurrentFilter() {
        // With no listener set, the queries answer 0, false or null.
        if (mProcessCommandListener != null) {
            return mProcessCommandListener.getCurrentFilter();
        }
        return 0;
    }

    /**
     * Not part of ProcessLinker, so callers need a ProcessCommander reference to use it; the same
     * holds for renderToBitmap.
     */
    public boolean hasBlurOperation() {
        if (mProcessCommandListener != null) {
            return mProcessCommandListener.hasBlurOperation();
        }
        return false;
    }

    public final void setOnProcessCommandListener(OnProcessCommandListener listener) {
        mProcessCommandListener = listener;
    }

    public void setPhoto(Photo photo) {
        mPhoto = photo;
    }

    @Override
    public boolean isProcesserBusy() {
        if (mProcessCommandListener != null) {
            return mProcessCommandListener.isProcesserBusy();
        }
        return false;
    }

    @Override
    public void registerOnEffectFinishListener(OnEffectFinishListener listener) {
        if (mProcessCommandListener != null) {
            mProcessCommandListener.registerOnEffectFinishListener(listener);
        }

    }

    @Override
    public void unregisterOnEffectFinishListener(OnEffectFinishListener listener) {
        if (mProcessCommandListener != null) {
            mProcessCommandListener.unregisterOnEffectFinishListener(listener);
        }
    }

    public PhotoBitmap renderToBitmap() {
        if (mProcessCommandListener != null) {
            return mProcessCommandListener.renderToBitmap();
        }
        return null;
    }
}
