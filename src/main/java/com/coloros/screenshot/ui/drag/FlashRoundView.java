/*
 * Draws a full-screen flash frame: a white rectangle the size of the real screen, with an inner
 * rounded rectangle repainted in a translucent tint, which leaves a white band of the configured
 * border width around the edges. The constructor fixes all geometry and timing once. onDraw paints
 * the shape through drawShape. getFlashAnimator returns a fresh animator that scales and fades the
 * whole view in or out, and it switches the view's visibility at the start and end.
 */
package com.coloros.screenshot.ui.drag;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

import com.coloros.screenshot.ui.drag.anim.CaptureFloatUtils;
import com.lanmenix.talnoren.R;

import app.feature.LongShotConfig;
import app.log.ShotUtils;

/**
 * Capture Bar Demo Flash
 */

public class FlashRoundView extends View {
    private final float mRadius;
    private final int mScreenWidth;
    private final int mScreenHeight;
    private final int mBorderWidth;
    private final RectF mWhiteRect;
    private final RectF mInnerRoundRect;
    private final Paint mPaint;
    private final long mRoundDuration;
    private final Interpolator mFlashInterpolator;

    public FlashRoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Point pointSize = CaptureFloatUtils.getRealScreenSize(context);
        mRadius = CaptureFloatUtils.getMinCornerRadius(context);
        mScreenWidth = pointSize.x;
        mScreenHeight = pointSize.y;
        mBorderWidth = context.getResources().getDimensionPixelSize(R.dimen.float_flash_bg_width);
        mWhiteRect = new RectF(0, 0, pointSize.x, pointSize.y);
        // The inner rectangle is inset by the border width on every side, so the white frame left
        // by drawShape is exactly mBorderWidth thick.
        mInnerRoundRect = new RectF(mBorderWidth, mBorderWidth, pointSize.x - mBorderWidth, pointSize.y - mBorderWidth);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setDither(true);
        mRoundDuration = ShotUtils.scaleByAnimation(LongShotConfig.TimingParams.CAPTURE_FLOAT_BOARDER.getValue());
        mFlashInterpolator = new PathInterpolator(0.33f, 0f, 0.67f, 1f);
    }

    @SuppressLint("ResourceAsColor")
    private void drawShape(Canvas canvas) {
        mPaint.setColor(Color.WHITE);
        if (null != mWhiteRect) {
            canvas.drawRect(mWhiteRect, mPaint);
            // SRC mode replaces the white pixels inside the rounded rect with the tinted color at
            // its own alpha instead of blending over white; the corners outside the radius stay
            // white.
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            mPaint.setColor(getResources().getColor(R.color.float_flash_color));
            mPaint.setAlpha(52);
            canvas.drawRoundRect(mInnerRoundRect, mRadius, mRadius, mPaint);
            // Cleared so that later draws with this shared paint blend normally.
            mPaint.setXfermode(null);
        }
    }

    /**
     * get Flash Animator
     * @param isShow isShow
     * @return  Animator
     */
    public Animator getFlashAnimator(boolean isShow) {
        // This is the scale at which the view grows by one border width on each side; e.g. a
        // 1080-wide screen with a 20 px border gives 1120 / 1080 ≈ 1.037.
        float scaleX = (float) (mScreenWidth + mBorderWidth * 2) / mScreenWidth;
        float scaleY = (float) (mScreenHeight + mBorderWidth * 2) / mScreenHeight;
        PropertyValuesHolder holderScaleX;
        PropertyValuesHolder holderScaleY;
        PropertyValuesHolder holderAlpha;
        // Showing shrinks from that scale to 1 while fading up to 0.9 alpha; hiding runs the same
        // values in reverse.
        if (isShow) {
            holderScaleX = PropertyValuesHolder.ofFloat(SCALE_X, scaleX, 1f);
            holderScaleY = PropertyValuesHolder.ofFloat(SCALE_Y, scaleY, 1f);
            holderAlpha = PropertyValuesHolder.ofFloat(ALPHA, 0f, 0.9f);
        } else {
            holderScaleX = PropertyValuesHolder.ofFloat(SCALE_X, 1f, scaleX);
            holderScaleY = PropertyValuesHolder.ofFloat(SCALE_Y, 1f, scaleY);
            holderAlpha = PropertyValuesHolder.ofFloat(ALPHA, 0.9f, 0f);
        }
        ObjectAnimator flashAnimator = ObjectAnimator.ofPropertyValuesHolder(this, holderScaleX, holderScaleY, holderAlpha);
        flashAnimator.setDuration(mRoundDuration);
        flashAnimator.setInterpolator(mFlashInterpolator);
        flashAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                // Applies the first frame's values before making the view visible, so it does not
                // show for a moment at a stale scale or alpha.
                if (isShow) {
                    setScaleX(scaleX);
                    setScaleY(scaleY);
                    setAlpha(0.0f);
                } else {
                    setScaleX(1f);
                    setScaleY(1f);
                    setAlpha(0.9f);
                }
                setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only the hide animation removes the view from layout; after a show it stays
                // visible at alpha 0.9.
                if (!isShow) {
                    setVisibility(GONE);
                }
            }
        });
        return flashAnimator;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Adds bitmap filtering to every paint drawn on this canvas.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG));
        drawShape(canvas);
    }
}
