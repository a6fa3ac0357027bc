/*
 * Shows a captured image inside a view as a scaled, scrollable preview, with an optional strip at
 * its bottom holding a dashed line and centred status text. onLayout works out the geometry in a
 * LayoutState: the region, border, clear rect, transform and scale. Three LayoutStates hold the
 * previous, current and target geometry. When the canvas height or aspect ratio changes and scale
 * animation is on, a ValueAnimator moves the current state from the old scale to the target one.
 * Touch events go through a GestureDispatcher to PreviewListener. Scrolls feed trackMotionScroll
 * directly, while flings and spring-backs feed it through a Scroller in FlingRunnable. Offsets are
 * kept between mBottomY and mTopY, with optional spring overshoot, and edge, scrolling and stop
 * events go to OnScrollListener.
 */
package com.coloros.screenshot.ui.picture;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.WindowInsets;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.Scroller;

import com.android.internal.util.FastMath;
import com.coloros.screenshot.ui.drawable.ImageDrawable;
import com.coloros.screenshot.ui.view.GestureDispatcher;
import com.coloros.screenshot.ui.view.OperationListener;
import com.oppo.cobox.utils.ImageUtils;
import com.lanmenix.talnoren.R;

import app.feature.FeatureFlag;
import app.feature.LongShotConfig;
import app.talnoren.TransformState;
import app.talnoren.ui.PhotoAnimatable;
import app.log.AppLog;
import app.log.AppLog.LogCategory;
import app.log.Logger2;
import app.log.ShotUtils;

public class PreviewPicture extends Picture implements Cuttable, PhotoAnimatable {
    private static final int DP_PADDING_OFFSET = 40;
    private static final int SCROLL_DURATION = 250;
    private static final int STILL_DEVIATION = 1;
    private static final int TEXT_SIZE_DIFF = 2;
    private static final int TOUCH_MODE_FLING = 2;
    private static final int TOUCH_MODE_IDLE = 0;
    private static final int TOUCH_MODE_SCROLL = 1;
    private static final int TOUCH_MODE_SPRING = 3;
    /**
     * Target geometry: the same as mCurrLayout when nothing animates, or the end state of a scale
     * animation. onLayout reads its scale and content height to set the bottom scroll bound.
     */
    private final PreviewPicture.LayoutState mAnimLayout = new PreviewPicture.LayoutState();
    /**
     * Copy of mCurrLayout taken at the start of each onLayout, so hasScaleAnimation can compare
     * the old and new canvas height and aspect ratio.
     */
    private final PreviewPicture.LayoutState mLastLayout = new PreviewPicture.LayoutState();
    /**
     * Geometry used for drawing and for the scroll offset. During a scale animation its stored
     * aspect ratio and canvas height are already the new values, but its rects and transform come
     * from the old ones until the animator ends.
     */
    private final PreviewPicture.LayoutState mCurrLayout = new PreviewPicture.LayoutState();
    private final PreviewPicture.ScaleAnimListener mScaleAnimListener = new PreviewPicture.ScaleAnimListener();
    private final Xfermode mClearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    private final TextPaint mStatusPaint = new TextPaint(5);
    private final Paint mBorderPaint = new Paint(5);
    private final Paint mGroundPaint = new Paint(5);
    private final Paint mClearPaint = new Paint(5);
    private final Paint mBackPaint = new Paint(5);
    private final Paint mMaskPaint = new Paint(5);
    private final Paint mDashPaint = new Paint(5);
    private final RectF mExtendRect = new RectF((RectF) null);
    private final RectF mBorderRect = new RectF((RectF) null);
    private final RectF mClearRect = new RectF((RectF) null);
    private final RectF mBackRect = new RectF((RectF) null);
    private final RectF mDashRect = new RectF((RectF) null);
    private final RectF mAnimRect = new RectF((RectF) null);
    private final Rect mLineRect = new Rect();
    private final Rect mBounds = new Rect();
    private final Rect mLastInsets = new Rect();
    private final Rect mCurrInsets = new Rect();
    private final Matrix mAnimMatrix = new Matrix();
    private PreviewPicture.OnScaleListener mOnScaleListener = null;
    private PreviewPicture.OnScrollListener mOnScrollListener = null;
    private ImageDrawable mPreviewDrawable = null;
    private CharSequence mStatusText = null;
    private ValueAnimator mScaleAnimator = null;
    private boolean mHasScaleAnimation = false;
    private boolean mStatusTextChanged = false;
    private boolean mAdjustViewBounds = false;
    private boolean mBorderAlignDash = false;
    private boolean mBorderClipOnly = false;
    private boolean mScrollEnabled = false;
    private boolean mScaleEnabled = true;
    private boolean mSpringEnabled = true;
    private boolean mTouchDown = false;
    private boolean mHasScrolled = false;
    private boolean mPhotoAnimation = false;
    private float mAspectRatio = 0.0F;
    private float mScaledAspectRatio = 0.0F;
    private float mPreviewBgAlpha = 1.0F;
    private float mPreviewFgAlpha = 1.0F;
    private float mPreviewScale = 1.0F;
    private float mPreviewTranslationY = 0.0F;
    private long mScaleDuration = 0L;
    /**
     * Delay before springing back after a release or a finished fling; 0 or less runs the spring
     * back at once.
     */
    private long mSpringDelay = 0L;
    /**
     * Canvas height set from outside; onLayout copies it into mCurrLayout, and all layout math
     * measures available height against it rather than against the view height.
     */
    private int mCanvasHeight = 0;
    private int mPreviewWidth = 0;
    private int mPreviewHeight = 0;
    /**
     * Scroll bounds in view pixels for the scaled offset (offsetY times scale). onLayout sets the
     * top bound to 0 and the bottom bound usually below it, and trackMotionScroll takes the
     * smaller of the two as the lower edge and the larger as the upper edge.
     */
    private int mTopY = 0;
    private int mBottomY = 0;
    /**
     * Row that stays fixed when applyScale changes the scale; 0 or less turns this anchoring off.
     */
    private int mPivotY = 0;
    private int mPaddingOffset = 0;
    private int mPaddingExtra = 0;
    private int mPaddingSpecial = 0;
    /**
     * Height of the bottom strip inside the preview region; it is both taken out of the content
     * width and drawn over with the dashes and status text.
     */
    private int mExtendHeight = 0;
    private int mSpringTop = 0;
    private int mSpringBottom = 0;
    /**
     * Overscroll left by the last tracked move, in unscaled units, waiting to be consumed by
     * SpringBackRunnable. It is 0 when inside the bounds.
     */
    private int mSpringDistance = 0;
    /**
     * One of the TOUCH_MODE_ constants; the literals 0, 1 and 2 used below match TOUCH_MODE_IDLE,
     * TOUCH_MODE_SCROLL and TOUCH_MODE_FLING.
     */
    private int mTouchMode = 0;
    /**
     * Horizontal space kept free on each side of the preview; updateLayout removes twice this plus
     * twice mExtraPendingSide from the usable width.
     */
    private int mPendingSide = 0;
    private int mExtraPendingSide = 0;
    private final int mBackAlpha;
    private final int mBorderWidth;
    private final int mDefaultPaddingBottom;
    private final int mDefaultPaddingOffset;
    private final int mDefaultPaddingTop;
    private final int mFrameLineColor;
    private final int mStatusPadding;
    private final int mStillDeviation;
    private final float mDashGap;
    private final float mDashHeight;
    private final float mDashOffset;
    private final float mDashWidth;
    private final float mDensity;
    private final float mScaleDeviation;
    private final float mStatusTextSize;
    private final GestureDispatcher mDetector;
    private final FlingRunnable mFlingRunnable;
    private final Resources mResources;
    private final PreviewPicture.SpringBackRunnable mSpingRunnable;

