/*
 * Draws a stack of screenshot bitmaps, with system bar overlays, as one Drawable by delegating to
 * an ImageState. The ImageState owns the bitmap list and its lifetime, while this class keeps its
 * own drawing settings: paint, alpha, matrix, trim size, canvas offset, vertical offset and
 * preview height. draw takes the vertical offset from the OffsetListener when one is set,
 * otherwise from setOffsetY, and passes it with these settings to ImageState.drawImage. recycle,
 * updateBitmaps and equals act on the ImageState.
 */
package com.coloros.screenshot.ui.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import app.log.AppLog;

import app.talnoren.ShotBuffer;

import java.util.List;

public class ImageDrawable extends Drawable {

    private static final String TAG = "[TalnoRen]" + AppLog.padTag("ImageDrawable");

    private final ImageState mImageState;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private int mTrimSize = 0;
    private int mOffsetY = 0;
    private int mAlpha = 255;
    private float mCanvasOffset = 0;
    private boolean mRecycled = false;
    private Matrix mMatrix = null;
    // preview height used when drawing without scale, -1 if not set
    private int mPreviewHeight = -1;
    /**
     * When set, this supplies the vertical offset on every draw and mOffsetY is ignored.
     */
    private OffsetListener mOnGetOffsetListener = null;

    public interface OffsetListener {
        int getOffsetY();
    }

    public ImageDrawable(List<Bitmap> bitmaps, List<ShotBuffer> systemBars, String owner) {
        this(new ImageState(bitmaps, systemBars, owner));
    }

    public ImageDrawable(List<Bitmap> bitmaps, List<ShotBuffer> systemBars,
            String owner, boolean reusedContents) {
        this(new ImageState(bitmaps, systemBars, owner, reusedContents));
    }

    ImageDrawable(ImageState imageState) {
        mImageState = imageState;
    }

    public void checkPreviewHeight(int nativePreviewWidth, RectF previewBounds) {
        // Reset first so a missing or degenerate preview clears any earlier value instead of
        // keeping it.
        mPreviewHeight = -1;
        if (previewBounds != null && previewBounds.width() > 0 && previewBounds.height() > 0
                && nativePreviewWidth > 0) {
            // calculate scale and apply it to the preview height
            float scale = nativePreviewWidth / previewBounds.width();
            // Scales the preview height up to native width. For example, a native width of 1080
            // and preview bounds of 540x960 give a scale of 2.0 and a preview height of 1920.
            mPreviewHeight = (int) (previewBounds.height() * scale);
        }
    }

    public void drawWithOffset(Canvas canvas, int offsetHeight) {
        canvas.save();
        // The canvas offset shifts everything drawn here, bitmaps and bars alike, and it is undone
        // by the restore.
        canvas.translate(0f, mCanvasOffset);
        // Alpha is reapplied on every draw, so it overrides any alpha carried by a paint passed to
        // setPaint.
        mPaint.setAlpha(mAlpha);
        // Passes a shift height of 0, and false for both ignoreOffset and includeLine, so status
        // bars follow the offset and navigation bars are always placed below the content.
        mImageState.drawImage(canvas,
                mPaint, mMatrix, getBounds(),
                mTrimSize, offsetHeight, 0, mPreviewHeight, false, false);
        canvas.restore();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ImageDrawable other = (ImageDrawable) obj;
        // Two drawables are equal when their image states hold the same bitmap instances in the
        // same order. Drawing settings such as alpha or trim size are not compared.
        return mImageState.equals(other.mImageState);
    }

    public int getOffsetY() {
        if (mOnGetOffsetListener != null) {
            return mOnGetOffsetListener.getOffsetY();
        }

        return mOffsetY;
    }

    public void recycle() {
        // The state may keep its bitmaps if they are marked reused, but this drawable still
        // reports itself as recycled.
        mImageState.recycle();
        mRecycled = true;
    }

    public void setPaint(Paint paint) {
        // A null argument resets the paint to the default anti-alias and dither flags. Paint.set
        // copies the fields, so later changes to the argument do not reach this drawable.
        Paint newPaint = (paint == null) ? new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG)
                : paint;
        mPaint.set(newPaint);
    }

    @Override
    public void draw(Canvas canvas) {
        drawWithOffset(canvas, getOffsetY());
    }

    public List<Bitmap> getBitmaps() {
        // Returns the state's live list, not a copy, so changes made by the caller affect drawing.
        return mImageState.getContents();
    }

    public Bitmap.Config getConfig() {
        return mImageState.getConfig();
    }

    @Override
    public int getIntrinsicHeight() {
        return mImageState.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return mImageState.getIntrinsicWidth();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }

    public Paint getPaint() {
        return mPaint;
    }

    public List<ShotBuffer> getSystemBars() {
        return mImageState.getSystemBars();
    }

    public int getTrimSize() {
        return mTrimSize;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    public boolean isImageInvalid() {
        // True only when no bitmap in the state is usable, including when the list is empty.
        return !mImageState.isImageValid();
    }

    public boolean isRecycled() {
        return mRecycled;
    }

    @Override
    public void setAlpha(int alpha) {
        mAlpha = alpha;
    }

    public void setCanvasOffset(float offset) {
        mCanvasOffset = offset;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // do nothing
    }

    public void setMatrix(Matrix matrix) {
        // The matrix is kept by reference and concatenated on every draw, so later edits to it
        // show up on the next draw.
        mMatrix = matrix;
    }

    public void setNoScalePreviewHeight(int bitmapHeight) {
        mPreviewHeight = bitmapHeight;
    }

    public void setOffsetY(int offset) {
        mOffsetY = offset;
    }

    public void setOnGetOffsetListener(OffsetListener listener) {
        mOnGetOffsetListener = listener;
    }

    @Override
    public String toString() {
        return mImageState.toString();
    }

    public void trim(int trimSize) {
        // Trim size controls where, and whether, navigation bar overlays are drawn in
        // ImageState.drawImage.
        mTrimSize = trimSize;
    }

    public void updateBitmaps(List<Bitmap> bitmaps) {
        mImageState.updateBitmaps(bitmaps);
    }
}
