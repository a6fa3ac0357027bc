/*
 * Exposes a PhotoAnimatable's background alpha as a float property, so animators can read it
 * through get and write it through setValue.
 */
package com.coloros.screenshot.common.anim;

import android.util.FloatProperty;

import app.talnoren.ui.PhotoAnimatable;

class BaseAnim$2 extends FloatProperty<PhotoAnimatable> {
    BaseAnim$2(String name) {
        super(name);
    }

    @Override
    public Float get(PhotoAnimatable photo) {
        return photo.getPhotoBgAlpha();
    }

    @Override
    public void setValue(PhotoAnimatable photo, float value) {
        photo.setPhotoBgAlpha(value);
    }
}
