/*
 * A horizontal seek bar view draws a rounded track and a layered thumb (shadow, outer ring, inner
 * dot) at the position given by progress, and snaps the thumb to configured fractions of the track
 * while it is dragged. onTouchEvent starts a drag once the finger passes the touch slop:
 * invalidateProgress jumps the thumb to the finger, and trackTouchEvent then adds each move's
 * delta to mThumbOffsetX, applies snapping and recomputes mProgress. The press and release
 * animators and a velocity-driven spring write the mCur* radii and mFastMoveScaleOffsetX, which
 * onDraw reads on every frame. Progress changes go to one OnSeekBarChangeListener, and an
 * ExploreByTouchHelper exposes the whole bar as a single virtual view.
 */
package com.calvofen.support.widget.seekbar;

import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Interpolator;

import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.animation.PathInterpolatorCompat;
import androidx.customview.widget.ExploreByTouchHelper;

import resources.AttrRes;
import resources.ColorResource;
import resources.StyleableAttrs;

import com.calvofen.support.util.ColorDarkModeUtil;
import com.facebook.rebound.BaseSpringSystem;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringListener;
import com.facebook.rebound.SpringSystem;

import java.util.Arrays;
import java.util.List;

/**
 * 吸附滑动条
 */
public class ColorAbsorbSeekBar extends View {
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Fraction of the track length on each side of a snap point that forms its capture band; on a
     * 1000px track this is 9px, so a point at 400px captures from 391 to 409.
     */
    private static final float DEFAULT_ABSORB_RATIO = 0.009f;
    /**
     * Created lazily and then reused, so a pending announcement can be removed before a new one is
     * posted.
     */
    private AccessibilityEventSender mAccessibilityEventSender;
    /**
     * SeekBar的当前progress值
     */
    private int mProgress = 0;
    /**
     * SeekBar的最大值
     */
    private int mMax = 100;
    /**
     * One paint is shared by all draw calls, so its color is set again before each shape.
     */
    private Paint mPaint;
    /**
     * 记录touch down的X值，用于处理移动手势
     */
    private float mTouchDownX;
    /**
     * 判断是否正在拖动
     */
    private boolean mIsDragging = false;
    /**
     * 触发手势操作的最小距离
     */
    private int mTouchSlop = 0;
    /**
     * 存储底部条的区域信息
     */
    private RectF mBackgroundRect = new RectF();
    /**
     * 滑块相对滑动轨道起点的偏移量
     */
    private float mThumbOffsetX;
    /**
     * 是否需要重新计算滑块的触点，一般是progress改变时才有影响
     */
    private boolean mShouldCalculateThumbX;
    /**
     * 吸附的数值百分比
     * 比如：0.40表示在总progress的占比40%之处开始吸附数值
     */
    private float[] mAbsorbValues;
    /**
     * 吸附区间的宽度占全部滑动范围的比值
     */
    private float mAbsorbRatio = DEFAULT_ABSORB_RATIO;
    /**
     * 是否处于吸附状态【手指移动超过触摸阈值后才解除吸附】
     */
    private boolean mIsAbsorb;
    /**
     * Screen X of the last move that was applied; trackTouchEvent measures its delta from this
     * value, and while snapped it is held so small moves can be ignored.
     */
    private float mLastX;
    private final BaseSpringSystem mSpringSystem = SpringSystem.create();
    private final Spring mFastMoveSpring = mSpringSystem.createSpring();
    /**
     * Current spring value, near -1, 0 or 1; the sign chooses which side of the thumb is stretched
     * in onDraw and the size scales the stretch.
     */
    private float mFastMoveScaleOffsetX;
    /**
     * Obtained again on each ACTION_DOWN and fed every move; trackTouchEvent reads its velocity to
     * drive the spring.
     */
    private VelocityTracker mVelocityTracker;

    /**
     * Origami tension 500 and friction 30 set how fast and how bouncy the stretch follows the
     * velocity target.
     */
    private SpringConfig mFastMoveSpringConfig = SpringConfig.fromOrigamiTensionAndFriction(500, 30);

    /**
     * Press animation, built by initAnimator; its children capture the radii at build time, so
     * setBackgroundRadius replaces it with a new set.
     */
    private AnimatorSet mTouchAnimator = new AnimatorSet();
    /**
     * Release animator, created on first use and reused; it animates from the current radii, so an
     * unfinished press animation eases back without a jump.
     */
    private ValueAnimator mAnimator;

