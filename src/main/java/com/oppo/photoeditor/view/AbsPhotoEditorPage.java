/*
 * Lays out a photo page so that the photo fits a canvas whose size and content aspect ratio can
 * both animate. setContentPhotoRatio gives a ratio smoother its target and asks for a layout.
 * layoutSelf advances that smoother, fits a photo of the current ratio into the start and end
 * canvas sizes, and interpolates a scale by how far the canvas has moved between them. That scale
 * goes through a second smoother before it is written with a centering translation to the root
 * transform. While either smoother is still moving, layoutSelf leaves the layouted flag cleared so
 * that another pass runs. requestContentReset makes the next pass skip the easing of both
 * smoothers.
 */
package com.oppo.photoeditor.view;

import android.content.Context;
import android.graphics.RectF;

import com.oppo.cobox.animation.Smoother;
import com.oppo.cobox.kernel.Transform;
import com.oppo.cobox.render.Environment;
import com.oppo.cobox.render.FixedLayout;
import com.oppo.cobox.render.Page;
import com.oppo.cobox.utils.Debugger;
import com.oppo.cobox.utils.ImageUtils;

public abstract class AbsPhotoEditorPage extends FixedLayout implements Page {
    /**
     * Zero means no ratio has been set yet, and layoutSelf then falls back to the superclass
     * layout.
     */
    private float mContentPhotoRatio = 0;
    private Smoother mRatioSmoother = null;
    private Smoother mScaleSmoother = null;
    /**
     * True after construction and after requestContentReset, and cleared by the next fitted
     * layout.
     */
    private boolean mIsInitializeAnimation = true;
    /**
     * Negative means unset. The first computed scale is stored here and caps later scales.
     */
    private float mMaxScale = -1;

    public AbsPhotoEditorPage(Context context) {
        super(context);

        // Both smoothers use the same speed and threshold.
        final float mRatioSpeed = 0.3f;
        final float mRatioThreshold = 0.001f;
        mRatioSmoother = new Smoother(mRatioSpeed, mRatioThreshold);

        final float mScaleSpeed = 0.3f;
        final float mScaleThreshold = 0.001f;
        mScaleSmoother = new Smoother(mScaleSpeed, mScaleThreshold);
    }

    @Override
    protected void onInflatedCompleted() {
    }

