/*
 * An image button that keeps a checked flag and exposes it to drawables as the platform checked
 * state, so a state-list drawable can show another image while checked. setChecked acts only when
 * the value really changes, refreshing drawable state and sending an accessibility content-changed
 * event, and toggle flips the flag through setChecked.
 */
package com.calvofen.support.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Checkable;

import androidx.appcompat.widget.AppCompatImageButton;

public class ColorCheckImageButton extends AppCompatImageButton implements Checkable {
    private boolean mChecked;
    private static final int[] DRAWABLE_STATE_CHECKED = {android.R.attr.state_checked};

    public ColorCheckImageButton(Context context) {
        this(context, null);
    }

    public ColorCheckImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.imageButtonStyle);
    }

    public ColorCheckImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        if (mChecked) {
            // Asks super for one extra slot per checked state before merging, so the merge has
            // room to append it.
            final int[] drawableState = super.onCreateDrawableState(extraSpace + DRAWABLE_STATE_CHECKED.length);
            mergeDrawableStates(drawableState, DRAWABLE_STATE_CHECKED);
            return drawableState;
        }
        return super.onCreateDrawableState(extraSpace);
    }

    @Override
    public void setChecked(boolean checked) {
        // An unchanged value returns here, skipping a redundant drawable refresh and accessibility
        // event.
        if (mChecked != checked) {
            mChecked = checked;
            refreshDrawableState();
            sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
        }
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }
}
