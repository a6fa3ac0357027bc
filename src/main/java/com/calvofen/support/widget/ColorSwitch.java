/*
 * Draws an on/off switch on a canvas, either as a rounded bar with a sliding two-ring knob or,
 * when themed, as state-chosen drawables sized to the bar. Every check change goes through
 * setChecked, which either animates the knob properties circleScaleX, circleTranslation,
 * innerCircleAlpha and barColor or sets them directly when the view is not both laid out and
 * attached; each setter invalidates, so onDraw rebuilds the knob rectangles from the current
 * values. In loading style, a released tap calls startLoading, which runs a looping rotation and
 * refuses touches until stopLoading toggles the state and notifies the listener. Sound and haptics
 * are armed by a touch release and cleared after one use.
 */
package com.calvofen.support.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.core.view.animation.PathInterpolatorCompat;

import resources.BoolRes;
import resources.DimenRes;
import resources.SoundRes;
import resources.StringRes;
import resources.StyleRes;
import resources.StyleableAttrs;

import com.calvofen.support.util.ColorDarkModeUtil;
import com.calvofen.support.util.ColorSoundLoadUtil;
import com.oppo.util.ColorOSHapticFeedbackUtils;

/**
 * Extends CompoundButton, so checked state, click-to-toggle and check listeners come from the
 * platform, while measuring, drawing and animation are done here.
 */
public class ColorSwitch extends CompoundButton {

    private static final float DEFAULT_ALPHA = 1.0f;

    /**
     * Used by drawableAlpha for disabled themed drawables: 0.5 * 255 = 127.5, truncated to 127.
     */
    private static final float DISABLED_ALPHA = 0.5f;

    /**
     * Listener interface  for the LoadingState to change.
     * 
     */
    public interface OnLoadingStateChangedListener {

        /**
         * Called when loading starts.
         */
        void onStartLoading();

        /**
         * Called when loading stops.
         */
        void onStopLoading();
    }

    /**
     * Current bar fill, animated between the unchecked and checked colors; drawBar replaces it
     * with a disabled color when the view is disabled.
     */
    private int mBarColor;

    private int mBarCheckedColor;

    private Drawable mCheckedDrawable;

    private int mBarCheckedDisabledColor;

    /**
     * Half of this is the bar's corner radius, which gives the bar round ends.
     */
    private int mBarHeight;

    private int mBarUnCheckedColor;

    private Drawable mUncheckedDrawable;
    
    private int mBarUncheckedDisabledColor;

    private Paint mBarPaint;

    private int mBarWidth;

    /**
     * Gap between a bar end and the knob; it is subtracted twice when mDefaultTranslation is
     * derived.
     */
    private int mCirclePadding;
    
    /**
     * The inner circle is inset by this amount on every side of the outer circle's rectangle.
     */
    private int mOuterCircleStrokeWidth;

    /**
     * Knob offset in pixels, from 0 to mDefaultTranslation; setOuterCircleRectF reads it
     * differently for checked and unchecked states.
     */
    private int mCircleTranslation;

    /**
     * Uniform knob scale about its center; start loading shrinks it to 0 and stopLoading resets it
     * to 1.
     */
    private float mCircleScale;
    
    /**
     * Horizontal stretch of the knob during a toggle, animated 1.0 to 1.3 and back to 1.0.
     */
    private float mCircleScaleX;

    /**
     * Full knob travel; with bar width 100, circle padding 4 and outer width 30 it is 100 - 8 - 30
     * = 62.
     */
    private int mDefaultTranslation;

    private int mInnerCircleColor;
    
    private int mOuterCircleColor;

    private int mInnerCircleCheckedDisabledColor;
    
    private int mInnerCircleUncheckedDisbaledColor;
    
    private int mOuterCircleCheckedDisabledColor;
    
    private int mOuterCircleUncheckedDisabledColor;

    private Paint mInnerCirclePaint;

    private RectF mInnerCircleRectF;

    private int mInnerCircleWidth;

    /**
     * 1 when unchecked and 0 when checked, so the inner circle is hidden in the checked state.
     */
    private float mInnerCircleAlpha;

    private AnimatorSet mToggleAnimator;

    /**
     * True from startLoading until stopLoading; while true, onTouchEvent passes no touch to the
     * superclass.
     */
    private boolean mIsLoading;
    
    /**
     * When true, releasing a tap starts loading instead of toggling.
     */
    private boolean mIsLoadingStyle;

