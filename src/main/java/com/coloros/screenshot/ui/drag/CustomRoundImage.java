/*
 * Image view that shows its own copy of a bitmap, clipped to a rounded-rectangle outline. A shared
 * outline provider reads the corner radius from mRadius. When a source is given, the view's height
 * is set to float_width scaled to the real screen's aspect ratio. The corner animator, built in
 * init, lowers the radius to 0 and reapplies the outline each frame; startAnim plays it through an
 * AnimatorSet. A separate animator fades the foreground drawable. On detach the set is cancelled
 * and dropped, the bitmap copy is recycled, and a MeasureListener is notified on measure passes.
 */
package com.coloros.screenshot.ui.drag;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;

import app.feature.LongShotConfig;
import app.log.AppLog;
import app.log.ShotUtils;
import app.talnoren.BitmapUtils2;

import com.coloros.screenshot.screenshot.anim.BaseAnim;
import com.coloros.screenshot.ui.drag.anim.CaptureFloatUtils;
import com.lanmenix.talnoren.R;

import listener.MeasureListener;

public class CustomRoundImage extends AppCompatImageView {

    private static final String TAG = "[TalnoRen]" + AppLog.padTag("CustomRoundImage");
    private static final int FRAME_LINE_COLOR_ALPHA = 0x72;

    private ValueAnimator mAnimatorAngleToRect;
    private ValueAnimator mAnimScale;
    private ValueAnimator mAnimatorBoarder;
    private float mRadius;
    private RectF mRectBorder = new RectF();

    private int mHeight;
    private int mWidth;
    private AnimatorSet mScaleAnimatorSet = new AnimatorSet();
    private Interpolator mBoarderInterpolator = new PathInterpolator(0.2f, 0.0f, 0.1f, 1f);
    private Interpolator mInnerShadowInterpolator = new PathInterpolator(0.33f, 0.0f, 0.33f, 1f);
    private MeasureListener mMeasureListener = null;
    private volatile boolean mMeasured = false;
    /**
     * Enter-edit duration after ShotUtils.scaleByAnimation, used by the corner animator.
     */
    private long mMainDuration = ShotUtils.scaleByAnimation(
            LongShotConfig.TimingParams.CAPTURE_FLOAT_ENTER_EDIT.getValue());
    private float mScales;
    private int mInitWidth;
    private Bitmap mBitmap;
    /**
     * One provider instance is reused, and it reads mRadius each time the outline is rebuilt.
     */
    private RoundImageOutlineProvider mOutlineProvider = new RoundImageOutlineProvider();
    private Context mContext;
    private float mInitRadius;
    private float mScale;
    private int mInitHeight;
    private float mBorderWidth;
    private float mInitBorderWidth;
    private Paint mBorderPaint;

    public CustomRoundImage(Context context) {
        this(context, null);
    }

