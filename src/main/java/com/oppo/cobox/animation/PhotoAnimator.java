/*
 * Lays out a photo inside a display area and scrolls it vertically. Setting the image, display or
 * screen rect rebuilds mDisplayInside (with argument 2) and mDisplayFit (with argument 1) once all
 * three rects are non-empty, then copies mDisplayInside into mDisplaySuggest, the layout actually
 * shown. A fling runs on the Scroller3, and each compute call feeds the scroller's movement into
 * trackScroll. compute then rebuilds mPhotoTransform from mDisplaySuggest and tells the animation
 * listener when motion starts, continues or stops. Callers read the result through
 * getImageTransform and getDrawingOutBound after compute.
 */
package com.oppo.cobox.animation;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.oppo.cobox.kernel.PhotoDisplay;
import com.oppo.cobox.render.CoBox;

public class PhotoAnimator extends Animator {

    public interface OnAnimatedListener {

        void onAnimationStart(int id);

        void onAnimationStop(int id);

        void onAnimationUpdated(int id);

    }

    public interface OnInvalidateListener {

        void onInvalidate();

    }

    private static final int ANIMATION_NONE = 0;
    private static final String TAG = "PhotoAnimator";
    /**
     * An image counts as long once its height exceeds 1.2 times the screen height; see
     * isLongPhoto.
     */
    private static final float LONG_PHOTO_FACTOR = 1.2f;
    /**
     * Scratch buffer for the four image corners as x,y pairs. It is static and so shared by all
     * instances, which is why getDrawingOutBound locks on it while filling and mapping it.
     */
    private static final float[] TEMP_POLYGON = new float[8];

    private final Smoother mTransformSmoother = new Smoother();
    private final Matrix mPhotoTransform = new Matrix();

    private final CoBox mCoBox;
    private final RectF mImageRect = new RectF();
    private final RectF mDisplayRect = new RectF();
    private final RectF mScreenRect = new RectF();
    private final RectF mDrawingOutBounds = new RectF();
    private final Scroller3 mScroller;

    /**
     * The layout currently shown: compute builds mPhotoTransform from it, and trackScroll moves
     * its scroll offset.
     */
    private final PhotoDisplay mDisplaySuggest = new PhotoDisplay();
    private final PhotoDisplay mDisplayInside = new PhotoDisplay();
    private final PhotoDisplay mDisplayFit = new PhotoDisplay();

    private float mNavBarHeight = 0f;

    private float mLastFlingY = 0;

    private boolean mLastAnimation = false;
    private OnInvalidateListener mOnInvalidateListener = null;

    private OnAnimatedListener mOnAnimatedListener = null;

    public PhotoAnimator(CoBox box) {
        mCoBox = box;
        mScroller = new Scroller3(mCoBox.getContext());
    }

    private void requestRedraw() {
        if (mOnInvalidateListener != null) {
            mOnInvalidateListener.onInvalidate();
        }
    }

    /**
     * Does nothing until the display, screen and image rects are all non-empty, so the setters may
     * be called in any order. Each later call rebuilds both layouts and makes mDisplayInside
     * current again.
     */
    private void updateSuggest() {
        if (!mDisplayRect.isEmpty() && !mScreenRect.isEmpty() && !mImageRect.isEmpty()) {
            boolean isLongPhoto = isLongPhoto();
            mDisplayInside.update(mImageRect, mDisplayRect, isLongPhoto, 2);
            mDisplayFit.update(mImageRect, mDisplayRect, isLongPhoto, 1);
            mDisplaySuggest.set(mDisplayInside);
        }
    }