    private float mLoadingAlpha;

    private Drawable mLoadingDrawable;

    private float mLoadingRotation;

    private float mLoadingScale;

    private int mOuterCircleWidth;

    private Paint mOuterCirclePaint;

    private RectF mOuterCircleRectF;

    private OnLoadingStateChangedListener mOnLoadingStateChangedListener;

    /**
     * Set on touch release and cleared by performFeedBack after one vibration.
     */
    private boolean mEnableHapticFeedback;

    /**
     * Set on touch release or by setShouldPlaySound; setChecked plays one sound and clears it.
     */
    private boolean mShouldPlaySound;

    /**
     * Lets onMeasure set the knob state from the checked state only on the first pass.
     */
    private boolean mIsMeasured;

    /**
     * Inset on all four sides; the measured size is the bar plus twice this.
     */
    private int mPadding;

    /**
     * Together with mIsAttachedToWindow, decides whether setChecked animates or sets values
     * directly.
     */
    private boolean mIsLaidOut;

    private boolean mIsAttachedToWindow;

    private AnimatorSet mStopLoadingAnimator;

    private AnimatorSet mStartLoadingAnimator;

    /**
     * Chooses between the drawable-based and the painted drawing paths; first read from a boolean
     * resource in the constructor.
     */
    private boolean mIsThemedEnabled;

    private AnimatorSet mThemedLoadingAnimator;

    private Drawable mThemedLoadingCheckedBackground;

    private Drawable mThemedLoadingUncheckedBackground;

    private Drawable mThemedLoadingDrawable;
    
    private ColorSoundLoadUtil mSoundUtil;
    
    private int mSoundIdOn;
    
    private int mSoundIdOff;
    
    private String mSwitchOnStr;
    
    private String mSwitchOffStr;
    
    private String mSwitchLoadingStr;
    
    /**
     * Checked before each announcement so text is only announced while accessibility is on.
     */
    private AccessibilityManager mManager;

    /**
     * a new ColorSwitch
     *
     * @param context The context the view is running in, through which it can
     * access the current theme, resources, etc.
     */
    public ColorSwitch(Context context) {
        // Passes null attributes on, so every value comes from the theme or the default style.
        this(context, null);
    }

    private void animateWhenStateChanged(boolean checked) {
        // A new set is created for every toggle, so only this toggle's animators are played.
        // setChecked ends any running toggle before this method is called again.
        Interpolator interpolator = PathInterpolatorCompat.create(0.3f, 0f, 0.1f, 1f);
        // An interpolator set on the AnimatorSet is applied to every child animator, so all five
        // share this curve.
        mToggleAnimator = new AnimatorSet();
        mToggleAnimator.setInterpolator(interpolator);

        //First step: animate scale to 1.3
        ObjectAnimator scaleUp = ObjectAnimator.ofFloat(this, "circleScaleX", new float[]{1.0f, 1.3f});
        // The stretch runs from 0 to 133 ms.
        scaleUp.setDuration(133);

        //Second step: animate scale, from 1.3 to 1.0, after step 1
        ObjectAnimator scaleDown = ObjectAnimator.ofFloat(this, "circleScaleX", new float[]{1.3f, 1.0f});
        // Starts when the stretch ends and finishes at 383 ms, the same time as the slide, so knob
        // shape and position settle together.
        scaleDown.setStartDelay(133);
        scaleDown.setDuration(250);

        // Starts from the translation currently in place instead of a fixed endpoint, so the slide
        // begins where the knob is drawn.
        int fromTranslation = getCircleTranslation();
        final int toTranslation;
        // In RTL the rest sides are mirrored: checked maps to translation 0 and unchecked to the
        // full travel.
        if (isRtlMode()) {
            toTranslation = !checked ? mDefaultTranslation : 0;
        } else {
            toTranslation = checked ? mDefaultTranslation : 0;
        }
        ObjectAnimator translationAnimator = ObjectAnimator.ofInt(this, "circleTranslation",
                new int[]{fromTranslation, toTranslation});
        translationAnimator.setDuration(383);

        // The inner circle fades out when checking and back in when unchecking, over only the
        // first 100 ms.
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(this, "innerCircleAlpha",
                new float[]{getInnerCircleAlpha(), !checked ? DEFAULT_ALPHA : 0f});
        alphaAnimator.setDuration(100);

        // ofArgb blends each color channel separately, so the bar passes through intermediate
        // colors; it runs 450 ms, longer than the knob motion.
        ObjectAnimator colorAnimator = ObjectAnimator.ofArgb(this, "barColor",
                new int[]{getBarColor(), checked ? mBarCheckedColor : mBarUnCheckedColor});
        colorAnimator.setDuration(450);

        // All children start together; only scaleDown's own start delay makes it run after
        // scaleUp.
        mToggleAnimator.play(scaleUp).with(scaleDown).with(translationAnimator).with(alphaAnimator)
                .with(colorAnimator);
        mToggleAnimator.start();
    }

