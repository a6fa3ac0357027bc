/*
 * Base for touch handlers: subclasses return whether they consumed a MotionEvent.
 */
package com.oppo.cobox.render;

import android.view.MotionEvent;

public abstract class AbsDetecter {

    public abstract boolean onTouchEvent(MotionEvent event);

}
