/*
 * Draws a photo through a GestureAnimator's image transform on top of a full-canvas mask. The
 * photo can have a blurred background photo underneath it, and a comparison photo can stand in for
 * it inside a rotated clip rectangle. Scroll and pinch gestures go to the animator. Scrolling is
 * damped once the animator's drawing bounds stop covering mImageClipRect, and on finger lift the
 * image is scaled and scrolled back until it covers them again. setupAnimator must run before
 * setImage, gestures or drawing, since most paths dereference the animator and it also derives the
 * damping distance. While a photo animation runs, onDraw uses the externally set alpha, scale and
 * translation values.
 */
package com.oppo.cobox.render.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.oppo.cobox.animation.GestureAnimator;
import com.oppo.cobox.dataset.Photo;
import com.oppo.cobox.kernel.Transform;
import com.oppo.cobox.render.Picture;
import com.oppo.cobox.render.ScaleRotateDetector;
import com.oppo.cobox.utils.CloudUserActionStatistics;
import com.oppo.photoeditor.process.PhotoBitmap;
import com.lanmenix.talnoren.R;

import app.log.ShotUtils;

public class EffectPicture extends Picture {
    public static final int ALPHA_SHOW = 255;
    public static final int ALPHA_HIDE = 0;
    /**
     * Upper zoom limit for scaleImageBack: if the drawing bounds exceed mImageClipRect by more
     * than this ratio on both axes, lifting the finger scales them back down to it.
     */
    public static final float DOUBLE_ZOOM_IN_SCALE = 10.0f;
    public static final float DAMPING_SCALE = 0.2f;
    /**
     * Multiplied by the display density in setupAnimator to get mDampingDistance in pixels, e.g.
     * density 3 gives 300 px.
     */
    public static final float DAMPING_DISTANCE_DP = 100;

    /**
     * Cumulative scale the detector reported at the previous callback; onScaleRotate divides by it
     * to turn the cumulative value into a per-event factor.
     */
    private float mLastScale = 1.0f;
    private float mLastRotate = 0.0f;
    private float mDampingDistance = 0.0f;

    /**
     * These four values are written by the photo-animation setters and read by onDraw only while
     * mPhotoAnimation is true.
     */
    private float mPhotoBgAlpha = 1f;
    private float mPhotoFgAlpha = 1f;
    private float mPhotoScale = 1f;
    private float mPhotoTranslateY = 0f;

    private boolean mIsTouchabled = false;
    private boolean mIsComparePhotoShown = false;
    private WrapMode mWrapMode = WrapMode.None;
    private Paint mBackgroundPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Paint mBlurBackgroundPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Paint mBackgroundMaskPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Paint mDarkCoverPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * Captured once in the constructor: mBackgroundAlpha is the alpha of the transparent mask
     * colour, and mDarkCoverAlpha is the alpha of the resource colour, which onDraw restores
     * outside animations.
     */
    private final int mBackgroundColor;
    private final int mBackgroundAlpha;
    private final int mDarkCoverAlpha;
    /**
     * Canvas-space rectangle that clips the main or comparison photo; drawPhoto rotates it about
     * its centre by twice the animator's degree.
     */
    private RectF mClipDrawingRect = new RectF();
    /**
     * Bounds the animator's drawing rectangle is expected to cover; dampingScroll, scaleImageBack
     * and scrollImageBack all measure against it.
     */
    private RectF mImageClipRect = new RectF();
    private RectF mBackgroundCoverPadding = new RectF();

    private Photo mBlurBackgroundPhoto = null;
    private Photo mComparePhoto = null;
    private Matrix mBlurPhotoCorrectMatrix = new Matrix();
    private Matrix mComparePhotoCorrectMatrix = new Matrix();

    private OnImageDisplayedListener mOnImageDisplayedListener = null;

    private GestureAnimator mAnimator = null;

    /**
     * Raised by setImage and setImageMatrix while they reset the animator's rectangles; the
     * gesture callbacks check it before acting.
     */
    private boolean mOperationLocker = false;

