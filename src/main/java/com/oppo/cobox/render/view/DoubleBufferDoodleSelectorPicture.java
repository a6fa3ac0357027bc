/*
 * Draws doodle strokes over a picture using a DoubleBuffer. drawRenderBuffer renders strokes from
 * mUndoList into the buffer's drawing board and records the last one in mCurrentDrawingStep.
 * onDrawOverlay shows the buffer's master piece scaled onto mOutBounds, then draws any later
 * strokes straight onto the view canvas. After new strokes are rendered, a flag makes the next
 * overlay pass call finishPaint before it fetches the master piece. While a photo animation runs,
 * both the frame and the overlay are skipped.
 */
package com.oppo.cobox.render.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.coloros.screenshot.ui.drawable.FrameDrawable;
import com.oppo.cobox.kernel.SizeF;
import com.oppo.cobox.utils.DoubleBuffer;
import com.oppo.photoeditor.process.PhotoBitmap;

import java.util.Stack;

public class DoubleBufferDoodleSelectorPicture extends DoodleSelectorPicture {
    private DoubleBuffer mDoubleBuffer;
    private Bitmap mRenderBuffer;
    /**
     * Set to true after drawRenderBuffer renders strokes, and cleared in onDrawOverlay once
     * finishPaint has been called.
     */
    private Boolean mIsRenderBufferChanged;
    private boolean mPhotoAnimation;
    private final Drawable mFrameDrawable;

    public DoubleBufferDoodleSelectorPicture(Context context) {
        super(context);
        this.mDoubleBuffer = new DoubleBuffer();
        this.mRenderBuffer = null;
        this.mIsRenderBufferChanged = false;
        this.mPhotoAnimation = false;
        this.mFrameDrawable = new FrameDrawable(context);
    }

    @Override
    public void setPresentImageSize(int width, int height) {
        this.mPresentImageSize.mWidth = width;
        this.mPresentImageSize.mHeight = height;
        // The size is always recorded and the view always invalidated, but a zero or negative
        // dimension leaves the buffer at its previous size.
        if (width > 0 && height > 0) {
            this.mDoubleBuffer.setSize(width, height);
        }
        postInvalidate();
    }

