/*
 * Exposes a PhotoAnimatable's foreground alpha as a float property, so animators can read it
 * through get and write it through setValue.
 */
package com.coloros.screenshot.common.anim;

import android.util.FloatProperty;

import app.talnoren.ui.PhotoAnimatable;

class BaseAnim$3 extends FloatProperty<PhotoAnimatable> {
    BaseAnim$3(String name) {
        super(name);
    }

    @Override
    public Float get(PhotoAnimatable photo) {
        return photo.getPhotoFgAlpha();
    }

    @Override
    public void setValue(PhotoAnimatable photo, float value) {
        photo.setPhotoFgAlpha(value);
    }
}
