/*
 * Holds drawing code for twelve white filled bars framing a rectangle: an L-shaped pair at each
 * corner plus a short bar at the middle of each edge. Bar thickness and length come from dimension
 * resources. The top and bottom mid bars are centred on half the real screen width rather than on
 * the rectangle. setDrawRect turns edge coordinates into width and height and hands them to
 * setDrawParams with top before left.
 */
package com.coloros.screenshot.ui.drag;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

import app.feature.LongShotConfig;
import app.log.ShotUtils;

import com.coloros.screenshot.ui.drag.anim.CaptureFloatUtils;
import com.lanmenix.talnoren.R;

public class CornerLineView extends View {
    private static final boolean ENABLE = false;

    private Context mContext;
    private float mLineWidth;
    private float mHalfLineWidth;
    private float mHeight;
    private float mWidth;
    private Paint mPaint;
    private float mTop;
    private float mStart;
    private float mCornerLineLength;
    /**
     * Fade duration for the corner icons, passed through ShotUtils.scaleByAnimation.
     */
    private final long mAlphaDuration = ShotUtils.scaleByAnimation(
            LongShotConfig.TimingParams.CAPTURE_FLOAT_ICON.getValue());
    private final Interpolator mAlphaInterpolator = new PathInterpolator(0.0f, 0.0f, 0.33f, 1.0f);
    /**
     * Real screen width, used only to centre the top and bottom mid bars.
     */
    private float mRealWidth;

    public CornerLineView(Context context) {
        this(context, null);
    }

    public CornerLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CornerLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    /**
     * Each bar is a filled rect, line width thick and mCornerLineLength long, placed from mStart,
     * mTop, mWidth and mHeight.
     */
    private void drawCornerLine(Canvas canvas) {
        // Edges start a full line width outside the rectangle, pulled back by half of
        // float_line_width. With mStart 100, line width 6 and half width 2, leftEdge is 96.
        float leftEdge = mStart - mLineWidth + mHalfLineWidth;
        // Continuing the example with mWidth 800, rightEdge = 800 + 96 + 12 - 2 = 906.
        float rightEdge = mWidth + leftEdge + mLineWidth * 2f - mHalfLineWidth;
        // With a 1080 px screen and bar length 30, centerX is 540, so the top and bottom mid bars
        // span 510 to 570.
        float centerX = mRealWidth / 2f;
        float centerX1 = centerX - mCornerLineLength;
        float centerX2 = centerX + mCornerLineLength;

        // Top and bottom use the same outward offset as the left and right edges.
        float topEdge = mTop - mLineWidth + mHalfLineWidth;
        float bottomEdge = mTop + mHeight - mHalfLineWidth + mLineWidth;

        //左上横向矩形
        canvas.drawRect(leftEdge, topEdge, leftEdge + mCornerLineLength, topEdge + mLineWidth,
                mPaint);

        //上中横向矩形
        canvas.drawRect(centerX1, topEdge, centerX2, topEdge + mLineWidth, mPaint);

        //右上横向矩形
        canvas.drawRect(rightEdge - mCornerLineLength, topEdge, rightEdge, topEdge + mLineWidth,
                mPaint);

        //左下横向矩形
        canvas.drawRect(leftEdge, bottomEdge - mLineWidth, leftEdge + mCornerLineLength,
                bottomEdge, mPaint);

        //下中横向矩形
        canvas.drawRect(centerX1, bottomEdge - mLineWidth, centerX2, bottomEdge, mPaint);

        //右下横向矩形
        canvas.drawRect(rightEdge - mCornerLineLength, bottomEdge - mLineWidth, rightEdge,
                bottomEdge, mPaint);

        //左中竖向矩形
        float verticalVtStart = mTop + mHeight / 2f;
        // Left and right mid bars reach mCornerLineLength on each side of mTop + mHeight / 2, so
        // they are twice as long as each corner bar.
        float verticalVtEnd1 = verticalVtStart - mCornerLineLength;
        float verticalVtEnd2 = verticalVtStart + mCornerLineLength;

        //左上纵向矩形
        canvas.drawRect(leftEdge, topEdge, leftEdge + mLineWidth, topEdge + mCornerLineLength,
                mPaint);

        //左中纵向矩形
        canvas.drawRect(leftEdge, verticalVtEnd1, leftEdge + mLineWidth,
                verticalVtEnd2, mPaint);

        //左下纵向矩形
        canvas.drawRect(leftEdge, bottomEdge - mCornerLineLength, leftEdge + mLineWidth,
                bottomEdge, mPaint);

        //右上纵向矩形
        canvas.drawRect(rightEdge - mLineWidth, topEdge, rightEdge, topEdge + mCornerLineLength,
                mPaint);

        //右中纵向矩形
        canvas.drawRect(rightEdge - mLineWidth, verticalVtEnd1, rightEdge,
                verticalVtEnd2, mPaint);

        //右下纵向矩形
        canvas.drawRect(rightEdge - mLineWidth, bottomEdge - mCornerLineLength, rightEdge,
                bottomEdge, mPaint);
    }

    private void init() {
        mLineWidth = getResources().getDimensionPixelSize(R.dimen.float_corner_line_width);
        // The half width comes from float_line_width, a different dimension from the bar thickness
        // float_corner_line_width.
        mHalfLineWidth = 0.5f * getResources().getDimensionPixelSize(R.dimen.float_line_width);
        mCornerLineLength = getResources().getDimensionPixelSize(R.dimen.float_line_length);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        mPaint.setColor(Color.WHITE);
        mPaint.setAntiAlias(true);

        mPaint.setStrokeWidth(mLineWidth);
        // Screen size is read once, at construction.
        Point point = CaptureFloatUtils.getRealScreenSize(mContext);
        mRealWidth = point.x;
    }

    /**
     * Returns null, so callers must check the result before starting it.
     */
    public Animator getAlphaShowAnimator() {
        return null;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void setDrawParams(float width, float height, float top, float left) {
    }

    /**
     * A null rect is ignored.
     */
    public void setDrawRect(RectF rect) {
        if (rect != null) {
            setDrawRect(rect.left, rect.top, rect.right, rect.bottom);
        }
    }

    public void setDrawRect(float left, float top, float right, float bottom) {
        // Example: left 100, right 900, top 50, bottom 650 gives width 800 and height 600, passed
        // on as (800, 600, 50, 100).
        float width = right - left;
        float height = bottom - top;
        setDrawParams(width, height, top, left);
    }
}
