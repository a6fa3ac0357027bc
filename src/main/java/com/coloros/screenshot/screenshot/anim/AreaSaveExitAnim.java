/*
 * Fades a view from fully opaque to an end alpha taken from resources, using a Bezier ease curve.
 * The constructor reads the end alpha and the default duration once. The one-argument
 * startAnimation uses that default, and the two-argument form lets a caller override it. Each call
 * builds and starts a new ObjectAnimator without keeping a reference to it.
 */
package com.coloros.screenshot.screenshot.anim;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.OplusBezierInterpolator;

import com.lanmenix.talnoren.R;

/**
 * AreaSaveExitAnim
 */
public class AreaSaveExitAnim {
    private View view;
    private float endAlpha;
    private int transformDuration;
    private final OplusBezierInterpolator interpolator;

    /**
     * AreaSaveExitAnim
     *
     * @param view view
     * @param context context
     */
    public AreaSaveExitAnim(View view, Context context) {
        this.view = view;
        Resources res = context.getResources();
        TypedValue endAlphaTypedValue = new TypedValue();
        // getFloat reads the resolved data as a raw float, so this resource has to be declared as
        // a unitless float value rather than a dimension.
        res.getValue(R.dimen.area_save_exit_end_alpha, endAlphaTypedValue, true);
        this.endAlpha = endAlphaTypedValue.getFloat();
        this.transformDuration = res.getInteger(R.integer.area_save_exit_transform_duration);
        this.interpolator = new OplusBezierInterpolator(0.25, 0.00, 0.33, 1, true);
    }

    /**
     * startAnimation
     *
     * @param listener listener
     * @param duration duration
     */
    public void startAnimation(Animator.AnimatorListener listener, int duration) {
        // With a null view nothing is started, so the listener is never called back.
        if (null != view) {
            // The fade always starts at 1.0 rather than the view's current alpha, so a partly
            // faded view first jumps back to opaque.
            PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat(View.ALPHA, 1.0f, endAlpha);
            ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view, alpha);
            objectAnimator.setDuration(duration);
            objectAnimator.setInterpolator(interpolator);
            if (null != listener) {
                objectAnimator.addListener(listener);
            }
            objectAnimator.start();
        }
    }

    /**
     * startAnimation
     *
     * @param listener listener
     */
    public void startAnimation(Animator.AnimatorListener listener) {
        startAnimation(listener, transformDuration);
    }

}