    /**
     * Four-way choice: loading and checked state pick among the themed loading backgrounds and the
     * normal checked and unchecked drawables.
     */
    private Drawable backgroundDrawable() {
        if (isLoading()) {
            return isChecked() ? mThemedLoadingCheckedBackground : mThemedLoadingUncheckedBackground;
        }
        return isChecked() ? mCheckedDrawable : mUncheckedDrawable;
    }

    private void drawBar(Canvas canvas) {
        canvas.save();
        
        mBarPaint.setColor(mBarColor);
        // Disabled colors replace the animated bar color at draw time, so a disabled switch
        // ignores barColor.
        if (!this.isEnabled()) {
            mBarPaint.setColor(isChecked() ? mBarCheckedDisabledColor : mBarUncheckedDisabledColor);
        }
        float barRadius = mBarHeight / 2f;
        // The bar spans mPadding to mPadding plus the bar size on each axis, matching the size set
        // in onMeasure.
        canvas.drawRoundRect(mPadding, mPadding, mBarWidth + mPadding, mBarHeight + mPadding, barRadius,
                barRadius, mBarPaint);
        canvas.restore();
    }

    /*
     * Draw the inside circle, matching it with UX.
     */
    private void drawInnerCircle(Canvas canvas) {
        canvas.save();
        // Scaling about the knob center shrinks the knob in place while loading starts.
        canvas.scale(mCircleScale, mCircleScale, mOuterCircleRectF.centerX(), mOuterCircleRectF.centerY());

        float radius = mInnerCircleWidth / 2f;
        //Give default color: mInnerCircleColor. When disabled, modify it.
        mInnerCirclePaint.setColor(mInnerCircleColor);
        if (!this.isEnabled()) {
            mInnerCirclePaint.setColor(isChecked() ? mInnerCircleCheckedDisabledColor : mInnerCircleUncheckedDisbaledColor);
        }
        // Must follow setColor, because setColor also replaces the paint's alpha; an alpha of 0..1
        // maps to 0..255.
        mInnerCirclePaint.setAlpha((int) (mInnerCircleAlpha * 0xFF));
        canvas.drawRoundRect(mInnerCircleRectF, radius, radius, mInnerCirclePaint);
        canvas.restore();
    }
    
    private void drawLoading(Canvas canvas) {
        canvas.save();
        // Scale and rotation share the knob center, so the spinner grows and turns in the knob's
        // place.
        canvas.scale(mLoadingScale, mLoadingScale, mOuterCircleRectF.centerX(), mOuterCircleRectF.centerY());
        canvas.rotate(mLoadingRotation, mOuterCircleRectF.centerX(), mOuterCircleRectF.centerY());

        // TypedArray.getDrawable returns null when the attribute is absent, so the spinner is
        // optional.
        if (mLoadingDrawable != null) {
            // Bounds follow the knob rectangle, truncated to whole pixels.
            mLoadingDrawable.setBounds((int) mOuterCircleRectF.left, (int) mOuterCircleRectF.top, (int) mOuterCircleRectF.right,
                    (int) mOuterCircleRectF.bottom);
            mLoadingDrawable.setAlpha((int) (mLoadingAlpha * 0xFF));
            mLoadingDrawable.draw(canvas);
        }

        canvas.restore();
    }

    /*
     * Draw the outside circle, matching it with UX.
     */
    private void drawOuterCircle(Canvas canvas) {
        canvas.save();
        canvas.scale(mCircleScale, mCircleScale, mOuterCircleRectF.centerX(), mOuterCircleRectF.centerY());
        mOuterCirclePaint.setColor(mOuterCircleColor);
        // As with the bar, disabled colors override the normal outer color regardless of
        // animation.
        if (!this.isEnabled()) {
            mOuterCirclePaint.setColor(isChecked() ? mOuterCircleCheckedDisabledColor : mOuterCircleUncheckedDisabledColor);
        }
        float radius = mOuterCircleWidth / 2f;
        canvas.drawRoundRect(mOuterCircleRectF, radius, radius, mOuterCirclePaint);
        canvas.restore();
    }