    @Override
    public boolean compute() {
        boolean animated = false;
        if (mScroller.computeScrollOffset()) {
            final float currentY = mScroller.getCurrY();

            // The delta is the previous position minus the current one: going from 0 to 30 passes
            // -30, so a fling with positive velocity pushes the offset toward rangeL in
            // trackScroll.
            trackScroll(mLastFlingY - currentY, true);

            mLastFlingY = currentY;

            animated = true;
        }

        // The matrix is rebuilt from scratch each frame, so the shown layout's transform is the
        // only one in effect, even when nothing is animating.
        mPhotoTransform.reset();

        mPhotoTransform.postConcat(mDisplaySuggest.getTransform());

        // animation just stopped
        if (!animated && mLastAnimation) {
            if (mOnAnimatedListener != null) {
                mOnAnimatedListener.onAnimationUpdated(ANIMATION_NONE);
            }

            if (mOnAnimatedListener != null) {
                mOnAnimatedListener.onAnimationStop(ANIMATION_NONE);
            }
        }
        // animation just start
        else if (animated && !mLastAnimation) {
            if (mOnAnimatedListener != null) {
                mOnAnimatedListener.onAnimationStart(ANIMATION_NONE);
            }

            if (mOnAnimatedListener != null) {
                mOnAnimatedListener.onAnimationUpdated(ANIMATION_NONE);
            }
        }
        // animation continue
        else if (animated && mLastAnimation) {
            if (mOnAnimatedListener != null) {
                mOnAnimatedListener.onAnimationUpdated(ANIMATION_NONE);
            }
        }

        mLastAnimation = animated;

        return animated;
    }

    @Override
    public void identity() {
        mDisplayFit.reset();
        mDisplayInside.reset();

        mImageRect.setEmpty();

        mScreenRect.setEmpty();

        mDisplayRect.setEmpty();

        mDrawingOutBounds.setEmpty();

        mPhotoTransform.reset();

        endFling();
    }

    public void endFling() {
        mScroller.forceFinished(true);
        mLastFlingY = 0;
    }

    public void fling(float velocityY) {
        endFling();

        // After endFling, a zero velocity leaves the scroller stopped, and no redraw is requested.
        if (velocityY == 0f) {
            return;
        }

        // The fling range is [0, Integer.MAX_VALUE], so a negative velocity
        // starts from the top of the range.
        final float startPos = velocityY < 0f ? Integer.MAX_VALUE : 0f;

        mLastFlingY = startPos;

        mScroller.fling(0, startPos, 0, velocityY, 0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);

        requestRedraw();
    }

    /**
     * Maps the four image corners through mPhotoTransform and keeps their smallest and largest x
     * and y, giving the axis-aligned box that covers the transformed image. The returned rect is
     * the shared mDrawingOutBounds, overwritten on every call, so a caller that keeps it should
     * copy it.
     */
    public RectF getDrawingOutBound() {
        float right = Float.NEGATIVE_INFINITY;
        float bottom = Float.NEGATIVE_INFINITY;
        float left = Float.POSITIVE_INFINITY;
        float top = Float.POSITIVE_INFINITY;

        synchronized (TEMP_POLYGON) {
            TEMP_POLYGON[0] = mImageRect.left;
            TEMP_POLYGON[1] = mImageRect.top;

            TEMP_POLYGON[2] = mImageRect.right;
            TEMP_POLYGON[3] = mImageRect.top;

            TEMP_POLYGON[4] = mImageRect.left;
            TEMP_POLYGON[5] = mImageRect.bottom;

            TEMP_POLYGON[6] = mImageRect.right;
            TEMP_POLYGON[7] = mImageRect.bottom;

            mPhotoTransform.mapPoints(TEMP_POLYGON);

            for (int index = 0; index < TEMP_POLYGON.length; index += 2) {
                float x = TEMP_POLYGON[index + 0];
                float y = TEMP_POLYGON[index + 1];

                if (x < left) {
                    left = x;
                }
                if (x > right) {
                    right = x;
                }
                if (y < top) {
                    top = y;
                }
                if (y > bottom) {
                    bottom = y;
                }
            }
        }
        synchronized (mDrawingOutBounds) {
            mDrawingOutBounds.set(left, top, right, bottom);
        }
        return mDrawingOutBounds;
    }

