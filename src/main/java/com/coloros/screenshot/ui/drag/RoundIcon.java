/*
 * Draws a circular button whose fill color, icon tint and scale animate between resting, highlight
 * and pressed colors, and fades the whole view in and out. The animators write the current colors
 * into fields on each frame, and onDraw reads them to fill a circle with mBgColor and draw the
 * icon tinted with mTintColor. Tint, flash and touch animations all pass through
 * updateAndStartAnimatorSet, which cancels the running set before starting the next, so only one
 * of them plays at a time. setTintEnabled rewrites the color endpoints, and while disabled the
 * start methods and touch handling do nothing. Clicks reach the listener through a wrapper that
 * delays them so the press animation can play first.
 */
package com.coloros.screenshot.ui.drag;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.OplusBezierInterpolator;
import android.view.animation.PathInterpolator;

import androidx.annotation.Nullable;

import com.coloros.screenshot.common.graphics.ColorUtils;
import com.lanmenix.talnoren.R;

import static app.feature.LongShotConfig.TimingParams.CAPTURE_FLOAT_ICON_ANIM;
import static app.feature.LongShotConfig.TimingParams.CAPTURE_FLOAT_V2_ICON_ENTER;
import static app.feature.LongShotConfig.TimingParams.CAPTURE_FLOAT_V2_ICON_ENTER_DELAY;
import static app.feature.LongShotConfig.TimingParams.CAPTURE_FLOAT_V2_ICON_EXIT;
import static app.feature.LongShotConfig.TimingParams.CAPTURE_FLOAT_V2_ICON_TINT_ANIM;
import static app.feature.LongShotConfig.TimingParams.CAPTURE_FLOAT_V2_ICON_TINT_BACK_DELAY;
import static app.feature.LongShotConfig.TimingParams.CAPTURE_FLOAT_V2_ICON_TOUCH_ANIM;
import static app.feature.LongShotConfig.FloatParams.CAPTURE_FLOAT_ICON_ANIM_SCALE;
import static app.feature.LongShotConfig.FloatParams.CAPTURE_FLOAT_V2_ICON_ANIM_SCALE;
import static app.feature.LongShotConfig.FloatParams.CAPTURE_FLOAT_V2_ICON_DISABLED_ALPHA;
import static app.feature.LongShotConfig.FloatParams.CAPTURE_FLOAT_V2_ICON_TOUCH_LIGHTNESS;
import static app.feature.LongShotConfig.FloatParams.CAPTURE_FLOAT_V2_ICON_TOUCH_SCALE;
import static app.log.ShotUtils.scaleByAnimation;

/**
 * Round icon drawn on a tinted circular background, with tint, touch and alpha animations.
 */
public class RoundIcon extends View {
    /**
     * Easing curves: the V2 tint and back curves drive the highlight and its return,
     * mIconInterpolator and mIconScaleInterpolator drive the non-V2 pulse, and the alpha pair
     * drives the enter and exit fades.
     */
    private final Interpolator mIconInterpolator = new PathInterpolator(0.25f, 0f, 0.38f, 1f);
    private final Interpolator mIconScaleInterpolator = new PathInterpolator(0.42f, 0f, 0.42f, 1f);
    private final Interpolator mIconTintInterpolatorV2 = new PathInterpolator(0.27f, 0f, 0.43f, 1f);
    private final Interpolator mIconBackInterpolatorV2 = new PathInterpolator(0.43f, 0f, 0.43f, 1f);
    private final Interpolator mAlphaEnterInterpolator = new PathInterpolator(0.3f, 0f, 0.33f, 1f);
    private final Interpolator mAlphaExitInterpolator =
            new OplusBezierInterpolator(0.05, 0, 0.1, 1, true);
    private final Interpolator mTouchInterpolator = new PathInterpolator(.4f, 0f, 0.2f, 1f);

