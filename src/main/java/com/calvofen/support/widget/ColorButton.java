/*
 * A button that, when animColorEnable is on, removes its background and paints its own
 * rounded-rectangle fill, then animates a press effect: on touch-down the fill lightens, shrinks
 * inward and the label scales down, and on release or cancel it animates back. onTouchEvent starts
 * one of two ValueAnimators whose update listeners write shared fields (brightness, X and Y inset,
 * font scale) and call invalidate, and onDraw reads those fields to build the fill colour,
 * rectangle and text scale. mHasBrightness records which direction was last started, so a repeated
 * down or up does not restart the same animation. With the mode off the button draws and behaves
 * like a plain AppCompatButton.
 */
package com.calvofen.support.widget;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

import androidx.appcompat.widget.AppCompatButton;

import resources.AttrRes;
import resources.ColorResource;
import resources.StyleableAttrs;

import com.calvofen.support.util.ColorContextUtil;
import com.calvofen.support.util.ColorDarkModeUtil;
import com.calvofen.support.util.ColorRoundRectUtil;

import graphics.ColorConvertUtil;

public class ColorButton extends AppCompatButton {
    private static String TAG = "ColorButton";

    private static final String HOLDER_BRIGHTNESS = "brightnessHolder";
    private static final String HOLDER_NARROW_Y = "narrowHolderY";
    private static final String HOLDER_NARROW_X = "narrowHolderX";
    private static final String HOLDER_NARROW_FONT = "narrowHolderFont";
    /**
     * Target inset per side as a fraction of measured size: a 200px tall button shrinks by 10px at
     * both top and bottom.
     */
    private static final float DEFAULT_SCALE_PARAMETER = 0.05F;
    /**
     * Fallback when drawableRadius is missing; getDimension returns pixels, so this raw value is
     * taken as 7px.
     */
    private static final float DEFAULT_RADIUS = 7;
    /**
     * Lightness multiplier at full press: 1.2 makes the fill 20% lighter.
     */
    private static final float DEFAULT_BRIGHTNESS_MAX_VALUE = 1.2F;
    /**
     * Minimum inset fraction shown early in the press: on a 200px tall button this is 1px.
     */
    private static final float DEFAULT_MIN_PRESS_FEEDBACK = 0.005F;
    /**
     * Label scale at full press, so text ends at 90% of its size.
     */
    private static final float DEFAULT_NARROW_FINAL_VALUE = 0.9F;

    private Matrix mFontCanvasMatrix = new Matrix();
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Starts at 21 and stays there if the mode is enabled through setAnimColorEnable, since only
     * the constructor reads drawableRadius.
     */
    private float mRadius = 3 * 7F;

    /**
     * These four fields are written by the animator listeners and read by onDraw; 1.0 brightness,
     * zero insets and 1.0 font scale mean the resting look.
     */
    private float mCurrentBrightness = 1.0F;
    private int mExpandOffsetY = 0;
    private int mExpandOffsetX = 0;
    private float mNarrowOffsetFont = 1.0F;
    /**
     * Extra inset on every side of the fill; startAnimColorMode sets it to 0.
     */
    private int mOffset;

    /**
     * Reused by onDraw so each frame fills this one Rect instead of allocating.
     */
    private Rect mTmpRect = new Rect();

    private static final int PRESS_ANIMATOR_DURATION = 200;
    private static final int NORMAL_ANIMATOR_DURATION = 200;

    private ValueAnimator mPressedAnimator;
    private ValueAnimator mNormalAnimator;
    private Interpolator mPressAnimationInterpolator;
    private Interpolator mNormalAnimationInterpolator;
    /**
     * True once a press animation has started and false once a release animation has started.
     */
    private boolean mHasBrightness;
    /**
     * Scratch buffer that getAnimatorColor refills on each call.
     */
    private float[] mColorHsl = new float[3];

    private int mDisabledColor;
    private float mMaxBrightness;
    private int mDrawableColor;
    private boolean mAnimColorEnable;

    public ColorButton(Context context) {
        this(context, null);
    }

    public ColorButton(Context context, AttributeSet attrs) {
        // Defaults to the platform buttonStyle attribute so themed button styling still applies.
        this(context, attrs, android.R.attr.buttonStyle);

    }

    public ColorButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ColorDarkModeUtil.setForceDarkAllow(this, false);