    public PreviewPicture(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mResources = context.getResources();
        this.mDensity = this.mResources.getDisplayMetrics().density;
        // Each dash size below is clamped to at least 1 px; mDashOffset also adds half a dash
        // height, so it places the dash row's top edge relative to the strip's top.
        this.mScaleDeviation = Math.max(1.0F, this.mResources.getDimension(R.dimen.preview_scale_deviation));
        this.mDashHeight = Math.max(1.0F, this.mResources.getDimension(R.dimen.preview_dash_height));
        this.mDashWidth = Math.max(1.0F, this.mResources.getDimension(R.dimen.preview_dash_width));
        this.mDashGap = Math.max(1.0F, this.mResources.getDimension(R.dimen.preview_dash_gap));
        this.mDashOffset = Math.max(1.0F, this.mResources.getDimension(R.dimen.preview_dash_offset) + this.mDashHeight * 0.5F);
        this.mFrameLineColor = ImageUtils.mixAlphaToColor(-1, 255);
        int mBackgroundColor = ShotUtils.getColorDefault(context, R.color.blur_foreground_color);
        int mDashColor = ShotUtils.getColorDefault(context, R.color.dash_line_color);
        int mMaskColor = ShotUtils.getColorDefault(context, R.color.status_background_color);
        int mNormalColor = ShotUtils.getColorDefault(context, R.color.preview_border_color);
        int mGroundColor = context.getColor(R.color.preview_background_color);
        this.mBackPaint.setColor(mBackgroundColor);
        this.mDashPaint.setColor(mDashColor);
        this.mMaskPaint.setColor(mMaskColor);
        this.mBorderPaint.setColor(mNormalColor);
        this.mGroundPaint.setColor(mGroundColor);
        this.mClearPaint.setColor(0);
        this.mClearPaint.setXfermode(this.mClearMode);
        this.mBackAlpha = this.mBackPaint.getAlpha();
        this.mStatusTextSize = this.mResources.getDimension(R.dimen.status_text_size);
        this.mStatusPaint.setColor(ShotUtils.getColorDefault(context, R.color.status_text_color));
        // Border line thickness is about one dp, rounded, and never under 1 px.
        this.mBorderWidth = Math.round(Math.max(1.0F, 1.0F * this.mDensity));
        this.mStatusPadding = this.mResources.getDimensionPixelSize(R.dimen.status_text_padding);
        this.mDefaultPaddingTop = this.mResources.getDimensionPixelSize(R.dimen.preview_padding_top_old);
        this.mDefaultPaddingBottom = this.mResources.getDimensionPixelSize(R.dimen.preview_padding_bottom);
        this.mDefaultPaddingOffset = this.mResources.getDimensionPixelSize(R.dimen.preview_padding_offset);
        // About one dp in pixels; isStill treats an offset closer than this to a bound as resting
        // on it.
        this.mStillDeviation = Math.round(this.mResources.getDisplayMetrics().density * 1.0F);
        this.mDetector = new GestureDispatcher(context, new PreviewPicture.PreviewListener());
        this.mFlingRunnable = new PreviewPicture.FlingRunnable(context);
        this.mSpingRunnable = new PreviewPicture.SpringBackRunnable();
        this.mPendingSide = 0;
        // The settings icon width and its side margin are reserved on both sides only when this
        // feature flag is on; otherwise mPendingSide stays 0.
        if (FeatureFlag.AUTO_LONGSHOT.isEnabled()) {
            Drawable mDrawable = context.getDrawable(R.drawable.setting_icon);
            if (mDrawable != null) {
                this.mPendingSide += mDrawable.getIntrinsicWidth();
            }

            this.mPendingSide += context.getResources().getDimensionPixelSize(R.dimen.setting_icon_margin_side);
        }

    }

    /**
     * Scales a per-event delta from unscaled units to view pixels, but never lets a non-zero delta
     * round to 0. For example, value 3 at scale 0.1 rounds to 0 and becomes 1, and value -3
     * becomes -1. Slow drags and the tail of a fling therefore still move the image.
     */
    private int getScaledDeltaY(int value, float scale) {
        if (value > 0) {
            return Math.max(1, Math.round((float) value * scale));
        } else {
            return value < 0 ? Math.min(-1, Math.round((float) value * scale)) : 0;
        }
    }

    /**
     * True only when scale animation is enabled and the last layout had a real, non-zero canvas
     * height or aspect ratio that differs from the current one. Ratios within 1e-7 count as equal,
     * so float noise does not start an animation.
     */
    private boolean hasScaleAnimation() {
        if (this.mHasScaleAnimation) {
            int mLastCanvasHeight = this.mLastLayout.getCanvasHeight();
            int mCurrCanvasHeight = this.mCurrLayout.getCanvasHeight();
            if (mLastCanvasHeight != 0 && mLastCanvasHeight != mCurrCanvasHeight) {
                return true;
            }

            float mLastAspectRatio = this.mLastLayout.getAspectRatio();
            float mCurrAspectRatio = this.mCurrLayout.getAspectRatio();
            if (mLastAspectRatio != 0.0F && Math.abs(mLastAspectRatio - mCurrAspectRatio) > 1.0E-7F) {
                return true;
            }
        }

        return false;
    }

    /**
     * Nothing can be laid out or drawn without a drawable that has non-zero intrinsic width and
     * height; onDraw and onLayout both return early here.
     */
    private boolean isPreviewInvalid() {
        if (this.mPreviewDrawable == null) {
            return true;
        } else if (this.mPreviewWidth == 0) {
            return true;
        } else {
            return this.mPreviewHeight == 0;
        }
    }

    /**
     * Still means the offset did not move since the last step and sits within mStillDeviation of
     * either bound, as happens when a drag or fling is pinned at an edge.
     */
    private boolean isStill(int offset, int lastOffset, int maxOffset, int minOffset) {
        if (offset == lastOffset) {
            if (Math.abs(offset - maxOffset) < this.mStillDeviation) {
                return true;
            }

            if (Math.abs(offset - minOffset) < this.mStillDeviation) {
                return true;
            }
        }

        return false;
    }

    /**
     * A null previous text always counts as a change, even when the new text is null too.
     */
    private boolean isTextChanged(CharSequence lastText, CharSequence currText) {
        return lastText != null ? !lastText.equals(currText) : true;
    }

    /**
     * Turns a focus y in view pixels into a distance in image rows and hands it to the listener;
     * it does nothing when scaling is disabled.
     */
    private void notifyScaleChanged(float focusY) {
        if (!this.mScaleEnabled) {
            return;
        }

        if (this.mOnScaleListener != null) {
            float mScale = this.mCurrLayout.getScale();
            // Example: focusY 600, region top 100, offsetY -200 and scale 0.5 give 600 - 100 + 100
            // = 600 view pixels. Dividing by the scale gives a distance of 1200.
            float mTop = focusY - this.mCurrLayout.getRegion().top - (float) getOffsetY() * mScale;
            int mDistance = Math.round(mTop / mScale);
            this.mOnScaleListener.onScaleChanged(this, mDistance);
        }

    }

    /**
     * Recycles the drawable but keeps the reference, so later draws still see the same, now
     * recycled, object.
     */
    private void recyclePreview() {
        if (this.mPreviewDrawable != null) {
            this.mPreviewDrawable.recycle();
        }

    }

    private void setBottomY(int value) {
        this.mBottomY = value;
    }

    private void setTopY(int value) {
        this.mTopY = value;
    }

    /**
     * Going idle (0) always tells the scroll listener that scrolling stopped, with still set to
     * false.
     */
    private void setTouchMode(int mode) {
        AppLog.logInfo(LogCategory.VIEW, this.TAG, "setTouchMode : " + mode);
        this.mTouchMode = mode;
        if (mode == 0) {
            if (this.mOnScrollListener != null) {
                this.mOnScrollListener.onScrollStopped(this, false);
            }
        }
    }

    /**
     * A delayed spring back first removes any pending one, so repeated calls restart the delay
     * instead of queuing several runs.
     */
    private void springBack(String from) {
        this.mSpingRunnable.setReason(from);
        if (this.mSpringDelay > 0L) {
            this.removeCallbacks(this.mSpingRunnable);
            this.postDelayed(this.mSpingRunnable, this.mSpringDelay);
        } else {
            this.mSpingRunnable.run();
        }

    }