    /**
     * Alpha and bounds are set on each draw because the drawable chosen changes with checked and
     * loading state.
     */
    private void drawThemedBackground(Canvas canvas) {
        canvas.save();
        Drawable drawable = backgroundDrawable();
        drawable.setAlpha(drawableAlpha());
        drawable.setBounds(mPadding, mPadding, mBarWidth + mPadding, mBarHeight + mPadding);
        backgroundDrawable().draw(canvas);
        canvas.restore();
    }

    /**
     * Draws nothing unless loading; the spinner is a square the size of the outer circle centered
     * in the view, e.g. width 60 and outer width 20 give left 20 and right 40.
     */
    private void drawThemedLoading(Canvas canvas) {
        if (!mIsLoading) {
            return;
        }
        int left = (getWidth() - mOuterCircleWidth) / 2;
        int right = (getWidth() + mOuterCircleWidth) / 2;
        int top = (getHeight() - mOuterCircleWidth) / 2;
        int bottom = (getHeight() + mOuterCircleWidth) / 2;
        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;
        canvas.save();
        canvas.rotate(mLoadingRotation, centerX, centerY);
        mThemedLoadingDrawable.setBounds(left, top, right, bottom);
        mThemedLoadingDrawable.draw(canvas);
        canvas.restore();
    }

    /**
     * Gives 255 when enabled and 127 when disabled.
     */
    private int drawableAlpha() {
        return (int) ((isEnabled() ? DEFAULT_ALPHA : DISABLED_ALPHA) * 255F);
    }

    /**
     * Builds the three loading sets once; startLoading and stopLoading reuse them.
     */
    private void initAnimator() {
        initStartLoadingAnimator();
        initStopLoadingAnimator();
        initThemedLoadingAnimator();
    }

    private void initPaint() {
        // Flag 1 is Paint.ANTI_ALIAS_FLAG, which smooths the rounded edges.
        mBarPaint = new Paint(1);
        mOuterCirclePaint = new Paint(1);
        mInnerCirclePaint = new Paint(1);
    }

    private void initStartLoadingAnimator() {
        Interpolator interpolator = PathInterpolatorCompat.create(0.3f, 0f, 0.1f, 1f);

        mStartLoadingAnimator = new AnimatorSet();
        ObjectAnimator scaleDownAnimator = ObjectAnimator.ofFloat(this, "circleScale", new float[]{1f, 0f});
        scaleDownAnimator.setInterpolator(interpolator);
        scaleDownAnimator.setDuration(433);

        // Integer arithmetic: 825 * 2 / 3 = 550 ms for the spinner to fade in and grow from half
        // size.
        long durationRotating = 825 * 2 / 3;
        ObjectAnimator scaleUpAnimator = ObjectAnimator.ofFloat(this, "loadingScale", new float[]{0.5f, 1f});
        scaleUpAnimator.setInterpolator(interpolator);
        scaleUpAnimator.setDuration(durationRotating);

        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(this, "loadingAlpha", new float[]{0f, 1f});
        alphaAnimator.setInterpolator(interpolator);
        alphaAnimator.setDuration(durationRotating);

        ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(this, "loadingRotation", new float[]{0f, 360f});
        // -1 is ValueAnimator.INFINITE; the turn repeats until stopLoading cancels the set.
        rotationAnimator.setRepeatCount(-1);
        // 1200 * 2 / 3 = 800 ms per turn; the linear interpolator keeps the speed constant.
        int duration = 1200 * 2 / 3;
        rotationAnimator.setDuration(duration);
        rotationAnimator.setInterpolator(new LinearInterpolator());

        // All animators start together: the circle shrinks while the loading drawable fades in and grows,
        // and the rotation repeats until loading stops.
        mStartLoadingAnimator.play(scaleDownAnimator).with(alphaAnimator).with(scaleUpAnimator).with
                (rotationAnimator);
    }

    private void initStopLoadingAnimator() {
        Interpolator interpolator = PathInterpolatorCompat.create(0.3f, 0f, 0.1f, 1f);

        mStopLoadingAnimator = new AnimatorSet();

        // Only fades the spinner out over 100 ms; rotation and scale keep their last values.
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(this, "loadingAlpha", new float[]{1f, 0f});
        alphaAnimator.setInterpolator(interpolator);
        alphaAnimator.setDuration(100);

        mStopLoadingAnimator.play(alphaAnimator);
    }