    /**
     * Returns early until both the image and display rects are set. Otherwise it moves the
     * scroller's final position to the origin, aborts the scroller's animation when immediately is
     * true, and requests a redraw.
     */
    public void revert(boolean immediately) {
        if (mImageRect.isEmpty() || mDisplayRect.isEmpty()) {
            return;
        }

        mScroller.setFinalX(0);
        mScroller.setFinalY(0);

        if (immediately) {
            mScroller.abortAnimation();
        }

        requestRedraw();
    }

    public void setDisplayRect(float l, float t, float r, float b) {
        mDisplayRect.set(l, t, r, b);

        updateSuggest();
    }

    public void setImageRect(float l, float t, float r, float b) {
        mImageRect.set(l, t, r, b);

        updateSuggest();
    }

    public void setNavBarHeight(float height) {
        mNavBarHeight = height;
    }

    public void setOnInvalidateListener(OnInvalidateListener l) {
        mOnInvalidateListener = l;
    }

    public void setScreenRect(float l, float t, float r, float b) {
        mScreenRect.set(l, t, r, b);

        updateSuggest();
    }

    public void scale(float x, float y, float factor) {
    }

    /**
     * Divides the screen delta by the layout's scale, adds it to the current scroll offset and
     * clamps the sum to [rangeL, rangeR]. With screen height 2000, nav bar 100 and image height
     * 3000, the range is [-1100, 0]. When the image fits in the free height, both ends are 0 and
     * the offset stays at 0. The offset is written only when it changes.
     */
    public void trackScroll(float y, boolean m) {
        y /= mDisplaySuggest.getScale();

        final float oldY = mDisplaySuggest.getScrollOffset().y;

        float newY = oldY + y;

        float height = mScreenRect.height() - mNavBarHeight - mImageRect.height();

        float rangeL = Math.min(0, height);
        float rangeR = Math.max(0, rangeL);
        rangeL = Math.min(0, rangeL);
        rangeR = Math.max(0, rangeR);

        if (Float.compare(newY, rangeL) < 0) {
            newY = rangeL;
        } else if (Float.compare(newY, rangeR) > 0) {
            newY = rangeR;
        }

        if (Float.compare(newY, oldY) != 0) {
            mDisplaySuggest.updateScrollOffset(newY);
        }
    }

    /**
     * Only long photos switch layout: the chosen layout's scroll offset is reset to 0, the layout
     * is copied into mDisplaySuggest and a redraw is requested. For any other photo nothing
     * changes and false is returned.
     */
    public boolean zoomScale(boolean inside, float scale) {
        final boolean isLongPhoto = isLongPhoto();

        if (isLongPhoto) {
            PhotoDisplay chosenDisplay = inside ? mDisplayInside : mDisplayFit;
            chosenDisplay.updateScrollOffset(0f);
            mDisplaySuggest.set(chosenDisplay);
            requestRedraw();

            return true;
        } else {
            return false;
        }
    }

    /**
     * For a screen height of 2000 the limit is 2400, so an image 2500 high counts as long and one
     * 2400 high does not.
     */
    private boolean isLongPhoto() {
        return mImageRect.height() > LONG_PHOTO_FACTOR * mScreenRect.height();
    }

    public float getDisplayCenterX() {
        return mDisplayRect.centerX();
    }

    public float getDisplayCenterY() {
        return mDisplayRect.centerY();
    }

    public RectF getDisplayRect() {
        return mDisplayRect;
    }

    public RectF getImageRect() {
        return mImageRect;
    }

    /**
     * Returns the live matrix that compute rebuilds each frame, not a copy.
     */
    public Matrix getImageTransform() {
        return mPhotoTransform;
    }

    public float getScale() {
        return mDisplaySuggest.getScale();
    }

    public RectF getScreenRect() {
        return mScreenRect;
    }

    public float getScrollY() {
        return mDisplaySuggest.getScrollOffset().y;
    }

    public PointF getTranslate() {
        return mDisplaySuggest.getTranslate();
    }

}