    /**
     * Applies one vertical move to the scroll offset and reports edge state. The offset is
     * converted to view pixels, the scaled delta is added, and the result is clamped to the bounds
     * plus the spring allowance. Any overshoot is stored in mSpringDistance for a later spring
     * back.
     */
    private void trackMotionScroll(String from, int deltaY) {
        float mScale = this.getDrawScale();
        int mSpringTop = this.mSpringEnabled ? this.mSpringTop : 0;
        int mSpringBottom = this.mSpringEnabled ? this.mSpringBottom : 0;
        // The stored offset is in unscaled units; all comparisons below happen in view pixels.
        int mOffset = Math.round((float) this.getOffsetY() * mScale);
        int mNewOffset = mOffset + this.getScaledDeltaY(deltaY, mScale);
        int mMinOffset = this.getTopY();
        int mMaxOffset = this.getBottomY();
        // The bounds can be in either order, so the lower and upper edges are taken by min and max
        // rather than by name.
        int mOverTop = Math.min(mMinOffset, mMaxOffset);
        int mOverBottom = Math.max(mMinOffset, mMaxOffset);
        int mDv;
        // Past the lower edge, up to mSpringBottom pixels of overshoot are allowed. Further
        // movement pins the offset there and stops any fling. Example: lower edge -500, newOffset
        // -530 at scale 0.5 gives mSpringDistance = 30 / 0.5 = 60.
        if (mNewOffset < mOverTop) {
            mDv = mOverTop - mSpringBottom;
            if (mNewOffset < mDv) {
                mNewOffset = this.endFlingAtEdge(mDv);
            }

            this.mSpringDistance = Math.round((float) (mOverTop - mNewOffset) / mScale);
            if (LogCategory.TRACK.isEnabled()) {
                Logger2.info(this.TAG, "trackMotion @ " + from + " : deltaY=" + deltaY + ", newO=" + mNewOffset + ", minO=" + mOverTop + ", minS=" + mDv + ", spring=" + this.mSpringDistance);
            }
        } else if (mNewOffset > mOverBottom) {
            // Past the upper edge, mSpringTop pixels of overshoot are allowed. The stored spring
            // distance is negative here, so the spring scroll runs in the other direction.
            mDv = mOverBottom + mSpringTop;
            if (mNewOffset > mDv) {
                mNewOffset = this.endFlingAtEdge(mDv);
            }

            this.mSpringDistance = Math.round((float) (mOverBottom - mNewOffset) / mScale);
            if (LogCategory.TRACK.isEnabled()) {
                Logger2.info(this.TAG, "trackMotion @ " + from + " : deltaY=" + deltaY + ", newO=" + mNewOffset + ", maxO=" + mOverBottom + ", maxS=" + mDv + ", spring=" + this.mSpringDistance);
            }
        } else if (LogCategory.TRACK.isEnabled()) {
            Logger2.info(this.TAG, "trackMotion @ " + from + " : deltaY=" + deltaY + ", newO=" + mNewOffset + ", spring=" + this.mSpringDistance);
        }

        // The offset is stored back in unscaled units, so a move that only changes rounding can
        // still leave it unchanged.
        if (mNewOffset != mOffset) {
            this.setOffsetY(Math.round((float) mNewOffset / mScale));
            this.invalidate();
        }

        // Reaching or passing the lower edge reports onReachBottom and the upper edge onReachTop.
        // Between them, a move reports onScrolling, while no move reports a stop only when isStill
        // holds.
        if (this.mOnScrollListener != null) {
            boolean mFloat = this.isStill(mNewOffset, mOffset, mOverBottom, mOverTop);
            if (mNewOffset <= mOverTop) {
                this.mOnScrollListener.onReachBottom(this, mFloat);
            } else if (mNewOffset >= mOverBottom) {
                this.mOnScrollListener.onReachTop(this, mFloat);
            } else if (mNewOffset != mOffset) {
                this.mOnScrollListener.onScrolling(this);
            } else if (mFloat) {
                this.mOnScrollListener.onScrollStopped(this, true);
            }
        }

    }

    /**
     * Swaps the displayed drawable. The old one is detached from this view and recycled unless it
     * equals the new one. The new one keeps the old scroll offset, and its intrinsic size is
     * cached for layout.
     */
    private void updatePreview(ImageDrawable preview) {
        int oldOffset = 0;
        if (this.mPreviewDrawable != null) {
            this.mPreviewDrawable.setCallback((Drawable.Callback) null);
            this.unscheduleDrawable(this.mPreviewDrawable);
            oldOffset = this.getOffsetY();
            if (!this.mPreviewDrawable.equals(preview)) {
                this.recyclePreview();
            }
        }

        this.mPreviewDrawable = preview;
        if (this.mPreviewDrawable != null) {
            this.mPreviewDrawable.setCallback(this);
            this.setOffsetY(oldOffset);
            this.mPreviewWidth = this.mPreviewDrawable.getIntrinsicWidth();
            this.mPreviewHeight = this.mPreviewDrawable.getIntrinsicHeight();
        } else {
            this.mPreviewWidth = 0;
            this.mPreviewHeight = 0;
        }

    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        // Relayout only when the system bar insets actually changed, so repeated identical inset
        // dispatches cost nothing.
        this.mLastInsets.set(this.mCurrInsets);
        this.mCurrInsets.set(ShotUtils.getSystemBarInsets(insets));
        if (!this.mLastInsets.equals(this.mCurrInsets)) {
            this.requestLayout();
        }

        return insets;
    }

