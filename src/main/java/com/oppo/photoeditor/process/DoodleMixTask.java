/*
 * Merges a doodle layer into a photo. The photo's bitmaps are joined into one bitmap, the doodle
 * is drawn over it with bitmap filtering, and the result is a single-bitmap PhotoBitmap. It works
 * on the constructor's photo, not on the argument passed to onProcessing.
 */
package com.oppo.photoeditor.process;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.oppo.cobox.filter.EffectProcessor;

import app.talnoren.BitmapUtils2;

public class DoodleMixTask extends ProcessTask {

    private static final String TAG = "DoodleMixTask";

    private PhotoBitmap mPhotoBitmap;
    private PhotoBitmap mDoodleBitmap;
    private Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public DoodleMixTask(EffectProcessor process, PhotoBitmap photoBitmap, PhotoBitmap doodleBitmap) {
        super(process, photoBitmap);
        mPhotoBitmap = photoBitmap;
        mDoodleBitmap = doodleBitmap;
    }

    @Override
    protected PhotoBitmap onProcessing(PhotoBitmap bitmap) {
        if (mPhotoBitmap != null && mDoodleBitmap != null && !mPhotoBitmap.isRecycled()
                && !mDoodleBitmap.isRecycled()) {
            Bitmap joined = BitmapUtils2.joinBitmaps(TAG, mPhotoBitmap.getBitmaps());
            // A failed join makes the task yield null. If either layer is missing or recycled, the
            // photo is returned untouched instead.
            if (joined != null) {
                Canvas canvas = new Canvas(joined);
                mDoodleBitmap.draw(canvas, null, mPaint);
                return new PhotoBitmap(joined);
            } else {
                return null;
            }
        }
        return mPhotoBitmap;
    }

}