    /**
     * While true, drawPhoto skips the blur and background layers and draws only the dark cover and
     * the clipped photo.
     */
    private boolean mFirstEnter = true;

    private boolean mPhotoAnimation = false;

    public EffectPicture(Context context) {
        super(context);

        // Rendering stays marked not ready until onDraw finds a non-recycled bitmap while visible
        // and calls readyToRender.
        notReadyToRender();
        mBackgroundColor = ShotUtils.getColorDefault(context,
                R.color.blur_foreground_color);
        mBackgroundMaskPaint.setColor(Color.TRANSPARENT);
        mBackgroundAlpha = mBackgroundMaskPaint.getAlpha();
        mDarkCoverPaint.setColor(mBackgroundColor);
        mDarkCoverAlpha = mDarkCoverPaint.getAlpha();
    }

    /**
     * Applies the per-event pinch factor unchanged about the display centre; a factor of exactly 1
     * is skipped, so no no-op scale reaches the animator.
     */
    private void dampingScale(float scale) {
        float centerX = mAnimator.getDisplayCenterX();
        float centerY = mAnimator.getDisplayCenterY();
        if (scale != 1.0f) {
            mAnimator.scale(scale, centerX, centerY);
        }
    }

    /**
     * Reduces a scroll step on each axis by a pass rate that computeScrollPassrate derives from
     * the current overflow and mDampingDistance. On the x axis, if the drawing bounds' centre lies
     * right of the clip bounds' centre, overflow is clip.left minus drawing.left, kept only when
     * negative. Otherwise it is clip.right minus drawing.right, kept only when positive. The y
     * axis works the same way. For example, drawing.left 50 against clip.left 0 gives an overflowX
     * of -50.
     */
    private void dampingScroll(float distanceX, float distanceY) {
        RectF drawingRect = mAnimator.getDrawingOutBound();
        RectF imageRect = mImageClipRect;

        // The do/while(false) lets the contains check break out, so an unchanged step is scrolled
        // whenever the drawing bounds fully cover the clip bounds.
        do {
            if (drawingRect.contains(imageRect)) {
                break;
            }

            float overflowX = 0f;
            float overflowY = 0f;
            if (drawingRect.centerX() - imageRect.centerX() > 0) {
                overflowX = (imageRect.left - drawingRect.left);
                if (!(overflowX < 0)) {
                    overflowX = 0;
                }
            } else {
                overflowX = (imageRect.right - drawingRect.right);
                if (!(overflowX > 0)) {
                    overflowX = 0;
                }
            }
            float passrateX = GestureAnimator.computeScrollPassrate(overflowX, mDampingDistance);
            distanceX *= passrateX;

            if (drawingRect.centerY() - imageRect.centerY() > 0) {
                overflowY = (imageRect.top - drawingRect.top);
                if (!(overflowY < 0)) {
                    overflowY = 0;
                }
            } else {
                overflowY = (imageRect.bottom - drawingRect.bottom);
                if (!(overflowY > 0)) {
                    overflowY = 0;
                }
            }

            float passrateY = GestureAnimator.computeScrollPassrate(overflowY, mDampingDistance);
            distanceY *= passrateY;
        } while (false);

        // A step that is zero on both axes, raw or damped, is not sent to the animator.
        if (distanceX != 0 || distanceY != 0) {
            mAnimator.scroll(distanceX, distanceY);
        }
    }