    /**
     * Ending the animator here runs its end listener once more, and then the drawable is recycled.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.endScaleAnimation();
        this.recyclePreview();
    }

    /**
     * Draws in two modes. Photo animation draws the image with the extra scale, translation and
     * alphas and leaves out the border and strip. Normal mode draws into an offscreen layer,
     * punches a clear hole where the strip goes, draws the image, then paints the strip and the
     * border on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.isPreviewInvalid()) {
            return;
        }

        if (this.mPhotoAnimation) {
            // The background alpha is the paint's original alpha scaled by the animated background
            // alpha.
            this.mBackPaint.setAlpha(Math.round((float) this.mBackAlpha * this.mPreviewBgAlpha));
            canvas.drawRect(this.mBackRect, this.mBackPaint);
            this.mAnimRect.set(this.mCurrLayout.getRegion());
            // The clip grows at the bottom by the translation, so a downward slide is not cut off
            // at the region edge.
            this.mAnimRect.bottom += this.mPreviewTranslationY;
            canvas.clipRect(this.mAnimRect);
            Matrix currMatrix = this.mCurrLayout.getMatrix();
            if (currMatrix != null && !currMatrix.isIdentity()) {
                canvas.concat(currMatrix);
            }

            this.mAnimMatrix.reset();
            // The extra scale pivots on the centre of the unscaled image, after the layout
            // transform has been applied.
            this.mAnimMatrix.setScale(this.mPreviewScale, this.mPreviewScale, (float) (this.mPreviewWidth / 2), (float) (this.mPreviewHeight / 2));
            this.mAnimMatrix.postTranslate(0.0F, this.mPreviewTranslationY);
            canvas.concat(this.mAnimMatrix);
            this.mPreviewDrawable.checkPreviewHeight(this.mPreviewWidth, this.mAnimRect);
            this.mPreviewDrawable.setBounds(0, 0, this.mPreviewWidth, this.mPreviewHeight);
            this.mPreviewDrawable.setOffsetY(this.mCurrLayout.getOffsetY());
            this.mPreviewDrawable.setAlpha(Math.round(this.mPreviewFgAlpha * 255.0F));
            this.mPreviewDrawable.draw(canvas);
        } else {
            // The CLEAR paint below only makes sense inside this offscreen layer: it wipes the
            // background rect there, and restoreToCount composites the result.
            int mCount = canvas.saveLayer(0.0F, 0.0F, (float) canvas.getWidth(), (float) canvas.getHeight(), (Paint) null);
            this.mBackPaint.setAlpha(this.mBackAlpha);
            canvas.drawRect(this.mBackRect, this.mBackPaint);
            if (this.mExtendHeight > 0) {
                this.mClearRect.set(this.mCurrLayout.getClearRect());
                // Shrinking the clear rect by 1 px at top and bottom undoes the 1 px it was grown
                // by in applyScale.
                this.mClearRect.inset(0.0F, 1.0F);
                canvas.drawRect(this.mClearRect, this.mClearPaint);
            }

            // The ground rect is clipped to the region and stops above the strip, so the strip
            // area stays cleared until the mask is painted.
            canvas.clipRect(this.mCurrLayout.getRegion());
            canvas.drawRect(this.mCurrLayout.getOverlayRect(), this.mGroundPaint);
            Matrix mMatrix = this.mCurrLayout.getMatrix();
            if (mMatrix != null && !mMatrix.isIdentity()) {
                canvas.concat(mMatrix);
            }

            this.mPreviewDrawable.checkPreviewHeight(this.mPreviewWidth, this.mCurrLayout.getRegion());
            this.mPreviewDrawable.setBounds(0, 0, this.mPreviewWidth, this.mPreviewHeight);
            this.mPreviewDrawable.setOffsetY(this.mCurrLayout.getOffsetY());
            this.mPreviewDrawable.setAlpha(255);
            this.mPreviewDrawable.draw(canvas);
            canvas.restoreToCount(mCount);
            int mSubCount;
            // After the translate, the strip is drawn in its own coordinates starting at (0, 0),
            // and the save count restores both the translate and the clip.
            if (this.mExtendHeight > 0) {
                mSubCount = canvas.getSaveCount();
                canvas.save();
                this.mExtendRect.set(this.mCurrLayout.getClearRect());
                canvas.translate(this.mExtendRect.left, this.mExtendRect.top);
                this.mExtendRect.offsetTo(0.0F, 0.0F);
                canvas.clipRect(this.mExtendRect);
                canvas.drawRect(this.mExtendRect, this.mMaskPaint);
                float mLength = this.mExtendRect.width();
                float mCellWidth = this.mDashWidth + this.mDashGap;
                // One dash more than the number of whole cells is drawn. Shifted left by the
                // phase, the first and last dashes are clipped evenly by the strip edges.
                int mCellCount = (int) (mLength / mCellWidth);
                float mOffset = this.calcDashPhase(mLength, this.mDashWidth, this.mDashGap);
                this.mDashRect.set(0.0F, 0.0F, this.mDashWidth, this.mDashHeight);
                this.mDashRect.offset(this.mExtendRect.left - mOffset, this.mExtendRect.top + this.mDashOffset);

                for (int mIndex = 0; mIndex < mCellCount + 1; ++mIndex) {
                    canvas.drawRect(this.mDashRect, this.mDashPaint);
                    this.mDashRect.offset(mCellWidth, 0.0F);
                }

                Layout mLayout = this.mCurrLayout.getStatusLayout();
                if (mLayout != null) {
                    // Text is centred horizontally in the strip and vertically in the space below
                    // the dash row.
                    float mDx = (this.mExtendRect.width() - (float) mLayout.getWidth()) / 2.0F;
                    float mDy = this.mDashRect.bottom + (this.mExtendRect.height() - (float) mLayout.getHeight() - this.mDashRect.bottom) / 2.0F;
                    canvas.translate(mDx, mDy);
                    mLayout.draw(canvas);
                }

                canvas.restoreToCount(mSubCount);
            }

            this.mBorderRect.set(this.mCurrLayout.getBorderRect());
            // In clip-only mode the border stops above the strip, and its bottom edge is not
            // drawn.
            if (this.mBorderClipOnly) {
                this.mBorderRect.bottom -= (float) this.mExtendHeight;
            }

            this.mBorderRect.round(this.mBounds);
            mSubCount = this.mBounds.bottom;
            // With dash alignment, the side lines run past the bottom to just below the dash
            // height, plus 1 px.
            if (this.mBorderAlignDash && this.mExtendHeight > 0) {
                mSubCount = Math.round((float) this.mBounds.bottom + this.mDashHeight + 1.0F);
            }

            this.mLineRect.set(this.mBounds.left, this.mBounds.top, this.mBounds.left + this.mBorderWidth, mSubCount);
            canvas.drawRect(this.mLineRect, this.mBorderPaint);
            this.mLineRect.set(this.mBounds.right - this.mBorderWidth, this.mBounds.top, this.mBounds.right, mSubCount);
            canvas.drawRect(this.mLineRect, this.mBorderPaint);
            this.mLineRect.set(this.mBounds.left + this.mBorderWidth, this.mBounds.top, this.mBounds.right - this.mBorderWidth, this.mBounds.top + this.mBorderWidth);
            canvas.drawRect(this.mLineRect, this.mBorderPaint);
            // The bottom edge is drawn when there is no strip or the border is not clip-only.
            if (this.mExtendHeight == 0 || !this.mBorderClipOnly) {
                this.mLineRect.set(this.mBounds.left + this.mBorderWidth, this.mBounds.bottom - this.mBorderWidth, this.mBounds.right - this.mBorderWidth, this.mBounds.bottom);
                canvas.drawRect(this.mLineRect, this.mBorderPaint);
            }
        }

    }

    /**
     * Rebuilds geometry each layout pass. It first finishes any running scale animation, snapshots
     * the current state, and picks the aspect ratio. It then either animates from the old geometry
     * to the new one or applies the new one at once, and finally resets the scroll bounds from the
     * target state.
     */
    @Override
    protected void onLayout(int left, int top, int right, int bottom) {
        super.onLayout(left, top, right, bottom);
        // Ending the animator before the snapshot makes its end listener re-lay mCurrLayout with
        // its stored target values, so mLastLayout records where the animation was heading.
        this.endScaleAnimation();
        if (this.isPreviewInvalid()) {
            return;
        }

        this.mLastLayout.copyFrom(this.mCurrLayout);
        this.mCurrLayout.setCanvasHeight(this.mCanvasHeight);
        int mAvailableWidth = this.getWidth();
        // Half of the strip height plus the padding offset is taken from both paddings, and the
        // extra and special paddings are added only to the top. The same formula is repeated in
        // updateLayout.
        float mExtra = (float) (this.mExtendHeight + this.mPaddingOffset) * 0.5F;
        float mComplement = (float) (this.mPaddingExtra + this.mPaddingSpecial);
        float mAvailablePaddingTop = (float) this.getPaddingTop() - mExtra + mComplement;
        float mAvailablePaddingBottom = (float) this.getPaddingBottom() - mExtra;
        float mAvailableHeight = (float) this.mCurrLayout.getCanvasHeight() - mAvailablePaddingTop - mAvailablePaddingBottom - (float) (this.getAvailableBorderWidth() * 2);
        // Width left after removing the top padding on both sides, divided by the available
        // height. It is used as the aspect ratio when no explicit ratio is set and view bounds are
        // not adjusted.
        this.mScaledAspectRatio = ((float) mAvailableWidth - mAvailablePaddingTop * 2.0F - (float) (this.getAvailableBorderWidth() * 2)) / mAvailableHeight;
        float mAspectRatio;
        // Ratio priority: the image's own ratio with adjustViewBounds, else a non-zero
        // mAspectRatio, else the computed mScaledAspectRatio.
        if (this.mAdjustViewBounds) {
            mAspectRatio = (float) this.mPreviewWidth / (float) this.mPreviewHeight;
        } else {
            mAspectRatio = this.mScaledAspectRatio;
            if (this.mAspectRatio != 0.0F) {
                mAspectRatio = this.mAspectRatio;
            }
        }

        this.mCurrLayout.setAspectRatio(mAspectRatio);
        if (this.hasScaleAnimation()) {
            int mLastCanvasHeight = this.mLastLayout.getCanvasHeight();
            int mCurrCanvasHeight = this.mCurrLayout.getCanvasHeight();
            this.mCurrLayout.setHeightChanged(mLastCanvasHeight != mCurrCanvasHeight);
            // mCurrLayout is laid out with the old ratio and height so the animation starts from
            // the old look, while mAnimLayout gets the new ones. The animator then runs from the
            // old scale to the new scale.
            this.mCurrLayout.updateLayout(this.mLastLayout.getAspectRatio(), mLastCanvasHeight);
            this.mAnimLayout.updateLayout(this.mCurrLayout.getAspectRatio(), mCurrCanvasHeight);
            this.mScaleAnimator = ValueAnimator.ofFloat(this.mCurrLayout.getScale(), this.mAnimLayout.getScale());
            this.mScaleAnimator.addUpdateListener(this.mScaleAnimListener);
            this.mScaleAnimator.addListener(this.mScaleAnimListener);
            this.mScaleAnimator.setDuration(this.mScaleDuration);
            this.mScaleAnimator.start();
        } else {
            int mCanvasHeight = this.mCurrLayout.getCanvasHeight();
            this.mCurrLayout.updateLayout(this.mCurrLayout.getAspectRatio(), mCanvasHeight);
            this.mAnimLayout.copyFrom(this.mCurrLayout);
        }

        // The clear rect is later punched out of this full-view background.
        this.mBackRect.set(0.0F, 0.0F, (float) this.getWidth(), (float) this.getHeight());
        this.setTopY(0);
        float mContentHeight = this.mAnimLayout.getContentHeight();
        float mPreviewHeight = (float) this.mPreviewHeight * this.mAnimLayout.getScale();
        // The lower bound is how far the scaled image can move up before its bottom meets the top
        // of the strip, plus 2. Example: content height 1000, strip 100 and a 4000 px image at
        // scale 0.25 give 1000 - 100 - 1000 = -100, so the bottom bound is -98.
        int mLeastBottom = Math.round(mContentHeight - (float) this.mExtendHeight - mPreviewHeight);
        this.setBottomY(mLeastBottom + 2);
    }

