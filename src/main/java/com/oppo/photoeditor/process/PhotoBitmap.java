/*
 * Wraps an ImageDrawable that holds a list of bitmaps plus system-bar buffers, giving editing
 * tasks one image object to size, draw, copy and recycle. Most methods delegate straight to the
 * drawable. copyBitmaps makes pixel copies of the live bitmaps under the list's own lock.
 * cloneSelf swaps those copies into this drawable, while clone wraps them in a new PhotoBitmap
 * with the same system bars and trim size.
 */
package com.oppo.photoeditor.process;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.coloros.screenshot.ui.drawable.ImageDrawable;
import com.oppo.cobox.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.talnoren.ShotBuffer;

public class PhotoBitmap implements Cloneable {

    private final ImageDrawable mDrawable;

    public PhotoBitmap(List<Bitmap> bitmaps, List<ShotBuffer> sysBars) {
        mDrawable = new ImageDrawable(bitmaps, sysBars, "PhotoBitmap");
    }

    private List<Bitmap> copyBitmaps() {
        List<Bitmap> bitmaps = new ArrayList<Bitmap>();
        List<Bitmap> temp = mDrawable.getBitmaps();
        synchronized (temp) {
            for (Bitmap b : temp) {
                // Recycled bitmaps are skipped, so a copy can hold fewer bitmaps than the source.
                if (!b.isRecycled()) {
                    bitmaps.add(BitmapUtils.copyBitmap(b));
                }
            }
        }
        return bitmaps;
    }

    public void cloneSelf() {
        List<Bitmap> bitmaps = copyBitmaps();
        mDrawable.updateBitmaps(bitmaps);
    }

    public void draw(Canvas canvas, Matrix matrix, Paint paint) {
        // The paint and matrix are set on the drawable just before drawing; DoodleMixTask passes a
        // null matrix here.
        mDrawable.setPaint(paint);
        mDrawable.setMatrix(matrix);
        mDrawable.draw(canvas);
    }

    public int getGenerationId() {
        List<Bitmap> bitmaps = getBitmaps();
        // Only the first bitmap's generation id is used; an empty list gives 0.
        if (bitmaps.size() > 0) {
            return bitmaps.get(0).getGenerationId();
        }
        return 0;
    }

    @Override
    public String toString() {
        return "[Bitmap=" + mDrawable + "]";
    }

    @Override
    public PhotoBitmap clone() {
        List<Bitmap> bitmaps = copyBitmaps();
        PhotoBitmap pb = new PhotoBitmap(bitmaps, mDrawable.getSystemBars());
        pb.trim(getTrimSize());
        return pb;
    }

    public PhotoBitmap(Bitmap b) {
        // Arrays.asList yields a fixed-size list holding just b, and no system bars are attached.
        this(Arrays.asList(b), null);
    }

    public List<Bitmap> getBitmaps() {
        return mDrawable.getBitmaps();
    }

    public Rect getBounds() {
        return new Rect(0, 0, mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());
    }

    public Bitmap.Config getConfig() {
        return mDrawable.getConfig();
    }

    public int getHeight() {
        return mDrawable.getIntrinsicHeight();
    }

    public List<ShotBuffer> getSystemBars() {
        return mDrawable.getSystemBars();
    }

    public int getTrimSize() {
        return mDrawable.getTrimSize();
    }

    public int getWidth() {
        return mDrawable.getIntrinsicWidth();
    }

    public boolean isRecycled() {
        return mDrawable.isRecycled();
    }

    public void recycle() {
        mDrawable.recycle();
    }

    public void setAlpha(int a) {
        mDrawable.setAlpha(a);
    }

    public void setOffsetY(int offset) {
        mDrawable.setOffsetY(offset);
    }

    public void trim(int h) {
        mDrawable.trim(h);
    }
}
