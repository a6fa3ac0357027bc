package com.oppo.cobox.animation;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.oppo.cobox.utils.ImageUtils;

/**
 * Image transform of the editor's crop and doodle pages. Gestures (scale, rotate, scroll, zoom)
 * change the final transform at once; compute() eases the drawn transform towards it, frame by
 * frame, and reports the animation to the listener. Geometry is in display coordinates; the image
 * rect is in image pixels.
 */
public class GestureAnimator extends Animator {

    public interface OnInvalidateListener {
        void onInvaliadate();
    }

    public interface OnAnimatedListener {
        void onAnimationStart(int action);

        void onAnimationUpdated(int action);

        void onAnimationStop(int action);
    }

    public static final int ACTION_NONE = 0;
    public static final int ACTION_TRANSFORM = 1;
    /**
     * Set while a rotation is animating; listeners hide the frame and background meanwhile.
     */
    public static final int ACTION_ROTATE = 2;

    private static final int ALPHA_SHOW = 255;
    private static final int ALPHA_HIDE = 0;
    private static final float TRANSFORM_FACTOR = 0.4f;
    private static final float ALPHA_FACTOR = 0.3f;
    private static final float ERROR = 0.001f;
    private static final float ALPHA_ERROR = 1f;

    private final RectF mImageRect = new RectF();
    private final RectF mDisplayRect = new RectF();
    private final RectF mDrawingOutBounds = new RectF();
    private final Matrix mImageTransform = new Matrix();
    private final Matrix mFinalImageTransform = new Matrix();

    // Final transform as parameters: point' = rotate(degree) * scale * point + translate
    private float mScale = 1f;
    private float mDegree = 0f;
    private final PointF mTranslate = new PointF();

    private final Smoother mScaleSmoother = new Smoother(TRANSFORM_FACTOR, ERROR);
    private final Smoother mDegreeSmoother = new Smoother(TRANSFORM_FACTOR, ERROR);
    private final Smoother mTranslateXSmoother = new Smoother(TRANSFORM_FACTOR, ERROR);
    private final Smoother mTranslateYSmoother = new Smoother(TRANSFORM_FACTOR, ERROR);
    private final Smoother mBlurImageAlpha = new Smoother(ALPHA_FACTOR, ALPHA_ERROR);
    private final Smoother mEffectBackgroundAlpha = new Smoother(ALPHA_FACTOR, ALPHA_ERROR);

    private boolean mHasDisplayed = false;
    private boolean mLastAnimation = false;
    private int mLastAction = ACTION_NONE;

    private OnInvalidateListener mOnInvalidateListener = null;
    private OnAnimatedListener mOnAnimatedListener = null;

    public GestureAnimator() {
        identity();
    }

    /**
     * Share of a scroll that still passes when the image already overflows by overflow: 1 at no
     * overflow, falling linearly to 0 at dampingDistance.
     */
    public static float computeScrollPassrate(float overflow, float dampingDistance) {
        if (dampingDistance <= 0) {
            return overflow == 0 ? 1f : 0f;
        }
        float rate = 1f - Math.abs(overflow) / dampingDistance;
        return Math.max(0f, Math.min(1f, rate));
    }

    @Override
    public void identity() {
        mImageRect.setEmpty();
        mDisplayRect.setEmpty();
        mDrawingOutBounds.setEmpty();
        mScale = 1f;
        mDegree = 0f;
        mTranslate.set(0, 0);
        mHasDisplayed = false;
        mBlurImageAlpha.setDestinationValue(ALPHA_SHOW);
        mEffectBackgroundAlpha.setDestinationValue(ALPHA_SHOW);
        mBlurImageAlpha.forceFinish();
        mEffectBackgroundAlpha.forceFinish();
        finishTransform();
    }

