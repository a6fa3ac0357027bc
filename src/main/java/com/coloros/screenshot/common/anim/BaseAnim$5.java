/*
 * Exposes a PhotoAnimatable's vertical photo translation as a float property, so animators can
 * read it through get and drive it through setValue.
 */
package com.coloros.screenshot.common.anim;

import android.util.FloatProperty;

import app.talnoren.ui.PhotoAnimatable;

class BaseAnim$5 extends FloatProperty<PhotoAnimatable> {
    BaseAnim$5(String name) {
        super(name);
    }

    @Override
    public Float get(PhotoAnimatable photo) {
        return photo.getPhotoTranslationY();
    }

    @Override
    public void setValue(PhotoAnimatable photo, float value) {
        photo.setPhotoTranslationY(value);
    }
}
