package com.oppo.cobox.render.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.coloros.screenshot.ui.drawable.FrameDrawable;
import com.oppo.cobox.animation.PhotoAnimator;
import com.oppo.cobox.dataset.Photo;
import com.oppo.cobox.kernel.Transform;
import com.oppo.cobox.render.Environment;
import com.oppo.cobox.render.Picture;
import com.oppo.cobox.render.ScaleGestureDetector;
import com.oppo.cobox.utils.CloudUserActionStatistics;
import com.oppo.photoeditor.process.PhotoBitmap;

/**
 * Picture that shows the finished image with zoom, scroll and fling support.
 */
public class DonePicture extends Picture {
    /**
     * The rect coord in the imaage for clip region.
     */
    private final RectF mImageClipRect = new RectF();
    /**
     * The rect coord in the window for clip region.
     */
    private final RectF mClipDrawingRect = new RectF();
    /**
     * Background color.
     */
    private final int mBackgroundColor;
    /**
     * Background alpha.
     */
    private final int mBackgroundAlpha;
    /**
     * Background paint.
     */
    private final Paint mBackgroundMaskPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * Animator for zoom, scroll and fling.
     */
    private PhotoAnimator mAnimator = null;
    /**
     * Touch event flag.
     */
    private boolean mIsTouchabled = false;
    /**
     * No-response flag while an operation is in progress.
     */
    private boolean mOperationLocker = false;
    /**
     * ScaleEvent happen flag.
     */
    private boolean mIsScaleEvent = false;
    /**
     * Whether the image is shown in its fitted, non-zoomed state.
     */
    private boolean mIsInside = true;
    /**
     * Whether the photo transition animation is running.
     */
    private boolean mPhotoAnimation = false;

    /**
     * Photo background alpha when animation.
     */
    private float mPhotoBgAlpha = 1.0f;
    /**
     * Photo foreground alpha when animation.
     */
    private float mPhotoFgAlpha = 1.0f;
    /**
     * Photo scale when animation.
     */
    private float mPhotoScale = 1.0f;

    /**
     * Photo vertical translation when animation.
     */
    private float mPhotoTranslateY = 0.0f;

    /**
     * 描述：画图片边线.
     */
    private final FrameDrawable mFrameDrawable;

    /**
     * Constructs a DonePicture.
     *
     * @param context as input parameter.
     */
    public DonePicture(final Context context) {
        super(context);
        notReadyToRender();
        mBackgroundColor = 0;
        mBackgroundMaskPaint.setColor(mBackgroundColor);
        mBackgroundAlpha = mBackgroundMaskPaint.getAlpha();
        mFrameDrawable = new FrameDrawable(context);
    }

    private void doFling(final float velocityY) {
        if (!mIsInside) {
            mAnimator.fling(velocityY);
        }
    }

    private void doScale(final float scaleFactor) {
        final float focusX = mAnimator.getDisplayCenterX();
        final float focusY = mAnimator.getDisplayCenterY();
        if (scaleFactor != 1.0f) {
            mAnimator.scale(scaleFactor, focusX, focusY);
        }
    }

    private void doScroll(final float distanceY) {
        if (!mIsInside && distanceY != 0.0f) {
            mAnimator.trackScroll(distanceY, false);
            invaliate();
        }
    }

    /**
     * Draw BackgroundBitmap.
     *
     * @param canvas        as input parameter.
     * @param photoBitmap as input parameter.
     * @return always false.
     */
    private boolean drawPhoto(final Canvas canvas, final PhotoBitmap photoBitmap) {
        if (photoBitmap != null && !photoBitmap.isRecycled()) {
            photoBitmap.setOffsetY(Math.round(mAnimator.getScrollY()));
            photoBitmap.draw(canvas, mAnimator.getImageTransform(), null);

            //不是动画状态才可以画边线
            if (!mPhotoAnimation) {
                // Combined on-screen scale: the picture transform scale times the animator's zoom,
                // e.g. 0.5 * 2.0 gives 1.0.
                float scale = getTransform().getScale() * mAnimator.getScale();
                int width = Math.round(photoBitmap.getWidth() * scale);
                int height = photoBitmap.getHeight();

                // Height of the visible area expressed in image pixels, so the frame never extends
                // past the view; e.g. a 2000 view height at scale 0.5 allows 4000 image pixels.
                int drawHeight = Math.round(getHeight() / scale);
                height = Math.min(height, drawHeight);
                // Converts the clamped image height back to screen pixels so it matches the width
                // computed above.
                height = Math.round(height * scale);

                mFrameDrawable.setTranslate(mAnimator.getTranslate());
                mFrameDrawable.setBounds(0, 0, width, height);
                mFrameDrawable.draw(canvas);
            }
        }
        // The frame and photo are drawn directly, so this never asks for another composite pass.
        return false;
    }

