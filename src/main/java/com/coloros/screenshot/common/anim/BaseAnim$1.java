/*
 * Exposes a Drawable's alpha, from 0 to 255, as an int property, so animators can read it with get
 * and change it with setValue.
 */
package com.coloros.screenshot.common.anim;

import android.graphics.drawable.Drawable;
import android.util.IntProperty;

class BaseAnim$1 extends IntProperty<Drawable> {
    BaseAnim$1(String name) {
        super(name);
    }

    @Override
    public Integer get(Drawable object) {
        return object.getAlpha();
    }

    @Override
    public void setValue(Drawable object, int value) {
        object.setAlpha(value);
    }
}