        int defaultColor = 0;
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.ColorButton, defStyleAttr, 0);
        mAnimColorEnable = a.getBoolean(StyleableAttrs.ColorButton_animColorEnable, false);
        // Colours, brightness and radius are read only when animColorEnable is set, so turning it
        // on later through setAnimColorEnable uses the theme defaults and the default radius.
        if (mAnimColorEnable) {
            mMaxBrightness = a.getFloat(StyleableAttrs.ColorButton_brightness, DEFAULT_BRIGHTNESS_MAX_VALUE);
            mRadius = a.getDimension(StyleableAttrs.ColorButton_drawableRadius, DEFAULT_RADIUS);

            defaultColor = context.getResources().getColor(ColorResource.color_btn_drawable_color_disabled);
            mDisabledColor = a.getColor(StyleableAttrs.ColorButton_disabledColor, defaultColor);
            defaultColor = ColorContextUtil.getAttrColor(context, AttrRes.colorTintControlNormal, 0);
            mDrawableColor = a.getColor(StyleableAttrs.ColorButton_drawableColor, defaultColor);
            // Runs after the colours are read so that the interpolators exist before any touch can
            // start an animation.
            startAnimColorMode();
        }
        a.recycle();
    }

    /**
     * Does nothing unless a press animation was started, so an up or cancel without a prior down
     * is ignored.
     */
    private void animateToNormal() {
        if (!mHasBrightness) {
            return;
        }

        cancelAnimator();
        // Each property starts from its current value, so a release in the middle of a press
        // reverses from where the press had reached instead of jumping to its end.
        mNormalAnimator = ValueAnimator.ofPropertyValuesHolder(
                PropertyValuesHolder.ofFloat(HOLDER_BRIGHTNESS, mCurrentBrightness, 1.0F),
                PropertyValuesHolder.ofFloat(HOLDER_NARROW_Y, mExpandOffsetY, 0),
                PropertyValuesHolder.ofFloat(HOLDER_NARROW_X, mExpandOffsetX, 0),
                PropertyValuesHolder.ofFloat(HOLDER_NARROW_FONT, mNarrowOffsetFont, 1F)
        );
        mNormalAnimator.setInterpolator(mNormalAnimationInterpolator);
        mNormalAnimator.setDuration(NORMAL_ANIMATOR_DURATION);
        mNormalAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mCurrentBrightness = (Float) animation
                        .getAnimatedValue(HOLDER_BRIGHTNESS);
                float expandValueY = (Float) animation
                        .getAnimatedValue(HOLDER_NARROW_Y);
                float expandValueX = (Float) animation
                        .getAnimatedValue(HOLDER_NARROW_X);
                mNarrowOffsetFont = (Float) animation
                        .getAnimatedValue(HOLDER_NARROW_FONT);
                // Adding 0.5 before the int cast rounds to nearest: 9.6 becomes 10.
                mExpandOffsetY = (int) (expandValueY + 0.5);
                mExpandOffsetX = (int) (expandValueX + 0.5);
                invalidate();
            }
        });
        mNormalAnimator.start();
        // The flag is cleared right after start, so the next touch-down begins a fresh press.
        mHasBrightness = false;
    }

    /**
     * Returns early if a press is already under way, so a second down event does not restart the
     * animation.
     */
    private void animateToPressed() {
        if (mHasBrightness) {
            return;
        }

        cancelAnimator();
        // Targets come from the measured size at press time: a 400px wide button gets an X inset
        // target of 20px.
        mPressedAnimator = ValueAnimator.ofPropertyValuesHolder(
                PropertyValuesHolder.ofFloat(HOLDER_BRIGHTNESS, 1F,
                        mMaxBrightness),
                PropertyValuesHolder.ofFloat(HOLDER_NARROW_Y, 0F,
                        getMeasuredHeight() * DEFAULT_SCALE_PARAMETER),
                PropertyValuesHolder.ofFloat(HOLDER_NARROW_X, 0F,
                        getMeasuredWidth() * DEFAULT_SCALE_PARAMETER),
                PropertyValuesHolder.ofFloat(HOLDER_NARROW_FONT, 1F,
                        DEFAULT_NARROW_FINAL_VALUE)
        );
        mPressedAnimator.setInterpolator(mPressAnimationInterpolator);
        mPressedAnimator.setDuration(PRESS_ANIMATOR_DURATION);
        mPressedAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mCurrentBrightness = (Float) animation
                        .getAnimatedValue(HOLDER_BRIGHTNESS);
                float expandValueY = (Float) animation
                        .getAnimatedValue(HOLDER_NARROW_Y);
                float expandValueX = (Float) animation
                        .getAnimatedValue(HOLDER_NARROW_X);
                float narrowOffsetFont = (Float) animation
                        .getAnimatedValue(HOLDER_NARROW_FONT);
                // While both insets are below 0.5% of the size, both are raised to that floor so
                // the first frames already show a shrink: at 400x200, early values of 0.6 and 0.3
                // become 2 and 1.
                if (expandValueY < getMeasuredHeight() * DEFAULT_MIN_PRESS_FEEDBACK
                        && expandValueX < getMeasuredWidth() * DEFAULT_MIN_PRESS_FEEDBACK) {
                    expandValueY = getMeasuredHeight() * DEFAULT_MIN_PRESS_FEEDBACK;
                    expandValueX = getMeasuredWidth() * DEFAULT_MIN_PRESS_FEEDBACK;
                }
                mExpandOffsetX = (int) (expandValueX + 0.5);
                mExpandOffsetY = (int) (expandValueY + 0.5);
                mNarrowOffsetFont = narrowOffsetFont;
                invalidate();
            }
        });
        mPressedAnimator.start();
        mHasBrightness = true;
    }

    /**
     * Cancels only animators that are running, so the animator that starts next is the only one
     * writing the shared fields.
     */
    private void cancelAnimator() {
        if (mPressedAnimator != null && mPressedAnimator.isRunning()) {
            mPressedAnimator.cancel();
        }

        if (mNormalAnimator != null && mNormalAnimator.isRunning()) {
            mNormalAnimator.cancel();
        }
    }

    /**
     * A disabled button returns mDisabledColor as it is, with no brightness applied.
     */
    private int getAnimatorColor(int colorToAdapt) {
        if (!isEnabled()) {
            return mDisabledColor;
        }

        int color = colorToAdapt;
        ColorConvertUtil.colorToHsl(color, mColorHsl);
        // Scales HSL lightness by the animated brightness: a lightness of 0.5 at 1.2 becomes 0.6.
        mColorHsl[2] = mColorHsl[2] * mCurrentBrightness;
        color = ColorConvertUtil.hslToColor(mColorHsl);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        red = red > 255 ? 255 : red;
        green = green > 255 ? 255 : green;
        blue = blue > 255 ? 255 : blue;
        // The result keeps the alpha of the input colour.
        color = Color.argb((int) Color.alpha(colorToAdapt), red, green, blue);
        return color;
    }

    /**
     * Removes the background so the painted path is the only fill; afterwards both interpolators
     * are non-null, which setAnimColorEnable uses to tell whether setup has already run.
     */
    private void startAnimColorMode() {
        this.setBackgroundDrawable(null);
        mPressAnimationInterpolator = new PathInterpolator(0.4F, 0F, 0.2F, 1F);
        mNormalAnimationInterpolator = new PathInterpolator(0.4F, 0F, 0.2F, 1F);
        mOffset = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mAnimColorEnable) {
            final int saveCount = canvas.save();
            // Translating by the scroll offset keeps the fill fixed in view coordinates if the
            // text scrolls.
            canvas.translate(getScrollX(), getScrollY());
            mFillPaint.setColor(getAnimatorColor(mDrawableColor));
            // The fill shrinks by the insets on each side: width 400 with an X inset of 20 gives
            // left 20 and right 380.
            mTmpRect.left = mExpandOffsetX + mOffset;
            mTmpRect.top = mExpandOffsetY + mOffset;
            mTmpRect.right = getWidth() - mOffset - mExpandOffsetX;
            mTmpRect.bottom = getHeight() - mOffset - mExpandOffsetY;
            Path path = ColorRoundRectUtil.getInstance().getPath(mTmpRect, mRadius);
            canvas.drawPath(path, mFillPaint);

            // The scale is centred on the view, so the label shrinks toward its middle;
            // restoreToCount below undoes both the translation and this matrix.
            mFontCanvasMatrix.setScale(mNarrowOffsetFont, mNarrowOffsetFont, getMeasuredWidth() / 2, getMeasuredHeight() / 2);
            canvas.setMatrix(mFontCanvasMatrix);
            super.onDraw(canvas);
            canvas.restoreToCount(saveCount);
        } else {
            super.onDraw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Animations start only when enabled and in colour mode, and the event is always passed to
        // super so click handling still runs.
        if (isEnabled() && mAnimColorEnable) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                animateToPressed();
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                animateToNormal();
            }
            if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                animateToNormal();
            }

        }
        return super.onTouchEvent(event);
    }

    /**
     * Colours and brightness are loaded here only if the constructor never set them up, judged by
     * a null interpolator.
     */
    public void setAnimColorEnable(boolean animColorEnable) {
        if (animColorEnable && !mAnimColorEnable) {
            if (mPressAnimationInterpolator == null) {
                mMaxBrightness = DEFAULT_BRIGHTNESS_MAX_VALUE;
                mDisabledColor = getContext().getResources().getColor(ColorResource.color_btn_drawable_color_disabled);
                mDrawableColor = ColorContextUtil.getAttrColor(getContext(), AttrRes.colorTintControlNormal, 0);
            }
            startAnimColorMode();
        }
        // Turning the mode off only clears the flag; the background removed by startAnimColorMode
        // is not put back here.
        this.mAnimColorEnable = animColorEnable;
        invalidate();
    }
}