    private void initThemedLoadingAnimator() {
        mThemedLoadingAnimator = new AnimatorSet();
        // The themed spinner only rotates, one turn per 800 ms, repeating until cancelled.
        ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(this, "loadingRotation", new float[]{0f, 360f});
        rotationAnimator.setRepeatCount(-1);
        rotationAnimator.setDuration(800);
        rotationAnimator.setInterpolator(new LinearInterpolator());
        mThemedLoadingAnimator.play(rotationAnimator);
    }

    /**
     * @return true, if the layout direction is right-to-left; false otherwise
     */
    private boolean isRtlMode() {
        return getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Vibrates once per arming: the flag is cleared afterwards, so a later setChecked without a
     * new touch release gives no feedback.
     */
    private void performFeedBack() {
        if (isTactileFeedbackEnabled()) {
            ColorOSHapticFeedbackUtils.performHapticFeedback(this, 302, 0);
            setTactileFeedbackEnabled(false);
        }        
    }
    
    private void playSoundEffect(boolean isOn) {
        // Picks the on or off sound by the new state.
        mSoundUtil.play(getContext(), isOn ? mSoundIdOn : mSoundIdOff, 1.0F, 1.0F, 0, 0, 1.0f);
    }

    /**
     * Insets the outer rectangle by the stroke width on each side, e.g. outer 10..40 with stroke 3
     * gives 13..37; it depends on setOuterCircleRectF running first.
     */
    private void setInnerCircleRectF() {
        float left = mOuterCircleRectF.left;
        float right = mOuterCircleRectF.right - mOuterCircleStrokeWidth;

        float top = mOuterCircleRectF.top + mOuterCircleStrokeWidth;
        float bottom = mOuterCircleRectF.bottom - mOuterCircleStrokeWidth;
        mInnerCircleRectF.set(left + mOuterCircleStrokeWidth, top, right, bottom);
    }

    /**
     * Checked LTR and unchecked RTL anchor the right edge; with bar 100, padding 4, circle padding
     * 4, outer 30 and travel 62, translation 62 gives right 100 and left 70, while translation 0
     * gives right 38 and left 8, so a stretch grows toward the trailing side.
     */
    private void setOuterCircleRectF() {
        float left, right;
        if (isChecked()) {
            if (!isRtlMode()) {
                right = mBarWidth - mCirclePadding - (mDefaultTranslation - mCircleTranslation) + mPadding;
                left = right - mOuterCircleWidth * mCircleScaleX;
            } else {
                left = mCirclePadding + mCircleTranslation + mPadding;
                right = left + mOuterCircleWidth * mCircleScaleX;
            }
        } else {
            if (isRtlMode()) {
                right = mBarWidth - mCirclePadding - (mDefaultTranslation - mCircleTranslation) +mPadding;
                left = right - mOuterCircleWidth * mCircleScaleX;
            } else {
                left = mCirclePadding + mCircleTranslation + mPadding;
                right = left + mOuterCircleWidth * mCircleScaleX;
            }
        }
        // Centers the knob vertically: bar height 24, outer width 20 and padding 4 give top 6.
        float top = ((mBarHeight - mOuterCircleWidth) / 2f) + mPadding;
        mOuterCircleRectF.set(left, top, right, top + mOuterCircleWidth);
    }

    /**
     * Only flips the flag; the new path is used from the next draw, and setChecked skips knob
     * updates while themed.
     */
    public void disableThemed() {
        mIsThemedEnabled = false;
    }

    public void enableThemed() {
        mIsThemedEnabled = true;
    }

    /**
     * Getter and setter pairs named after animated properties such as barColor are found by
     * ObjectAnimator by name, so renaming either side stops that animation from applying.
     */
    public int getBarColor() {
        return mBarColor;
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        // Reporting the platform Switch class lets accessibility services present this view as a
        // switch.
        return Switch.class.getName();
    }

    public float getCircleScale() {
        return mCircleScale;
    }

    public float getCircleScaleX() {
        return mCircleScaleX;
    }

    public void setCircleScaleX(float circleScale) {
        mCircleScaleX = circleScale;
        invalidate();
    }

    public int getCircleTranslation() {
        return mCircleTranslation;
    }

    public float getInnerCircleAlpha() {
        return mInnerCircleAlpha;
    }

    public float getLoadingAlpha() {
        return mLoadingAlpha;
    }

    public float getLoadingRotation() {
        return mLoadingRotation;
    }

    public float getLoadingScale() {
        return mLoadingScale;
    }

    public boolean isLoading() {
        return mIsLoading;
    }

    public boolean isTactileFeedbackEnabled() {
        return mEnableHapticFeedback;
    }

    /**
     * Ending a running toggle snaps the knob to its final values when the platform asks drawables
     * to skip transitions.
     */
    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        if (mToggleAnimator != null && mToggleAnimator.isStarted()) {
            mToggleAnimator.end();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mIsAttachedToWindow = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing mIsLaidOut makes a setChecked before the next layout set the values directly.
        mIsAttachedToWindow = false;
        mIsLaidOut = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // On the painted path the rectangles are rebuilt before drawing, and the spinner is drawn
        // before the circles so the knob covers it.
        if (mIsThemedEnabled) {
            drawThemedBackground(canvas);
            drawThemedLoading(canvas);
        } else {
            setOuterCircleRectF();
            setInnerCircleRectF();
            drawBar(canvas);
            drawLoading(canvas);
            drawOuterCircle(canvas);
            drawInnerCircle(canvas);
        }
    }
    
    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        // A loading-style switch is not reported as checkable, because a tap starts loading rather
        // than toggling.
        if (mIsLoadingStyle) {
            info.setCheckable(false);
            info.setText(this.isChecked() ? mSwitchOnStr : mSwitchOffStr);
        } else {
            info.setText(this.isChecked() ? mSwitchOnStr : mSwitchOffStr);
        }
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mIsLaidOut = true;
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Replaces whatever size the superclass chose with the bar plus padding, e.g. bar width
        // 100 and padding 4 give 108.
        setMeasuredDimension(mBarWidth + mPadding * 2, mBarHeight + mPadding * 2);
        // Runs once so a checked state set from XML or code before the first measure is shown
        // without animation.
        if (!mIsMeasured) {
            mIsMeasured = true;
            if (isRtlMode()) {
                mCircleTranslation = !isChecked() ? mDefaultTranslation : 0;
            } else {
                mCircleTranslation = isChecked() ? mDefaultTranslation : 0;
            }

            mInnerCircleAlpha = isChecked() ? 0f : 1f;
            mBarColor = isChecked() ? mBarCheckedColor : mBarUnCheckedColor;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Arms sound and haptics for the setChecked that a release can cause.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            mShouldPlaySound = true;
            mEnableHapticFeedback = true;
        }
        
        // Returning false keeps the release from the superclass, so no click toggle happens; the
        // state changes only when stopLoading toggles it.
        if (mIsLoadingStyle && event.getAction() == MotionEvent.ACTION_UP && isEnabled()) {
            startLoading();
            return false;
        } else if (mIsLoading) {
            return false;
        }
        return super.onTouchEvent(event);
    }

