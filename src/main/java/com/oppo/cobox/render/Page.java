/*
 * Defines the contract for an editor page on top of state control and photo animation. It covers
 * load, unload, resume and pause callbacks, a busy state reported through OnBusyListener, an
 * enabled flag, a save trigger, and photo display properties (scale, foreground and background
 * alpha, vertical translation and top) that can be read and set.
 */
package com.oppo.cobox.render;

import com.oppo.cobox.dataset.Photo;
import com.oppo.cobox.view.CollageView;
import com.oppo.photoeditor.state.StateController;

import app.talnoren.ui.PhotoAnimatable;

public interface Page extends StateController, PhotoAnimatable {

    public interface OnBusyListener {
        void onBusyStateChanged(Page page, boolean busy);
    }

    void onPageLoaded();

    void onPageUnloaded();

    boolean isBusy();

    void setOnBusyListener(OnBusyListener listener);

    Photo getPhoto();

    void setFirstEnter(boolean isFirstEnter);

    boolean getPageEnabled();

    void setPageEnabled(boolean enabled);

    void clearEffect();

    void onPageResume();

    void onPagePause();

    void triggerSaveOperation();

    void setOnUserOperatedListener(CollageView.OnUserOperatedListener userOperatedListener);

    float getPhotoScale();

    void setPhotoScale(float scale);

    float getPhotoFgAlpha();

    void setPhotoFgAlpha(float alpha);

    float getPhotoBgAlpha();

    void setPhotoBgAlpha(float alpha);

    void setPhotoAnimation(boolean should);

    float getPhotoTranslationY();

    void setPhotoTranslationY(float translation);
    
    float getPhotoTop();
}