    /**
     * Each duration is read once per view, when it is constructed, from the config value passed
     * through scaleByAnimation.
     */
    private final long mEnterDuration = scaleByAnimation(CAPTURE_FLOAT_V2_ICON_ENTER.getValue());
    private final long mEnterDelay = scaleByAnimation(CAPTURE_FLOAT_V2_ICON_ENTER_DELAY.getValue());
    private final long mExitDuration = scaleByAnimation(CAPTURE_FLOAT_V2_ICON_EXIT.getValue());
    private final long mTouchDuration =
            scaleByAnimation(CAPTURE_FLOAT_V2_ICON_TOUCH_ANIM.getValue());
    private final long mTintDuration = scaleByAnimation(CAPTURE_FLOAT_ICON_ANIM.getValue());
    private final long mTintDurationV2 = scaleByAnimation(CAPTURE_FLOAT_V2_ICON_TINT_ANIM.getValue());
    private final long mFlashTintBackDelay =
            scaleByAnimation(CAPTURE_FLOAT_V2_ICON_TINT_BACK_DELAY.getValue());
    /**
     * Extra milliseconds added to mTintDurationV2 before a delayed click reaches the listener.
     */
    private final long mClickActionDelay = 50;

    /**
     * mAnimScale is the peak of the non-V2 pulse, mAnimScaleV2 is held while highlighted,
     * mDisabledAlpha caps alpha while disabled, and mTouchScale is held while pressed.
     */
    private final float mAnimScale = CAPTURE_FLOAT_ICON_ANIM_SCALE.getValue();
    private final float mAnimScaleV2 = CAPTURE_FLOAT_V2_ICON_ANIM_SCALE.getValue();
    private final float mDisabledAlpha = CAPTURE_FLOAT_V2_ICON_DISABLED_ALPHA.getValue();
    private final float mTouchScale = CAPTURE_FLOAT_V2_ICON_TOUCH_SCALE.getValue();
    private final int mNormalBgColor;
    private final int mHighLightBgColor;
    private final int mTouchBgColor;
    private final int mNormalTintColor;
    private final int mHighLightTintColor;
    private final int mTouchTintColor;
    private boolean mTintEnabled;
    /**
     * False until an enter fade ends, then true until an exit fade ends, because onAnimationStart
     * keeps the pre-fade value; setTintEnabled applies alpha directly only while this is true.
     */
    private boolean mIsShowing;
    /**
     * Used as the diameter of the drawn circle: drawBg centers it at mRadius / 2 with radius
     * mRadius / 2.
     */
    private float mRadius;
    /**
     * Colors drawn on the next frame, written by the update listeners and by the reset paths.
     */
    private int mBgColor;
    private int mTintColor;
    /**
     * Endpoints that the animators are built from: start is the resting color, end the highlight
     * and touch the pressed color; disabling sets all three to the normal colors.
     */
    private int mCurrentStartBgColor;
    private int mCurrentStartTintColor;
    private int mCurrentEndBgColor;
    private int mCurrentEndTintColor;
    private int mCurrentTouchBgColor;
    private int mCurrentTouchTintColor;
    /**
     * Full alpha the view fades to: 1 when enabled and mDisabledAlpha when disabled.
     */
    private float mDrawAlpha;
    private Paint mPaint;
    private Drawable mDrawable;
    /**
     * The one running tint, flash or touch set; it is null after detach.
     */
    private AnimatorSet mAnimatorSet = new AnimatorSet();
    private Context mContext;
    @Nullable
    private Runnable mOnTouchReceiveAction;
    @Nullable
    private Runnable mOnTouchIdleAction;
    @Nullable
    private OnClickListener mOnClickListener;

    public RoundIcon(Context context) {
        this(context, null);
    }