    private boolean isScaleChanged(final float scaleFactor) {
        // A pinch counts only when it moves away from the current state: spreading while fitted,
        // or pinching in while zoomed.
        return scaleFactor > 1.0f && mIsInside || scaleFactor < 1.0f && !mIsInside;
    }

    @Override
    public boolean onDoubleTap(final MotionEvent event) {
        if (mAnimator != null) {
            zoomImage(event.getY(), true);
            return true;
        }
        return false;
    }

    @Override
    public boolean onDown(final MotionEvent event) {
        // Any running fling stops on touch down, even when touch is disabled; this assumes an
        // animator has been set up.
        mAnimator.endFling();
        // Claims the gesture only when touch is enabled and no scale or image setup holds the
        // lock.
        return mIsTouchabled && !mOperationLocker;
    }

    @Override
    public boolean onDraw(final Canvas canvas) {
        boolean composite = false;

        final PhotoBitmap backgroundPhoto;
        {   // Fetch photo object.
            // Reads the photo once per frame so a concurrent setImage cannot swap it midway
            // through drawing.
            final Photo currentPhoto = getPictureDrum().mPhoto;
            backgroundPhoto = currentPhoto == null ? null : currentPhoto.mPhoto;
        }
        canvas.save();
        final Transform transform = getTransform();

        int contentFgAlpha = 255;
        int contentBgAlpha = mBackgroundAlpha;
        // During the transition the alphas are scaled and the canvas is moved and scaled around
        // the display centre, without clipping so the photo can move outside its rect.
        if (mPhotoAnimation) {  //draw animation.
            contentFgAlpha = Math.round(mPhotoFgAlpha * 255);
            // Background alpha is scaled from the paint's base alpha, not from 255.
            contentBgAlpha = Math.round(mPhotoBgAlpha * contentBgAlpha);
            final RectF displayRect = mAnimator.getDisplayRect();
            canvas.translate(0, mPhotoTranslateY);
            canvas.scale(mPhotoScale, mPhotoScale, displayRect.centerX(), displayRect.centerY());
        } else {    //draw normal.
            canvas.clipRect(transform.getTranslateRect());
        }
        mBackgroundMaskPaint.setAlpha(contentBgAlpha);
        canvas.drawPaint(mBackgroundMaskPaint);

        final float scale = transform.mScale;
        // The scale, rotate and translate order maps image coordinates into the picture's window
        // position; reordering them changes where the photo lands.
        canvas.scale(scale, scale, transform.mTranslate.centerX(), transform.mTranslate.centerY());
        canvas.rotate(transform.mRotate, transform.getCenterX(), transform.getCenterY());
        canvas.translate(transform.getLeft(), transform.getTop());
        // Check data is ready.
        if (backgroundPhoto != null && !backgroundPhoto.isRecycled()) {
            if (isVisible()) {
                // Rendering is marked ready only once a live, visible bitmap is actually drawn.
                readyToRender();
                backgroundPhoto.setAlpha(contentFgAlpha);
                composite |= drawPhoto(canvas, backgroundPhoto);
            }
        }

        canvas.restore();
        return composite;
    }

    @Override
    public boolean onFling(final MotionEvent event, final MotionEvent event1, final float velocityX,
                           final float velocityY) {
        // Flings are ignored during a pinch so the scale gesture does not also scroll the image.
        if (mIsScaleEvent || mAnimator == null) {
            return false;
        }
        if (!mOperationLocker) {
            // Velocity is negated before being passed to the animator.
            doFling(-velocityY);
        }
        return !mOperationLocker;
    }

    @Override
    public boolean onScale(final ScaleGestureDetector scaleGestureDetector) {
        // Keeps the lock held for the whole pinch; the zoom is applied only when the pinch ends.
        mOperationLocker = true;
        return false;
    }

    @Override
    public boolean onScaleBegin(final ScaleGestureDetector scaleGestureDetector) {
        mIsScaleEvent = true;
        mOperationLocker = true;
        return true;
    }

    @Override
    public boolean onScaleEnd(final ScaleGestureDetector scaleGestureDetector) {
        if (mAnimator != null) {
            // The detector's final factor decides whether to toggle between fitted and zoomed;
            // smaller pinches leave the state unchanged.
            if (isScaleChanged(scaleGestureDetector.getScaleFactor())) {
                zoomImage(scaleGestureDetector.getFocusY(), false);
            }
            // Without an animator the lock stays set, so scroll and fling remain blocked.
            mOperationLocker = false;
        }
        mIsScaleEvent = false;
        return true;
    }

    @Override
    public boolean onScroll(final MotionEvent event, final MotionEvent event1, final float distanceX,
                            final float distanceY) {
        if (mIsScaleEvent || mAnimator == null) {
            return false;
        }
        if (!mOperationLocker) {
            // Scroll distance is negated before being passed to the animator.
            doScroll(-distanceY);
        }
        return !mOperationLocker;
    }

