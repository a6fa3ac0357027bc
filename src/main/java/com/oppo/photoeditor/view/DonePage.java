/*
 * Shows the finished, effect-applied photo on the done page and reports when the page is busy. On
 * inflation it fetches the shared effect processor, binds a DonePicture to a PhotoAnimator, and
 * registers a listener. Each time an effect finishes, that listener loads the resulting photo into
 * the picture, updates the content aspect ratio and clips the picture to the animator's drawn
 * bounds. Busy state is the OR of an animating flag and an operating flag, and touch down and up
 * toggle the operating flag. The transform and alpha accessors pass through to the picture and
 * return 0 while no picture is bound.
 */
package com.oppo.photoeditor.view;

import android.content.Context;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.oppo.cobox.animation.PhotoAnimator;
import com.oppo.cobox.dataset.Photo;
import com.oppo.cobox.filter.EffectManager;
import com.oppo.cobox.filter.EffectProcessor;
import com.oppo.cobox.render.Page;
import com.oppo.cobox.render.RegionDetecter;
import com.oppo.cobox.render.view.DonePicture;
import com.oppo.cobox.utils.CloudUserActionStatistics;
import com.oppo.cobox.utils.Debugger;
import com.oppo.photoeditor.PhotoEditor;
import com.oppo.photoeditor.process.PhotoEditorEffectProcessor;

public class DonePage extends AbsPhotoEditorPage {

    /**
     * Bound only in onInflatedCompleted, and only when an EffectManager instance exists, so every
     * method that reaches it checks for null first.
     */
    private DonePicture mDonePicture = null;
    private PhotoAnimator mDonePictureAnimator = null;
    private PhotoEditorEffectProcessor mEffectProcesser = null;
    private Photo mEffectPhoto = null;
    private Page.OnBusyListener mOnBusyListener = null;
    /**
     * Together with mIsOperating, decides isBusy(); the two flags change only through the fire
     * methods below or the reset in onPageLoaded.
     */
    private boolean mIsAnimating = false;
    private boolean mIsOperating = false;