    public void setBarColor(int color) {
        mBarColor = color;
        invalidate();
    }

    @Override
    public void setChecked(boolean checked) {
        // Returns before any sound or haptics, so flags armed by a touch stay armed.
        if (checked == isChecked()) {
            return;
        }
        super.setChecked(checked);
        if (!mIsThemedEnabled) {
            // Re-reads the state after super.setChecked, which notifies check listeners, so the
            // knob follows the state that is finally set.
            checked = isChecked();
            if (mToggleAnimator != null) {
                // Stops the previous toggle before animateWhenStateChanged replaces
                // mToggleAnimator.
                mToggleAnimator.cancel();
                mToggleAnimator.end();
            }
            // only run the ToggleAnimator if the views are laid out and attached to screen
            if (mIsLaidOut && mIsAttachedToWindow) {
                animateWhenStateChanged(checked);
            } else {
                // Sets the end values at once, mirroring animateWhenStateChanged's targets.
                if (isRtlMode()) {
                    setCircleTranslation(checked ? 0 : mDefaultTranslation);
                } else {
                    setCircleTranslation(checked ? mDefaultTranslation : 0);
                }
                setInnerCircleAlpha(checked ? 0f : 1f);
                setBarColor(checked ? mBarCheckedColor : mBarUnCheckedColor);
            }
        }

        //mShouldPlaySound makes sure issue sound only when the touch finishes;
        if (mShouldPlaySound) {
            // Plays the sound for the state just applied, then disarms it.
            playSoundEffect(checked);
            mShouldPlaySound = false;
        }
        
        performFeedBack();
        invalidate();
    }
    