    @Override
    public boolean onUp(final MotionEvent event) {
        return true;
    }

    /**
     * 设置图片.
     *
     * @param photo the photo to show, or null.
     */
    public synchronized void setImage(final Photo photo) {
        // The photo is stored even when null, but the animator is reset only for a non-null photo.
        getPictureDrum().mPhoto = photo;
        if (photo != null) {
            // Blocks gestures while the animator rects are rebuilt; screen, image and display
            // rects are all set before revert uses them.
            mOperationLocker = true;
            final Environment env = getEnvironment();
            mAnimator.setNavBarHeight(env.getNavBarHeight());
            mAnimator.setScreenRect(0, 0, env.getScreenWidth(), env.getScreenHeight());
            mAnimator.setImageRect(0, 0, photo.getWidth(), photo.getHeight());
            mAnimator.setDisplayRect(0, 0, getWidth(), getHeight());
            mAnimator.revert(false);
            mOperationLocker = false;

            postInvalidate();
        }
    }

    @Override
    public void setPhotoBgAlpha(final float photoBgAlpha) {
        this.mPhotoBgAlpha = photoBgAlpha;
        invaliate();
    }

    @Override
    public void setPhotoFgAlpha(final float photoFgAlpha) {
        this.mPhotoFgAlpha = photoFgAlpha;
        invaliate();
    }

    @Override
    public void setPhotoScale(final float photoScale) {
        this.mPhotoScale = photoScale;
        invaliate();
    }

    @Override
    public void setPhotoTranslationY(final float photoTanslationY) {
        this.mPhotoTranslateY = photoTanslationY;
        invaliate();
    }

    @Override
    public boolean updateTransform(final long drawingTime, final long durationMs) {
        boolean composite = false;
        if (mAnimator != null) {
            composite |= mAnimator.compute();
        }
        return composite;
    }

    /**
     * Zoom image with animation.
     *
     * @param y      with focus y coord.
     * @param action whether the zoom was triggered by a double tap.
     */
    public void zoomImage(final float y, final boolean action) {
        // The fitted state flips and the action is counted only if the animator accepted the zoom.
        if (mAnimator.zoomScale(!mIsInside, y)) {
            CloudUserActionStatistics.getInstance().onDonePageOperation(action);
            mIsInside = !mIsInside;
        }
    }

    @Override
    public String getClassName() {
        return "DonePicture";
    }

    /**
     * DonePicture background alpha.
     *
     * @return the background alpha.
     */
    @Override
    public float getPhotoBgAlpha() {
        return mPhotoBgAlpha;
    }

    /**
     * DonePicture foreground alpha.
     *
     * @return the foreground alpha.
     */
    @Override
    public float getPhotoFgAlpha() {
        return mPhotoFgAlpha;
    }

    /**
     * DonePicture scale.
     *
     * @return the photo scale.
     */
    @Override
    public float getPhotoScale() {
        return mPhotoScale;
    }

    /**
     * DonePicture top bounds.
     *
     * @return the top of the transform.
     */
    @Override
    public float getPhotoTop() {
        return getTransform().getTop();
    }

    /**
     * DonePicture TranslationY.
     *
     * @return the photo TranslationY.
     */
    @Override
    public float getPhotoTranslationY() {
        return mPhotoTranslateY;
    }

    /**
     * Getter.
     *
     * @return the touchabled.
     */
    public final boolean getTouchabled() {
        return mIsTouchabled;
    }

    /**
     * Set the clip related image area whose bounds is rect.
     *
     * @param rect The rect which information is required.
     */
    public void setClipBounds(final RectF rect) {
        mImageClipRect.set(rect.left, rect.top, rect.right, rect.bottom);
    }

    /**
     * Enable or disable the photo animation mode.
     *
     * @param photoAnimationMode true while the photo animation is running.
     */
    @Override
    public void setPhotoAnimation(final boolean photoAnimationMode) {
        this.mPhotoAnimation = photoAnimationMode;
    }

    /**
     * Setter.
     *
     * @param touchabled the touchabled to set.
     */
    public final void setTouchabled(final boolean touchabled) {
        this.mIsTouchabled = touchabled;
    }

    /**
     * Setup the animator object.
     *
     * @param animator As input parameter.
     */
    public final void setupAnimator(final PhotoAnimator animator) {
        mAnimator = animator;
    }

    /**
     * Update the bounds of the clip cover.
     *
     * @param rect the bounds of clip cover.
     */
    public void updateClipRectCover(final RectF rect) {
        mClipDrawingRect.set(rect.left, rect.top, rect.right, rect.bottom);
    }
}