    @Override
    public boolean onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!this.mPhotoAnimation) {
            drawFrame(canvas);
        }
        return false;
    }

    @Override
    public boolean onDrawOverlay(Canvas canvas) {
        if (!isVisible() || this.mPhotoAnimation) {
            return false;
        }
        RectF rectF = this.mOutBounds;
        // finishPaint runs once per batch of rendered strokes, not on every frame.
        if (this.mIsRenderBufferChanged.booleanValue()) {
            this.mDoubleBuffer.finishPaint();
            this.mIsRenderBufferChanged = false;
        }
        this.mRenderBuffer = this.mDoubleBuffer.getMasterPiece();
        int firstIndex = 0;
        // A step of -1, as set by clearDoodle, means nothing has been rendered yet, so the old
        // buffer contents are not shown.
        if (this.mRenderBuffer != null && !this.mRenderBuffer.isRecycled() && -1 < this.mCurrentDrawingStep) {
            canvas.save();
            // This maps buffer pixels to view bounds. For example, a 1080-wide buffer in 540-wide
            // bounds gives 0.5, and the same factor is used on both axes.
            float width = rectF.width() / this.mRenderBuffer.getWidth();
            canvas.translate(rectF.left, rectF.top);
            canvas.scale(width, width);
            canvas.drawBitmap(this.mRenderBuffer, 0.0f, 0.0f, null);
            canvas.restore();
        }
        canvas.save();
        canvas.clipRect(rectF);
        // Draw the strokes that have not yet been rendered into the buffer
        int size = this.mUndoList.size();
        int currentStep = this.mCurrentDrawingStep;
        // Only strokes after the last rendered one are drawn live. For example, with step 4 and
        // seven strokes, indices 5 and 6 are drawn here; with step -1, every stroke is drawn.
        if (currentStep >= 0) {
            firstIndex = currentStep + 1;
        }
        for (int index = firstIndex; index < size; index++) {
            DoodleSelectorPicture.DoodlePath doodlePath = this.mUndoList.get(index);
            this.mBruchPaint.setColor(doodlePath.mDoodleColor);
            this.mBruchPaint.setStrokeWidth(doodlePath.mDoodleLineWidth);
            this.mBruchPaint.setStyle(doodlePath.mDoodleStyle);
            canvas.drawPath(doodlePath.mDoodlePath, this.mBruchPaint);
        }
        canvas.restore();
        return false;
    }

    @Override
    public String getClassName() {
        return "DoubleBufferDoodleSelectorPicture";
    }

    private void drawFrame(Canvas canvas) {
        RectF rectF = this.mOutBounds;
        if (!rectF.isEmpty()) {
            canvas.save();
            canvas.translate(rectF.left, rectF.top);
            Drawable drawable = this.mFrameDrawable;
            int round = Math.round(rectF.width());
            int round2 = Math.round(rectF.height());
            drawable.setBounds(0, 0, round, round2);
            drawable.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public void clearDoodle() {
        DoubleBuffer doubleBuffer = this.mDoubleBuffer;
        if (doubleBuffer != null) {
            doubleBuffer.recycle();
        }
        Stack<DoodleSelectorPicture.DoodlePath> stack = this.mUndoList;
        if (stack != null && !stack.isEmpty()) {
            this.mUndoList.clear();
        }
        this.mCurrentDrawingStep = -1;
    }

    @Override
    protected void flushDoodle(int i) {
        // As the single buffer does, the board is made again at the image size after clearDoodle.
        this.mDoubleBuffer.setSize((int) this.mPresentImageSize.mWidth, (int) this.mPresentImageSize.mHeight);
        drawRenderBuffer(0, i);
    }

    @Override
    protected void drawRenderBuffer(int i, int i2) {
        this.mRenderBuffer = this.mDoubleBuffer.getDrawingBoard();
        if (this.mRenderBuffer == null || this.mRenderBuffer.isRecycled() || i > i2) {
            return;
        }
        Canvas canvas = new Canvas(this.mRenderBuffer);
        RectF rectF = this.mOutBounds;
        // This is the inverse of the overlay scale. The translate is applied to points first, so
        // the view point at the bounds' top-left lands at buffer origin 0,0.
        float width = ((float) this.mRenderBuffer.getWidth()) / rectF.width();
        canvas.save();
        canvas.scale(width, width);
        canvas.translate(-rectF.left, -rectF.top);
        // -1 means nothing has been rendered yet, so rendering starts from the first stroke.
        if (i == -1) {
            i = 0;
        }
        // The end is clamped to the last stroke. For example, with three strokes and i2 of 10,
        // rendering stops at index 2.
        if (this.mUndoList.size() - 1 < i2) {
            i2 = this.mUndoList.size() - 1;
        }
        // The board is cleared only when rendering starts from the first stroke; otherwise new
        // strokes are added on top of the ones already rendered.
        if (i == 0) {
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        }
        while (i <= i2) {
            DoodleSelectorPicture.DoodlePath doodlePath = this.mUndoList.get(i);
            this.mBruchPaint.setColor(doodlePath.mDoodleColor);
            this.mBruchPaint.setStrokeWidth(doodlePath.mDoodleLineWidth);
            this.mBruchPaint.setStyle(doodlePath.mDoodleStyle);
            canvas.drawPath(doodlePath.mDoodlePath, this.mBruchPaint);
            // Advancing the step after each stroke keeps onDrawOverlay from drawing that stroke
            // again.
            this.mCurrentDrawingStep = i;
            i++;
        }
        canvas.restore();
        this.mIsRenderBufferChanged = true;
    }

    @Override
    public final PhotoBitmap getDoodleBitmap() {
        // All strokes are rendered from index 0. With an empty list, i2 is -1, so drawRenderBuffer
        // returns before drawing anything.
        flushDoodle(this.mUndoList.size() - 1);
        // mRenderBuffer here is the drawing board that drawRenderBuffer just fetched.
        return new PhotoBitmap(this.mRenderBuffer);
    }

    @Override
    public void setPhotoAnimation(boolean z) {
        this.mPhotoAnimation = z;
    }
}
