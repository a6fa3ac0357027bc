/*
 * Draws and drives a segmented slider: the track is cut into mNumber equal sections, giving
 * mNumber + 1 stops, and the thumb settles on one stop index, mThumbPos. A press past the touch
 * slop starts a drag, which plays a grow animation on the thumb. trackTouchEvent then makes the
 * thumb follow the finger with damping, or animates it to the next stop. On release,
 * invalidateProgress snaps it to a stop and releaseAnim shrinks it back. Every path writes the
 * shared pixel position mThumbX, which onDraw reads. Index changes that pass through
 * checkThumbPosChange notify the listener and play haptic feedback. An ExploreByTouchHelper
 * exposes the whole view to accessibility as one virtual item.
 */
package com.calvofen.support.widget.seekbar;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.Interpolator;

import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.animation.PathInterpolatorCompat;
import androidx.customview.widget.ExploreByTouchHelper;

import resources.AttrRes;
import resources.ColorResource;
import resources.DimenRes;
import resources.StyleableAttrs;

import com.calvofen.support.util.ColorDarkModeUtil;
import com.oppo.util.ColorOSHapticFeedbackUtils;

import java.math.BigDecimal;
import java.util.List;

/**
 * mThumbX and the touch x values are measured from the left end of the stop range, which sits
 * after the left padding plus mThumbShadowRadius; onDraw adds that start back when painting.
 */
public class ColorSectionSeekBar extends View {
    private final String TAG = getClass().getSimpleName();

    private static final int MOVE_ANIMATING = -1;

    /**
     * Blend used while the move animation runs: thumb = start + 0.4 * animated value + 0.6 *
     * mCurrentOffset, so a value of 100 with an offset of 50 puts the thumb 40 + 30 = 70 px past
     * the start.
     */
    private static final float MOVE_RATIO = 0.4F;

    /**
     * In dp, and used by onMeasure only when the width spec is not EXACTLY.
     */
    private static final int DEFAULT_BACKGROUND_WIDTH = 252; //background width

    /**
     * Holds 1, -1 or 0 for the last move direction; when the drag reverses, the touch anchor is
     * reset to the current stop.
     */
    private int mActionMoveDirection;
    /**
     * In trackTouchEvent this is the raw finger offset from the anchor; in invalidateProgress it
     * is a whole number of sections. The move animation blends it into mThumbX.
     */
    private float mCurrentOffset;
    /**
     * These four current radii start at their resting sizes; the touch and release animators
     * change them and onDraw paints them.
     */
    private float mCurThumbOutRadius;
    private float mCurThumbInRadius;
    private int mCurThumbShadowRadius;
    private float mCurBackgroundRadius;
    private float mLastX;
    /**
     * Down position in track coordinates, clamped to the track; it is compared with later x values
     * for the slop test.
     */
    private float mTouchDownX;
    private float mMoveAnimationStartThumbX;
    private float mMoveAnimationEndThumbX;
    /**
     * Last value produced by mMoveAnimator; trackTouchEvent passes it back as the start value so
     * that a restart continues from where the animation was rather than jumping.
     */
    private float mMoveAnimationValue;
    private float mOverstep;

    /**
     * Set when invalidateProgress starts a settle. Whichever comes first of the animation ending
     * or cancelling, the thumb already being at the target, or the next ACTION_DOWN calls
     * onStopTrackingTouch once and clears the flag.
     */
    private boolean mOnStopTrackingMask;
    /**
     * Set when a settle is requested while the move animation is still running; onAnimationEnd
     * then runs invalidateProgress again from the thumb's current x.
     */
    private boolean mIsFastMoving;

    /**
     * Section count; valid stop indices are 0..mNumber, and setNumber keeps this at 1 or more.
     */
    private int mNumber = 3;
    private int mTouchSlop = 0;

    private int mThumbPos = 0;
    private boolean mIsDragging = false;

    private Paint mPaint;
    private RectF mBackgroundRect = new RectF();

    private Paint mNodePaint;

    /**
     * Stop index that anchors the current drag; offsets in trackTouchEvent are measured from
     * mTouchDownThumbX, the x of that stop.
     */
    private int mTouchDownPos = -1;
    private float mTouchDownThumbX = 0;
    /**
     * -1 means no pixel position has been worked out yet; onDraw then derives it from mThumbPos.
     * onConfigurationChanged also resets it to -1.
     */
    private float mThumbX = -1;
    private int mCurBackgroundColor;
    /**
     * Press animation that grows the thumb and track; it is built once in initAnimator with the
     * radii read in the constructor.
     */
    private AnimatorSet mTouchAnimator = new AnimatorSet();
    private ValueAnimator mTouchReleaseAnimator;
    private ValueAnimator mMoveAnimator;
    private PatternExploreByTouchHelper mExploreByTouchHelper;
    private OnSectionSeekBarChangeListener mOnStateChangeListener;

