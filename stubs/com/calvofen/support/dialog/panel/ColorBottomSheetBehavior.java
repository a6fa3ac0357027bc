// Stand-in for the vendor support library class
// com.calvofen.support.dialog.panel.ColorBottomSheetBehavior: the material bottom-sheet behavior
// with a skip-collapsed switch and its own state callback type.
package com.calvofen.support.dialog.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class ColorBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {
    public interface ColorBottomSheetCallback {
        void onStateChanged(View view, int state);

        void onSlide(View view, float slideOffset);
    }

    /** Inflated from the panel dialog's layout (app:layout_behavior). */
    public ColorBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPanelSkipCollapsed(boolean skipCollapsed) {
        setSkipCollapsed(skipCollapsed);
    }

    public void addBottomSheetCallback(final ColorBottomSheetCallback callback) {
        addBottomSheetCallback(new BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                callback.onStateChanged(bottomSheet, newState);
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                callback.onSlide(bottomSheet, slideOffset);
            }
        });
    }
}
