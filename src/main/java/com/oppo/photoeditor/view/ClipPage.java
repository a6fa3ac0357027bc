/*
 * Drives a crop-and-rotate editing page: a frame picture the user drags to choose a crop
 * rectangle, laid over an effect picture that shows the photo. Both pictures share one
 * GestureAnimator, which holds the image transform and rotation. onInflatedCompleted must run
 * first. It looks up both pictures, wires the animator, and registers effect-processor listeners
 * whose callbacks install the processed photo, fit the frame to the drawn image bounds, and supply
 * the blurred background and the compare photo. Touch, animation and clip-operation callbacks keep
 * the frame, the cover and the clip bounds in step, and report a combined busy state. On unload,
 * triggerSaveOperation sends the crop rectangle, rotation and transform to the ProcessCommander
 * when they differ from the untouched image.
 */
package com.oppo.photoeditor.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.oppo.cobox.animation.GestureAnimator;
import com.oppo.cobox.dataset.DataManager;
import com.oppo.cobox.dataset.Photo;
import com.oppo.cobox.dataset.PictureDrum;
import com.oppo.cobox.filter.EffectManager;
import com.oppo.cobox.filter.EffectProcessor;
import com.oppo.cobox.render.Page;
import com.oppo.cobox.render.RegionDetecter;
import com.oppo.cobox.render.view.ClipFramePicture;
import com.oppo.cobox.render.view.EffectPicture;
import com.oppo.cobox.utils.BitmapUtils;
import com.oppo.cobox.utils.CloudUserActionStatistics;
import com.oppo.cobox.utils.Debugger;
import com.oppo.cobox.utils.ImageUtils;
import com.oppo.cobox.utils.MathUtils;
import com.oppo.photoeditor.PhotoEditor;
import com.oppo.photoeditor.process.PhotoEditorEffectProcessor;
import com.oppo.photoeditor.process.ProcessCommander;

/**
 * Acts as the listener for both pictures and the animator, so every frame drag, grid-line change
 * and animation step returns here to resync the other picture.
 */