    private class PreviewRegionDetector extends RegionDetecter {
        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // Down marks the page as operating, and up or cancel clears it, so an aborted gesture
            // does not leave the page reported busy.
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    fireOperationEvent();
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    fireUnoperationEvent();
                    break;
            }
            if (getPageEnabled()) {
                fireUserOperationEvent();
            }
            return true;
        }
    }

    /**
     * Because isPageModified always returns true here, any call that gets this far notifies
     * user-operation listeners.
     */
    private void fireUserOperationEvent() {
        if (isPageModified()) {
            fireOnUserOperated();
        }
    }

    public DonePage(Context context) {
        super(context);
        setRegionDetector(new PreviewRegionDetector());
    }

    /**
     * Each fire method changes its flag only on a real transition and only then notifies the busy
     * listener, so two downs in a row produce a single callback.
     */
    public final void fireAnimatingEvent() {
        if (!mIsAnimating) {
            mIsAnimating = true;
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

    public final void fireUnanimatingEvent() {
        if (mIsAnimating) {
            mIsAnimating = false;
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
    protected void onInflatedCompleted() {
        // With no manager instance nothing is set up, and the page keeps working with null
        // picture, animator and processor.
        EffectManager effectManager = EffectManager.getInstance();
        if (effectManager != null) {

            // The cast requires the shared processor to be a PhotoEditorEffectProcessor; any other
            // type throws ClassCastException here.
            mEffectProcesser = (PhotoEditorEffectProcessor) effectManager.getEffectProcessor();
            mDonePicture = (DonePicture) findPictureById("done_effects_photo");
            mDonePictureAnimator = new PhotoAnimator(getCoBox());
            // Every animator step asks the page to redraw, so animated transforms of the picture
            // become visible.
            mDonePictureAnimator.setOnInvalidateListener(new PhotoAnimator.OnInvalidateListener() {
                @Override
                public void onInvalidate() {
                    invaliate();
                }
            });
            // Resets the animator's transform before the picture attaches to it, so the picture
            // starts untransformed.
            mDonePictureAnimator.identity();
            mDonePicture.setupAnimator(mDonePictureAnimator);
            mDonePicture.setTouchabled(true);

            // Runs after each effect pass; this is the only place the displayed image and content
            // ratio are updated.
            mEffectProcesser.setOnAfterEffectListener(new EffectProcessor.OnAfterEffectListener() {
                @Override
                public void onAfterEffected(Photo photo) {
                    Debugger.d(TAG, "onAfterEffect : photo=" + photo);
                    mEffectPhoto = photo;
                    float ratio = 0.0f;

                    if (mDonePicture != null) {
                        mDonePicture.setImage(photo);

                        if (mEffectPhoto != null) {
                            int width = photo.getWidth();
                            int height = photo.getHeight();
                            // A zero height is skipped to avoid dividing by zero; for example, a
                            // 4000x3000 photo gives a ratio of 4000/3000 ≈ 1.333.
                            if (height > 0) {
                                ratio = (float)width / (float)height;
                                Debugger.d(TAG, "ratio=" + ratio);
                                setContentPhotoRatio(ratio);
                            }
                        }

                        mEffectProcesser.requestClipAndRotateBackgroundBlurImage();

                        // When the drawn bounds are non-empty, their ratio overrides the photo
                        // ratio set above; for example, 900x600 bounds give 1.5. When the bounds
                        // are empty, the picture is hidden and the photo ratio stays in effect.
                        RectF out = mDonePictureAnimator.getDrawingOutBound();
                        if (!out.isEmpty()) {
                            mDonePicture.setVisible(true);
                            mDonePicture.setClipBounds(out);
                            mDonePicture.updateClipRectCover(out);

                            float w = out.width();
                            float h = out.height();
                            if (h > 0) {
                                ratio = w / h;
                                Debugger.d(TAG, "ratio=" + ratio);
                                setContentPhotoRatio(ratio);
                            }
                        } else {
                            mDonePicture.setVisible(false);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onPageLoaded() {
        // Unlike the fire methods, this always clears both flags and notifies the listener, so
        // after a load the listener sees the current not-busy state even if neither flag changed.
        CloudUserActionStatistics.getInstance().onPageLoaded(PhotoEditor.EffectType.Done);
        mIsAnimating = false;
        mIsOperating = false;
        if (mOnBusyListener != null) {
            mOnBusyListener.onBusyStateChanged(this, isBusy());
        }
    }

    @Override
    public void onPageUnloaded() {
        // Asks the picture to recycle when the page unloads; the field still holds the reference
        // afterwards.
        if (mDonePicture != null) {
            mDonePicture.recycle();
        }
    }

    @Override
    public void onPagePause() {

    }

    @Override
    public void onPageResume() {

    }

    @Override
    public void clearEffect() {

    }

    @Override
    public void setPageEnabled(boolean enable) {

    }

    @Override
    public boolean getPageEnabled() {
        return false;
    }

    @Override
    public void setOnBusyListener(Page.OnBusyListener OnBusyListener) {
        mOnBusyListener = OnBusyListener;
    }

    @Override
    public boolean undo() {
        return false;
    }

    @Override
    public boolean redo() {
        return false;
    }

    public boolean isPageModified() {
        return true;
    }

    @Override
    public void setPhotoTranslationY(float translationY) {
        if (mDonePicture != null) {
            mDonePicture.setPhotoTranslationY(translationY);
        }
    }

    /**
     * This getter and the ones below return 0 when no picture is bound, so callers cannot tell an
     * unbound picture from a real value of 0.
     */
    @Override
    public float getPhotoTranslationY() {
        if (mDonePicture != null) {
            return mDonePicture.getPhotoTranslationY();
        }
        return 0.f;
    }

    @Override
    public void setPhotoScale(float scale) {
        if (mDonePicture != null) {
            mDonePicture.setPhotoScale(scale);
        }
    }

    @Override
    public float getPhotoScale() {
        if (mDonePicture != null) {
            return mDonePicture.getPhotoScale();
        }
        return 0.f;
    }

    @Override
    public void setPhotoAnimation(boolean springOrSlade) {
        if (mDonePicture != null) {
            mDonePicture.setPhotoAnimation(springOrSlade);
        }
    }

    @Override
    public void setPhotoBgAlpha(float alpha) {
        if (mDonePicture != null) {
            mDonePicture.setPhotoBgAlpha(alpha);
        }
    }

    @Override
    public float getPhotoBgAlpha() {
        if (mDonePicture != null) {
            return mDonePicture.getPhotoBgAlpha();
        }
        return 0.f;
    }

    @Override
    public void setPhotoFgAlpha(float alpha) {
        if (mDonePicture != null) {
            mDonePicture.setPhotoFgAlpha(alpha);
        }
    }

    @Override
    public float getPhotoFgAlpha() {
        if (mDonePicture != null) {
            return mDonePicture.getPhotoFgAlpha();
        }
        return 0.f;
    }

    @Override
    public float getPhotoTop() {
        if (mDonePicture != null) {
            return mDonePicture.getPhotoTop();
        }
        return 0.f;
    }

    @Override
    public String getClassName() {
        return "DonePage";
    }

    @Override
    public void setFirstEnter(boolean isFirstEnter) {

    }

    @Override
    public Photo getPhoto() {
        return null;
    }

    @Override
    public boolean isBusy() {
        // The non-short-circuit | gives the same result as || for two booleans: the page is busy
        // while animating, while a touch is in progress, or both.
        return mIsAnimating | mIsOperating;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        fireOperationEvent();
        return true;
    }

    @Override
    public boolean onUp(MotionEvent event) {
        fireUnoperationEvent();
        return true;
    }

    @Override
    public void triggerSaveOperation() {

    }
}