    public CustomRoundImage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomRoundImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        Point realScreenSize = CaptureFloatUtils.getRealScreenSize(mContext);
        mBorderWidth = mContext.getResources()
                .getDimension(R.dimen.float_image_border_width);
        final float cornerRadius = mRadius = mContext.getResources()
                .getDimension(R.dimen.float_round_corner);
        // 初始宽高
        mInitBorderWidth = mBorderWidth;
        mInitRadius = cornerRadius;
        mInitWidth = mContext.getResources().getDimensionPixelSize(R.dimen.float_width);
        mWidth = mInitWidth;
        // Example: float_width 300 on a 1080x2400 screen gives mScale about 0.278 and mInitHeight
        // (int) 666.67 = 666.
        mScale = (float) mInitWidth / realScreenSize.x;
        mInitHeight = (int) (realScreenSize.y * mScale);
        mHeight = mInitHeight;
        // Built here so that startAnim and getAngleToRectAnimator find it ready.
        setAnimatorAngleToRect();
    }

    /**
     * Recycles the copy and then nulls it, so a second call passes null to recycleBitmap.
     */
    private void releaseBitmap() {
        BitmapUtils2.recycleBitmap(mBitmap);
        mBitmap = null;
    }

    private Bitmap copyImmutableBitmap(Bitmap bitmap) {
        // Bitmap.copy makes a separate, immutable bitmap in the same config, so recycling ours
        // leaves the caller's bitmap usable. It can return null if the copy fails.
        return bitmap == null ? null : bitmap.copy(bitmap.getConfig(), false);
    }

    private void setAnimatorAngleToRect() {
        mAnimatorAngleToRect = ValueAnimator.ofFloat(mInitRadius, 0);
        mAnimatorAngleToRect.setDuration(mMainDuration);
        mAnimatorAngleToRect.setInterpolator(mBoarderInterpolator);
        mAnimatorAngleToRect.addUpdateListener(animation -> {
            mRadius = (float) animation.getAnimatedValue();
            // Setting the provider again invalidates the outline, so it is rebuilt with the new
            // radius.
            setOutlineProvider(mOutlineProvider);
        });
    }

    public Animator getAngleToRectAnimator() {
        // Normally already built in init; this only rebuilds it if the field is null.
        if (mAnimatorAngleToRect == null) {
            setAnimatorAngleToRect();
        }
        return mAnimatorAngleToRect;
    }

    /**
     * Fades the foreground from fully opaque to clear. With no foreground there is nothing to
     * fade, and null is returned.
     */
    public Animator getInnerShadowAlphaAnimator() {
        Drawable foreground = getForeground();
        if (foreground != null) {
            Animator innerShadowAlphaAnim = ObjectAnimator.ofInt(foreground, BaseAnim.DRAWABLE_ALPHA,
                    255, 0);
            innerShadowAlphaAnim.setInterpolator(mInnerShadowInterpolator);
            innerShadowAlphaAnim.setDuration(ShotUtils.scaleByAnimation(mMainDuration));
            return innerShadowAlphaAnim;
        }
        return null;
    }

    @Override
    protected void onDetachedFromWindow() {
        AppLog.logWarning(AppLog.LogCategory.ANIM, TAG, "release round image bitmap");
        // The set is nulled after cancelling, so startAnim does nothing once the view has been
        // detached.
        if (mScaleAnimatorSet != null) {
            mScaleAnimatorSet.cancel();
            mScaleAnimatorSet = null;
        }
        // Recycles only the private copy made in setSrc, never the caller's bitmap.
        releaseBitmap();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDetachedFromWindowInternal() {
        super.onDetachedFromWindowInternal();
        // Removes the displayed bitmap so the view holds no reference to it after detaching.
        setImageBitmap(null);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Turns on bitmap filtering for every paint on this canvas; the filter is built per frame,
        // hence the DrawAllocation suppression.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Called on every measure pass; a listener set later is called once, at once, by
        // setOnMeasureListener.
        if (mMeasureListener != null) {
            mMeasureListener.onMeasured();
        }
        mMeasured = true;
    }

    public void setOnMeasureListener(MeasureListener listener) {
        mMeasureListener = listener;
        if (mMeasured) {
            if (mMeasureListener != null) {
                mMeasureListener.onMeasured();
            }
        }
    }

    /**
     * A null bitmap keeps any earlier copy, and the layout height and outline are still applied.
     */
    public void setSrc(Bitmap bitmap) {
        if (bitmap != null) {
            releaseBitmap();
            mBitmap = copyImmutableBitmap(bitmap);
        }
        // Needs FrameLayout params, so the parent must be a FrameLayout. Only the height changes,
        // to the screen-ratio mHeight; the width stays as laid out.
        FrameLayout.LayoutParams layoutParams =
                (FrameLayout.LayoutParams) this.getLayoutParams();
        layoutParams.height = mHeight;
        this.setLayoutParams(layoutParams);
        // Clipping to the outline is turned on only when there is a bitmap to show.
        if (mBitmap != null) {
            setClipToOutline(true);
            setOutlineProvider(mOutlineProvider);
            setImageBitmap(mBitmap);
        }
    }

    public void startAnim(float scaleS) {
        // Does nothing after detach, when the set has been nulled.
        if (mScaleAnimatorSet != null) {
            mScales = scaleS;
            // Plays only the corner animator; scaleS is just stored in mScales.
            mScaleAnimatorSet.playTogether(mAnimatorAngleToRect);
            mScaleAnimatorSet.start();
        }
    }

    /**
     * Static, so it holds no view reference; it reads the radius from the view passed in.
     */
    static class RoundImageOutlineProvider extends ViewOutlineProvider {

        @Override
        public void getOutline(View view, Outline outline) {
            // Any other view type leaves the outline untouched. Example: a 300x666 view with
            // radius 24 gets the rounded rect (0, 0, 300, 666) with 24 px corners.
            if (view instanceof CustomRoundImage) {
                CustomRoundImage roundImage = (CustomRoundImage) view;
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), roundImage.mRadius);
            }
        }
    }
}