    /**
     * Top padding reserves 40 dp, the same value as DP_PADDING_OFFSET, on top of the default.
     * Landscape adds the default padding offset to both top and bottom. At density 3 the reserved
     * part is 120 px.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int mOffsetTop = this.isLandscape() ? this.mDefaultPaddingOffset : 0;
        int mReservedHeight = Math.round(this.mDensity * 40.0F);
        this.setPaddingTop(this.mDefaultPaddingTop + mOffsetTop + mReservedHeight);
        this.setPaddingBottom(this.mDefaultPaddingBottom + mOffsetTop);
    }

    @Override
    protected boolean onTouchEvent(MotionEvent event) {
        if (this.mDetector.onTouchEvent(event)) {
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    public float getAspectRatio() {
        return this.mAspectRatio;
    }

    public int getBottomY() {
        return this.mBottomY;
    }

    @Override
    public String getClassName() {
        return "PreviewPicture";
    }

    public int getDrawHeight() {
        float mHeight = this.mCurrLayout.getBorderRect().height() - (float) this.mExtendHeight;
        return Math.round(mHeight);
    }

    public float getDrawScale() {
        return this.mCurrLayout.getScale();
    }

    public int getImageHeight() {
        return this.mPreviewHeight;
    }

    public int getImageWidth() {
        return this.mPreviewWidth;
    }

    public int getOffsetY() {
        return this.mCurrLayout.getOffsetY();
    }

    @Override
    public float getPhotoBgAlpha() {
        return this.mPreviewBgAlpha;
    }

    @Override
    public float getPhotoFgAlpha() {
        return this.mPreviewFgAlpha;
    }

    @Override
    public float getPhotoScale() {
        return this.mPreviewScale;
    }

    @Override
    public float getPhotoTop() {
        return this.mCurrLayout.getRegion().top;
    }

    @Override
    public float getPhotoTranslationY() {
        return this.mPreviewTranslationY;
    }

    @Override
    public RectF getRegion() {
        return this.mCurrLayout.getRegion();
    }

    public float getScaledAspectRatio() {
        return this.mScaledAspectRatio;
    }

    /**
     * Scroll position in view pixels: the stored unscaled offset times the current draw scale.
     */
    @Override
    public float getScrollY() {
        return (float) this.getOffsetY() * this.getDrawScale();
    }

    public int getTopY() {
        return this.mTopY;
    }

    public boolean hasScrolled() {
        return this.mHasScrolled;
    }

    public boolean isAdjustViewBounds() {
        return this.mAdjustViewBounds;
    }

    /**
     * Counts as at the lower bound when the scaled offset, pulled down by mScaleDeviation, reaches
     * it. Example: scale 0.5, offset -196 and deviation 2 give round(-100) = -100, which is at
     * most -98, so it is true.
     */
    public boolean isAtBottom() {
        return Math.round(this.getDrawScale() * (float) this.getOffsetY() - this.mScaleDeviation) <= this.getBottomY();
    }

    /**
     * The mirror of isAtBottom: the scaled offset, pushed up by mScaleDeviation, must reach the
     * top bound.
     */
    public boolean isAtTop() {
        return Math.round(this.getDrawScale() * (float) this.getOffsetY() + this.mScaleDeviation) >= this.getTopY();
    }

    public boolean isStatusTextChanged() {
        return this.mStatusTextChanged;
    }

    /**
     * Every touch is treated as inside the region.
     */
    @Override
    protected boolean pointInRegion(MotionEvent event) {
        return true;
    }

    public void resetScrolled() {
        this.mHasScrolled = false;
    }

    public void setAdjustViewBounds(boolean adjustable) {
        this.mAdjustViewBounds = adjustable;
    }

    public void setAspectRatio(float aspectRatio) {
        this.mAspectRatio = aspectRatio;
    }

    public void setBorderAlignDash(boolean border) {
        this.mBorderAlignDash = border;
    }

    public void setBorderClipOnly(boolean clip) {
        this.mBorderClipOnly = clip;
    }

    public void setCanvasHeight(int height) {
        this.mCanvasHeight = height;
    }

    public void setExtendHeight(int value) {
        this.mExtendHeight = value;
    }

    public void setExtraPendingSide(int extraSide) {
        this.mExtraPendingSide = extraSide;
    }

    public void setHasScaleAnimation(boolean animation) {
        this.mHasScaleAnimation = animation;
    }

    public void setOffsetY(int offset) {
        this.mCurrLayout.setOffsetY(offset);
    }

    public void setOnScaleListener(PreviewPicture.OnScaleListener listener) {
        this.mOnScaleListener = listener;
    }

    public void setOnScrollListener(PreviewPicture.OnScrollListener listener) {
        this.mOnScrollListener = listener;
    }

    public void setPaddingExtra(int value) {
        this.mPaddingExtra = value;
    }

    public void setPaddingOffset(int value) {
        this.mPaddingOffset = value;
    }

    public void setPaddingSpecial(int value) {
        this.mPaddingSpecial = value;
    }

    @Override
    public void setPhotoAnimation(boolean animation) {
        this.mPhotoAnimation = animation;
    }

    /**
     * Each photo setter requests layout, and layout ends any running scale animation before
     * geometry is rebuilt.
     */
    @Override
    public void setPhotoBgAlpha(float alpha) {
        this.mPreviewBgAlpha = alpha;
        this.requestLayout();
    }

    @Override
    public void setPhotoFgAlpha(float alpha) {
        this.mPreviewFgAlpha = alpha;
        this.requestLayout();
    }

    @Override
    public void setPhotoScale(float scale) {
        this.mPreviewScale = scale;
        this.requestLayout();
    }

    @Override
    public void setPhotoTranslationY(float translationY) {
        this.mPreviewTranslationY = translationY;
        this.requestLayout();
    }

    /**
     * Pivot row for offset anchoring in applyScale; it takes effect on the next scale change.
     */
    public void setPivotY(int pivotY) {
        this.mPivotY = pivotY;
        AppLog.logVerbose(LogCategory.VIEW, this.TAG, "setPivotY=" + pivotY);
    }

    /**
     * Switches the border to the frame line colour; it has no effect in photo animation mode,
     * where no border is drawn.
     */
    public void setPreviewDone() {
        this.mBorderPaint.setColor(this.mFrameLineColor);
    }

    /**
     * Layout is requested because the image size feeds the scale and scroll bounds.
     */
    public void setPreviewDrawable(ImageDrawable preview) {
        AppLog.logVerbose(LogCategory.VIEW, this.TAG, "setPreviewDrawable : " + preview);
        this.updatePreview(preview);
        this.requestLayout();
        this.invalidate();
    }

    public void setScaleDuration(long duration) {
        this.mScaleDuration = duration;
    }

    public void setScaleEnabled(boolean enabled) {
        this.mScaleEnabled = enabled;
    }

    public void setScrollEnabled(boolean enabled) {
        this.mScrollEnabled = enabled;
    }

    public void setSpringBottom(int value) {
        this.mSpringBottom = value;
    }