    public RoundIcon(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Passed with the normal colors to ColorUtils.updateLightness to derive the pressed
        // colors.
        float lightness = CAPTURE_FLOAT_V2_ICON_TOUCH_LIGHTNESS.getValue();
        mContext = context;
        mTintEnabled = true;
        mIsShowing = false;

        mNormalBgColor = context.getColor(R.color.float_icon_bg_color);
        mHighLightBgColor = context.getColor(R.color.float_icon_bg_change_color);
        mTouchBgColor = ColorUtils.updateLightness(mNormalBgColor, lightness);
        mNormalTintColor = context.getColor(R.color.float_icon_tint_color);
        mHighLightTintColor = context.getColor(R.color.float_icon_tint_change_color);
        mTouchTintColor = ColorUtils.updateLightness(mNormalTintColor, lightness);
        mRadius = getResources().getDimensionPixelOffset(R.dimen.float_share_long_size);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        mPaint.setAntiAlias(true);

        // Fills the current colors and endpoints, so the view draws its resting colors before any
        // animation runs.
        resetColor();
    }

    /**
     * Builds but does not start a fade. It is never stored in mAnimatorSet, so tint and touch
     * animations don't cancel it and it can run alongside them.
     */
    public Animator getAlphaAnimator(boolean isShow) {
        final ValueAnimator animator = isShow ? ValueAnimator.ofFloat(0f, 1f) :
                ValueAnimator.ofFloat(1f, 0f);
        // Multiplying by mDrawAlpha makes a disabled icon fade only up to mDisabledAlpha. The
        // field is read on every frame, so a setTintEnabled call during the fade changes its
        // target.
        animator.addUpdateListener(animation ->
                setAlpha(mDrawAlpha * (float) animation.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                mIsShowing = !isShow;
                // Sets the first frame's alpha directly, so the fade starts from 0 or from full
                // alpha and not from whatever value the view held before.
                RoundIcon.this.setAlpha(isShow ? 0f : mDrawAlpha);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mIsShowing = isShow;
            }
        });
        // Only the enter fade waits before it starts; the exit fade begins at once.
        if (isShow) {
            animator.setStartDelay(mEnterDelay);
        }

        animator.setDuration(isShow ? mEnterDuration : mExitDuration);
        animator.setInterpolator(isShow ? mAlphaEnterInterpolator : mAlphaExitInterpolator);