    public void setCircleScale(float circleScale) {
        mCircleScale = circleScale;
        invalidate();
    }

    public void setCircleTranslation(int translation) {
        mCircleTranslation = translation;
        invalidate();
    }

    public void setInnerCircleAlpha(float circleAlpha) {
        mInnerCircleAlpha = circleAlpha;
        invalidate();
    }

    /**
     * Lets a caller mark the view as laid out so setChecked can animate before onLayout has run.
     */
    public void setLaidOut() {
        mIsLaidOut = true;
    }

    public void setLoadingAlpha(float loadingAlpha) {
        mLoadingAlpha = loadingAlpha;
        invalidate();
    }

    public void setLoadingRotation(float loadingRotation) {
        mLoadingRotation = loadingRotation;
        invalidate();
    }

    public void setLoadingScale(float loadingScale) {
        mLoadingScale = loadingScale;
        invalidate();
    }
    
    public void setLoadingStyle(boolean isLoadingStyle) {
        mIsLoadingStyle = isLoadingStyle;
    }
    
    public void setOnLoadingStateChangedListener(OnLoadingStateChangedListener listener) {
        mOnLoadingStateChangedListener = listener;
    }
    
    /**
     * Arms one sound for the next setChecked that actually changes the state.
     */
    public void setShouldPlaySound(boolean shouldPlay) {
        mShouldPlaySound = shouldPlay;
    }
    
    public void setTactileFeedbackEnabled(boolean enabled) {
        mEnableHapticFeedback = enabled;
    }
    
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    /**
     * Ignored while already loading; checked state is left unchanged until stopLoading.
     */
    public void startLoading() {
        if (!mIsLoading) {
            if (mManager != null && mManager.isEnabled()) {
                this.announceForAccessibility(mSwitchLoadingStr);
            }
            mIsLoading = true;
            if (mIsThemedEnabled) {
                mThemedLoadingAnimator.start();
            } else {
                mStartLoadingAnimator.start();
            }
            if (mOnLoadingStateChangedListener != null) {
                mOnLoadingStateChangedListener.onStartLoading();
            }
            invalidate();
        }
    }

    public void stopLoading() {
        // Announces the state that the toggle below will produce.
        if (mIsLoadingStyle && mManager != null && mManager.isEnabled()) {
            this.announceForAccessibility(isChecked() ? mSwitchOffStr : mSwitchOnStr);
        }
        // Cancelling happens even when not loading, so a stray running spinner is always stopped.
        if (mStartLoadingAnimator != null && mStartLoadingAnimator.isRunning()) {
            mStartLoadingAnimator.cancel();
        }
        if (mThemedLoadingAnimator != null && mThemedLoadingAnimator.isRunning()) {
            mThemedLoadingAnimator.cancel();
        }
        if (mIsLoading) {
            // On the painted path the spinner fades out while circleScale jumps back to 1, so the
            // knob reappears at once.
            if (!mIsThemedEnabled) {
                mStopLoadingAnimator.start();
            }
            setCircleScale(1f);
            // Cleared before toggle so the redraw from setChecked uses the non-loading background.
            mIsLoading = false;
            toggle();
            if (mOnLoadingStateChangedListener != null) {
                mOnLoadingStateChangedListener.onStopLoading();
            }
        }
    }

    @Override
    public void toggle() {
        // Routing through setChecked makes platform clicks use the same animation, sound and
        // haptic path.
        setChecked(!isChecked());
    }

    public ColorSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Turns off the platform click sound; setChecked plays its own on and off sounds.
        this.setSoundEffectsEnabled(false);
        // Disable force dark on this view.
        ColorDarkModeUtil.setForceDarkAllow(this, false);
        mManager = (AccessibilityManager) getContext().getSystemService(
                Context.ACCESSIBILITY_SERVICE);

