// Stand-in for the vendor UI-library view ColorHorizontalProgressBar (ColorProgressSpinnerDialog):
// a horizontal, determinate ProgressBar.
package com.calvofen.support.widget.progressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class ColorHorizontalProgressBar extends ProgressBar {
    public ColorHorizontalProgressBar(Context context) {
        this(context, null);
    }

    public ColorHorizontalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setIndeterminate(false);
    }
}
