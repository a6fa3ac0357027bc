/*
 * Draws a white, anti-aliased, stroked rounded rectangle. Its starting size is the float_width
 * dimension by a height that keeps the real screen's aspect ratio, and the border width is added
 * to both. The private builders create ValueAnimators that write the corner radius, the stroke
 * width or the size fields. The size animator also pushes the new size into the FrameLayout layout
 * params. onDraw reads whatever those fields hold at that moment, and a MeasureListener is told of
 * each measure pass, or at once if it is set after one.
 */
package com.coloros.screenshot.ui.drag;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;

import app.feature.LongShotConfig;
import app.log.AppLog;
import app.log.ShotUtils;

import com.coloros.screenshot.ui.drag.anim.CaptureFloatUtils;
import com.lanmenix.talnoren.R;

import listener.MeasureListener;

public class BorderView extends View {

    private static final String TAG = "[TalnoRen]" + AppLog.padTag("BorderView");
    private ValueAnimator mAnimatorAngleToRect;
    private ValueAnimator mAnimScale;
    private ValueAnimator mAnimatorBoarder;
    private float mInitRadius;
    private float mInitBorderWidth;
    private float mBorderWidth;
    private Context mContext;
    private float mRadius;
    private RectF mRectBorder = new RectF();
    private Paint mBorderPaint;

    private int mHeight;
    private int mWidth;
    private int mInitWidth;
    private int mInitHeight;
    private long mDuration;
    private AnimatorSet mScaleAnimatorSet = new AnimatorSet();
    private Interpolator mBoarderInterpolator = new PathInterpolator(0.2f, 0.0f, 0.1f, 1f);
    private MeasureListener mMeasureListener = null;
    /**
     * Volatile flag set after a measure, so setOnMeasureListener can call a late listener straight
     * away.
     */
    private volatile boolean mMeasured = false;

    public BorderView(Context context) {
        this(context, null);
    }

    public BorderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BorderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init(context);
    }

    /**
     * Insets the rectangle by half the stroke, because the stroke is centred on the path and must
     * stay inside the view. With a 4 px border and a 304x670 size, the rect is (2, 2, 302, 668).
     */
    private void drawBorder(Canvas canvas) {
        final float halfBorder = mBorderWidth * 0.5f;
        mRectBorder.set(halfBorder, halfBorder, mWidth - halfBorder, mHeight - halfBorder);
        float boardWidth = mBorderWidth;
        // Stroke width is reapplied on every draw because the border animator changes
        // mBorderWidth.
        mBorderPaint.setStrokeWidth(boardWidth);
        canvas.drawRoundRect(mRectBorder, mRadius, mRadius, mBorderPaint);
    }

    private void init(Context context) {
        Point realScreenSize = CaptureFloatUtils.getRealScreenSize(context);
        final float borderWidth = mBorderWidth = mContext.getResources().getDimension(R.dimen.float_image_border_width);
        final float cornerRadius = mRadius = mContext.getResources().getDimension(R.dimen.float_round_corner);
        // 初始宽高
        mInitBorderWidth = borderWidth;
        mInitRadius = cornerRadius;
        mInitWidth = mContext.getResources().getDimensionPixelSize(R.dimen.float_width);
        mWidth = (int) (mInitWidth + borderWidth);
        // Height follows the screen aspect ratio. With float_width 300 on a 1080x2400 screen,
        // scale is about 0.278 and mInitHeight is (int) 666.67 = 666, so mHeight becomes 670 with
        // a 4 px border.
        float scale = (float) mInitWidth / realScreenSize.x;
        mInitHeight = (int) (realScreenSize.y * scale);
        mHeight = (int) (mInitHeight + borderWidth);

        mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(Color.WHITE);
        mBorderPaint.setAntiAlias(true);

        // Enter-edit timing passed through ShotUtils.scaleByAnimation, shared by all three
        // animators.
        mDuration = ShotUtils.scaleByAnimation(LongShotConfig.TimingParams.CAPTURE_FLOAT_ENTER_EDIT.getValue());
    }

    public void startAnim(float scaleS) {
    }

    private void setAnimScale(final float scale) {
        // Animates a factor from 1 to the target scale. Width and height are recomputed from the
        // initial size, not the current one, and the border width is added on top unscaled.
        mAnimScale = ValueAnimator.ofFloat(1.0f, scale);
        mAnimScale.setDuration(mDuration);
        mAnimScale.setInterpolator(mBoarderInterpolator);
        mAnimScale.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();

            // Example: factor 1.5 with mInitWidth 300 and a 4 px border gives mWidth (int) 454.
            mWidth = (int) (mInitWidth * value + mBorderWidth);
            mHeight = (int) (mInitHeight * value + mBorderWidth);

            // The cast needs the view to sit in a FrameLayout parent with params already set;
            // otherwise the first frame throws.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
            layoutParams.width = mWidth;
            layoutParams.height = mHeight;
            setLayoutParams(layoutParams);
        });
    }

    private void setAnimatorAngleToRect() {
        // Lowers the radius from its initial value to 0, turning rounded corners square; each new
        // value is used on the next onDraw.
        mAnimatorAngleToRect = ValueAnimator.ofFloat(mInitRadius, 0);
        mAnimatorAngleToRect.setDuration(mDuration);
        mAnimatorAngleToRect.setInterpolator(mBoarderInterpolator);
        mAnimatorAngleToRect.addUpdateListener(animation -> {
            mRadius = (float) animation.getAnimatedValue();
        });
    }

    private void setAnimatorBoarder() {
        // Border grows from its initial width to three times preview_border_width.
        mAnimatorBoarder = ValueAnimator.ofFloat(mInitBorderWidth, mContext.getResources()
                .getDimension(R.dimen.preview_border_width) * 3f);
        mAnimatorBoarder.setDuration(mDuration);
        mAnimatorBoarder.setInterpolator(mBoarderInterpolator);
        mAnimatorBoarder.addUpdateListener(animation -> {
            mBorderWidth = (float) animation.getAnimatedValue();
        });
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Turns on FILTER_BITMAP_FLAG for every paint drawn on this canvas; the filter is built
        // per frame, hence the DrawAllocation suppression.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG));
        drawBorder(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mMeasureListener != null) {
            // The listener runs on every measure pass, not only the first.
            mMeasureListener.onMeasured();
        }
        mMeasured = true;
    }

    /**
     * A listener set after a measure is called immediately; passing null just clears it.
     */
    public void setOnMeasureListener(MeasureListener listener) {
        mMeasureListener = listener;
        if (mMeasured) {
            if (mMeasureListener != null) {
                mMeasureListener.onMeasured();
            }
        }
    }
}