    private ColorStateList mThumbColor;
    private int mThumbInRadius;
    private int mThumbScaleInRadius;

    private int mThumbScaleOutRadius;
    private ColorStateList mProgressColor;
    private int mThumbOutRadius;
    private ColorStateList mBackgroundColor;
    private int mBackgroundRadius;
    private int mBackgroundHighlightColor;
    private int mThumbShadowRadius;
    private int mThumbShadowColor;
    private boolean mIsNeedDrawMark;
    private ColorStateList mTickMarkColor;

    public interface OnSectionSeekBarChangeListener {
        void onPositionChanged(ColorSectionSeekBar seekbar, int position);

        void onStartTrackingTouch(ColorSectionSeekBar seekbar);

        void onStopTrackingTouch(ColorSectionSeekBar seekbar);
    }

    /**
     * Reports one virtual item, id 0, that covers the whole view, with the stop count and the
     * current index as its state.
     */
    private final class PatternExploreByTouchHelper extends ExploreByTouchHelper {
        private Rect mTempRect = new Rect();

        public PatternExploreByTouchHelper(final View forView) {
            super(forView);
        }

        @Override
        protected int getVirtualViewAt(final float pX, final float pY) {
            // Any point inside the view's bounds maps to virtual id 0, and points outside map to
            // -1.
            if (pX >= 0 && pX <= getWidth() && pY >= 0 && pY <= getHeight()) {
                return 0;
            }
            return -1;
        }

        @Override
        protected void getVisibleVirtualViews(List<Integer> virtualViewIds) {
            for (int i = 0; i < 1; ++i) {
                virtualViewIds.add(i);
            }
        }

        /**
         * Reuses mTempRect, so the returned Rect is overwritten by the next call.
         */
        private Rect getBoundsForVirtualView(int virtualViewId) {
            final int width = getWidth();
            final int height = getHeight();

            Rect bounds = mTempRect;
            bounds.left = 0;
            bounds.top = 0;
            bounds.right = width;
            bounds.bottom = height;

            return bounds;
        }

        @Override
        protected void onPopulateEventForVirtualView(final int virtualViewId, final AccessibilityEvent event) {
            String contentDescription = PatternExploreByTouchHelper.class.getSimpleName();
            event.getText().add(contentDescription);
            // The event carries mNumber as its item count and the thumb's stop index as its
            // current item.
            event.setItemCount(mNumber);
            event.setCurrentItemIndex(mThumbPos);
        }

        @Override
        protected void onPopulateNodeForVirtualView(final int virtualViewId, final AccessibilityNodeInfoCompat node) {
            node.setText("" + mThumbPos);
            node.setClassName(ColorSectionSeekBar.class.getName());
            node.setBoundsInParent(getBoundsForVirtualView(virtualViewId));
        }

        @Override
        protected boolean onPerformActionForVirtualView(int virtualViewId, int action, Bundle arguments) {
            // Only sends a selection event; returning false reports the action as not handled, so
            // the thumb does not move.
            sendEventForVirtualView(virtualViewId, AccessibilityEvent.TYPE_VIEW_SELECTED);
            return false;
        }

        @Override
        public void onPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
            super.onPopulateAccessibilityEvent(host, event);
        }

        @Override
        public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
            super.onInitializeAccessibilityNodeInfo(host, info);
            // A disabled bar offers no scroll actions.
            if (!ColorSectionSeekBar.this.isEnabled()) {
                return;
            }

            // Backward scrolling is offered only while mThumbX is greater than the left padding
            // plus the shadow-minus-background inset. Forward scrolling below uses the matching
            // right-side limit.
            if (mThumbX > getStart() + mThumbShadowRadius - mBackgroundRadius) {
                info.addAction(AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD);
            }