    @Override
    public boolean compute() {
        final boolean rotating = Math.abs(mDegreeSmoother.getCurrentValue() - mDegree) > ERROR;
        boolean animated = false;
        animated |= mScaleSmoother.smooth();
        animated |= mDegreeSmoother.smooth();
        animated |= mTranslateXSmoother.smooth();
        animated |= mTranslateYSmoother.smooth();
        buildMatrix(mImageTransform, mScaleSmoother.getCurrentValue(), mDegreeSmoother.getCurrentValue(),
                mTranslateXSmoother.getCurrentValue(), mTranslateYSmoother.getCurrentValue());

        final int action = animated ? (rotating ? ACTION_ROTATE : ACTION_TRANSFORM) : mLastAction;
        if (mOnAnimatedListener != null) {
            if (animated && !mLastAnimation) {
                mOnAnimatedListener.onAnimationStart(action);
                mOnAnimatedListener.onAnimationUpdated(action);
            } else if (animated) {
                mOnAnimatedListener.onAnimationUpdated(action);
            } else if (mLastAnimation) {
                mOnAnimatedListener.onAnimationUpdated(ACTION_NONE);
                mOnAnimatedListener.onAnimationStop(action);
            }
        }
        mLastAnimation = animated;
        mLastAction = action;

        // Alpha fades keep frames coming but are not reported as transform animations.
        boolean fading = mBlurImageAlpha.smooth();
        fading |= mEffectBackgroundAlpha.smooth();
        return animated || fading;
    }

    /**
     * Sets the final transform to the image fitted inside the display and centred, without
     * rotation. The first revert after identity() jumps there; later ones animate unless
     * immediately is set.
     */
    public void revert(boolean immediately) {
        if (mImageRect.isEmpty() || mDisplayRect.isEmpty()) {
            return;
        }
        mScale = ImageUtils.scaleImage(mImageRect.width(), mImageRect.height(),
                mDisplayRect.width(), mDisplayRect.height(), ImageUtils.SCALE_FIT);
        mDegree = 0f;
        mTranslate.set(mDisplayRect.centerX() - mImageRect.centerX() * mScale,
                mDisplayRect.centerY() - mImageRect.centerY() * mScale);
        if (immediately || !mHasDisplayed) {
            finishTransform();
        } else {
            updateDestination();
        }
        mHasDisplayed = true;
        requestRedraw();
    }

    public void scale(float factor, float centerX, float centerY) {
        mScale *= factor;
        mTranslate.set(centerX + (mTranslate.x - centerX) * factor,
                centerY + (mTranslate.y - centerY) * factor);
        updateDestination();
        requestRedraw();
    }

    public void rotate(float degree, float centerX, float centerY) {
        mDegree += degree;
        final double radians = Math.toRadians(degree);
        final float cos = (float) Math.cos(radians);
        final float sin = (float) Math.sin(radians);
        final float dx = mTranslate.x - centerX;
        final float dy = mTranslate.y - centerY;
        mTranslate.set(centerX + dx * cos - dy * sin, centerY + dx * sin + dy * cos);
        updateDestination();
        requestRedraw();
    }

    /**
     * Moves the image against the given distances, as GestureDetector reports them (previous
     * minus current position).
     */
    public void scroll(float distanceX, float distanceY) {
        mTranslate.offset(-distanceX, -distanceY);
        updateDestination();
        requestRedraw();
    }

    /**
     * Moves the image the least distance that makes its bounds cover rect on each axis where they
     * can.
     */
    public void scrollIntoConstraintRect(RectF rect) {
        RectF bound = getDrawingOutBound();
        float dx = 0;
        float dy = 0;
        if (bound.left > rect.left) {
            dx = rect.left - bound.left;
        } else if (bound.right < rect.right) {
            dx = rect.right - bound.right;
        }
        if (bound.top > rect.top) {
            dy = rect.top - bound.top;
        } else if (bound.bottom < rect.bottom) {
            dy = rect.bottom - bound.bottom;
        }
        if (dx != 0 || dy != 0) {
            scroll(-dx, -dy);
        }
    }

