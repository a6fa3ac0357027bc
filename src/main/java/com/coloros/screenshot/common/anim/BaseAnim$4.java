/*
 * Exposes a PhotoAnimatable's photo scale as a float property, so animators can read it through
 * get and write it through setValue.
 */
package com.coloros.screenshot.common.anim;

import android.util.FloatProperty;

import app.talnoren.ui.PhotoAnimatable;

class BaseAnim$4 extends FloatProperty<PhotoAnimatable> {
    BaseAnim$4(String name) {
        super(name);
    }

    @Override
    public Float get(PhotoAnimatable photo) {
        return photo.getPhotoScale();
    }

    @Override
    public void setValue(PhotoAnimatable photo, float value) {
        photo.setPhotoScale(value);
    }
}
