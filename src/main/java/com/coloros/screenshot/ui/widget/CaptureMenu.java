package com.coloros.screenshot.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Menu shown under the capture preview. Its items fade and slide in with the enter animation and
 * out with the exit animation; duration and interpolator come from the set that plays it.
 */
public class CaptureMenu extends OptionsMenu {
    public CaptureMenu(Context context) {
        this(context, null);
    }

    public CaptureMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public String getClassName() {
        return "CaptureMenu";
    }

    /**
     * @param enter true for the enter animation, false for the exit animation
     * @return a set playing the item animations together
     */
    public AnimatorSet getAnimatorSet(boolean enter) {
        final float offset = getMeasuredHeight() * 0.5f;
        final float fromAlpha = enter ? 0.0f : 1.0f;
        final float toAlpha = enter ? 1.0f : 0.0f;
        final float fromY = enter ? offset : 0.0f;
        final float toY = enter ? 0.0f : offset;
        List<Animator> animators = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setAlpha(fromAlpha);
            animators.add(ObjectAnimator.ofFloat(child, View.ALPHA, fromAlpha, toAlpha));
            animators.add(ObjectAnimator.ofFloat(child, View.TRANSLATION_Y, fromY, toY));
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        return set;
    }
}