    private int mCurBackgroundColor;
    /**
     * The mCur* values are what onDraw actually paints; the animators write them, and ensureThumb
     * resets them to the rest sizes.
     */
    private float mCurBackgroundRadius;
    private float mCurThumbInRadius;
    private float mCurThumbOutRadius;
    private int mCurThumbShadowRadius;

    private OnSeekBarChangeListener mOnSeekBarChangeListener;

    private PatternExploreByTouchHelper mExploreByTouchHelper;

    /**
     * Padding is read as left and right, not start and end; RTL mirroring is done in the thumb
     * math instead.
     */
    private int getEnd() {
        return getPaddingRight();
    }

    private int getStart() {
        return getPaddingLeft();
    }

    /**
     * Converts dp to pixels with the display density, e.g. 4dp at density 2 gives 8px.
     */
    private float dpToPx(float dpValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpValue, getResources().getDisplayMetrics());
    }

    private ColorStateList mThumbColor;
    private int mThumbInRadius;
    /**
     * Inner radius the press animation settles on while pressed, and the base of the fast-move
     * stretch in onDraw.
     */
    private float mThumbScaleInRadius;

    private float mThumbOutRadius;
    /**
     * Outer radius the press animation settles on while pressed.
     */
    private float mThumbScaleOutRadius;

    private ColorStateList mProgressColor;
    private ColorStateList mBackgroundColor;
    private float mBackgroundRadius;
    private int mBackgroundHighlightColor;
    private int mThumbShadowRadius;
    private int mThumbShadowColor;

    /**
     * Cancelling first makes a repeated press restart the set from its first frame.
     */
    private void touchAnim() {
        if (mTouchAnimator.isRunning()) {
            mTouchAnimator.cancel();
        }
        mTouchAnimator.start();
    }

    /**
     * Returns the thumb and track to rest size and fades the shadow to 0 over 120ms.
     */
    private void releaseAnim() {
        if (mAnimator == null) {
            mAnimator = new ValueAnimator();
        }

        // The press set is cancelled first so its listeners stop overwriting the same mCur* fields
        // during the release.
        mTouchAnimator.cancel();
        mAnimator.cancel();
        PropertyValuesHolder thumbInValue = PropertyValuesHolder.ofFloat("radiusIn", mCurThumbInRadius, mThumbInRadius);
        PropertyValuesHolder thumbOutValue = PropertyValuesHolder.ofFloat("radiusOut", mCurThumbOutRadius, mThumbOutRadius);
        PropertyValuesHolder thumbShadowValue = PropertyValuesHolder.ofInt("thumbShadowRadius", mCurThumbShadowRadius, 0);
        PropertyValuesHolder bgHRadiusValue = PropertyValuesHolder.ofFloat("backgroundRadius", mCurBackgroundRadius, mBackgroundRadius);

        mAnimator.setValues(thumbInValue, thumbOutValue, thumbShadowValue, bgHRadiusValue);
        mAnimator.setDuration(120);

        // Cubic curve with control points (0,0) and (0.2,1), an ease-out.
        Interpolator valueInterpolator = PathInterpolatorCompat.create(0.f, 0.f, 0.2f, 1.f);
        mAnimator.setInterpolator(valueInterpolator);

        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mCurThumbInRadius = (float) animation.getAnimatedValue("radiusIn");
                mCurThumbOutRadius = (float) animation.getAnimatedValue("radiusOut");
                mCurThumbShadowRadius = (int) animation.getAnimatedValue("thumbShadowRadius");
                mCurBackgroundRadius = (float) animation.getAnimatedValue("backgroundRadius");
                invalidate();
            }
        });
        mAnimator.start();
    }

    /**
     * Must run after the attribute radii are read, because the animators below copy
     * mBackgroundRadius and the thumb radii when they are built.
     */
    private void initAnimator() {
        mFastMoveSpring.setSpringConfig(mFastMoveSpringConfig);
        mFastMoveSpring.addListener(new SpringListener() {
            @Override
            public void onSpringEndStateChange(Spring spring) {

            }

            @Override
            public void onSpringActivate(Spring spring) {

            }

            @Override
            public void onSpringUpdate(Spring spring) {
                // While the view is disabled the offset is forced to 0, so no stretch is drawn.
                if (mFastMoveScaleOffsetX != spring.getCurrentValue()) {
                    if (isEnabled()) {
                        mFastMoveScaleOffsetX = (float) spring.getCurrentValue();
                        invalidate();
                    } else {
                        mFastMoveScaleOffsetX = 0;
                        invalidate();
                    }
                }
            }

            @Override
            public void onSpringAtRest(Spring spring) {

            }
        });

        // Set on the AnimatorSet, this interpolator is applied to each child animation.
        Interpolator mTouchInAnimInterpolator = PathInterpolatorCompat.create(0.3f, 0f, 0.1f, 1f);
        mTouchAnimator.setInterpolator(mTouchInAnimInterpolator);

        // Grows the track to twice its height over 115ms; mOut does not write
        // mCurBackgroundRadius, so the track stays doubled until releaseAnim shrinks it.
        ValueAnimator mIn1 = ValueAnimator.ofFloat(mBackgroundRadius, mBackgroundRadius * 2f);
        mIn1.setDuration(115);
        mIn1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mCurBackgroundRadius = (float) animation.getAnimatedValue();
                float value = animation.getAnimatedFraction();
                // Inner radius goes from its base to 1.417 times its base; with an 8px base it is
                // 9.668px at fraction 0.5 and 11.336px at the end.
                mCurThumbInRadius = mThumbInRadius + (mThumbInRadius * 1.417f - mThumbInRadius) * value;
                mCurThumbOutRadius = mThumbOutRadius + (mThumbOutRadius * 1.722f - mThumbOutRadius) * value;
                invalidate();
            }
        });

        // Starts after 115ms, when mIn1 ends, and runs 87ms, so both phases end at 202ms together
        // with mIn2; only its fraction is used.
        ValueAnimator mOut = ValueAnimator.ofFloat(mBackgroundRadius * 2f, mBackgroundRadius);
        mOut.setStartDelay(115);
        mOut.setDuration(87);
        mOut.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = animation.getAnimatedFraction();
                // Shrinks from the 1.417x peak to mThumbScaleInRadius; with defaults of 4dp and
                // 3.67dp the inner dot grows to about 5.67dp and settles at 3.67dp.
                mCurThumbInRadius = mThumbScaleInRadius + (mThumbInRadius * 1.417f - mThumbScaleInRadius) * (1f - value);
                mCurThumbOutRadius = mThumbScaleOutRadius + (mThumbOutRadius * 1.722f - mThumbScaleOutRadius) * (1f - value);
                invalidate();
            }
        });

        // Fades the shadow in from 0 over the whole 202ms; its listener does not invalidate and
        // relies on the redraws of mIn1 and mOut.
        ValueAnimator mIn2 = ValueAnimator.ofInt(0, mThumbShadowRadius);
        mIn2.setDuration(202);
        mIn2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mCurThumbShadowRadius = (int) animation.getAnimatedValue();
            }
        });
        // All three start together; mOut is held back only by its start delay.
        mTouchAnimator.play(mIn1).with(mOut).with(mIn2);
    }

    private void initView() {
        // Touch slop is the distance a finger must move before a press becomes a drag.
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        mExploreByTouchHelper = new PatternExploreByTouchHelper(this);
        ViewCompat.setAccessibilityDelegate(this, mExploreByTouchHelper);
        // 1 is IMPORTANT_FOR_ACCESSIBILITY_YES.
        ViewCompat.setImportantForAccessibility(this, 1);
        mExploreByTouchHelper.invalidateRoot();

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
    }

    public ColorAbsorbSeekBar(Context context) {
        this(context, null);
    }

    public ColorAbsorbSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, AttrRes.colorAbsorbSeekBarStyle);
    }

    /**
     * Order matters: the attributes are read first, then initView builds the paint, ensureThumb
     * sets the rest radii and initAnimator builds the animators from them.
     */
    public ColorAbsorbSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ColorDarkModeUtil.setForceDarkAllow(this, false);

        TypedArray a = context.obtainStyledAttributes(attrs,
                StyleableAttrs.ColorAbsorbSeekBar, defStyleAttr, 0);

        mThumbColor = a.getColorStateList(StyleableAttrs.ColorAbsorbSeekBar_colorAbsorbSeekBarThumbColor);
        // getDimensionPixelSize rounds the attribute to whole pixels; the defaults are cut to int
        // pixels before use.
        mThumbInRadius = a.getDimensionPixelSize(StyleableAttrs.ColorAbsorbSeekBar_colorAbsorbSeekBarThumbRadius, (int) dpToPx(4));
        mThumbScaleInRadius = a.getDimensionPixelSize(StyleableAttrs.ColorAbsorbSeekBar_colorAbsorbSeekBarThumbScaleRadius, (int) dpToPx(3.67f));

        mThumbOutRadius = a.getDimensionPixelSize(StyleableAttrs.ColorAbsorbSeekBar_colorAbsorbSeekBarProgressRadius, (int) dpToPx(6));
        mThumbScaleOutRadius = a.getDimensionPixelSize(StyleableAttrs.ColorAbsorbSeekBar_colorAbsorbSeekBarProgressScaleRadius, (int) dpToPx(7));

        mProgressColor = a.getColorStateList(StyleableAttrs.ColorAbsorbSeekBar_colorAbsorbSeekBarProgressColor);

        mBackgroundColor = a.getColorStateList(StyleableAttrs.ColorAbsorbSeekBar_colorAbsorbSeekBarBackgroundColor);

        mBackgroundRadius = a.getDimensionPixelSize(StyleableAttrs.ColorAbsorbSeekBar_colorAbsorbSeekBarBackgroundRadius, (int) dpToPx(1));
        mBackgroundHighlightColor = a.getColor(StyleableAttrs.ColorAbsorbSeekBar_colorAbsorbSeekBarBackgroundHighlightColor, getResources().getColor(ColorResource.color_seekbar_background_highlight_color));
        // The shadow radius also sets the horizontal inset of both track ends and the default
        // height in onMeasure.
        mThumbShadowRadius = a.getDimensionPixelOffset(StyleableAttrs.ColorAbsorbSeekBar_colorAbsorbSeekBarThumbShadowRadius, (int) dpToPx(14));
        mThumbShadowColor = a.getColor(StyleableAttrs.ColorAbsorbSeekBar_colorAbsorbSeekBarThumbShadowColor, getResources().getColor(ColorResource.color_seekbar_thumb_shadow_color));
        a.recycle();

        initView();
        ensureThumb();
        initAnimator();
    }

    /**
     * 设置SeekBar的最大progress值
     */
    public void setMax(int max) {
        // Rejects zero or negative max and any max below the current progress, so progress has to
        // be lowered before max is.
        if (max <= 0) {
            throw new IllegalArgumentException("max cannot be greater than max");
        }

        if (mProgress > max) {
            throw new IllegalArgumentException("progress cannot be greater than max");
        }

        mMax = max;
    }

    /**
     * 获取SeekBar最大progress值
     */
    public int getMax() {
        return mMax;
    }

    /**
     * 获取SeekBar当前progress值
     */
    public int getProgress() {
        return mProgress;
    }

    /**
     * 设置SeekBar的吸附点数据，其内容是根据progress值占比来设置的
     */
    public void setAbsorbValues(float... values) {
        // Null leaves the previous snap points in place; the array is copied, so later changes to
        // the caller's array have no effect.
        if (values == null) {
            return;
        }

        mAbsorbValues = Arrays.copyOf(values, values.length);
    }

    /**
     * Any value is accepted; it is multiplied by the track length in trackTouchEvent to give the
     * band half-width.
     */
    public void setAbsorbRatio(float absorbRatio) {
        mAbsorbRatio = absorbRatio;
    }

    /**
     * Puts the drawn radii at their rest sizes with no shadow, as before any touch.
     */
    private void ensureThumb() {
        mCurThumbOutRadius = mThumbOutRadius;
        mCurThumbInRadius = mThumbInRadius;

        mCurBackgroundRadius = mBackgroundRadius;
        mCurThumbShadowRadius = 0;
    }

    /**
     * A null list gives the default color; otherwise the color matches the current drawable state,
     * for example pressed.
     */
    private int getColor(ColorStateList colorStateList, int defaultColor) {
        return colorStateList == null ? defaultColor :
                colorStateList.getColorForState(getDrawableState(), defaultColor);
    }

    /**
     * Screen X of the thumb centre from mThumbOffsetX, clamped to the track. With width 400,
     * padding 10 on each side and shadow radius 20, the track is 340 long; offset 100 gives 130 in
     * LTR and 270 in RTL, within 30 to 370.
     */
    public float getThumbCenter() {
        int trackLength = getWidth() - getEnd() - 2 * mThumbShadowRadius - getStart();
        float changeThumbOffsetX = mThumbOffsetX;
        if (isLayoutRtl()) {
            changeThumbOffsetX = getStart() - mThumbOffsetX + trackLength + mThumbShadowRadius;
        } else {
            changeThumbOffsetX = getStart() + mThumbOffsetX + mThumbShadowRadius;
        }
        return Math.max(getStart() + mThumbShadowRadius, Math.min(getStart() + mThumbShadowRadius + trackLength, changeThumbOffsetX));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height;
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Unless the height is EXACTLY given, the view is as tall as the shadow diameter, e.g.
        // 28dp with the default 14dp radius; the width is always the spec size.
        if (mode != MeasureSpec.EXACTLY) {
            height = (int) Math.round(2 * mThumbShadowRadius);
        } else {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        setMeasuredDimension(measuredWidth, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final boolean isLayoutRtl = isLayoutRtl();

        // 画底部背景
        mPaint.setColor(SeekBarHelper.getDefaultColor(this, mBackgroundColor));
        // The background reaches past each track end by its radius, so its round caps are centred
        // on the ends of the thumb's path.
        float backgroundBottomLeft = getStart() + mThumbShadowRadius - mBackgroundRadius;
        float backgroundBottomRight = getWidth() - getEnd() - mThumbShadowRadius + mBackgroundRadius;

        float trackLength = getWidth() - getEnd() - 2 * mThumbShadowRadius - getStart();

        mBackgroundRect.set(backgroundBottomLeft,
                (getHeight() >> 1) - mCurBackgroundRadius,
                backgroundBottomRight,
                (getHeight() >> 1) + mCurBackgroundRadius);
        canvas.drawRoundRect(mBackgroundRect, mCurBackgroundRadius, mCurBackgroundRadius, mPaint);

        // After setProgress the offset is rebuilt from progress here, so the next drag continues
        // from the programmatic position.
        if (mShouldCalculateThumbX) {
            mThumbOffsetX = mProgress / ((float) mMax) * trackLength;
            mShouldCalculateThumbX = false;
        }

        // 画thumb
        float thumbX;
        // The thumb is drawn from mProgress, not from mThumbOffsetX, so it moves in whole progress
        // steps. With track 340, start 30 and progress 25 of 100 it sits at 115 in LTR and 285 in
        // RTL.
        if (isLayoutRtl) {
            thumbX = getStart() + mThumbShadowRadius + trackLength - mProgress * trackLength / mMax;
        } else {
            thumbX = getStart() + mThumbShadowRadius + mProgress * trackLength / mMax;
        }
        thumbX = Math.max(getStart() + mThumbShadowRadius, Math.min(getStart() + mThumbShadowRadius + trackLength, thumbX));

        mPaint.setColor(getColor(mProgressColor, SeekBarHelper.DEFAULT_PROGRESS_COLOR));

        float thumbShadowLeft = thumbX - mCurThumbShadowRadius;
        float thumbShadowRight = thumbX + mCurThumbShadowRadius;

        float thumbInLeft = thumbX - mCurThumbInRadius;
        float thumbInRight = thumbX + mCurThumbInRadius;

        float thumbOutLeft = thumbX - mCurThumbOutRadius;
        float thumbOutRight = thumbX + mCurThumbOutRadius;

        // Stretch length is 4 times the pressed inner radius times the spring value; with 7px and
        // 0.5 that is 14px. A positive value moves the left edges left, a negative value moves the
        // right edges right, so the thumb stretches behind the direction of motion.
        float fastMoveOffset = 2 * 2 * mThumbScaleInRadius * mFastMoveScaleOffsetX;
        if (mFastMoveScaleOffsetX > 0) {
            thumbShadowLeft -= fastMoveOffset;
            thumbInLeft -= fastMoveOffset;
            thumbOutLeft -= fastMoveOffset;
        } else {
            thumbShadowRight -= fastMoveOffset;
            thumbInRight -= fastMoveOffset;
            thumbOutRight -= fastMoveOffset;
        }

        // Drawn back to front: shadow, then the outer ring in progress color, then the inner dot
        // in thumb color.
        mPaint.setColor(mThumbShadowColor);
        canvas.drawRoundRect(
                thumbShadowLeft,
                (getHeight() >> 1) - mCurThumbShadowRadius,
                thumbShadowRight,
                (getHeight() >> 1) + mCurThumbShadowRadius,
                mCurThumbShadowRadius, mCurThumbShadowRadius,
                mPaint);

        mPaint.setColor(SeekBarHelper.getColor(this, mProgressColor, SeekBarHelper.DEFAULT_PROGRESS_COLOR));

        canvas.drawRoundRect(
                thumbOutLeft,
                (getHeight() >> 1) - mCurThumbOutRadius,
                thumbOutRight,
                (getHeight() >> 1) + mCurThumbOutRadius,
                mCurThumbOutRadius, mCurThumbOutRadius,
                mPaint);

        mPaint.setColor(SeekBarHelper.getColor(this, mThumbColor, Color.WHITE));
        canvas.drawRoundRect(
                thumbInLeft,
                (getHeight() >> 1) - mCurThumbInRadius,
                thumbInRight,
                (getHeight() >> 1) + mCurThumbInRadius,
                mCurThumbInRadius, mCurThumbInRadius,
                mPaint);
    }

    private int getProgressLimit(int progress) {
        return Math.max(0, Math.min(progress, mMax));
    }

    /**
     * 计算progress
     *
     * 当前手指位置，水平滑动的距离
     */
    private void trackTouchEvent(MotionEvent event) {
        // Moves are applied as deltas from the last applied X, not from the down point, so
        // snapping can hold the thumb while the finger keeps moving.
        float currentX = event.getX();
        float deltaX = currentX - mLastX;
        // In RTL the delta is negated, so mThumbOffsetX always counts from the start side of the
        // track.
        if (isLayoutRtl()) {
            deltaX = -deltaX;
        }

        int trackLength = getWidth() - getEnd() - 2 * mThumbShadowRadius - getStart();
        mThumbOffsetX = mThumbOffsetX + deltaX;
        mThumbOffsetX = Math.max(0, Math.min(trackLength, mThumbOffsetX));

        int oldProgress = mProgress;
        if (mAbsorbValues != null) {
            float absorbSpace = mAbsorbRatio * trackLength;
            boolean isLayoutRtl = isLayoutRtl();
            // 向正方向滑动，true。否则False
            boolean isPositiveSlide = currentX - mLastX > 0;
            // 向负方向滑动，true。否则False
            boolean isNegativeSlide = currentX - mLastX < 0;
            // Only the first point whose band contains the thumb is handled; the loop breaks even
            // if no snap happens.
            for (float absorbValue : mAbsorbValues) {
                float absorbLeftX = trackLength * absorbValue;

                // A snap happens only when the thumb approaches the point. On a 1000px track with
                // ratio 0.009 and value 0.4, a thumb at 395 moving forward is set to 400, giving
                // progress 40 of 100; moving away from 400 does not snap.
                if (mThumbOffsetX >= absorbLeftX - absorbSpace && mThumbOffsetX <= absorbLeftX + absorbSpace) {
                    if (isLayoutRtl) {
                        if (isPositiveSlide && mThumbOffsetX > absorbLeftX) {
                            mThumbOffsetX = absorbLeftX;
                            mIsAbsorb = true;
                        } else if (isNegativeSlide && mThumbOffsetX < absorbLeftX) {
                            mThumbOffsetX = absorbLeftX;
                            mIsAbsorb = true;
                        }
                    } else {
                        if (isPositiveSlide && mThumbOffsetX < absorbLeftX) {
                            mThumbOffsetX = absorbLeftX;
                            mIsAbsorb = true;
                        } else if (isNegativeSlide && mThumbOffsetX > absorbLeftX) {
                            mThumbOffsetX = absorbLeftX;
                            mIsAbsorb = true;
                        }
                    }
                    break;
                }
            }
        }
        // Progress is the rounded share of the track; 170 on a 340px track with max 100 gives 50.
        mProgress = Math.round(mThumbOffsetX * mMax / trackLength);
        invalidate();

        if (oldProgress != mProgress && mOnSeekBarChangeListener != null) {
            mOnSeekBarChangeListener.onProgressChanged(this, mProgress, true);
        }

        // Velocity is in pixels per 100ms, so the 95 threshold in startFastMoveAnimation is 950
        // pixels per second.
        mVelocityTracker.computeCurrentVelocity(100);
        float xVelocity = mVelocityTracker.getXVelocity();
        startFastMoveAnimation(xVelocity);
    }

    /**
     * 手指移动超过触摸阈值后开始拖动
     */
    private void startDrag(MotionEvent event) {
        // Pressed state changes the drawable state that the ColorStateList colors are resolved
        // against.
        setPressed(true);

        onStartTrackingTouch();
        attemptClaimDrag();
    }

    /**
     * Fast moves in either direction set the spring target to 1 or -1 and slower ones set it to 0,
     * so the stretch eases away when the finger slows.
     */
    private void startFastMoveAnimation(float xVelocity) {
        if (xVelocity >= 95) {
            mFastMoveSpring.setEndValue(1.0);
        } else if (xVelocity <= -95) {
            mFastMoveSpring.setEndValue(-1.0);
        } else {
            mFastMoveSpring.setEndValue(0);
        }
    }

    /**
     * Stops a scrolling parent from taking the gesture once the drag has started.
     */
    private void attemptClaimDrag() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar consumes no events, so touches go to other views.
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mIsDragging = false;
                mTouchDownX = event.getX();
                mLastX = event.getX();
                // ACTION_DOWN is always consumed below, so the later moves of the gesture reach
                // this view.
                mVelocityTracker = VelocityTracker.obtain();
                mVelocityTracker.addMovement(event);
                break;
            case MotionEvent.ACTION_MOVE:
                mVelocityTracker.addMovement(event);
                if (mIsDragging) {
                    // While snapped, moves within the touch slop of the snap point are ignored.
                    // mLastX is updated before trackTouchEvent, so that call sees a zero delta and
                    // the thumb leaves from the snap point on the next move.
                    if (mIsAbsorb) {
                        float currentX = event.getX();
                        if (Math.abs(currentX - mLastX) > mTouchSlop) {
                            mIsAbsorb = false;
                            mLastX = currentX;
                            trackTouchEvent(event);
                        }
                    } else {
                        trackTouchEvent(event);
                        mLastX = event.getX();
                    }
                } else if (SeekBarHelper.touchInSeekBar(event, this)) {
                    // Start dragging once the finger has moved past the touch slop
                    float currentX = event.getX();
                    // The slop is measured from the down point; once it is passed the thumb jumps
                    // to the finger and mLastX becomes the base for later deltas.
                    if (Math.abs(currentX - mTouchDownX) > mTouchSlop) {
                        startDrag(event);
                        invalidateProgress(event);
                        touchAnim();
                        mLastX = currentX;
                    }
                } else {
                    // A move outside the bar before a drag starts is not consumed; once dragging,
                    // moves outside the bar still track.
                    return false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // The stretch always relaxes on release or cancel.
                mFastMoveSpring.setEndValue(0);
                if (mIsDragging) {
                    onStopTrackingTouch();
                    setPressed(false);
                } else {
                    // Touch up when we never crossed the touch slop threshold,
                    // should be interpreted as a tap-seek to that location.
                    if (event.getAction() == MotionEvent.ACTION_UP && SeekBarHelper.touchInSeekBar(event, this)) {
                        onStartTrackingTouch();
                        invalidateProgress(event);
                        onStopTrackingTouch();
                    }
                }
                // Runs for every release or cancel, including a tap that never started a drag.
                releaseAnim();
                break;
        }

        return true;
    }

    /**
     * Maps the touch X directly to an offset, clamped to the track ends. With track ends 30 and
     * 370, x=200 gives offset 170 and progress 50; in RTL x=100 gives 340-100+30=270 and progress
     * 79.
     */
    private void invalidateProgress(MotionEvent event) {
        int oldProgress = mProgress;
        float eventExactlyX = event.getX();
        float trackLeftOffsetX = (getStart() + mThumbShadowRadius);
        float trackRightOffsetX = (getWidth() - getEnd() - mThumbShadowRadius);
        // The track length is cut to whole pixels here, while trackTouchEvent computes it as an
        // int from the same terms.
        int trackLength = (int) (trackRightOffsetX - trackLeftOffsetX);
        if (isLayoutRtl()) {
            if (eventExactlyX > trackRightOffsetX) {
                mThumbOffsetX = 0;
            } else if (eventExactlyX < trackLeftOffsetX) {
                mThumbOffsetX = trackLength;
            } else {
                mThumbOffsetX = trackLength - eventExactlyX + trackLeftOffsetX;
            }
        } else {
            if (eventExactlyX < trackLeftOffsetX) {
                mThumbOffsetX = 0;
            } else if (eventExactlyX > trackRightOffsetX) {
                mThumbOffsetX = trackLength;
            } else {
                mThumbOffsetX = eventExactlyX - trackLeftOffsetX;
            }
        }
        mProgress = Math.round(mThumbOffsetX * mMax / trackLength);
        invalidate();
        if (oldProgress != mProgress && mOnSeekBarChangeListener != null) {
            mOnSeekBarChangeListener.onProgressChanged(this, mProgress, true);
        }
    }

    /**
     * The new radius is only copied into the press animators when they are rebuilt, which is why
     * the set is replaced.
     */
    public void setBackgroundRadius(float radius){
        mBackgroundRadius = radius;
        // The previous spring listener and press animators are replaced before being rebuilt.
        mTouchAnimator.cancel();
        mTouchAnimator = new AnimatorSet();
        mFastMoveSpring.removeAllListeners();
        initAnimator();
        invalidate();
    }

    @Override
    public boolean isLayoutRtl() {
        return getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Posts the announcement after 100ms and removes any pending one first, so quick repeated
     * calls announce only once, with the progress at run time.
     */
    private void scheduleAccessibilityEventSender() {
        if (mAccessibilityEventSender == null) {
            mAccessibilityEventSender = new AccessibilityEventSender();
        } else {
            removeCallbacks(mAccessibilityEventSender);
        }
        postDelayed(mAccessibilityEventSender, 100);
    }

    private class AccessibilityEventSender implements Runnable {
        @Override
        public void run() {
            announceForAccessibility("" + mProgress);
        }
    }

    /**
     * Negative values are rejected, but no upper bound is checked here; the listener is not called
     * for this change.
     */
    public void setProgress(int progress) {
        if (progress < 0) {
            throw new IllegalArgumentException("progress must be greater than zero");
        }

        mProgress = progress;
        mShouldCalculateThumbX = true;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops a pending announcement so it does not run after the view leaves the window.
        if (mAccessibilityEventSender != null) {
            removeCallbacks(mAccessibilityEventSender);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The release animation runs first, so a bar disabled mid-press returns to rest size.
        releaseAnim();
        super.setEnabled(enabled);
    }

    /**
     * mIsDragging set here is what onTouchEvent checks to tell a drag from a tap.
     */
    void onStartTrackingTouch() {
        mIsDragging = true;
        if (mOnSeekBarChangeListener != null) {
            mOnSeekBarChangeListener.onStartTrackingTouch(this);
        }
    }

    void onStopTrackingTouch() {
        mIsDragging = false;
        if (mOnSeekBarChangeListener != null) {
            mOnSeekBarChangeListener.onStopTrackingTouch(this);
        }
    }

    /**
     * Exposes one virtual view, id 0, covering the whole bar.
     */
    private final class PatternExploreByTouchHelper extends ExploreByTouchHelper {

        private Rect mTempRect = new Rect();

        public PatternExploreByTouchHelper(View forView) {
            super(forView);
        }

        @Override
        protected int getVirtualViewAt(float x, float y) {
            // Touches outside the bounds return -1, which ExploreByTouchHelper uses as the host
            // id.
            return (x >= 0 && x <= getWidth() && y >= 0 && y <= getHeight()) ?
                    0 : -1;
        }

        @Override
        protected void getVisibleVirtualViews(List<Integer> virtualViewIds) {
            for (int i = 0; i < 1; ++i) {
                virtualViewIds.add(i);
            }
        }

        @Override
        protected void onPopulateNodeForVirtualView(int virtualViewId, AccessibilityNodeInfoCompat node) {
            // The node text is the progress number; ExploreByTouchHelper requires bounds to be set
            // for each virtual node.
            node.setText("" + mProgress);
            node.setClassName(ColorAbsorbSeekBar.class.getName());
            node.setBoundsInParent(getBoundsForVirtualView(virtualViewId));
        }

        @Override
        protected boolean onPerformActionForVirtualView(
                int virtualViewId, int action, Bundle arguments) {
            // Sends a selected event and returns false, so the action is reported as not handled.
            sendEventForVirtualView(virtualViewId, AccessibilityEvent.TYPE_VIEW_SELECTED);
            return false;
        }

        @Override
        public void onPopulateAccessibilityEvent(
                View host, AccessibilityEvent event) {
            super.onPopulateAccessibilityEvent(host, event);
        }

        @Override
        public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
            super.onInitializeAccessibilityNodeInfo(host, info);
            if (isEnabled()) {
                int progress = getProgress();
                // Scroll actions are offered only where progress can still move: backward above 0
                // and forward below max.
                if (progress > 0) {
                    info.addAction(AccessibilityNodeInfoCompat.ACTION_SCROLL_BACKWARD);
                }
                if (progress < getMax()) {
                    info.addAction(AccessibilityNodeInfoCompat.ACTION_SCROLL_FORWARD);
                }
            }
        }

        @Override
        protected void onPopulateEventForVirtualView(int virtualViewId, AccessibilityEvent event) {
            // The event text is the simple name of this helper class, with max as the item count
            // and progress as the index.
            String content = this.getClass().getSimpleName();
            event.getText().add(content);
            event.setItemCount(mMax);
            event.setCurrentItemIndex(mProgress);
        }

        /**
         * The same Rect is returned on every call, so a caller must copy it before keeping it.
         */
        private Rect getBoundsForVirtualView(int virtualViewId) {
            mTempRect.left = 0;
            mTempRect.top = 0;
            mTempRect.right = getWidth();
            mTempRect.bottom = getHeight();

            return mTempRect;
        }
    }

    public interface OnSeekBarChangeListener {
        /**
         * Every call made by this class passes true for fromUser.
         */
        void onProgressChanged(ColorAbsorbSeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(ColorAbsorbSeekBar seekBar);

        void onStopTrackingTouch(ColorAbsorbSeekBar seekBar);
    }

    /**
     * Only one listener is kept; a new one replaces the old, and null stops callbacks.
     */
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        mOnSeekBarChangeListener = l;
    }
}
