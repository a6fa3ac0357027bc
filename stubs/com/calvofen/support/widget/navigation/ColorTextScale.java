// Stand-in for the vendor UI-library transition ColorTextScale (ColorNavigationMenuView): animates the
// text size of TextViews between the two scenes.
package com.calvofen.support.widget.navigation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.transition.Transition;
import android.transition.TransitionValues;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

public class ColorTextScale extends Transition {
    private static final String PROP_TEXT_SIZE = "colortextscale:textsize";

    @Override
    public void captureStartValues(TransitionValues values) {
        captureValues(values);
    }

    @Override
    public void captureEndValues(TransitionValues values) {
        captureValues(values);
    }

    private void captureValues(TransitionValues values) {
        if (values.view instanceof TextView) {
            values.values.put(PROP_TEXT_SIZE, ((TextView) values.view).getTextSize());
        }
    }

    @Override
    public Animator createAnimator(ViewGroup sceneRoot, TransitionValues startValues,
            TransitionValues endValues) {
        if (startValues == null || endValues == null || !(endValues.view instanceof TextView)) {
            return null;
        }
        Float start = (Float) startValues.values.get(PROP_TEXT_SIZE);
        Float end = (Float) endValues.values.get(PROP_TEXT_SIZE);
        if (start == null || end == null || start.equals(end)) {
            return null;
        }
        final TextView view = (TextView) endValues.view;
        ValueAnimator animator = ValueAnimator.ofFloat(start, end);
        animator.addUpdateListener(animation -> view.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (Float) animation.getAnimatedValue()));
        return animator;
    }
}