        return animator;
    }

    /**
     * Example: with mRadius 120 px and a 48 px wide icon, contentPadding is 36, so the icon spans
     * 36 to 84 and is centered. The vertical offset reuses the width, so the icon is centered
     * vertically when it is as tall as it is wide.
     */
    private void drawBg(Canvas canvas, Drawable drawable) {
        mPaint.setColor(mBgColor);
        canvas.drawCircle(mRadius / 2, mRadius / 2, mRadius / 2, mPaint);
        final float contentPadding = (mRadius - drawable.getIntrinsicWidth()) / 2;
        // save and restore undo the translate, so later drawing on this canvas is not shifted.
        canvas.save();
        canvas.translate(contentPadding, contentPadding);
        // The tint is applied on every draw so the animated mTintColor shows. onDraw mutated the
        // drawable first, so the tint stays on this copy of its state.
        drawable.setTint(mTintColor);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        canvas.restore();
    }

    /**
     * Highlights, then returns after mFlashTintBackDelay, both with V2 curves; its total length is
     * 2 × mTintDurationV2 + mFlashTintBackDelay.
     */
    public AnimatorSet getFlashAnim() {
        final AnimatorSet flashAnim = new AnimatorSet();
        final AnimatorSet flashTint = getTintIconAnim(true);
        final AnimatorSet flashTintBack = getTintIconAnim(false);
        flashTintBack.setStartDelay(mFlashTintBackDelay);
        flashAnim.playSequentially(flashTint,
                flashTintBack);
        return flashAnim;
    }

    public AnimatorSet getTintIconAnim(boolean isTint) {
        return getTintIconAnim(isTint, true);
    }

    /**
     * isTint chooses the direction, start to end or end to start, and isV2 chooses the curves and
     * durations. The endpoints are captured when the set is built, so a setTintEnabled call
     * afterwards doesn't alter a set that is already built.
     */
    public AnimatorSet getTintIconAnim(boolean isTint, boolean isV2) {
        final AnimatorSet set = new AnimatorSet();
        final ValueAnimator bgAnimator;
        if (isTint) {
            bgAnimator =
                    ValueAnimator.ofObject(new ArgbEvaluator(), mCurrentStartBgColor,
                            mCurrentEndBgColor);
            bgAnimator.setInterpolator(isV2  ? mIconTintInterpolatorV2 : mIconInterpolator);
        } else {
            bgAnimator =
                    ValueAnimator.ofObject(new ArgbEvaluator(), mCurrentEndBgColor,
                            mCurrentStartBgColor);
            bgAnimator.setInterpolator(isV2  ? mIconBackInterpolatorV2 : mIconInterpolator);
        }
        bgAnimator.setDuration(isV2 ? mTintDurationV2 : mTintDuration);
        // This listener does not invalidate. The tint animator has the same start and duration,
        // and its invalidate redraws the new background too.
        bgAnimator.addUpdateListener((animation) -> {
            final int currentValue = (int) animation.getAnimatedValue();
            mBgColor = currentValue;
        });

        final ValueAnimator tintAnimator;

        if (isTint) {
            tintAnimator =
                    ValueAnimator.ofObject(new ArgbEvaluator(), mCurrentStartTintColor,
                            mCurrentEndTintColor);
            tintAnimator.setInterpolator(isV2  ? mIconTintInterpolatorV2 : mIconInterpolator);
        } else {
            tintAnimator =
                    ValueAnimator.ofObject(new ArgbEvaluator(), mCurrentEndTintColor,
                            mCurrentStartTintColor);
            tintAnimator.setInterpolator(isV2  ? mIconBackInterpolatorV2 : mIconInterpolator);
        }
        tintAnimator.setDuration(isV2 ? mTintDurationV2 : mTintDuration);

        tintAnimator.addUpdateListener((animation) -> {
            final int currentValue = (int) animation.getAnimatedValue();
            mTintColor = currentValue;
            invalidate();
        });
        Animator scaleAnimator = null;
        // Scale is added only while enabled; with tint disabled the set animates color only.
        if (mTintEnabled) {
            // V2 scales up to mAnimScaleV2 and holds it until the return animation scales back.
            // Non-V2 runs 1 → mAnimScale → 1 in one pass, so the icon ends at normal size while
            // the colors stay highlighted.
            if (isV2) {
                PropertyValuesHolder holderX;
                PropertyValuesHolder holderY;
                if (isTint){
                    holderX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f, mAnimScaleV2);
                    holderY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f, mAnimScaleV2);
                }else {
                    holderX = PropertyValuesHolder.ofFloat(View.SCALE_X, mAnimScaleV2, 1.0f);
                    holderY = PropertyValuesHolder.ofFloat(View.SCALE_Y, mAnimScaleV2, 1.0f);
                }
                scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(this,
                        holderX, holderY);
                scaleAnimator.setDuration(mTintDurationV2);
                scaleAnimator.setInterpolator(isTint  ? mIconTintInterpolatorV2 : mIconBackInterpolatorV2);
            }else {
                scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(this,
                        PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f, mAnimScale, 1.0f),
                        PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f, mAnimScale, 1.0f));
                scaleAnimator.setDuration(mTintDuration);
                scaleAnimator.setInterpolator(mIconScaleInterpolator);
            }
        }
        if (scaleAnimator !=  null) {
            set.playTogether(bgAnimator, tintAnimator, scaleAnimator);
        } else {
            set.playTogether(bgAnimator, tintAnimator);
        }
        return set;
    }

    /**
     * The release animation always starts from the full pressed colors and mTouchScale, not from
     * where an interrupted press stopped. The press set is cancelled and the new one begins from
     * fixed endpoints.
     */
    public AnimatorSet getTouchAnimator(boolean isPress) {
        final AnimatorSet set = new AnimatorSet();
        final ValueAnimator bgAnimator;
        if (isPress) {
            bgAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), mCurrentStartBgColor,
                    mCurrentTouchBgColor);
        } else {
            bgAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), mCurrentTouchBgColor,
                    mCurrentStartBgColor);
        }
        bgAnimator.setDuration(mTouchDuration);
        bgAnimator.setInterpolator(mTouchInterpolator);

        bgAnimator.addUpdateListener((animation) -> {
            final int currentValue = (int) animation.getAnimatedValue();
            mBgColor = currentValue;
        });

        final ValueAnimator tintAnimator;

        if (isPress) {
            tintAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), mCurrentStartTintColor,
                    mCurrentTouchTintColor);
        } else {
            tintAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), mCurrentTouchTintColor,
                    mCurrentStartTintColor);
        }

        tintAnimator.setDuration(mTouchDuration);
        tintAnimator.setInterpolator(mTouchInterpolator);

        tintAnimator.addUpdateListener((animation) -> {
            final int currentValue = (int) animation.getAnimatedValue();
            mTintColor = currentValue;
            invalidate();
        });
        PropertyValuesHolder holderX;
        PropertyValuesHolder holderY;
        if (isPress) {
            holderX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f, mTouchScale);
            holderY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f, mTouchScale);
        } else {
            holderX = PropertyValuesHolder.ofFloat(View.SCALE_X, mTouchScale, 1.0f);
            holderY = PropertyValuesHolder.ofFloat(View.SCALE_Y, mTouchScale, 1.0f);
        }
        final Animator scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(this,
                holderX, holderY);
        scaleAnimator.setDuration(mTouchDuration);
        scaleAnimator.setInterpolator(mTouchInterpolator);
        set.playTogether(bgAnimator, tintAnimator, scaleAnimator);
        return set;
    }

    /**
     * Cancelling stops animators that still hold this view. Because the drawable is cleared,
     * nothing is drawn after a reattach until setIcon is called again.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }
        mDrawable = null;
        super.onDetachedFromWindow();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mDrawable == null) {
            return;
        }

        // Adds bitmap filtering to every paint used in this draw, so scaled bitmap content is
        // filtered.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG));
        // mutate separates this drawable's state from others loaded from the same resource before
        // drawBg tints it.
        drawBg(canvas, mDrawable.mutate());
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The animations and actions run only when enabled and clickable. The event still always
        // goes to super, so View's click detection, which calls mOnClickWrapper, keeps working.
        if (mTintEnabled && isClickable()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startTouchAnim(true);
                    if (mOnTouchReceiveAction != null) {
                        mOnTouchReceiveAction.run();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    startTouchAnim(false);
                    if (mOnTouchIdleAction != null) {
                        mOnTouchIdleAction.run();
                    }
                    break;
                default:
                    // Do nothing
                    break;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Restores the enabled colors and sets mDrawAlpha to 1 without calling setAlpha;
     * setTintEnabled applies the alpha afterwards.
     */
    private void resetColor() {
        mDrawAlpha = 1.0f;
        mBgColor = mNormalBgColor;
        mTintColor = mNormalTintColor;
        mCurrentStartBgColor = mBgColor;
        mCurrentStartTintColor = mTintColor;
        mCurrentEndBgColor = mHighLightBgColor;
        mCurrentEndTintColor = mHighLightTintColor;
        mCurrentTouchBgColor = mTouchBgColor;
        mCurrentTouchTintColor = mTouchTintColor;
    }

    /**
     * Cancelling stops the old set's update listeners from writing colors, so the new set's values
     * win. Its end listeners still fire, which runs a flash's after action.
     */
    private void updateAndStartAnimatorSet(AnimatorSet animatorSet) {
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
        }
        mAnimatorSet = animatorSet;
        mAnimatorSet.start();
    }

    /**
     * Ignored while disabled, so the disabled colors and alpha remain. cancel, unlike end, pushes
     * no final value through the update listeners, so the colors just reset are kept.
     */
    public void reset() {
        if (!mTintEnabled) {
            return;
        }
        resetColor();
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
        }
        invalidate();
    }

    public void setIcon(int iconId) {
        mDrawable = mContext.getDrawable(iconId);
        invalidate();
    }

    /**
     * The real listener is stored, and View receives the wrapper, so every click View dispatches
     * goes through the delay; passing null clears both.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener listener) {
        mOnClickListener = listener;
        super.setOnClickListener(listener != null ? mOnClickWrapper : null);
    }

    /**
     * receiveAction runs on a down event and idleAction on up or cancel, and only while enabled
     * and clickable.
     */
    public void setOnTouchAction(@Nullable Runnable receiveAction,
            @Nullable Runnable idleAction) {
        mOnTouchReceiveAction = receiveAction;
        mOnTouchIdleAction = idleAction;
    }

    // Delays the real click until the tint animation has had time to play
    private final OnClickListener mOnClickWrapper = view -> {
        if (mOnClickListener != null) {
            // The listener is read again when the action runs. A null set during the delay skips
            // the click.
            final Runnable clickAction = () -> {
                final OnClickListener listener = mOnClickListener;
                if (listener != null) {
                    listener.onClick(view);
                }
            };

            // A clickable view vibrates and delays the listener. For example, were mTintDurationV2
            // 300 ms, the listener would run 350 ms after the click. A non-clickable view runs the
            // listener at once, without haptics.
            if (isClickable()) {
                performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                postDelayed(clickAction, mTintDurationV2 + mClickActionDelay);
            } else {
                clickAction.run();
            }
        }
    };

    /**
     * Update RoundIcon to its particular state
     *
     * @param isEnabled true if icon enabled.
     *                  Disabled icon acts differently from an enabled one.
     */
    public void setTintEnabled(boolean isEnabled) {
        // The flag is set before reset is called, because reset returns early while mTintEnabled
        // is false.
        mTintEnabled = isEnabled;

        // With start, end and touch all equal, any animator built later changes no color.
        if (!isEnabled) {
            mDrawAlpha = mDisabledAlpha;
            mBgColor = mNormalBgColor;
            mTintColor = mNormalTintColor;
            mCurrentStartBgColor = mBgColor;
            mCurrentStartTintColor = mTintColor;
            mCurrentEndBgColor = mBgColor;
            mCurrentEndTintColor = mTintColor;
            mCurrentTouchBgColor = mBgColor;
            mCurrentTouchTintColor = mTintColor;

            if (mAnimatorSet != null) {
                mAnimatorSet.cancel();
            }

            invalidate();
        } else {
            reset();
        }
        // A hidden or fading-in icon isn't touched here; an enter fade reads the new mDrawAlpha on
        // each frame.
        if (mIsShowing) {
            setAlpha(mDrawAlpha);
        }
    }

    /**
     * Runs a non-V2 tint toward the highlight colors. The colors stay highlighted until reset or a
     * tint back.
     */
    public void startAnim() {
        startTintAnim(true, false);
    }

    public void startFlashAnim() {
        startFlashAnim(null);
    }

    public void startTintAnim(boolean isTint) {
        startTintAnim(isTint, true);
    }

    public void startTintAnim(boolean isTint, boolean isV2) {
        if (!mTintEnabled) {
            return;
        }
        updateAndStartAnimatorSet(getTintIconAnim(isTint, isV2));
    }

    public void startTouchAnim(boolean isPress) {
        if (!mTintEnabled) {
            return;
        }
        updateAndStartAnimatorSet(getTouchAnimator(isPress));
    }

    /**
     * after is run from onAnimationEnd, which Animator also reports when it is cancelled, so it
     * runs too when reset or a newer animation replaces the flash. It never runs while disabled.
     */
    public void startFlashAnim(@Nullable Runnable after) {
        if (!mTintEnabled) {
            return;
        }

        final AnimatorSet flashAnim = getFlashAnim();

        if (after != null) {
            flashAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    after.run();
                }
            });
        }

        updateAndStartAnimatorSet(flashAnim);
    }

    /**
     * Calls the stored listener directly, with no haptic feedback, no delay and no clickable
     * check.
     */
    public void triggerClickEvent() {
        if (mOnClickListener != null) {
            mOnClickListener.onClick(this);
        }
    }
}