        // ColorSwitchStyle supplies values that neither the attributes nor the theme style
        // provide.
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.ColorSwitch, defStyle,
                StyleRes.ColorSwitchStyle);
        mBarWidth = a.getDimensionPixelSize(StyleableAttrs.ColorSwitch_barWidth, 0);
        mBarHeight = a.getDimensionPixelSize(StyleableAttrs.ColorSwitch_barHeight, 0);
        mOuterCircleStrokeWidth = a.getDimensionPixelSize(StyleableAttrs.ColorSwitch_outerCircleStrokeWidth, 0);
        mBarUnCheckedColor = a.getColor(StyleableAttrs.ColorSwitch_barUncheckedColor, 0);
        mBarCheckedColor = a.getColor(StyleableAttrs.ColorSwitch_barCheckedColor, 0);
        // getDimensionPixelOffset truncates where getDimensionPixelSize rounds.
        mOuterCircleWidth = a.getDimensionPixelOffset(StyleableAttrs.ColorSwitch_outerCircleWidth, 0);
        mOuterCircleColor = a.getColor(StyleableAttrs.ColorSwitch_outerCircleColor, 0);
        mInnerCircleWidth = a.getDimensionPixelSize(StyleableAttrs.ColorSwitch_innerCircleWidth, 0);
        mInnerCircleColor = a.getColor(StyleableAttrs.ColorSwitch_innerCircleColor, 0);
        mCirclePadding = a.getDimensionPixelSize(StyleableAttrs.ColorSwitch_circlePadding, 0);
        mLoadingDrawable = a.getDrawable(StyleableAttrs.ColorSwitch_loadingDrawable);
        mBarUncheckedDisabledColor = a.getColor(StyleableAttrs.ColorSwitch_barUncheckedDisabledColor, 0);
        mBarCheckedDisabledColor = a.getColor(StyleableAttrs.ColorSwitch_barCheckedDisabledColor, 0);
        mInnerCircleUncheckedDisbaledColor = a.getColor(StyleableAttrs.ColorSwitch_innerCircleUncheckedDisabledColor, 0);
        mInnerCircleCheckedDisabledColor = a.getColor(StyleableAttrs.ColorSwitch_innerCircleCheckedDisabledColor, 0);
        mOuterCircleUncheckedDisabledColor = a.getColor(StyleableAttrs.ColorSwitch_outerCircleUncheckedDisabledColor, 0);
        mOuterCircleCheckedDisabledColor = a.getColor(StyleableAttrs.ColorSwitch_outerCircleCheckedDisabledColor, 0);
        mCheckedDrawable = a.getDrawable(StyleableAttrs.ColorSwitch_themedCheckedDrawable);
        mUncheckedDrawable = a.getDrawable(StyleableAttrs.ColorSwitch_themedUncheckedDrawable);
        mThemedLoadingCheckedBackground = a.getDrawable(StyleableAttrs.ColorSwitch_themedLoadingCheckedBackground);
        mThemedLoadingUncheckedBackground = a.getDrawable(StyleableAttrs.ColorSwitch_themedLoadingUncheckedBackground);
        mThemedLoadingDrawable = a.getDrawable(StyleableAttrs.ColorSwitch_themedLoadingDrawable);
        // Travel depends on bar width, circle padding and outer width, so it must be computed
        // after all three are read.
        mDefaultTranslation = mBarWidth - mCirclePadding * 2 - mOuterCircleWidth;
        a.recycle();

        mOuterCircleRectF = new RectF();
        mInnerCircleRectF = new RectF();
        mCircleScaleX = 1.0f;
        mCircleScale = 1.0f;
        mIsLoading = false;
        mIsLoadingStyle = false;
        // An empty set means setChecked and jumpDrawablesToCurrentState never meet a null
        // animator.
        mToggleAnimator = new AnimatorSet();
        mIsMeasured = false;

        mPadding = getContext().getResources().getDimensionPixelSize(DimenRes.color_switch_padding);
        mIsThemedEnabled = getContext().getResources().getBoolean(BoolRes.color_switch_theme_enable);
        initPaint();
        // Called after fields and paints are set, because the animators target this view's
        // properties.
        initAnimator();
        
        //Handle Switch Sound Load
        mSoundUtil = ColorSoundLoadUtil.getInstance();
        // Sound ids are loaded once per instance and chosen by state in playSoundEffect.
        mSoundIdOn = mSoundUtil.loadSoundFile(context, SoundRes.color_switch_sound_on);
        mSoundIdOff = mSoundUtil.loadSoundFile(context, SoundRes.color_switch_sound_off);
        
        //Handle Switch A11Y Description
        mSwitchOnStr = getResources().getString(StringRes.switch_on);
        mSwitchOffStr = getResources().getString(StringRes.switch_off);
        mSwitchLoadingStr = getResources().getString(StringRes.switch_loading);
    }
}
