/*
 * Shows the checkbox's background bitmap as an image whose height follows the view's width. While
 * unchecked and given a clip rectangle through updateClipRect, only that region of the bitmap is
 * drawn, stretched over the whole view; otherwise the full background drawable is drawn. onMeasure
 * works out the height and the drawing rectangle that onDraw later uses. Because of that, toggle
 * and updateClipRect both request a new layout before the next draw. The button drawable is drawn
 * on top, pinned to one side.
 */
package com.lanmenix.talnoren.widgets;

import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatCheckBox;

public class CheckableRoundImageView extends AppCompatCheckBox {
    private Paint mBorderPaint;
    /**
     * Target area for the clipped bitmap, set to the measured size in onMeasure.
     */
    private Rect mDrawingRect = new Rect();
    private AnimatorSet mScaleAnimatorSet = new AnimatorSet();
    private DrawFilter mDrawFilter = new PaintFlagsDrawFilter(0, 3);
    /**
     * Region of the background bitmap shown while unchecked; it stays empty until updateClipRect,
     * and while its height is zero both onMeasure and onDraw fall back to the full background.
     */
    private Rect mClipRect = new Rect();
    private int mWidth;
    private int mHeight;

    private void init() {
        mBorderPaint = new Paint(Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(0);
        mBorderPaint.setAntiAlias(true);
        setClickable(true);
        setFocusable(true);
    }

    public CheckableRoundImageView(Context context) {
        this(context, null);
    }

    public CheckableRoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckableRoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        init();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (this.mScaleAnimatorSet != null) {
            this.mScaleAnimatorSet.cancel();
            // Nulled after cancelling, so no code may use the animator set once the view has been
            // detached.
            this.mScaleAnimatorSet = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(this.mDrawFilter);
        Drawable drawable = this.getBackground();
        canvas.save();
        // The clipped path needs all three conditions: unchecked, a bitmap background and a
        // non-empty clip rectangle; any other case draws the drawable at its own bounds.
        if (!this.isChecked() && drawable instanceof BitmapDrawable && mClipRect.height() > 0) {
            canvas.drawBitmap(((BitmapDrawable) drawable).getBitmap(), this.mClipRect, this.mDrawingRect, (Paint) null);
        } else if (drawable != null) {
            drawable.draw(canvas);
        }
        canvas.restore();
        Drawable buttonDrawable = this.getButtonDrawable();
        if (buttonDrawable != null) {
            // Keeps only the vertical gravity bits so the cases below can match against them.
            int gravity = this.getGravity() & 112;
            int height = buttonDrawable.getIntrinsicHeight();
            int right = buttonDrawable.getIntrinsicWidth();
            int left = 0;
            int top;
            switch (gravity) {
                case Gravity.CENTER_VERTICAL:
                    top = (this.getHeight() - height) / 2;
                    break;
                case Gravity.BOTTOM:
                    top = this.getHeight() - height;
                    break;
                default:
                    top = 0;
            }

            int bottom = top + height;
            // In left-to-right layouts the button sits flush against the right edge; otherwise
            // left stays 0 and right stays the intrinsic width, putting it at the left edge.
            if (!this.isLayoutRtl()) {
                left = this.getWidth() - right;
            }

            if (!this.isLayoutRtl()) {
                right = this.getWidth();
            }

            buttonDrawable.setBounds(left, top, right, bottom);
            if (drawable != null) {
                drawable.setHotspotBounds(left, top, right, bottom);
            }
        }

        if (buttonDrawable != null && this.isClickable()) {
            int scrollX = this.getScrollX();
            int scrollY = this.getScrollY();
            // When the view is scrolled, the canvas is shifted by the scroll offset for the button
            // and shifted back afterwards.
            if (scrollX == 0 && scrollY == 0) {
                buttonDrawable.draw(canvas);
            } else {
                canvas.translate((float) scrollX, (float) scrollY);
                buttonDrawable.draw(canvas);
                canvas.translate((float) (-scrollX), (float) (-scrollY));
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();

        // The clip's aspect ratio sets the height, e.g. width 300 with a 600x400 clip gives scale
        // 0.5 and height 200.
        if (!this.isChecked() && mClipRect.height() > 0) {
            float scale = (float) mWidth / mClipRect.width();
            mHeight = Math.round(mClipRect.height() * scale);
        } else if (getBackground() instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) getBackground()).getBitmap();
            if (bitmap != null) {
                mHeight = Math.round(((float) bitmap.getHeight() / bitmap.getWidth()) * mWidth);
            }
        }

        setMeasuredDimension(mWidth, mHeight);
        mDrawingRect.set(0, 0, mWidth, mHeight);
    }

    @Override
    public void toggle() {
        super.toggle();
        // The checked state decides which height onMeasure computes, so the view has to be
        // measured again.
        requestLayout();
    }

    public void updateClipRect(Rect rect) {
        // Copies the rectangle's values, so later changes to the caller's rect don't reach the
        // view.
        mClipRect.set(rect);
        requestLayout();
    }
}