    @Override
    protected boolean layoutSelf() {

        if (mContentPhotoRatio == 0) {
            // 未设置比率
            return super.layoutSelf();
        }
        
        if (isLayouted()) {
            // 已经layout，无需继续
            return false;
        } else {
            setLayoutedFlag(true);
        }

        final Transform tfroot = getTransform();
        final float photoWidth = tfroot.getWidth();
        final float photoHeight = tfroot.getHeight();

        final Environment environment = getEnvironment();
        final float screenWidth = environment.mScreenSize.mCurrent.getWidth();
        final float screenHeight = environment.mScreenSize.mCurrent.getHeight();
        final float canvasWidthCurrent = environment.mCanvasSize.mCurrent.getWidth();
        final float canvasHeightCurrent = environment.mCanvasSize.mCurrent.getHeight();
        final float canvasWidthStart = environment.mCanvasSize.mStart.getWidth();
        final float canvasHeightStart = environment.mCanvasSize.mStart.getHeight();
        final float canvasWidthEnd = environment.mCanvasSize.mDestination.getWidth();
        final float canvasHeightEnd = environment.mCanvasSize.mDestination.getHeight();

        final float paddingLeft = environment.getPaddingLeft();
        final float paddingTop = environment.getPaddingTop();
        final float paddingRight = environment.getPaddingRight();
        @SuppressWarnings("unused")
        final float paddingBottom = environment.getPaddingBottom();
        // Centers the current canvas horizontally between the left and right padding; for example,
        // a screen of 1080 with no padding and a canvas of 900 gives x = 90. Vertically the canvas
        // is pinned to the top padding.
        final float x = paddingLeft + (screenWidth - paddingLeft - paddingRight - canvasWidthCurrent) / 2;
        final float y = paddingTop;

        final float deltaWidth = canvasWidthEnd - canvasWidthStart;
        final float absDeltaWidth = Math.abs(deltaWidth);
        final float deltaHeight = canvasHeightEnd - canvasHeightStart;
        final float absDeltaHeight = Math.abs(deltaHeight);

        // Read and clear the flag, so only one layout per reset snaps the smoothers.
        final boolean initializeAnimation = mIsInitializeAnimation;
        mIsInitializeAnimation = false;
        
        final float startPhotoRatio = canvasWidthStart / canvasHeightStart;
        final float endPhotoRatio = canvasWidthEnd / canvasHeightEnd;
        if (initializeAnimation) {
            mRatioSmoother.forceFinish();
        }
        
        boolean isAnimation = false;
        
        if (mRatioSmoother.smooth()) {
            isAnimation = true;
            mScaleSmoother.setBypassed(false);
        } else {
            // 跳过scaleSmoother
            mScaleSmoother.setBypassed(true);
        }

        final float currentPhotoRatio = mRatioSmoother.getCurrentValue();

        float photoWidthForScaleStart = 0; // 比率fit处理后的宽度
        float photoHeightForScaleStart = 0; // 比率fit处理后的高度

        float photoWidthForScaleEnd = 0; // 比率fit处理后的宽度
        float photoHeightForScaleEnd = 0; // 比率fit处理后的高度

        // A ratio wider than both canvas ratios keeps the photo width; otherwise the height is
        // kept. For example, a 1000x1000 photo with ratio 2 becomes 1000x500. The start and end
        // sizes are always equal and differ only in the canvas they are fitted to.
        if (currentPhotoRatio > startPhotoRatio && currentPhotoRatio > endPhotoRatio) {
            // 照片过宽，以宽度为基准
            final float w = photoWidth;

            photoWidthForScaleStart = w;
            photoHeightForScaleStart = w / currentPhotoRatio;

            photoWidthForScaleEnd = w;
            photoHeightForScaleEnd = w / currentPhotoRatio;
        } else {
            // 照片过长，以高度为基准
            final float h = photoHeight;

            photoWidthForScaleStart = h * currentPhotoRatio;
            photoHeightForScaleStart = h;

            photoWidthForScaleEnd = h * currentPhotoRatio;
            photoHeightForScaleEnd = h;
        }

        // photoWidthForScaleStart photoHeightForScaleStart：起始状态的图片
        // photoWidthForScaleEnd photoHeightForScaleEnd：终止状态的图片
        // 即两张等比例但不同尺寸的图片，以下流程计算其各自缩放率，最终实现在起始状态和终止状态之间的平滑缩放
        float photoScaleStart = ImageUtils.scaleImage(photoWidthForScaleStart, photoHeightForScaleStart,
                canvasWidthStart, canvasHeightStart, 2);
        float photoScaleEnd = ImageUtils.scaleImage(photoWidthForScaleEnd, photoHeightForScaleEnd, canvasWidthEnd,
                canvasHeightEnd, 2);

        float scale = 0;
        // Interpolate along the axis that changes more, so the divisor is the larger delta. If
        // both deltas are zero the end scale is used directly.
        if (absDeltaWidth > absDeltaHeight) {
            // Progress along the canvas change drives the scale; for example, a start scale of
            // 1.0, an end scale of 0.5 and a canvas width going 1000→800 with the current width at
            // 900 give 0.75.
            scale = photoScaleStart + (photoScaleEnd - photoScaleStart)
                    * ((canvasWidthCurrent - canvasWidthStart) / deltaWidth);

            if (mMaxScale < 0) {
                mMaxScale = scale;
            }

            if (scale > mMaxScale) {
                // 限制最大缩放
                scale = mMaxScale;
            }
        } else {
            // With no change in height, the end scale is used so that there is no division by
            // zero.
            scale = deltaHeight == 0 ? photoScaleEnd : photoScaleStart + (photoScaleEnd - photoScaleStart)
                    * ((canvasHeightCurrent - canvasHeightStart) / deltaHeight);

            if (mMaxScale < 0) {
                mMaxScale = scale;
            }

            if (scale > mMaxScale) {
                // 限制最大缩放
                scale = mMaxScale;
            }
        }

        // The eased scale, not the raw one, is what reaches the transform.
        mScaleSmoother.setDestinationValue(scale); // 设置scale的目标值

        if (initializeAnimation) {
            mScaleSmoother.forceFinish();
        }
        
        if (mScaleSmoother.smooth()) {
            isAnimation = true;
        }

        // 最终更新view到屏幕
        final float finalScale = mScaleSmoother.getCurrentValue();
        tfroot.mScale = finalScale;
        
        final RectF translate = tfroot.mTranslate;
        // Centers the scaled photo in the current canvas; a canvas of 900 and a photo of 1000 at
        // 0.75 give tx = 75. The right and bottom edges use the unscaled size.
        final float tx = (canvasWidthCurrent - photoWidth * finalScale) / 2;
        final float ty = (canvasHeightCurrent - photoHeight * finalScale) / 2;
        translate.left = x + tx;
        translate.top = y + ty;
        translate.right = translate.left + photoWidth;
        translate.bottom = translate.top + photoHeight;

        // Copies the result into the layouted transform.
        getLayoutedTransform().set(tfroot);

        // Returning true and leaving the flag cleared ask for another frame while easing
        // continues.
        setLayoutedFlag(!isAnimation);
        return isAnimation;
    }

    /**
     * Fixed value, because this page keeps no photo translation state.
     */
    @Override
    public float getPhotoTranslationY() {
        return 0;
    }

    @Override
    public void setPhotoTranslationY(float y) {
    }

    @Override
    public float getPhotoTop() {
        return 0;
    }

    @Override
    public float getPhotoBgAlpha() {
        return 0;
    }

    @Override
    public void setPhotoBgAlpha(float alpha) {
    }

    @Override
    public float getPhotoFgAlpha() {
        return 0;
    }

    @Override
    public void setPhotoFgAlpha(float alpha) {
    }

    @Override
    public float getPhotoScale() {
        return 0;
    }

    @Override
    public void setPhotoScale(float scale) {
    }

    @Override
    public void setPhotoAnimation(boolean isAnimation) {
    }


    /**
     * The first ratio is applied at once rather than eased from zero. Later ratios ease from the
     * current value to the new one, and the requested layout drives that easing.
     */
    protected void setContentPhotoRatio(float ratio) {
        Debugger.i(TAG, "setContentPhotoRatio : " + ratio);

        if (mContentPhotoRatio == 0) {
            // 无须渐变，直接赋finish
            mRatioSmoother.setCurrentValue(ratio);
        }

        // 设置比率的目标值
        mRatioSmoother.setDestinationValue(ratio);

        mContentPhotoRatio = ratio;

        // 请求指定view重新进行一次layout
        requestPostLayout();
    }

    /**
     * Scales a padding in proportion to a screen height of 1920; a padding of 40 at height 960
     * gives 20.
     */
    private float getScreenPadding(float screenHeight, float defaultPadding) {
        return defaultPadding * screenHeight / 1920;
    }
    
    /**
     * Only sets the flag, so the snap takes effect on the next layoutSelf pass.
     */
    protected void requestContentReset() {
        mIsInitializeAnimation = true;
    }
}