            if (mThumbX < getWidth() - getEnd() - (mThumbShadowRadius - mBackgroundRadius)) {
                info.addAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD);
            }
        }
    }

    public ColorSectionSeekBar(Context context) {
        this(context, null);
    }

    public ColorSectionSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, AttrRes.colorSectionSeekBarStyle);
    }

    /**
     * Reads the style attributes, using dp defaults where an attribute is absent, then sets the
     * radii to their resting sizes, with no shadow until touched. It installs the accessibility
     * helper and builds the press animation, which must run after the radii are read because the
     * animators capture them.
     */
    public ColorSectionSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ColorDarkModeUtil.setForceDarkAllow(this, false);
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.ColorSectionSeekBar, defStyleAttr, 0);
        mThumbColor = a.getColorStateList(StyleableAttrs.ColorSectionSeekBar_colorSectionSeekBarThumbColor);
        mThumbInRadius = a.getDimensionPixelSize(StyleableAttrs.ColorSectionSeekBar_colorSectionSeekBarThumbRadius, (int) dpToPx(4.0F));
        mThumbScaleInRadius = a.getDimensionPixelSize(StyleableAttrs.ColorSectionSeekBar_colorSectionSeekBarThumbScaleRadius, (int) dpToPx(3.67F));
        mThumbScaleOutRadius = a.getDimensionPixelSize(StyleableAttrs.ColorSectionSeekBar_colorSectionSeekBarProgressScaleRadius, (int) dpToPx(2.0F));
        mProgressColor = a.getColorStateList(StyleableAttrs.ColorSectionSeekBar_colorSectionSeekBarProgressColor);
        mThumbOutRadius = a.getDimensionPixelSize(StyleableAttrs.ColorSectionSeekBar_colorSectionSeekBarProgressRadius, (int) dpToPx(1.0F));
        mBackgroundColor = a.getColorStateList(StyleableAttrs.ColorSectionSeekBar_colorSectionSeekBarBackgroundColor);
        mBackgroundRadius = a.getDimensionPixelSize(StyleableAttrs.ColorSectionSeekBar_colorSectionSeekBarBackgroundRadius, (int) dpToPx(1.0F));
        mBackgroundHighlightColor = a.getColor(StyleableAttrs.ColorSectionSeekBar_colorSectionSeekBarBackgroundHighlightColor, getResources().getColor(ColorResource.color_seekbar_background_highlight_color));
        // The shadow radius also sets the side insets of the stop range in getSeekBarWidth, and
        // the default height in onMeasure.
        mThumbShadowRadius = a.getDimensionPixelOffset(StyleableAttrs.ColorSectionSeekBar_colorSectionSeekBarThumbShadowRadius, (int) dpToPx(14.0F));
        mThumbShadowColor = a.getColor(StyleableAttrs.ColorSectionSeekBar_colorSectionSeekBarThumbShadowColor, getResources().getColor(ColorResource.color_seekbar_thumb_shadow_color));
        mIsNeedDrawMark = a.getBoolean(StyleableAttrs.ColorSectionSeekBar_colorSectionMarkEnable, false);
        mTickMarkColor = a.getColorStateList(StyleableAttrs.ColorSectionSeekBar_colorSectionSeekBarTickMarkColor);
        a.recycle();

        mCurThumbOutRadius = mThumbOutRadius;
        mCurThumbInRadius = mThumbInRadius;
        mCurBackgroundRadius = mBackgroundRadius;
        mCurThumbShadowRadius = 0;

        // Moves smaller than this from the down point never start a drag.
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);

        mExploreByTouchHelper = new PatternExploreByTouchHelper(this);
        ViewCompat.setAccessibilityDelegate(this, mExploreByTouchHelper);
        // 1 is IMPORTANT_FOR_ACCESSIBILITY_YES.
        ViewCompat.setImportantForAccessibility(this, 1);
        mExploreByTouchHelper.invalidateRoot();

        initAnimator();
    }

    /**
     * The float overload keeps the fraction; the int overload below truncates its result, so a dp
     * value that gives 7.9 px yields 7.
     */
    private float dpToPx(float dp) {
        Resources r = getResources();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Plays three parts together under one cubic curve. Over the first 115 ms, the track radius
     * grows to 2x, the inner radius to 1.417x and the outer radius to 1.722x. From 115 ms to 202
     * ms the inner and outer radii ease to the scale radii, while the shadow grows from 0 over the
     * full 202 ms. For example, an inner radius of 12 px peaks near 17 px.
     */
    private void initAnimator() {
        Interpolator cubicBezierInterpolator = PathInterpolatorCompat.create(0.3f, 0.0f, 0.1f, 1.0f);

        mTouchAnimator.setInterpolator(cubicBezierInterpolator);

        ValueAnimator scaleUpFdAndStroke = ValueAnimator.ofFloat(mBackgroundRadius, mBackgroundRadius * 2.0F);
        scaleUpFdAndStroke.setDuration(115);
        scaleUpFdAndStroke.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                mCurBackgroundRadius = (Float) valueAnimator.getAnimatedValue();
                float rate = valueAnimator.getAnimatedFraction();
                mCurThumbInRadius = mThumbInRadius + rate * (1.417F * mThumbInRadius - mThumbInRadius);
                mCurThumbOutRadius = mThumbOutRadius + rate * (1.722F * mThumbOutRadius - mThumbOutRadius);
                invalidate();
            }});

        // Only the fraction of this animator is used, so mCurBackgroundRadius stays at the doubled
        // value set by the first part until releaseAnim brings it back.
        ValueAnimator scaleDownStroke = ValueAnimator.ofFloat(mBackgroundRadius * 2.0F, mBackgroundRadius);
        scaleDownStroke.setStartDelay(115);
        scaleDownStroke.setDuration(87);
        scaleDownStroke.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float rate = valueAnimator.getAnimatedFraction();
                mCurThumbInRadius = mThumbScaleInRadius + (1 - rate) * (1.417F * mThumbInRadius - mThumbScaleInRadius);
                mCurThumbOutRadius = mThumbScaleOutRadius + (1 - rate) * (1.722F * mThumbOutRadius - mThumbScaleOutRadius);
                invalidate();
            }});

        ValueAnimator scaleUpShadow = ValueAnimator.ofInt(0, mThumbShadowRadius);
        scaleUpShadow.setDuration(202);
        scaleUpShadow.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // No invalidate here; the redraw comes from the other two animators, which run at
                // the same time.
                mCurThumbShadowRadius = (int) valueAnimator.getAnimatedValue();
            }});

        mTouchAnimator.play(scaleUpFdAndStroke).with(scaleDownStroke).with(scaleUpShadow);
    }

    /**
     * Marks the view pressed, sets mIsDragging through onStartTrackingTouch and stops the parent
     * from taking later moves, for example when the bar sits inside a scrolling container.
     */
    private void startDrag() {
        setPressed(true);
        onStartTrackingTouch();
        attemptClaimDrag();
    }

    /**
     * Maps screen x into track coordinates and clamps it to 0..width. With 16 px of padding and a
     * 28 px shadow radius, x = 30 gives -14, which is clamped to 0. No RTL mirroring happens here.
     */
    private float getTouchXOfDrawArea(MotionEvent event) {
        return Math.min(Math.max(0, event.getX() - getPaddingLeft() - mThumbShadowRadius), getSeekBarWidth());
    }

    private void attemptClaimDrag() {
        if (getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) getParent();
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * Width 300 with 3 sections puts index 2 at 200 px, or at 100 px in RTL, where stops count
     * from the right.
     */
    private float getThumbXByIndex(int index) {
        int containerWidth = getSeekBarWidth();
        float thumbX = Math.max(0, Math.min((index * containerWidth) / (float) mNumber, containerWidth));
        if (isLayoutRtl()) {
            thumbX = containerWidth - thumbX;
        }
        return thumbX;
    }

    /**
     * Rounds to the nearest stop: with width 300 and 3 sections, x = 160 gives 1.6, which rounds
     * to index 2. The result is clamped to 0..mNumber.
     */
    private int getThumbPosByX(float thumbX) {
        int containerWidth = getSeekBarWidth();
        if (isLayoutRtl()) {
            thumbX = containerWidth - thumbX;
        }
        int pos = Math.round((thumbX * mNumber) / containerWidth);
        return Math.max(0, Math.min(pos, mNumber));
    }

    private float getSectionWidth() {
        int containerWidth = getSeekBarWidth();
        return containerWidth / (float) mNumber;
    }

    /**
     * Settles the thumb on a stop near touchX, counting whole sections from the current stop's x.
     * While dragging the count is truncated, otherwise it is rounded. With 100 px sections, the
     * thumb at stop 1 (x 100) and touchX 260, truncation targets 200 and rounding targets 300. The
     * animation starts from the thumb's present offset (beginX), so it does not jump.
     */
    private void invalidateProgress(float touchX, boolean useAnim) {
        float offset = touchX - getThumbXByIndex(mThumbPos);
        float everyGrid = getSectionWidth();
        int count = (int) (mIsDragging ? offset / everyGrid : Math.round(offset / everyGrid));
        if (mMoveAnimator != null && mMoveAnimator.isRunning()) {
            mIsFastMoving = true;
        }
        // Skips the restart when the running animation already heads to the same target.
        if (mMoveAnimator == null || !mMoveAnimator.isRunning() ||
                (mMoveAnimationEndThumbX != getThumbXByIndex(mThumbPos) + count * everyGrid)) {
            mCurrentOffset = count * everyGrid;
            // Setting the stored end to the current stop lets startMoveAnimation see a changed
            // target and restart, unless the count is 0.
            mMoveAnimationEndThumbX = getThumbXByIndex(mThumbPos);
            mOverstep = getThumbXByIndex(mThumbPos);
            float beginX = mThumbX - getThumbXByIndex(mThumbPos);
            mOnStopTrackingMask = true;
            // A duration of 0 makes a tap jump straight to the stop.
            startMoveAnimation(getThumbXByIndex(mThumbPos), mOverstep + mCurrentOffset, beginX, useAnim ? 100 : 0);
        }
    }

    /**
     * Animates an offset from startX, from beginX to endX - startX, and blends it with
     * mCurrentOffset at the 0.4/0.6 ratio. When mCurrentOffset equals endX - startX, as set by
     * invalidateProgress, the thumb ends exactly on endX: 100 + 0.4*100 + 0.6*100 = 200. During a
     * drag the thumb lands between the stop and the finger.
     */
    private void startMoveAnimation(float startX, float endX, float beginX, int durationMillis) {
        // The thumb is already at the target, so tracking is finished without animating.
        if (mThumbX == endX) {
            if (mOnStopTrackingMask) {
                onStopTrackingTouch();
                mOnStopTrackingMask = false;
            }
            return;
        }

        if (mMoveAnimator == null || !mMoveAnimator.isRunning()
                || mMoveAnimationEndThumbX != endX) {
            mMoveAnimationEndThumbX = endX;
            mMoveAnimationStartThumbX = startX;
            if (mMoveAnimator == null) {
                mMoveAnimator = new ValueAnimator();
                mMoveAnimator.setInterpolator(PathInterpolatorCompat.create(0, 0, 0.25f, 1.0f));
                mMoveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        mMoveAnimationValue = ((float) animation.getAnimatedValue());
                        mThumbX = mMoveAnimationStartThumbX + (mMoveAnimationValue * MOVE_RATIO + mCurrentOffset * (1 - MOVE_RATIO));
                        mOverstep = mThumbX;
                        invalidate();
                        // section the thumb has passed, rounded towards the direction of movement
                        int pos = mThumbPos;
                        final boolean goNext = (mMoveAnimationEndThumbX - mMoveAnimationStartThumbX > 0);
                        if (goNext) {
                            // With 100 px sections, moving forward at x 199 still gives 1, and
                            // moving back at x 101 gives ceil(1.01) = 2. The index changes only
                            // once the thumb reaches the next stop in the direction of travel. A
                            // zero-length move leaves it unchanged.
                            pos = (int) (mThumbX / getSectionWidth());
                        } else if ((mMoveAnimationEndThumbX - mMoveAnimationStartThumbX < 0)) {
                            pos = (int) Math.ceil(((int) mThumbX) / getSectionWidth());
                        }
                        if (isLayoutRtl() && (goNext || (mMoveAnimationEndThumbX - mMoveAnimationStartThumbX < 0))) {
                            // mThumbX runs left to right, so in RTL the index is mirrored.
                            pos = mNumber - pos;
                        }
                        checkThumbPosChange(pos);
                    }

                });
                mMoveAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (mOnStopTrackingMask) {
                            onStopTrackingTouch();
                            mOnStopTrackingMask = false;
                        }
                        if (mIsFastMoving) {
                            mIsFastMoving = false;
                            // A settle requested during the animation is run again now, from
                            // wherever the thumb stopped.
                            invalidateProgress(mThumbX, true);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        if (mOnStopTrackingMask) {
                            onStopTrackingTouch();
                            mOnStopTrackingMask = false;
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
            }
            // On a running animator, cancel() delivers onAnimationCancel and then onAnimationEnd
            // to the listener above before the new run starts.
            mMoveAnimator.cancel();
            mMoveAnimator.setDuration(durationMillis);
            mMoveAnimator.setFloatValues(beginX, endX - startX);
            mMoveAnimator.start();
            return;
        }

        if (mOnStopTrackingMask) {
            onStopTrackingTouch();
            mOnStopTrackingMask = false;
        }
    }

    /**
     * Restarts the press animation from its beginning if it is already running.
     */
    private void touchAnim() {
        if (mTouchAnimator.isRunning()) {
            mTouchAnimator.cancel();
        }
        mTouchAnimator.start();
    }

    /**
     * Stops the press animation and tweens the current radii back to their resting sizes, and the
     * shadow to 0, over 120 ms. The animator is built once, but its values are rebuilt on every
     * call from whatever the radii are now.
     */
    private void releaseAnim() {
        mTouchAnimator.cancel();
        if (mTouchReleaseAnimator == null) {
            mTouchReleaseAnimator = new ValueAnimator();
            mTouchReleaseAnimator.setDuration(120);
            mTouchReleaseAnimator.setInterpolator(PathInterpolatorCompat.create(0f, 0f, 0.2f, 1f));
            mTouchReleaseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mCurThumbOutRadius = (Float) animation.getAnimatedValue("radiusOut");
                    mCurThumbInRadius = (Float) animation.getAnimatedValue("radiusIn");
                    mCurThumbShadowRadius = (Integer) animation.getAnimatedValue("thumbShadowRadius");
                    mCurBackgroundRadius = (Float) animation.getAnimatedValue("backgroundRadius");
                    invalidate();
                    // On the final frame, the index is taken from the nearest stop to mThumbX and
                    // reported if it changed.
                    if (animation.getAnimatedFraction() == 1.0F) {
                        int pos = getThumbPosByX(mThumbX);
                        checkThumbPosChange(pos);
                    }
                }
            });
        }
        PropertyValuesHolder holderIn = PropertyValuesHolder.ofFloat("radiusIn", mCurThumbInRadius, mThumbInRadius);
        PropertyValuesHolder holderOut = PropertyValuesHolder.ofFloat("radiusOut", mCurThumbOutRadius, mThumbOutRadius);
        PropertyValuesHolder holderShadow = PropertyValuesHolder.ofInt("thumbShadowRadius", mCurThumbShadowRadius, 0);
        PropertyValuesHolder holderBackground = PropertyValuesHolder.ofFloat("backgroundRadius", mCurBackgroundRadius, mBackgroundRadius);
        mTouchReleaseAnimator.setValues(holderIn, holderOut, holderShadow, holderBackground);
        mTouchReleaseAnimator.start();
    }

    /**
     * Sets the drag flag before notifying, so a listener that reads state during the callback sees
     * the drag as started.
     */
    void onStartTrackingTouch() {
        mIsDragging = true;
        if (mOnStateChangeListener != null) {
            mOnStateChangeListener.onStartTrackingTouch(this);
        }
    }

    void onStopTrackingTouch() {
        mIsDragging = false;
        if (mOnStateChangeListener != null) {
            mOnStateChangeListener.onStopTrackingTouch(this);
        }
    }

    /**
     * Runs on every index change reported by checkThumbPosChange.
     */
    private void performFeedback() {
        ColorOSHapticFeedbackUtils.performHapticFeedback(this, 302, 0);
    }

    /**
     * The difference is taken from the decimal string forms of both floats, so 250.3 - 100.1 gives
     * the float nearest 150.2. With 100 px sections and the anchor at stop 1 (x 100), a finger at
     * 150 gives delta 0, and the thumb follows with damping to 100 + 0.6*50 = 130. A finger at 260
     * gives delta 1 and animates toward 200.
     */
    private void trackTouchEvent(float curX) {
        float offsetX = new BigDecimal(Float.toString(curX)).subtract(new BigDecimal(Float.toString(mTouchDownThumbX))).floatValue();
        float totalDales = getSectionWidth();
        int deltaPos = (int) (offsetX / totalDales);
        float offsetWithDales = deltaPos * totalDales;
        // Pixel offsets stay in screen direction, but indices count from the right in RTL, so the
        // stop delta is negated.
        deltaPos = isLayoutRtl() ? -deltaPos : deltaPos;
        final int newPos = mTouchDownPos + deltaPos;
        mCurrentOffset = offsetX;
        if (Math.abs(newPos - mThumbPos) > 0) {
            startMoveAnimation(mTouchDownThumbX, mTouchDownThumbX + offsetWithDales, mMoveAnimationValue, 100);
        } else {
            mThumbX = mTouchDownThumbX + offsetWithDales + ((mCurrentOffset - offsetWithDales) * 0.6F);
            invalidate();
        }
    }

    /**
     * Stop range width: view width minus horizontal padding minus the shadow radius on each side.
     * It is 0 or negative before layout, or when padding is large.
     */
    private int getSeekBarWidth(){
        return getWidth() - getStart() - getEnd() - (mThumbShadowRadius << 1);
    }

    private int getStart() {
        return getPaddingLeft();
    }

    private int getEnd() {
        return getPaddingRight();
    }

    private float getLimitThumbX(float thumbX) {
        return Math.max(0, Math.min(thumbX, getSeekBarWidth()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A stop left pending by an earlier settle is delivered now, so the listener sees
                // it before the next start.
                if (mOnStopTrackingMask) {
                    mOnStopTrackingMask = false;
                    onStopTrackingTouch();
                }
                mTouchDownX = getTouchXOfDrawArea(event);
                break;
            case MotionEvent.ACTION_MOVE:
                float nowXInPortView = getTouchXOfDrawArea(event);
                if (mIsDragging) {
                    int direction = nowXInPortView - mLastX > 0 ? 1 : (nowXInPortView - mLastX < 0 ? -1 : 0);
                    // A reversal re-anchors the drag on the current stop and cancels any move in
                    // flight, so the next offsets are measured from there. A move with no change
                    // in x counts as a reversal only if the last direction was also 0.
                    if (direction == (-mActionMoveDirection)) {
                        mActionMoveDirection = direction;
                        if (mTouchDownPos != mThumbPos) {
                            mTouchDownPos = mThumbPos;
                            mTouchDownThumbX = getThumbXByIndex(mThumbPos);
                            mMoveAnimationValue = 0f;
                        }
                        if (mMoveAnimator != null) {
                            mMoveAnimator.cancel();
                        }
                    }
                    trackTouchEvent(nowXInPortView);
                } else if (SeekBarHelper.touchInSeekBar(event, this)) {
                    if (Math.abs(nowXInPortView - mTouchDownX) > mTouchSlop) {
                        startDrag();
                        touchAnim();
                        // The drag anchors on the stop nearest the down point. That index is
                        // reported and the thumb jumps there before the first tracking step.
                        mTouchDownPos = getThumbPosByX(mTouchDownX);
                        checkThumbPosChange(mTouchDownPos);
                        mTouchDownThumbX = getThumbXByIndex(mTouchDownPos);
                        mMoveAnimationValue = 0f;
                        mThumbX = mTouchDownThumbX;
                        invalidate();
                        trackTouchEvent(nowXInPortView);
                        mActionMoveDirection = nowXInPortView - mTouchDownX > 0 ? 1 : -1;
                    }
                } else {
                    return false;
                }
                mLastX = nowXInPortView;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // mIsDragging is still true here, so invalidateProgress truncates to whole
                // sections when it settles.
                if (mIsDragging) {
                    invalidateProgress(getTouchXOfDrawArea(event), true);
                    setPressed(false);
                } else {
                    if (event.getAction() == MotionEvent.ACTION_UP && SeekBarHelper.touchInSeekBar(event, this)) {
                        onStartTrackingTouch();
                        // The drag flag is cleared after the start callback so that
                        // invalidateProgress rounds to the nearest stop for a tap.
                        mIsDragging = false;
                        invalidateProgress(getTouchXOfDrawArea(event), false);
                        onStopTrackingTouch();
                    }
                }
                // Runs on every release or cancel, even when the press animation never started, in
                // which case it tweens from the resting radii to themselves.
                releaseAnim();
                break;
        }
        // Reached after ACTION_DOWN and other unhandled actions, so the view keeps receiving the
        // gesture.
        return true;
    }

    @Override
    public boolean isLayoutRtl() {
        return (getLayoutDirection() == View.LAYOUT_DIRECTION_RTL);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The next onDraw recomputes mThumbX from mThumbPos for the new width and layout
        // direction.
        mThumbX = -1;
    }

    /**
     * A repeated index does nothing. Any new one is stored, sent to the listener and answered with
     * haptic feedback.
     */
    private void checkThumbPosChange(int pos) {
        if (mThumbPos != pos) {
            mThumbPos = pos;
            if (mOnStateChangeListener != null) {
                mOnStateChangeListener.onPositionChanged(this, pos);
            }
            performFeedback();
        }
    }

    /**
     * Only an EXACTLY spec is honoured. Otherwise the width is 252 dp (504 px at density 2) and
     * the height is the vertical padding plus twice the shadow radius.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        int mHeightMode = MeasureSpec.getMode(heightMeasureSpec);
        int mWidthSize = MeasureSpec.getSize(widthMeasureSpec);
        int mHeightSize = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(mWidthMode == MeasureSpec.EXACTLY ? mWidthSize : (dpToPx(DEFAULT_BACKGROUND_WIDTH)),
                mHeightMode == MeasureSpec.EXACTLY ? mHeightSize :
                        getPaddingTop() + getPaddingBottom() + (mThumbShadowRadius << 1));
    }

    /**
     * Paints the track, then the optional stop marks, then the shadow, outer and inner thumb
     * circles, in that order, so the inner circle lies on top. The track runs from the padding
     * plus (shadow - track radius), so it reaches one track radius beyond the first and last stop
     * centres. With no padding, a 28 px shadow and a 2 px track radius, it starts at 26 px while
     * stop 0 is at 28 px.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (mThumbX == -1) {
            calculateThumbPositionByIndex();
            mOverstep = mThumbX;
            mMoveAnimationEndThumbX = mOverstep;
        }
        final int height = getPaddingTop() + ((getHeight() - getPaddingBottom() - getPaddingTop()) >> 1);
        final int backHorizontalPadding = mThumbShadowRadius - mBackgroundRadius;
        final int left = getStart() + backHorizontalPadding;
        final int right = getWidth() - getEnd() - backHorizontalPadding;
        mBackgroundRect.set(left, height - mCurBackgroundRadius, right, height + mCurBackgroundRadius);
        //background
        mPaint.setColor(SeekBarHelper.getDefaultColor(this, mBackgroundColor));
        canvas.drawRoundRect(mBackgroundRect, mCurBackgroundRadius, mCurBackgroundRadius, mPaint);
        //tick marks
        if (mIsNeedDrawMark) {
            mPaint.setColor(SeekBarHelper.getDefaultColor(this, mTickMarkColor));
            // Marks are spaced across the track rectangle's width, and the mark radius is read
            // from resources on each pass.
            for (int i = 0; i <= mNumber; i++) {
                canvas.drawCircle(left + i * mBackgroundRect.width() / mNumber, height, getResources().getDimensionPixelSize
                        (DimenRes.color_section_seekbar_tick_mark_radius), mPaint);
            }
        }
        final int start = getStart() + mThumbShadowRadius;
        mPaint.setColor(mThumbShadowColor);
        canvas.drawCircle(start + mThumbX, height, mCurThumbShadowRadius, mPaint);//draw thumb shadow
        //thumb Out
        mPaint.setColor(SeekBarHelper.getColor(this, mProgressColor, SeekBarHelper.DEFAULT_PROGRESS_COLOR));
        canvas.drawCircle(start + mThumbX, height, mCurThumbOutRadius, mPaint);
        //thumb inside
        mPaint.setColor(SeekBarHelper.getColor(this, mThumbColor, -1));
        canvas.drawCircle(start + mThumbX, height, mCurThumbInRadius, mPaint);//draw thumb inside
    }

    private void calculateThumbPositionByIndex() {
        final int containerWidth = getSeekBarWidth();
        // Integer division truncates: with width 301 and 3 sections, index 1 gives 100, where
        // getThumbXByIndex gives 100.33.
        mThumbX = (mThumbPos * containerWidth) / mNumber;
        if (isLayoutRtl()){
            mThumbX = containerWidth - mThumbX;
        }
    }

    public void setProgressColor(ColorStateList progressColor) {
        this.mProgressColor = progressColor;
        invalidate();
    }

    /**
     * Values below 1 become 1, and an index past the new end is reported as the last stop. Before
     * layout only the fields change; onDraw fills in the pixel position while mThumbX is still -1.
     */
    public void setNumber(int number) {
        mNumber = number < 1 ? 1 : number;
        if (mThumbPos > mNumber) {
            checkThumbPosChange(mNumber);
        }
        if (getWidth() == 0) {
            return;
        }
        calculateThumbPositionByIndex();
        invalidate();
    }

    /**
     * Indices outside 0..mNumber are ignored. A valid one is stored directly, without a listener
     * call or haptic feedback. The stored move target is set to the new x so that later settles
     * start from it.
     */
    public void setThumbIndex(int number) {
        if (number >= 0 && number <= mNumber) {
            mThumbPos = number;
            if (getWidth() == 0) {
                return;
            }
            calculateThumbPositionByIndex();
            mOverstep = mThumbX;
            mMoveAnimationEndThumbX = mOverstep;
            invalidate();
        }
    }

    public int getThumbIndex() {
        return mThumbPos;
    }

    public void setMarkEnable(boolean enable) {
        mIsNeedDrawMark = enable;
        invalidate();
    }

    public void setOnSectionSeekBarChangeListener(OnSectionSeekBarChangeListener onStateChangeListener) {
        mOnStateChangeListener = onStateChangeListener;
    }
}