    /**
     * Enlarges rect to fit the display, centred, and moves the image along with it.
     *
     * @return the new rect in display coordinates
     */
    public RectF zoomIn(RectF rect) {
        RectF result = new RectF(rect);
        if (rect.isEmpty() || mDisplayRect.isEmpty()) {
            return result;
        }
        final float factor = ImageUtils.scaleImage(rect.width(), rect.height(),
                mDisplayRect.width(), mDisplayRect.height(), ImageUtils.SCALE_FIT);
        final float width = rect.width() * factor;
        final float height = rect.height() * factor;
        final float centerX = mDisplayRect.centerX();
        final float centerY = mDisplayRect.centerY();
        result.set(centerX - width / 2, centerY - height / 2, centerX + width / 2, centerY + height / 2);

        mScale *= factor;
        mTranslate.set(centerX + (mTranslate.x - rect.centerX()) * factor,
                centerY + (mTranslate.y - rect.centerY()) * factor);
        updateDestination();
        requestRedraw();
        return result;
    }

    /**
     * Axis-aligned bounds of the image under the final transform. The returned rect is shared
     * and is overwritten on the next call.
     */
    public RectF getDrawingOutBound() {
        mFinalImageTransform.mapRect(mDrawingOutBounds, mImageRect);
        return mDrawingOutBounds;
    }

    /**
     * Maps a rect in display coordinates back to image pixels through the final transform.
     */
    public RectF getImageClipRect(RectF screenClip) {
        RectF result = new RectF();
        Matrix inverse = new Matrix();
        if (mFinalImageTransform.invert(inverse)) {
            inverse.mapRect(result, screenClip);
        }
        return result;
    }

    public Matrix getImageTransform() {
        return mImageTransform;
    }

    public Matrix getFinalImageTransform() {
        return mFinalImageTransform;
    }

    public float getDegree() {
        return mDegree;
    }

    public void setDisplayRect(float l, float t, float r, float b) {
        mDisplayRect.set(l, t, r, b);
    }

    public RectF getDisplayRect() {
        return mDisplayRect;
    }

    public float getDisplayCenterX() {
        return mDisplayRect.centerX();
    }

    public float getDisplayCenterY() {
        return mDisplayRect.centerY();
    }

    public void setImageRect(float l, float t, float r, float b) {
        mImageRect.set(l, t, r, b);
    }

    public RectF getImageRect() {
        return mImageRect;
    }

    public int getCurrentBlurImageAlpha() {
        return Math.round(mBlurImageAlpha.getCurrentValue());
    }

    public int getCurrentEffectBackgroundAlpha() {
        return Math.round(mEffectBackgroundAlpha.getCurrentValue());
    }

    public void showEffectPictureBackground() {
        mEffectBackgroundAlpha.setDestinationValue(ALPHA_SHOW);
        requestRedraw();
    }

    public void hideEffectPictureBackground() {
        mEffectBackgroundAlpha.setDestinationValue(ALPHA_HIDE);
        requestRedraw();
    }

    public void showBlurImage() {
        mBlurImageAlpha.setDestinationValue(ALPHA_SHOW);
        requestRedraw();
    }

    public void hideBlurImage() {
        mBlurImageAlpha.setDestinationValue(ALPHA_HIDE);
        requestRedraw();
    }

    public void setOnInvalidateListener(OnInvalidateListener listener) {
        mOnInvalidateListener = listener;
    }

    public void setOnAnimatedListener(OnAnimatedListener listener) {
        mOnAnimatedListener = listener;
    }

    private void requestRedraw() {
        if (mOnInvalidateListener != null) {
            mOnInvalidateListener.onInvaliadate();
        }
    }

    private void updateDestination() {
        mScaleSmoother.setDestinationValue(mScale);
        mDegreeSmoother.setDestinationValue(mDegree);
        mTranslateXSmoother.setDestinationValue(mTranslate.x);
        mTranslateYSmoother.setDestinationValue(mTranslate.y);
        buildMatrix(mFinalImageTransform, mScale, mDegree, mTranslate.x, mTranslate.y);
    }

    private void finishTransform() {
        updateDestination();
        mScaleSmoother.forceFinish();
        mDegreeSmoother.forceFinish();
        mTranslateXSmoother.forceFinish();
        mTranslateYSmoother.forceFinish();
        mImageTransform.set(mFinalImageTransform);
    }

    private static void buildMatrix(Matrix matrix, float scale, float degree, float tx, float ty) {
        matrix.setScale(scale, scale);
        matrix.postRotate(degree);
        matrix.postTranslate(tx, ty);
    }
}