    /**
     * Draws the layers in this order: blur and background (skipped on first enter), a dark cover
     * over the image area, then the main or comparison photo inside the rotated clip. Every path
     * returns false.
     */
    private boolean drawPhoto(Canvas canvas, PhotoBitmap sourceBitmap) {
        int imageAlpha = mAnimator.getCurrentBlurImageAlpha();
        int backgroundAlpha = mAnimator.getCurrentEffectBackgroundAlpha();
        RectF clipRect = mClipDrawingRect;

        canvas.save();

        if (!mFirstEnter) {
            float scaleWidth = 1.0f;
            float scaleHeight = 1.0f;
            int coverWidth = 0;
            int coverHeight = 0;
            int backgroundAlphaInt = 0;
            // A valid blur photo supplies its size for rescaling onto the source bitmap. Without
            // one, both alphas are forced to 0, so only the branch that draws the source bitmap
            // can run.
            if (mBlurBackgroundPhoto != null && mBlurBackgroundPhoto.isValid()) {
                backgroundAlphaInt = 1;
                coverWidth = mBlurBackgroundPhoto.getWidth();
                coverHeight = mBlurBackgroundPhoto.getHeight();
            } else {
                // no usable blur photo: hide both the blur image and the background
                backgroundAlphaInt = 0;
                imageAlpha = 0;
                backgroundAlpha = 0;
                coverWidth = 1;
                coverHeight = 1;
            }
            float blurAlpha1 = (imageAlpha / 255f);
            float blurAlpha3 = (backgroundAlpha / 255f);
            // The blur paint alpha is the product of the two normalised alphas, so either one
            // reaching 0 hides the blur layer, while 255 and 255 keep it at 255.
            mBlurBackgroundPaint.setAlpha((int) (blurAlpha1 * blurAlpha3 * 255));
            mBackgroundPaint.setAlpha(backgroundAlpha);

            do {
                // Fully shown blur: only the blur photo is drawn at this stage, with no source
                // bitmap underneath it.
                if (imageAlpha == ALPHA_SHOW) {
                    if (backgroundAlphaInt == 0) {
                        break;
                    }

                    // Maps blur-photo pixels onto source-bitmap pixels, because the image
                    // transform is expressed in source coordinates; e.g. a 4000 px source with a
                    // 400 px blur photo gives scaleWidth 10.
                    if (sourceBitmap != null && coverWidth != 0) {
                        scaleWidth = (float) sourceBitmap.getWidth() / (float) coverWidth;
                    }
                    if (sourceBitmap != null && coverHeight != 0) {
                        scaleHeight = (float) sourceBitmap.getHeight() / (float) coverHeight;
                    }
                    canvas.save();
                    canvas.concat(mAnimator.getImageTransform());
                    mBlurPhotoCorrectMatrix.reset();
                    mBlurPhotoCorrectMatrix.setScale(scaleWidth, scaleHeight);
                    mBlurBackgroundPhoto.mPhoto.draw(canvas, mBlurPhotoCorrectMatrix, mBlurBackgroundPaint);
                    canvas.restore();
                    break;
                }

                // Fully hidden blur: only the source bitmap is drawn, faded by the background
                // alpha.
                if (imageAlpha == ALPHA_HIDE) {
                    if (sourceBitmap == null || sourceBitmap.isRecycled()) {
                        break;
                    }
                    sourceBitmap.draw(canvas, mAnimator.getImageTransform(), mBackgroundPaint);
                    break;
                }
                // Intermediate alpha: the source bitmap is drawn first and the blur photo on top
                // of it, so the two crossfade.
                if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                    sourceBitmap.draw(canvas, mAnimator.getImageTransform(), mBackgroundPaint);
                }
                if (backgroundAlphaInt != 0) {
                    if (sourceBitmap != null && coverWidth != 0) {
                        scaleWidth = (float) sourceBitmap.getWidth() / (float) coverWidth;
                    }
                    if (sourceBitmap != null && coverHeight != 0) {
                        scaleHeight = (float) sourceBitmap.getHeight() / (float) coverHeight;
                    }
                    canvas.save();
                    canvas.concat(mAnimator.getImageTransform());
                    mBlurPhotoCorrectMatrix.reset();
                    mBlurPhotoCorrectMatrix.setScale(scaleWidth, scaleHeight);
                    mBlurBackgroundPhoto.mPhoto.draw(canvas, mBlurPhotoCorrectMatrix, mBlurBackgroundPaint);
                    canvas.restore();
                }
            } while (false);
        }

        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            canvas.save();
            canvas.concat(mAnimator.getImageTransform());
            // The dark cover fills the source bitmap's full bounds in image space, below the
            // clipped photo drawn next.
            canvas.drawRect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(),mDarkCoverPaint);
            canvas.restore();
            float centerX = clipRect.centerX();
            float centerY = clipRect.centerY();
            float degree2 = 2f * mAnimator.getDegree();

            // This save is matched by the restore after the photo is drawn, which removes the clip
            // again.
            canvas.save(Canvas.CLIP_SAVE_FLAG);
            if (!clipRect.isEmpty()) {
                // Rotating, clipping and rotating back leaves the clip region turned by degree2
                // about its centre, while the following draws use the unrotated canvas. An empty
                // rectangle skips clipping altogether.
                canvas.rotate(degree2, centerX, centerY);
                canvas.clipRect(clipRect);
                canvas.rotate(-degree2, centerX, centerY);
            }

            // The comparison photo replaces the main photo only while it is shown and valid;
            // otherwise the source bitmap is drawn unfaded.
            if (!mIsComparePhotoShown || mComparePhoto == null || !mComparePhoto.isValid()) {
                sourceBitmap.draw(canvas, mAnimator.getImageTransform(), null);
            } else {
                int imageWidth = mComparePhoto.getWidth();
                int imageHeight = mComparePhoto.getHeight();
                float scaleWidth = 1.0f;
                float scaleHeight = 1.0f;
                // A zero or negative comparison size keeps the factor at 1 rather than dividing by
                // it.
                if (imageWidth > 0) {
                    scaleWidth = (float) sourceBitmap.getWidth() / (float) imageWidth;
                }
                if (imageHeight > 0) {
                    scaleHeight = (float) sourceBitmap.getHeight() / (float) imageHeight;
                }

                canvas.save();
                canvas.concat(mAnimator.getImageTransform());
                mComparePhotoCorrectMatrix.reset();
                mComparePhotoCorrectMatrix.setScale(scaleWidth, scaleHeight);
                mComparePhoto.mPhoto.draw(canvas, mComparePhotoCorrectMatrix, null);
                canvas.restore();
            }
            canvas.restore();
        }
        // Balances the outer save at the start of drawPhoto.
        canvas.restore();
        return false;
    }

    /**
     * Returns the animator's drawing bounds, the same rectangle that damping and snap-back compare
     * with mImageClipRect.
     */
    public final RectF getDrawingBoundRect() {
        return mAnimator.getDrawingOutBound();
    }

    @Override
    public String getClassName() {
        return "EffectPicture";
    }

    @Override
    public float getPhotoBgAlpha(){
        return mPhotoBgAlpha;
    }

    /**
     * Each animation setter redraws so that the new value shows on the next frame.
     */
    @Override
    public void setPhotoBgAlpha(float alpha){
        mPhotoBgAlpha = alpha;
        invaliate();
    }

    @Override
    public float getPhotoFgAlpha(){
        return mPhotoFgAlpha;
    }

    @Override
    public void setPhotoFgAlpha(float alpha){
        mPhotoFgAlpha = alpha;
        invaliate();
    }

    @Override
    public float getPhotoScale(){
        return mPhotoScale;
    }

    @Override
    public void setPhotoScale(float scale){
        mPhotoScale = scale;
        invaliate();
    }

    @Override
    public float getPhotoTranslationY(){
        return mPhotoTranslateY;
    }

    @Override
    public void setPhotoTranslationY(float translationY){
        mPhotoTranslateY = translationY;
        invaliate();
    }

    /**
     * Only sets the flag; no redraw is requested here.
     */
    @Override
    public void setPhotoAnimation(boolean isPlaying){
        mPhotoAnimation = isPlaying;
    }

    @Override
    public float getPhotoTop(){
        return getTransform().getTop();
    }

    public final RectF zoomToCenter(RectF rect) {
        return mAnimator.zoomIn(rect);
    }

    public final void setTouchabled(boolean touch) {
        mIsTouchabled = touch;
    }

    public final boolean getTouchabled() {
        return mIsTouchabled;
    }

    /**
     * The time arguments are ignored; the animator decides whether its transform changed. Without
     * an animator the result is false.
     */
    @Override
    public boolean updateTransform(long currSystemTime, long durTime) {
        boolean isChanged = false;

        if (mAnimator != null) {
            isChanged = mAnimator.compute();
        }

        return isChanged;
    }

    @Override
    public boolean onDraw(Canvas canvas) {
        // The bitmap is null when the picture drum holds no photo.
        PhotoBitmap bitmap = getPictureDrum().mPhoto == null ? null : getPictureDrum().mPhoto.mPhoto;
        final int alphaVal;
        final int bgAlpha;
        boolean result = false;

        canvas.save();

        if (mPhotoAnimation) {
            // Fractions are mapped onto 0 to 255, e.g. mPhotoFgAlpha 0.5 gives Math.round(127.5) =
            // 128. The dark cover is turned off during the animation.
            alphaVal = Math.round(255 * mPhotoFgAlpha);
            bgAlpha = Math.round(mBackgroundAlpha * mPhotoBgAlpha);
            mDarkCoverPaint.setAlpha(0);

            RectF rect = mAnimator.getDisplayRect();
            canvas.translate(0, mPhotoTranslateY);
            // The animation translation is applied first, then the scale about the display
            // rectangle's centre, so both act on everything drawn below.
            canvas.scale(mPhotoScale, mPhotoScale, rect.centerX(), rect.centerY());
        } else {
            alphaVal = ALPHA_SHOW;
            bgAlpha = mBackgroundAlpha;
            mDarkCoverPaint.setAlpha(mDarkCoverAlpha);
        }

        // The mask is painted over the whole canvas before the picture transform is applied.
        mBackgroundMaskPaint.setAlpha(bgAlpha);
        canvas.drawPaint(mBackgroundMaskPaint);
        Transform trans = getTransform();
        float scale = trans.mScale;
        // The picture's own Transform scales about its translate rectangle's centre, rotates about
        // its centre point, then moves to its left and top.
        canvas.scale(scale, scale, trans.mTranslate.centerX(), trans.mTranslate.centerY());
        canvas.rotate(trans.mRotate, trans.getCenterX(), trans.getCenterY());
        canvas.translate(trans.getLeft(), trans.getTop());
        if (bitmap != null && !bitmap.isRecycled() && isVisible()) {
            readyToRender();
            bitmap.setAlpha(alphaVal);
            result = drawPhoto(canvas, bitmap);
        }
        canvas.restore();

        return result;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // A gesture is accepted only while touch is enabled and no image reset holds the lock.
        return mIsTouchabled && !mOperationLocker;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        do {
            if (mAnimator == null) {
                return false;
            }

            if (mOperationLocker) {
                break;
            }

            dampingScroll(distanceX, distanceY);
        } while (false);

        // Reports the scroll as consumed unless locked; with no animator it returns false before
        // that.
        return !mOperationLocker;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return (mAnimator == null) ? false : !mOperationLocker;
    }

    @Override
    public boolean onScaleRotateBegin(float focusX, float focusY, float focusPrevX, float focusPrevY, float rotate, float scale,
            ScaleRotateDetector detector) {
        do {
            if (mOperationLocker) {
                break;
            }

            mLastScale = scale;
        } while (false);

        return !mOperationLocker;
    }

    @Override
    public boolean onScaleRotate(float focusX, float focusY, float focusPrevX, float focusPrevY, float rotate, float scale,
            ScaleRotateDetector detector) {
        do {
            if (mOperationLocker || mAnimator == null) {
                break;
            }

            // The per-event factor comes from consecutive cumulative scales, e.g. 1.2 then 1.5
            // gives 1.25.
            final float scaleFactor = (scale / mLastScale);
            dampingScale(scaleFactor);
            mLastScale = scale;
        } while (false);

        // Returns true even when locked or when no animator is set.
        return true;
    }

    @Override
    public boolean onScaleRotateEnd(float focusX, float focusY, float focusPrevX, float focusPrevY, float rotate, float scale,
            ScaleRotateDetector detector) {
        return true;
    }

    @Override
    public boolean onUp(MotionEvent e) {
        if (mAnimator != null) {
            // Scaling runs first, so scrollImageBack measures the overflow against the rescaled
            // bounds.
            scaleImageBack();
            scrollImageBack();
        }

        return true;
    }

    /**
     * Scales about the display centre. If the clip bounds are larger than the drawing bounds on
     * either axis, it scales up by the larger ratio: clip 1000x800 against drawing 500x800 gives
     * ratios 2 and 1, so it scales by 2. Otherwise it scales down only past the
     * DOUBLE_ZOOM_IN_SCALE limit: drawing 12x the clip on both axes gives a minimum ratio of 12
     * and a scale of 10/12.
     */
    public void scaleImageBack() {
        RectF drawingRect = mAnimator.getDrawingOutBound();
        RectF imageRect = mImageClipRect;

        final float imageWidth = imageRect.width();
        final float imageHeight = imageRect.height();
        final float drawingWidth = drawingRect.width();
        final float drawingHeight = drawingRect.height();

        final float centerX = mAnimator.getDisplayCenterX();
        final float centerY = mAnimator.getDisplayCenterY();

        do {
            if (imageWidth > drawingWidth || imageHeight > drawingHeight) {
                float widthScale = imageWidth / drawingWidth;
                float heightScale = imageHeight / drawingHeight;
                float maxScale = Math.max(widthScale, heightScale);
                float minScale = 1.0f;
                float scale = Math.max(minScale, maxScale);
                if (scale != 1.0f) {
                    mAnimator.scale(scale, centerX, centerY);
                }
            } else {
                float widthScale = drawingWidth / imageWidth;
                float heightScale = drawingHeight / imageHeight;
                float minScale = Math.min(widthScale, heightScale);
                float maxScale = DOUBLE_ZOOM_IN_SCALE;
                float inverseScale = maxScale / minScale;
                if (minScale > maxScale && inverseScale < 1.0f) {
                    float scale = inverseScale;
                    mAnimator.scale(scale, centerX, centerY);
                }
            }
        } while (false);
    }

    /**
     * Uses the same per-axis overflow as dampingScroll, but scrolls by its negation so the exposed
     * gap closes in one step. For example, an overflowX of -50 becomes a scroll of 50.
     */
    public void scrollImageBack() {
        do {
            RectF drawingRect = mAnimator.getDrawingOutBound();
            RectF imageRect = mImageClipRect;
            if (drawingRect.contains(imageRect)) {
                break;
            }

            float distanceX = 0;
            float distanceY = 0;
            if (drawingRect.centerX() - imageRect.centerX() > 0) {
                distanceX = imageRect.left - drawingRect.left;
                if (!(distanceX < 0)) {
                    distanceX = 0;
                }
            } else {
                distanceX = imageRect.right - drawingRect.right;
                if (!(distanceX > 0)) {
                    distanceX = 0;
                }
            }

            if (drawingRect.centerY() - imageRect.centerY() > 0) {
                distanceY = imageRect.top - drawingRect.top;
                if (!(distanceY < 0)) {
                    distanceY = 0;
                }
            } else {
                distanceY = imageRect.bottom - drawingRect.bottom;
                if (!(distanceY > 0)) {
                    distanceY = 0;
                }
            }

            if (distanceX != 0 || distanceY != 0) {
                mAnimator.scroll(-distanceX, -distanceY);
            }
        } while (false);
    }

    public void showBackground() {
        mAnimator.showEffectPictureBackground();
    }

    public void hideBackground() {
        mAnimator.hideEffectPictureBackground();
    }

    public void showBlurBackground() {
        mAnimator.showBlurImage();
    }

    public void hideBlurBackground() {
        mAnimator.hideBlurImage();
    }

    public void showCompareImage() {
        mIsComparePhotoShown = true;
        // Records a statistics user action each time the comparison is shown.
        CloudUserActionStatistics.getInstance().onUserAction(21);
    }

    public void hideCompareImage() {
        mIsComparePhotoShown = false;
    }

    public final void setBackgroundCoverPadding(float left, float top, float right, float bottom) {
        mBackgroundCoverPadding.set(left, top, right, bottom);
    }

    public final void setBackgroundCoverPadding(RectF newValue) {
        mBackgroundCoverPadding.set(newValue);
    }

    /**
     * Stored as given; drawPhoto checks validity on every frame, so null or invalid photos are
     * tolerated.
     */
    public void setBackgroundBlurImage(Photo image) {
        mBlurBackgroundPhoto = image;
    }

    public void setCompareImage(Photo image) {
        mComparePhoto = image;
    }

    /**
     * Sets the canvas-space clip that drawPhoto applies to the main or comparison photo.
     */
    public void updateClipRectCover(float left, float top, float right, float bottom) {
        mClipDrawingRect.set(left, top, right, bottom);
    }

    public void updateClipRectCover(RectF newValue) {
        mClipDrawingRect.set(newValue.left, newValue.top, newValue.right, newValue.bottom);
    }

    /**
     * Sets the bounds that damping and snap-back keep covered.
     */
    public void setClipBounds(float left, float top, float right, float bottom) {
        mImageClipRect.set(left, top, right, bottom);
    }

    public void setClipBounds(RectF newValue) {
        mImageClipRect.set(newValue.left, newValue.top, newValue.right, newValue.bottom);
    }

    public final WrapMode getWrapMode() {
        return mWrapMode;
    }

    public final void setWrapMode(WrapMode newValue) {
        mWrapMode = newValue;
    }

    public final void setupAnimator(GestureAnimator anim) {
        this.mAnimator = anim;
        // Reads the display density through the CoBox context.
        mDampingDistance = DAMPING_DISTANCE_DP * getCoBox().getContext().getResources().getDisplayMetrics().density;
    }

    /**
     * The listener field is accessed only through these synchronized methods.
     */
    public synchronized void setOnImageDisplayedListener(OnImageDisplayedListener listener) {
        mOnImageDisplayedListener = listener;
    }

    private synchronized OnImageDisplayedListener getOnImageDisplayedListener() {
        return mOnImageDisplayedListener;
    }

    public void setFirstEnter(boolean isFirst) {
        mFirstEnter = isFirst;
    }

    /**
     * Stores the photo in the picture drum even when it is null. A non-null photo resets the
     * animator's display rectangle to the view size and its image rectangle to the photo size,
     * reverts the animator, notifies the listener and schedules a redraw. mAnimator must already
     * be set.
     */
    public synchronized void setImage(Photo photo) {
        getPictureDrum().mPhoto = photo;
        do {
            if (photo == null) {
                break;
            }

            mOperationLocker = true;

            mAnimator.setDisplayRect(0, 0, getWidth(), getHeight());
            mAnimator.setImageRect(0, 0, photo.getWidth(), photo.getHeight());
            mAnimator.revert(false);

            mOperationLocker = false;
            // The listener is fetched through the synchronized getter for both the null check and
            // the call.
            if (getOnImageDisplayedListener() != null) {
                getOnImageDisplayedListener().onImageDisplayed();
            }
            postInvalidate();
        } while (false);
    }

    /**
     * Refits the animator's display and image rectangles to the view and the given photo without
     * reverting it, without touching the drum's photo and without notifying the listener.
     */
    public synchronized void setImageMatrix(Photo photo) {
        do {
            if (photo == null) {
                break;
            }

            mOperationLocker = true;

            mAnimator.setDisplayRect(0, 0, getWidth(), getHeight());
            mAnimator.setImageRect(0, 0, photo.getWidth(), photo.getHeight());

            mOperationLocker = false;
            postInvalidate();
        } while (false);
    }

    /**
     * setImage calls onImageDisplayed after a non-null photo has been laid out.
     */
    public static interface OnImageDisplayedListener {
        public void onImageDisplayed();

        public void onDisplaySizeChanged();
    }
}
