// Stand-in for the vendor support widget com.calvofen.support.widget.ColorLoadingView, a busy
// spinner; the platform's indeterminate ProgressBar does the work.
package com.calvofen.support.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class ColorLoadingView extends ProgressBar {
    public ColorLoadingView(Context context) {
        super(context);
    }

    public ColorLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
