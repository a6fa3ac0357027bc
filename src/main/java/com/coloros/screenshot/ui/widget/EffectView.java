package com.coloros.screenshot.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Full-screen backdrop: draws the effect (blurred) bitmap stretched over the view, with a
 * foreground colour on top.
 */
public class EffectView extends View {
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect mBounds = new Rect();
    private Bitmap mEffect = null;
    private int mForegroundColor = 0;

    public EffectView(Context context) {
        this(context, null);
    }

    public EffectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEffect(Bitmap effect, int foregroundColor) {
        mEffect = effect;
        mForegroundColor = foregroundColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mEffect != null && !mEffect.isRecycled()) {
            mBounds.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(mEffect, null, mBounds, mPaint);
        }
        if (mForegroundColor != 0) {
            canvas.drawColor(mForegroundColor);
        }
    }
}