public class ClipPage extends AbsPhotoEditorPage implements
        EffectPicture.OnImageDisplayedListener, ClipFramePicture.OnClipOperationListener,
        ClipFramePicture.OnGridLineChangedListener, GestureAnimator.OnAnimatedListener,
        ClipFramePicture.OnClipDrawingChagedListener, ClipFramePicture.OnSelectorActivedListener {

    /**
     * Stored by onPagePause and peeked in onPageResume; it holds no fields, so only its presence
     * matters, and that presence triggers a redraw on resume.
     */
    public static class ClipParamsData {
    }

    /**
     * Angle added per rotateDirection call: +90 for clockwise, -90 for anticlockwise.
     */
    private static final int HALF_CIRCLE_DEGREE = 90;
    /**
     * Tolerance used when comparing rectangle edges and sizes, so float drift after transforms
     * does not count as a user change.
     */
    private static final float ERROR = 0.001f;
    /**
     * The two flags are combined by isBusy; only the fire* methods and onPageLoaded change them.
     */
    private boolean mIsAnimating = false;
    private boolean mIsOperating = false;
    /**
     * Supplied by the balance listener and shown only while a finger is down on the page.
     */
    private Photo mComparePhoto = null;
    private Photo mEffectPhoto = null;
    /**
     * Downsampled copy owned by this page; it is recycled before being replaced and again on
     * unload.
     */
    private Photo mSampledAllBlurPhoto = null;
    private EffectPicture mEffectPicture = null;
    private ClipFramePicture mClipFramePicture = null;
    private PhotoEditorEffectProcessor mEffectProcesser = null;
    private GestureAnimator mEffectPictureAnimator = null;
    private Page.OnBusyListener mOnBusyListener = null;

    public ClipPage(Context context) {
        super(context);
        // Routes every touch on the page through ClipRegionDetector, so busy state and
        // user-operation notices track raw touches.
        setRegionDetector(new ClipRegionDetector());
    }

    @Override
    public boolean isBusy() {
        // Non-short-circuit OR reads both flags; the page is busy while either an animation or a
        // touch is in progress.
        return (mIsAnimating | mIsOperating);
    }

    /**
     * ACTION_DOWN marks the page as operating and ACTION_UP/ACTION_CANCEL clears that. On every
     * event, including moves, a user-operation notice follows when the page is enabled. Returning
     * true consumes every event.
     */
    private class ClipRegionDetector extends RegionDetecter {
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            int action = event.getAction();
            switch (action) {
            case MotionEvent.ACTION_DOWN:
                fireOperationEvent();
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                fireUnoperationEvent();
                break;

            default:
                break;
            }

            if (getPageEnabled()) {
                fireUserOperationEvent();
            }

            return true;
        }
    }

    private void fireUserOperationEvent() {
        // Notifies only when the crop differs from the image bounds, so a touch on an unchanged
        // page reports nothing.
        if (isPageModified()) {
            fireOnUserOperated();
        }
    }

    public final void fireAnimatingEvent() {
        // The listener is told only when the flag actually changes, so repeated calls are no-ops.
        // The value passed is the combined isBusy, not this flag alone.
        if (!mIsAnimating) {
            mIsAnimating = true;
            if (mOnBusyListener != null) {
                mOnBusyListener.onBusyStateChanged(this, isBusy());
            }
        }
    }

    public final void fireUnanimatingEvent() {
        if (mIsAnimating) {
            mIsAnimating = false;
            if (mOnBusyListener != null) {
                mOnBusyListener.onBusyStateChanged(this, isBusy());
            }
        }
    }

    public final void fireOperationEvent() {
        if (!mIsOperating) {
            mIsOperating = true;
            if (mOnBusyListener != null) {
                mOnBusyListener.onBusyStateChanged(this, isBusy());
            }
        }
    }

    public final void fireUnoperationEvent() {
        if (mIsOperating) {
            mIsOperating = false;
            if (mOnBusyListener != null) {
                mOnBusyListener.onBusyStateChanged(this, isBusy());
            }
        }
    }

    @Override
    public void triggerSaveOperation() {
        EffectManager em = EffectManager.getInstance();
        // With no EffectManager or commander, nothing is saved and the call returns silently.
        if (em == null) return;
        ProcessCommander cmdr = em.getProcessCommander();
        if (cmdr == null) return;

        // if changed, save it
        RectF clipRect = mClipFramePicture.getClipRect();
        // Converts the frame's on-screen rectangle into image coordinates, which is the form
        // doClipAndRotate receives.
        RectF clipImgRect = mEffectPictureAnimator.getImageClipRect(clipRect);
        RectF imgRect = mEffectPictureAnimator.getImageRect();
        Matrix imgTrans = mEffectPictureAnimator.getFinalImageTransform();
        // Reduces whole turns to zero: four clockwise turns give 360 % 360 = 0. Java's remainder
        // keeps the sign, so one anticlockwise turn stays -90 and is passed as int -90.
        float degree = mEffectPictureAnimator.getDegree() % 360;
        // Saves when the image is rotated or the image-space crop differs from the full image by
        // more than ERROR; otherwise the page leaves no effect.
        if (degree != 0 || !MathUtils.equalApproximately(imgRect, clipImgRect, ERROR)) {
            cmdr.doClipAndRotate(clipImgRect, (int) degree, imgTrans);
            cmdr.doEffectSaved(PhotoEditor.EffectType.Clip);
        }
    }

    @Override
    public boolean getPageEnabled() {
        // Both pictures must exist and report enabled; if either is null the page counts as
        // disabled.
        boolean enabled = true;
        if (mEffectPicture != null) {
            enabled &= mEffectPicture.getTouchabled();
        } else {
            enabled &= false;
        }
        if (mClipFramePicture != null) {
            enabled &= mClipFramePicture.getEnabled();
        } else {
            enabled &= false;
        }
        return enabled;
    }

    public boolean isPageModified() {
        // Dereferences the frame and animator without null checks, so this must only be called
        // after onInflatedCompleted.
        RectF clipRect = mClipFramePicture.getClipRect();
        RectF controlRect = mEffectPictureAnimator.getDrawingOutBound();
        if (controlRect == null || clipRect == null) {
            return false;
        }

        float controlWidth = controlRect.width();
        float controlHeight = controlRect.height();
        float clipWidth = clipRect.width();
        float clipHeight = clipRect.height();
        // An unrotated image whose frame still matches the drawn bounds is unchanged.
        if ((mEffectPictureAnimator.getDegree() % 360 == 0)
                && MathUtils.equalApproximately(controlRect, clipRect, ERROR)) {
            return false;
        }
        // A frame of the same size as the drawn image counts as unchanged even when it is rotated
        // or offset. For example, a 1000x800 image turned 180 degrees with a 1000x800 frame
        // returns false here.
        if (Math.abs(controlWidth - clipWidth) < ERROR
                && Math.abs(controlHeight - clipHeight) < ERROR) {
            return false;
        }
        // A frame larger than the image on both axes is not a crop. Otherwise the frame is smaller
        // on at least one axis: a 1000x800 image with a 900x800 frame reaches true.
        if (controlWidth < clipWidth
                && controlHeight < clipHeight) {
            return false;
        }
        return true;
    }

    @Override
    protected void onInflatedCompleted() {
        EffectManager em = EffectManager.getInstance();
        if (em == null) return;
        mEffectProcesser = (PhotoEditorEffectProcessor) em.getEffectProcessor();
        // The ids must name pictures of these exact types in the inflated layout, or the casts
        // throw.
        mEffectPicture = (EffectPicture) findPictureById("clip_effects_photo");
        mClipFramePicture = (ClipFramePicture) findPictureById("clip_frame");

        mEffectPictureAnimator = new GestureAnimator();
        // Any transform change in the animator redraws the whole page, so both pictures repaint
        // together.
        mEffectPictureAnimator.setOnInvalidateListener(new GestureAnimator.OnInvalidateListener() {
            @Override
            public void onInvaliadate() {
                invaliate();
            }
        });
        mEffectPictureAnimator.setOnAnimatedListener(this);
        // Resets the transform before either picture attaches, so both start from the same
        // identity state.
        mEffectPictureAnimator.identity();
        // Kept hidden until a processed photo or the displayed image gives it bounds to fit.
        mClipFramePicture.setVisible(false);
        // Both pictures share this single animator, which keeps the frame and the image transform
        // consistent.
        mClipFramePicture.setupAnimator(mEffectPictureAnimator);
        mClipFramePicture.setOnClipOperationListener(this);
        mClipFramePicture.setOnClipDrawingChagedListener(this);
        mClipFramePicture.setOnGridLineChangedListener(this);
        mClipFramePicture.setOnSelectorActivedListener(this);
        mEffectPicture.setupAnimator(mEffectPictureAnimator);
        mEffectPicture.setTouchabled(true);
        mEffectPicture.setOnImageDisplayedListener(this);

        // process listener
        mEffectProcesser.setOnAfterEffectListener(new EffectProcessor.OnAfterEffectListener() {
            @Override
            public void onAfterEffected(Photo effectPhoto) {
                Debugger.d(TAG, "onAfterEffect : photo=" + effectPhoto);
                mEffectPhoto = effectPhoto;

                if (mEffectPicture != null) {
                    mEffectPicture.setImage(effectPhoto);
                    if (mEffectPhoto != null) {
                        int width = effectPhoto.getWidth();
                        int height = effectPhoto.getHeight();
                        if (height > 0) {
                            // For a 4000x3000 photo, for example, the ratio is 1.333. A zero
                            // height skips the division.
                            float ratio = (float) width / (float) height;
                            Debugger.d(TAG, "ratio=" + ratio);
                            setContentPhotoRatio(ratio);
                        }
                    }
                    // The blurred background arrives later through the clip-and-rotate listener
                    // registered below.
                    mEffectProcesser.requestClipAndRotateBackgroundBlurImage();

                    RectF clipRect = mEffectPictureAnimator.getDrawingOutBound();
                    // Non-empty drawn bounds become both the frame's limit and its starting
                    // rectangle, and the content ratio is then overwritten with the frame's ratio.
                    // Empty bounds leave the frame hidden.
                    if (!clipRect.isEmpty()) {
                        // re-init clip picture visibility
                        mClipFramePicture.setClipLimitRect(clipRect);
                        mClipFramePicture.setClipRect(clipRect);
                        mClipFramePicture.forceFinish();
                        mClipFramePicture.setVisible(true);
                        mEffectPicture.setClipBounds(clipRect);
                        mEffectPicture.updateClipRectCover(clipRect);

                        float cWidth = clipRect.width();
                        float cHeight = clipRect.height();
                        if (cHeight > 0) {
                            float cRatio = cWidth / cHeight;
                            Debugger.d(TAG, "ratio=" + cRatio);
                            setContentPhotoRatio(cRatio);
                        }
                    } else {
                        // re-init clip picture visibility
                        mClipFramePicture.setVisible(false);
                    }
                }
            }
        });

        mEffectProcesser.setOnClipAndRotateBackgroundBlurImageListener(
                new PhotoEditorEffectProcessor.OnClipAndRotateBackgroundBlurImageListener() {
                    @Override
                    public void onClipAndRotateBackgroundBlurEffected(Photo blurMatrixPhoto) {
                        Debugger.d(TAG, "onClipAndRotateBackgroundBlurEffected : photo="
                                + blurMatrixPhoto);

                        // Frees the previous downsampled copy before a new blur arrives, so only
                        // one copy is ever held.
                        if (mSampledAllBlurPhoto != null) {
                            mSampledAllBlurPhoto.recycle();
                            mSampledAllBlurPhoto = null;
                        }

                        // A blur wider or taller than 500 px gets a downsampled copy, with its
                        // file path and decode state carried over. A 600x400 image is copied; a
                        // 500x500 image is used directly.
                        if (blurMatrixPhoto != null && (
                                blurMatrixPhoto.getWidth() > 500
                                        || blurMatrixPhoto.getHeight() > 500)) {
                            mSampledAllBlurPhoto = new Photo();
                            mSampledAllBlurPhoto.mFilePath = blurMatrixPhoto.mFilePath;
                            mSampledAllBlurPhoto.mDecodeState = blurMatrixPhoto.mDecodeState;
                            mSampledAllBlurPhoto.mPhoto = BitmapUtils.downsampleBitmap(
                                    blurMatrixPhoto.mPhoto, 10);
                            mEffectPicture.setBackgroundBlurImage(mSampledAllBlurPhoto);
                        } else {
                            mEffectPicture.setBackgroundBlurImage(blurMatrixPhoto);
                        }
                        mEffectPicture.postInvalidate();
                    }
                });

        mEffectProcesser.setOnBalanceImageListener(new PhotoEditorEffectProcessor.OnBalanceImageListener() {
            @Override
            public void onBalanceEffected(Photo balancePhoto) {
                // Kept for showComparePhoto; it replaces any earlier compare photo.
                mComparePhoto = balancePhoto;
            }
        });
    }

    @Override
    public void onPageLoaded() {
        CloudUserActionStatistics.getInstance().onPageLoaded(PhotoEditor.EffectType.Clip);
        // Clears both flags directly, bypassing the fire methods, then always notifies the
        // listener once with the reset state.
        mIsAnimating = false;
        mIsOperating = false;
        if (mOnBusyListener != null) {
            mOnBusyListener.onBusyStateChanged(this, isBusy());
        }
    }

    @Override
    public void onPagePause() {
        DataManager dm = DataManager.getInstance();
        if (dm != null) {
            // Stores an empty marker under the same key that onPageResume peeks.
            dm.putUserDataSet("ClipParamsData", new ClipParamsData());
        }
    }

    @Override
    public void onPageResume() {
        DataManager dm = DataManager.getInstance();
        if (dm != null) {
            ClipParamsData data = (ClipParamsData) dm
                    .peekUserDataSet("ClipParamsData");
            if (data != null) {
                postInvalidate();
            }
        }
    }

    @Override
    public void onPageUnloaded() {
        // The save must run before the pictures are recycled, because it reads the frame's clip
        // rectangle and the animator's state.
        triggerSaveOperation();
        hideComparePhoto();
        if (mClipFramePicture != null) {
            mClipFramePicture.recycle();
        }
        if (mEffectPicture != null) {
            mEffectPicture.recycle();
        }
        if (mSampledAllBlurPhoto != null) {
            mSampledAllBlurPhoto.recycle();
        }
    }

    @Override
    public boolean onDown(MotionEvent event) {
        // Pressing shows the compare photo and marks the page busy; onUp reverses both.
        fireOperationEvent();
        showComparePhoto();
        return true;
    }

    @Override
    public boolean onUp(MotionEvent event) {
        fireUnoperationEvent();
        hideComparePhoto();
        return true;
    }

    public void onRevert() {
        requestContentReset();
    }

    @Override
    public void onImageDisplayed() {
        // Once the image is shown the frame appears. A user-operation notice goes out only if the
        // crop already differs and the frame rectangle is non-empty.
        mClipFramePicture.setVisible(true);
        mClipFramePicture.show();
        mClipFramePicture.postInvalidate();
        if (isPageModified()) {
            RectF clipRect = mClipFramePicture.getClipRect();
            if (!clipRect.isEmpty()) {
                fireUserOperationEvent();
            }
        }
    }

    @Override
    public Photo getPhoto() {
        // Returns the photo held in the effect picture's drum, or null when the picture or drum is
        // absent.
        if (mEffectPicture != null) {
            PictureDrum pd = mEffectPicture.getPictureDrum();
            if (pd != null) {
                return pd.mPhoto;
            }
        }
        return null;
    }

    @Override
    public void setPageEnabled(boolean enabled) {
        // Enabling toggles both touch handling on the image and the frame's visibility.
        if (mEffectPicture != null) {
            mEffectPicture.setTouchabled(enabled);
        }
        if (mClipFramePicture != null) {
            mClipFramePicture.setEnabled(enabled);
            if (enabled) {
                mClipFramePicture.show();
            } else {
                mClipFramePicture.hide();
            }
        }
    }

    public void rotateDirection(boolean clockwise) {
        // Swaps the frame's width and height, fitting them to the display rectangle with the scale
        // from ImageUtils.scaleImage, and keeps the old frame centre. Example: a 400x300 frame
        // centred at (500,500) with scale 1 becomes left 350, top 300, right 650, bottom 700.
        RectF clipRect = mClipFramePicture.getClipRect();
        RectF displayRect = mEffectPictureAnimator.getDisplayRect();

        // calculate scale ratio
        float impWidth = displayRect.width();
        float impHeight = displayRect.height();
        float impCenterX = displayRect.centerX();
        float impCenterY = displayRect.centerY();
        float centerX = clipRect.centerX();
        float centerY = clipRect.centerY();

        float clipHeight = clipRect.height();
        float clipWidth = clipRect.width();
        // Height is passed before width because the frame's post-rotation dimensions are what must
        // fit the display rectangle.
        float scale = ImageUtils.scaleImage(clipHeight, clipWidth, impWidth, impHeight, 2);
        mClipFramePicture.setClipRect(
                centerX - clipHeight * scale / 2,
                centerY - clipWidth * scale / 2,
                centerX + clipHeight * scale / 2,
                centerY + clipWidth * scale / 2);

        float degree = clockwise ? HALF_CIRCLE_DEGREE : -HALF_CIRCLE_DEGREE;
        // Rotates and scales the image about the display centre by the same factor as the frame,
        // so image and frame turn together.
        mEffectPictureAnimator.rotate(degree, impCenterX, impCenterY);
        mEffectPictureAnimator.scale(scale, impCenterX, impCenterY);

        // The cover and the content ratio come from the frame after its resize, so they match the
        // rotated crop.
        RectF clipImgRect = mClipFramePicture.getCurrentClipRect();
        mEffectPicture.updateClipRectCover(clipImgRect);

        float cWidth = clipImgRect.width();
        float cHeight = clipImgRect.height();
        if (cHeight > 0) {
            float cRatio = cWidth / cHeight;
            setContentPhotoRatio(cRatio);
        }
    }

    public void rotateClockwise() {
        rotateDirection(true);
    }

    public void rotateAnticlockwise() {
        rotateDirection(false);
    }

    @Override
    public void setOnBusyListener(Page.OnBusyListener listener) {
        // Holds a single listener; setting a new one replaces the old.
        mOnBusyListener = listener;
    }

    @Override
    public boolean undo() {
        // The page keeps no undo or redo history, so both always report false.
        return false;
    }

    @Override
    public boolean redo() {
        return false;
    }

    @Override
    public void clearEffect() {
    }

    @Override
    public String getClassName() {
        return "ClipPage";
    }

    @Override
    public float getPhotoBgAlpha() {
        // Each photo getter returns 0 when the effect picture is absent, and each setter then does
        // nothing.
        return mEffectPicture != null ? mEffectPicture.getPhotoBgAlpha() : 0;
    }

    @Override
    public void setPhotoBgAlpha(float alpha) {
        if (mEffectPicture != null) {
            mEffectPicture.setPhotoBgAlpha(alpha);
        }
    }

    @Override
    public float getPhotoFgAlpha() {
        return mEffectPicture != null ? mEffectPicture.getPhotoFgAlpha() : 0;
    }

    @Override
    public void setPhotoFgAlpha(float alpha) {
        if (mEffectPicture != null) {
            mEffectPicture.setPhotoFgAlpha(alpha);
        }
    }

    @Override
    public float getPhotoTranslationY() {
        return mEffectPicture != null ? mEffectPicture.getPhotoTranslationY() : 0;
    }

    @Override
    public void setPhotoTranslationY(float dy) {
        if (mEffectPicture != null) {
            mEffectPicture.setPhotoTranslationY(dy);
        }
    }

    @Override
    public float getPhotoScale() {
        return mEffectPicture != null ? mEffectPicture.getPhotoScale() : 0;
    }

    @Override
    public void setPhotoScale(float scale) {
        if (mEffectPicture != null) {
            mEffectPicture.setPhotoScale(scale);
        }
    }

    @Override
    public float getPhotoTop() {
        return mEffectPicture != null ? mEffectPicture.getPhotoTop() : 0;
    }

    @Override
    public void setPhotoAnimation(boolean hasAnimation) {
        // Forwards the flag to both pictures so their animations stay in step.
        if (mEffectPicture != null) {
            mEffectPicture.setPhotoAnimation(hasAnimation);
        }
        if (mClipFramePicture != null) {
            mClipFramePicture.setPhotoAnimation(hasAnimation);
        }
    }

    /**
     * Only the effect picture is null-checked, so the frame picture must already exist when this
     * is called.
     */
    public void adjustZoomToCenter() {
        if (mEffectPicture != null) {
            RectF clipRect = mClipFramePicture.getClipRect();
            // The effect picture zooms about the frame's rectangle and returns the new rectangle.
            // The frame adopts it, the clip bounds follow, and then the image scale and scroll are
            // restored.
            RectF zoomedRect = mEffectPicture.zoomToCenter(clipRect);
            mClipFramePicture.zoomTo(zoomedRect);
            mEffectPicture.setClipBounds(mClipFramePicture.getClipRect());
            mEffectPicture.scaleImageBack();
            mEffectPicture.scrollImageBack();
        }
    }

    @Override
    public void onGridLineShow() {
        if (mEffectPicture != null) {
            mEffectPicture.hideBlurBackground();
        }
    }

    @Override
    public void onGridLineHide() {
        if (mEffectPicture != null) {
            mEffectPicture.showBlurBackground();
        }
    }

    public void hideComparePhoto() {
        if (mEffectPicture != null) {
            mEffectPicture.hideCompareImage();
        }
    }

    public void showComparePhoto() {
        if (mEffectPicture != null) {
            // The compare photo is passed as it stands and is null until the balance listener has
            // run.
            mEffectPicture.setCompareImage(mComparePhoto);
            mEffectPicture.showCompareImage();
        }
    }

    @Override
    public void onAnimationStart(int action) {
        // When the action value has the 2 bit set, the frame and the background are hidden for the
        // animation.
        if ((action & 2) == 2) {
            mClipFramePicture.hide();
            mEffectPicture.hideBackground();
        }
    }

    @Override
    public void onAnimationUpdated(int action) {
        // Without the 2 bit, the frame returns only if the page is enabled, while the background
        // is always restored.
        if ((action & 2) == 2) {
            mClipFramePicture.hide();
            mEffectPicture.hideBackground();
        } else {
            if (getPageEnabled()) {
                mClipFramePicture.show();
            }
            mEffectPicture.showBackground();
        }

        // Constraint clip frame
        RectF limitRect = mEffectPictureAnimator.getDrawingOutBound();
        mClipFramePicture.setClipLimitRect(limitRect);
    }

    @Override
    public void onAnimationStop(int action) {
        // Restores the frame and the background after any animation, again showing the frame only
        // when the page is enabled.
        if (getPageEnabled()) {
            mClipFramePicture.show();
        }
        mEffectPicture.showBackground();
    }

    @Override
    public void onClipDrawingChanged(float cLeft, float cTop, float cRight, float cBottom) {
        // Keeps the cover on the frame's drawn edges and the image clip on the frame's clip
        // rectangle.
        mEffectPicture.updateClipRectCover(cLeft, cTop, cRight, cBottom);
        mEffectPicture.setClipBounds(mClipFramePicture.getClipRect());
    }

    @Override
    public void onClipOperateStart() {
        // Frame drags count as animating for the busy state; onClipOperateEnd clears it.
        fireAnimatingEvent();
    }

    @Override
    public void onClipOperateUpdate(RectF rect) {
        if (mEffectPicture != null) {
            RectF curClipRect = mClipFramePicture.getCurrentClipRect();
            // Asks the animator to move the image against the frame's current rectangle during a
            // drag, then refreshes the cover and clip bounds to match.
            mEffectPictureAnimator.scrollIntoConstraintRect(curClipRect);
            mEffectPicture.updateClipRectCover(mClipFramePicture.getCurrentClipRect());
            mEffectPicture.setClipBounds(mClipFramePicture.getClipRect());
            mEffectPicture.invaliate();
        }
    }

    @Override
    public void onClipOperateEnd() {
        // Recentres first, so the cover and ratio are taken from the frame after zooming. Busy is
        // cleared last, so listeners see not-busy only once the layout has settled.
        adjustZoomToCenter();
        RectF clipRect = mClipFramePicture.getCurrentClipRect();
        mEffectPicture.updateClipRectCover(clipRect);
        float cWidth = clipRect.width();
        float cHeight = clipRect.height();
        if (cHeight > 0) {
            float cRatio = cWidth / cHeight;
            setContentPhotoRatio(cRatio);
        }
        fireUnanimatingEvent();
    }

    @Override
    public void onDisplaySizeChanged() {
    }

    @Override
    public void onSelectorActived() {
    }

    @Override
    public void onSelectorDeactived() {
    }

    @Override
    public void setFirstEnter(boolean firstEnter) {
        if (mClipFramePicture != null) {
            mClipFramePicture.setFirstEnter(firstEnter);
        }
        if (mEffectPicture != null) {
            mEffectPicture.setFirstEnter(firstEnter);
        }
    }

    public void changeClipFrameRatio(float ratio) {
        // Applies the new aspect ratio to the frame, then recentres so the image zooms to the
        // reshaped crop.
        mClipFramePicture.setFrameRatio(ratio);
        mClipFramePicture.postInvalidate();
        adjustZoomToCenter();
    }
}