    public void setSpringDelay(long delay) {
        this.mSpringDelay = delay;
    }

    public void setSpringEnabled(boolean enabled) {
        this.mSpringEnabled = enabled;
    }

    public void setSpringTop(int value) {
        this.mSpringTop = value;
    }

    /**
     * Prepares a fade-in: text is hidden and the mask is set to alpha 127, which matches (int)(255
     * * 0.5), the first value of the mask animator in startStatusAlphaAnim.
     */
    public void setStatusAlpha(boolean fadeIn) {
        if (fadeIn) {
            if (this.mStatusPaint != null) {
                this.mStatusPaint.setAlpha(0);
            }

            if (this.mMaskPaint != null) {
                this.mMaskPaint.setAlpha(127);
            }
        }

    }

    /**
     * The status text only triggers relayout when it changes, because its StaticLayout is rebuilt
     * during layout.
     */
    public void setStatusText(CharSequence text) {
        this.mStatusTextChanged = this.isTextChanged(this.mStatusText, text);
        if (this.mStatusTextChanged) {
            AppLog.logVerbose(LogCategory.VIEW, this.TAG, "setStatusText : " + text);
            this.mStatusText = text;
            this.requestLayout();
            this.invalidate();
        }

    }

    /**
     * Fades the status text from alpha 0 to 255 along a path curve while the mask goes linearly
     * from 127 to 178, that is 0.5 to 0.7 of 255. Both use the same scaled duration and start
     * together.
     */
    public void startStatusAlphaAnim() {
        AnimatorSet mAnimatorSet = new AnimatorSet();
        PathInterpolator mInterpolator = new PathInterpolator(0.0F, 0.0F, 0.67F, 1.0F);
        long mDuration = ShotUtils.scaleByAnimation(LongShotConfig.TimingParams.ROLL_STATUS_TIME.getValue());
        ValueAnimator mAlphaAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
        ValueAnimator mMaskAnimator = ValueAnimator.ofFloat(0.5F, 0.7F);
        mAlphaAnimator.setDuration(mDuration);
        mAlphaAnimator.setInterpolator(mInterpolator);
        mAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation != null && animation.getAnimatedValue() != null) {
                    Float valueF = (Float) animation.getAnimatedValue();
                    int valueI = (int) (255.0F * valueF);
                    PreviewPicture.this.mStatusPaint.setAlpha(valueI);
                    PreviewPicture.this.requestLayout();
                    PreviewPicture.this.invalidate();
                }
            }
        });
        mMaskAnimator.setDuration(mDuration);
        mMaskAnimator.setInterpolator(new LinearInterpolator());
        mMaskAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation != null && animation.getAnimatedValue() != null) {
                    Float valueF = (Float) animation.getAnimatedValue();
                    int valueI = (int) (255.0F * valueF);
                    PreviewPicture.this.mMaskPaint.setAlpha(valueI);
                    PreviewPicture.this.requestLayout();
                    PreviewPicture.this.invalidate();
                }
            }
        });
        mAnimatorSet.play(mAlphaAnimator).with(mMaskAnimator);
        mAnimatorSet.start();
    }

    // Shift that centres the dash pattern over the given length.
    private float calcDashPhase(float rest, float dashWidth, float dashGap) {
        // Example: length 105, dash 6, gap 4 gives 10 whole cells and a remainder of 5, so the
        // phase is (6 - 5) / 2 = 0.5. The 11 dashes then run from -0.5 to 105.5, clipping 0.5 px
        // at each end.
        return (dashWidth - (rest - (dashWidth + dashGap) * (float) ((int) (rest / (dashWidth + dashGap))))) * 0.5F;
    }

    /**
     * end() jumps the animator to its final value and fires the end listener before the reference
     * is cleared.
     */
    private void endScaleAnimation() {
        if (this.mScaleAnimator != null) {
            this.mScaleAnimator.end();
            this.mScaleAnimator = null;
        }

    }

    /**
     * Stops the scroller and returns the given edge value, so callers can pin the offset in one
     * expression.
     */
    private int endFlingAtEdge(int value) {
        this.mFlingRunnable.endFling("endFlingAtEdge");
        return value;
    }

    /**
     * Returns 0, so every border-width term in the layout math adds nothing.
     */
    private int getAvailableBorderWidth() {
        return 0;
    }

    private boolean isLandscape() {
        return this.mResources.getConfiguration().orientation == 2;
    }

    /**
     * Drives the scale animation. Each frame re-applies mCurrLayout's geometry at the animated
     * scale, and at the end mCurrLayout is fully laid out with its stored target ratio and height.
     */
    private class ScaleAnimListener extends AnimatorListenerAdapter implements ValueAnimator.AnimatorUpdateListener {
        private ScaleAnimListener() {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            PreviewPicture.this.mCurrLayout.updateLayout(PreviewPicture.this.mCurrLayout.getAspectRatio(), PreviewPicture.this.mCurrLayout.getCanvasHeight());
            PreviewPicture.this.invalidate();
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float mScale = ShotUtils.asFloat(animation.getAnimatedValue(), 1.0F);
            PreviewPicture.this.mCurrLayout.applyScale(mScale);
            PreviewPicture.this.invalidate();
        }
    }

    /**
     * Turns the pending overshoot into a short scroll back to the bound, unless a spring is
     * already running.
     */
    private class SpringBackRunnable implements Runnable {
        private String mReason = null;

        private SpringBackRunnable() {
        }

        /**
         * If no spring scroll starts because the distance is 0, the view goes idle, but only once
         * the finger is up.
         */
        @Override
        public void run() {
            if (PreviewPicture.this.mTouchMode != TOUCH_MODE_SPRING) {
                if (PreviewPicture.this.mFlingRunnable.startSpringScroll(PreviewPicture.this.mSpringDistance)) {
                    if (LogCategory.TRACK.isEnabled()) {
                        Logger2.info(PreviewPicture.this.TAG, "springBack @ " + this.mReason + " : " + PreviewPicture.this.mSpringDistance);
                    }

                    PreviewPicture.this.setTouchMode(TOUCH_MODE_SPRING);
                } else if (!PreviewPicture.this.mTouchDown) {
                    PreviewPicture.this.setTouchMode(0);
                }
            }

            // The distance is always cleared, so a later run without new overshoot does nothing.
            PreviewPicture.this.mSpringDistance = 0;
        }

        public void setReason(String from) {
            this.mReason = from;
        }
    }

    /**
     * Feeds Scroller positions into trackMotionScroll frame by frame, for both flings and
     * spring-back scrolls. Each frame passes the change since the previous position, and the
     * runnable reposts itself until the scroller finishes.
     */
    private class FlingRunnable implements Runnable {
        private final Scroller mScroller;
        private int mFlingOffset = 0;

        private FlingRunnable(Context context) {
            this.mScroller = new Scroller(context);
        }

        private void endFling(String from) {
            if (LogCategory.TRACK.isEnabled()) {
                Logger2.info(PreviewPicture.this.TAG, "endFling @ " + from);
            }

            this.mScroller.forceFinished(true);
            this.mFlingOffset = 0;
        }

        private void removeFlingCallbacks() {
            PreviewPicture.this.removeCallbacks(this);
        }

        /**
         * A positive velocity starts at 0 and moves up, while a negative one starts at
         * Integer.MAX_VALUE and moves down. Both stay inside the scroller's 0 to Integer.MAX_VALUE
         * range, and delta = last - current then has the sign that trackMotionScroll expects.
         */
        private boolean startFling(int velocityY) {
            boolean mStarted = velocityY != 0;
            if (!mStarted) {
                return false;
            } else {
                this.removeFlingCallbacks();
                this.mFlingOffset = velocityY < 0 ? 2147483647 : 0;
                this.mScroller.fling(0, this.mFlingOffset, 0, velocityY, 0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
                PreviewPicture.this.post(this);
                return true;
            }
        }

        /**
         * The scroll goes from 0 to -deltaY, so the per-frame deltas (0 - currY, and so on) add up
         * to +deltaY. trackMotionScroll scales that total back to the overshoot in view pixels;
         * the per-step minimum of 1 can make it end slightly past the bound.
         */
        private boolean startSpringScroll(int deltaY) {
            boolean mStarted = deltaY != 0;
            if (!mStarted) {
                return false;
            } else {
                this.removeFlingCallbacks();
                this.mFlingOffset = 0;
                this.mScroller.startScroll(0, 0, 0, -deltaY, SCROLL_DURATION);
                PreviewPicture.this.post(this);
                return true;
            }
        }

        /**
         * When a fling ends, any overshoot springs back. When a spring scroll ends, the view goes
         * idle.
         */
        @Override
        public void run() {
            Scroller mScroller = this.mScroller;
            boolean mMore = mScroller.computeScrollOffset();
            int mCurrY = mScroller.getCurrY();
            int mDeltaY = this.mFlingOffset - mCurrY;
            PreviewPicture.this.trackMotionScroll("Fling", mDeltaY);
            if (mMore) {
                this.mFlingOffset = mCurrY;
                PreviewPicture.this.post(this);
            } else {
                this.endFling("noMore");
                if (PreviewPicture.this.mTouchMode == TOUCH_MODE_SPRING) {
                    PreviewPicture.this.setTouchMode(0);
                } else {
                    PreviewPicture.this.springBack("noMore");
                }
            }

        }

        /**
         * Going idle here also fires onScrollStopped with still set to false.
         */
        public void stopFling() {
            PreviewPicture.this.removeCallbacks(this);
            this.endFling("stop");
            PreviewPicture.this.setTouchMode(0);
        }
    }

    /**
     * Maps gestures to scrolling and flinging and keeps the touch mode in step with them. When
     * scrolling is disabled, every handler except scale and double-tap consumes the event and does
     * nothing.
     */
    private class PreviewListener extends OperationListener {
        private boolean mIsFirstScroll = false;

        /**
         * Pinching out counts only with adjustViewBounds, and pinching in only without it.
         */
        private boolean isScaleChanged(float scale) {
            if (scale > 1.0F && PreviewPicture.this.mAdjustViewBounds) {
                return true;
            } else {
                return scale < 1.0F && !PreviewPicture.this.mAdjustViewBounds;
            }
        }

        @Override
        public boolean onDown(MotionEvent event) {
            PreviewPicture.this.mTouchDown = true;
            if (!PreviewPicture.this.mScrollEnabled) {
                return true;
            } else {
                PreviewPicture.this.attemptClaimDrag();
                this.mIsFirstScroll = true;
                // stopFling briefly sets the idle mode, and with it a stop notification, before
                // the scroll mode is set.
                PreviewPicture.this.mFlingRunnable.stopFling();
                PreviewPicture.this.setTouchMode(1);
                return true;
            }
        }

        @Override
        public boolean onFling(MotionEvent eventFrom, MotionEvent eventTo, float velocityX, float velocityY) {
            if (!PreviewPicture.this.mScrollEnabled) {
                return true;
            } else if (!this.isScrollTouchMode()) {
                return true;
            } else {
                // Velocity is negated so that an upward fling moves the offset the same way an
                // upward drag does.
                if (PreviewPicture.this.mFlingRunnable.startFling((int) (-velocityY))) {
                    PreviewPicture.this.setTouchMode(2);
                } else if (!PreviewPicture.this.mTouchDown) {
                    PreviewPicture.this.setTouchMode(0);
                }

                return true;
            }
        }

        private boolean isScrollTouchMode() {
            return 1 == PreviewPicture.this.mTouchMode;
        }

        /**
         * A release springs back unless a fling has taken over; the fling springs back itself when
         * it ends.
         */
        @Override
        public boolean onRelease(MotionEvent event) {
            PreviewPicture.this.mTouchDown = false;
            if (!PreviewPicture.this.mScrollEnabled) {
                return true;
            } else {
                if (PreviewPicture.this.mTouchMode != 2) {
                    PreviewPicture.this.springBack("onRelease");
                }

                return true;
            }
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            if (this.isScaleChanged(detector.getScaleFactor())) {
                PreviewPicture.this.notifyScaleChanged(detector.getFocusY());
            }

        }

        /**
         * Only the first scroll after a down sets mHasScrolled, and resetScrolled clears it.
         * distanceY is negated so that dragging up gives a negative delta.
         */
        @Override
        public boolean onScroll(MotionEvent eventFrom, MotionEvent eventTo, float distanceX, float distanceY) {
            if (!PreviewPicture.this.mScrollEnabled) {
                return true;
            } else {
                PreviewPicture.this.attemptClaimDrag();
                if (this.mIsFirstScroll) {
                    this.mIsFirstScroll = false;
                    PreviewPicture.this.mHasScrolled = true;
                }

                if (this.isScrollTouchMode()) {
                    PreviewPicture.this.trackMotionScroll("onScroll", (int) (-distanceY));
                }

                return true;
            }
        }

        /**
         * Reports the tap position as a scale request; it is still ignored when scaling is
         * disabled.
         */
        @Override
        public boolean onDoubleTap(MotionEvent event) {
            PreviewPicture.this.notifyScaleChanged(event.getY());
            return true;
        }
    }

    /**
     * Holds one computed geometry: rects, transform, scale, stored canvas height and aspect ratio,
     * and the scroll offset in unscaled units. updateLayout takes ratio and height as arguments
     * and never writes the stored ones, which only setters and copyFrom change.
     */
    private class LayoutState {
        private final RectF mRegion = new RectF((RectF) null);
        private final RectF mOverlayRect = new RectF((RectF) null);
        private final RectF mStatusRect = new RectF((RectF) null);
        private final RectF mClearRect = new RectF((RectF) null);
        private final RectF mBorderRect = new RectF((RectF) null);
        private final TransformState mTransform = new TransformState();
        private StaticLayout mStatusLayout = null;
        private int mScaledWidth = 0;
        private int mCanvasHeight = 0;
        private int mOffsetY = 0;
        private float mAspectRatio = 0.0F;
        private float mScale = 1.0F;
        private float mContentWidth = 0.0F;
        private float mContentHeight = 0.0F;
        private float mTopOffset = 0.0F;
        private float mBottomPadding = 0.0F;
        private float mLeftOffset = 0.0F;
        private float mTopPosition = 0.0F;
        private float mOffsetScale = 1.0F;
        private boolean mHeightChanged = false;

        /**
         * Fits the content into the canvas height for the given ratio. When the width at full
         * height exceeds the usable width, the width is capped and the height cut, and the spare
         * height is split above and below. Example: height 2000 at ratio 0.5 wants 1000, but with
         * a usable width of 880 the height becomes 1760.
         */
        private void updateLayout(float aspectRatio, int canvasHeight) {
            this.mScaledWidth = Math.round((float) canvasHeight * aspectRatio);
            int mAvailableWidth = PreviewPicture.this.getWidth();
            float mExtra = (float) (PreviewPicture.this.mExtendHeight + PreviewPicture.this.mPaddingOffset) * 0.5F;
            float mComplement = (float) (PreviewPicture.this.mPaddingExtra + PreviewPicture.this.mPaddingSpecial);
            this.mTopOffset = (float) PreviewPicture.this.getPaddingTop() - mExtra + mComplement;
            this.mBottomPadding = (float) PreviewPicture.this.getPaddingBottom() - mExtra;
            float mAvailableHeight = (float) canvasHeight - this.mTopOffset - this.mBottomPadding - (float) PreviewPicture.this.getAvailableBorderWidth() * 2.0F;
            int mValidWidth = mAvailableWidth - (PreviewPicture.this.mPendingSide + PreviewPicture.this.mExtraPendingSide) * 2;
            if (this.mScaledWidth > mValidWidth) {
                this.mScaledWidth = mValidWidth;
                this.mContentHeight = (float) mValidWidth / aspectRatio;
                if (this.mContentHeight > mAvailableHeight) {
                    this.mContentHeight = mAvailableHeight;
                }

                float mOffset = (mAvailableHeight - this.mContentHeight) / 2.0F;
                this.mTopOffset += mOffset;
                this.mBottomPadding -= mOffset;
            } else {
                this.mContentHeight = mAvailableHeight;
            }

            // The image is scaled so its width fills the content width, which is measured on the
            // height above the strip.
            this.mContentWidth = (this.mContentHeight - (float) PreviewPicture.this.mExtendHeight) * aspectRatio;
            this.mScale = this.mContentWidth / (float) PreviewPicture.this.mPreviewWidth;
            this.mLeftOffset = ((float) mAvailableWidth - this.mContentWidth) * 0.5F;
            this.mTopPosition = this.mTopOffset + (float) PreviewPicture.this.getAvailableBorderWidth();
            // The offset scale equals the new scale, so the applyScale call below does not move
            // the offset.
            this.mOffsetScale = this.mScale;
            this.applyScale(this.mScale);
        }

        /**
         * Rebuilds the transform and rects at a given scale relative to this state's base scale.
         * The width always follows the ratio, but the height follows it only when the canvas
         * height changed; otherwise it stays fixed.
         */
        private void applyScale(float scale) {
            float mScaleDiff = scale / this.mScale;
            float mTempWidth = this.mContentWidth * mScaleDiff;
            float mTempHeight = this.mHeightChanged ? this.mContentHeight * mScaleDiff : this.mContentHeight;
            float mTempLeft = ((float) PreviewPicture.this.getWidth() - mTempWidth) * 0.5F;
            float mTempTop = this.mTopOffset + (float) PreviewPicture.this.getAvailableBorderWidth();
            float mTempInnerLeft = FastMath.round(mTempLeft);
            float mTempInnerWidth = FastMath.round(mTempWidth);
            this.mTransform.reset();
            this.mTransform.setScale(scale, scale);
            // Translate offsets are rounded and shifted by 0.25 px, and the border's right edge is
            // trimmed by 0.5 px.
            this.mTransform.postTranslate(mTempInnerLeft + 0.25F, mTempTop);
            this.mBorderRect.set(0.0F, 0.0F, mTempInnerWidth + (float) (PreviewPicture.this.getAvailableBorderWidth() * 2), mTempHeight + (float) (PreviewPicture.this.getAvailableBorderWidth() * 2));
            this.mBorderRect.offset(mTempInnerLeft - (float) PreviewPicture.this.getAvailableBorderWidth() + 0.25F, mTempTop - (float) PreviewPicture.this.getAvailableBorderWidth());
            this.mBorderRect.right -= 0.5F;
            this.mRegion.set(this.mBorderRect);
            this.mRegion.inset((float) PreviewPicture.this.getAvailableBorderWidth(), (float) PreviewPicture.this.getAvailableBorderWidth());
            this.mOverlayRect.set(this.mRegion);
            this.mOverlayRect.bottom -= (float) PreviewPicture.this.mExtendHeight;
            // The clear rect spans the strip plus the padding offset at the bottom of the region,
            // grown by 1 px at each end; onDraw insets it by 1 px again.
            if (PreviewPicture.this.mExtendHeight > 0) {
                float mCellHeight = (float) (PreviewPicture.this.mExtendHeight + PreviewPicture.this.mPaddingOffset);
                this.mClearRect.set(this.mBorderRect);
                this.mClearRect.inset((float) PreviewPicture.this.getAvailableBorderWidth(), (float) PreviewPicture.this.getAvailableBorderWidth());
                this.mClearRect.bottom += 1.0F;
                this.mClearRect.top = this.mClearRect.bottom - mCellHeight - 1.0F;
                this.mStatusRect.set(this.mClearRect);
                this.mStatusRect.inset((float) PreviewPicture.this.mStatusPadding, 0.0F);
            }

            // Keeps the pivot row in place across scale changes. Example: pivot 300, offset 100
            // and scale going from 0.5 to 1.0 give (300 + 100) * 2 - 300 = 500.
            if (PreviewPicture.this.mPivotY > 0) {
                this.mOffsetY = Math.round(((float) (PreviewPicture.this.mPivotY + this.mOffsetY) * (scale / this.mOffsetScale) - (float) PreviewPicture.this.mPivotY));
            }
            this.mOffsetScale = scale;

            this.rebuildStatusLayout();
        }

        /**
         * The text size is reset first because the shared paint may still hold the smaller size.
         * Text that fits the status rect uses one line; otherwise it gets two lines, an end
         * ellipsis and a size 2 dp smaller.
         */
        public void rebuildStatusLayout() {
            if (TextUtils.isEmpty(PreviewPicture.this.mStatusText)) {
                this.mStatusLayout = null;
            } else {
                PreviewPicture.this.mStatusPaint.setTextSize(PreviewPicture.this.mStatusTextSize);
                float mMaxWidth = this.mStatusRect.width();
                StaticLayout.Builder mBuilder = StaticLayout.Builder.obtain(PreviewPicture.this.mStatusText, 0, PreviewPicture.this.mStatusText.length(), PreviewPicture.this.mStatusPaint, Math.round(mMaxWidth));
                mBuilder.setAlignment(Layout.Alignment.ALIGN_CENTER);
                mBuilder.setEllipsize(TextUtils.TruncateAt.END);
                float mTextWidth = PreviewPicture.this.mStatusPaint.measureText(PreviewPicture.this.mStatusText.toString());
                if (mTextWidth < mMaxWidth) {
                    mBuilder.setMaxLines(1);
                } else {
                    mBuilder.setMaxLines(2);
                    PreviewPicture.this.mStatusPaint.setTextSize(PreviewPicture.this.mStatusTextSize - 2.0F * PreviewPicture.this.mDensity);
                }

                this.mStatusLayout = mBuilder.build();
            }

        }

        /**
         * The status layout is rebuilt rather than copied, from this state's own status rect and
         * the current text.
         */
        public void copyFrom(PreviewPicture.LayoutState state) {
            this.mRegion.set(state.mRegion);
            this.mOverlayRect.set(state.mOverlayRect);
            this.mStatusRect.set(state.mStatusRect);
            this.mClearRect.set(state.mClearRect);
            this.mBorderRect.set(state.mBorderRect);
            this.mTransform.set(state.mTransform);
            this.mScaledWidth = state.mScaledWidth;
            this.mCanvasHeight = state.mCanvasHeight;
            this.mOffsetY = state.mOffsetY;
            this.mAspectRatio = state.mAspectRatio;
            this.mScale = state.mScale;
            this.mContentWidth = state.mContentWidth;
            this.mContentHeight = state.mContentHeight;
            this.mTopOffset = state.mTopOffset;
            this.mBottomPadding = state.mBottomPadding;
            this.mLeftOffset = state.mLeftOffset;
            this.mTopPosition = state.mTopPosition;
            this.mHeightChanged = state.mHeightChanged;
            this.rebuildStatusLayout();
        }

        private int getCanvasHeight() {
            return this.mCanvasHeight;
        }

        private int getOffsetY() {
            return this.mOffsetY;
        }

        private float getAspectRatio() {
            return this.mAspectRatio;
        }

        private void setCanvasHeight(int value) {
            this.mCanvasHeight = value;
        }

        private void setOffsetY(int value) {
            this.mOffsetY = value;
        }

        private void setAspectRatio(float ratio) {
            this.mAspectRatio = ratio;
        }

        private void setHeightChanged(boolean changed) {
            this.mHeightChanged = changed;
        }

        public RectF getBorderRect() {
            return this.mBorderRect;
        }

        public float getScale() {
            return this.mScale;
        }

        public RectF getOverlayRect() {
            return this.mOverlayRect;
        }

        public float getContentHeight() {
            return this.mContentHeight;
        }

        public RectF getClearRect() {
            return this.mClearRect;
        }

        public Matrix getMatrix() {
            return this.mTransform.getMatrix();
        }

        public Layout getStatusLayout() {
            return this.mStatusLayout;
        }

        public RectF getRegion() {
            return this.mRegion;
        }
    }

    /**
     * focusY is the distance in image rows worked out by notifyScaleChanged.
     */
    public interface OnScaleListener {
        void onScaleChanged(PreviewPicture picture, int focusY);
    }

    /**
     * still is true when the offset is pinned at an edge and did not move on the last step.
     */
    public interface OnScrollListener {
        void onReachTop(PreviewPicture picture, boolean still);

        void onReachBottom(PreviewPicture picture, boolean still);

        void onScrolling(PreviewPicture picture);

        void onScrollStopped(PreviewPicture picture, boolean still);
    }
}
