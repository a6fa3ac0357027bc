/*
 * Crops each bitmap of a PhotoBitmap to an integer rectangle and transforms it, using either a
 * caller's Matrix or a plain rotation in degrees. The result is a new PhotoBitmap that keeps the
 * input's system bars. The two constructors share the same rectangle normalization and differ only
 * in whether mRotate stays -1. Each source bitmap that createBitmap replaces with a new object is
 * recycled during the loop. A rectangle only one pixel wide or tall skips all of this and returns
 * the input.
 */
package com.oppo.photoeditor.process;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.oppo.cobox.filter.EffectProcessor;
import com.oppo.cobox.utils.Debugger;

import java.util.ArrayList;
import java.util.List;

public class ClipAndRotateProcessTask extends ProcessTask {

    private static final String TAG = "ClipAndRotateProcessTask";

    private static final int CIRCLE_DEGREE = 360;

    private Matrix mMatrix = new Matrix();
    private Rect mRect = new Rect();

    // -1 means the matrix given to the constructor is applied instead of a rotation
    private int mRotate = -1;

    public ClipAndRotateProcessTask(EffectProcessor process, PhotoBitmap bitmap, RectF rect,
                                    Matrix matrix) {
        super(process, bitmap);
        mMatrix.set(matrix);
        // Coordinates are truncated toward zero, then left and top are clamped to at least 0 and
        // right and bottom are pushed at least one past them. For example, (-5.7, 3.2, -2, 3.9)
        // becomes (0, 3, 1, 4), a 1x1 rect that onProcessing passes through unchanged.
        mRect.set((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
        mRect.left = mRect.left < 0 ? 0 : mRect.left;
        mRect.top = mRect.top < 0 ? 0 : mRect.top;
        mRect.right = mRect.right <= mRect.left ? mRect.left + 1 : mRect.right;
        mRect.bottom = mRect.bottom <= mRect.top ? mRect.top + 1 : mRect.bottom;
    }

    public ClipAndRotateProcessTask(EffectProcessor process, PhotoBitmap bitmap, RectF rect,
                                    int degree) {
        super(process, bitmap);
        mRotate = degree;
        mRect.set((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
        mRect.left = mRect.left < 0 ? 0 : mRect.left;
        mRect.top = mRect.top < 0 ? 0 : mRect.top;
        mRect.right = mRect.right <= mRect.left ? mRect.left + 1 : mRect.right;
        mRect.bottom = mRect.bottom <= mRect.top ? mRect.top + 1 : mRect.bottom;
    }

    @Override
    protected PhotoBitmap onProcessing(PhotoBitmap bitmap) {
        List<Bitmap> resultBitmaps = bitmap.getBitmaps();
        PhotoBitmap resultBitmap = new PhotoBitmap(new ArrayList<Bitmap>(), bitmap
                .getSystemBars());
        List<Bitmap> bitmaps = resultBitmap.getBitmaps();
        // The degree constructor leaves mMatrix as identity, so a degree of exactly -1 lands in
        // this branch and crops without rotating.
        if (mRotate == -1 && mRect.width() > 1 && mRect.height() > 1) {
            // Locking the source list matches the lock PhotoBitmap.copyBitmaps takes, so a copy
            // taken under that lock does not run while these bitmaps are being recycled.
            synchronized (resultBitmaps) {
                for (Bitmap b : resultBitmaps) {
                    Bitmap acb = Bitmap.createBitmap(b, mRect.left, mRect.top, mRect.width(), mRect
                            .height(), mMatrix, true);
                    // createBitmap can return the source itself when the region and transform
                    // leave it unchanged, so only a distinct source is recycled.
                    if (b != null && b != acb) {
                        b.recycle();
                    }
                    bitmaps.add(acb);
                }
            }
        } else if (mRect.width() > 1 && mRect.height() > 1) {
            Matrix m = new Matrix();
            // Java's remainder keeps the sign, so 450 becomes 90 and -90 stays -90.
            m.setRotate(mRotate % CIRCLE_DEGREE);
            synchronized (resultBitmaps) {
                for (Bitmap b : resultBitmaps) {
                    Bitmap acb = Bitmap.createBitmap(b, mRect.left, mRect.top, mRect.width(), mRect
                            .height(), m, true);
                    if (b != null && b != acb) {
                        b.recycle();
                    }
                    bitmaps.add(acb);
                }
            }
        } else {
            resultBitmap = bitmap;
        }
        Debugger.v(TAG, "onProcessing : bitmap=" + bitmap + " mRotate=" + mRotate
                + " mRect=" + mRect + ", resultBitmap=" + resultBitmap);
        return resultBitmap;
    }

}
