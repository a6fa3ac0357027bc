// Stand-in for the maker UI library's ColorThemeOverlay, which applies the vendor's theme overlay
// styles to an activity. Those overlay styles are not available, so there is nothing to apply and
// the activity keeps its own theme.
package com.calvofen.support.util;

import android.app.Activity;

public class ColorThemeOverlay {
    private static final ColorThemeOverlay INSTANCE = new ColorThemeOverlay();

    public static ColorThemeOverlay getInstance() {
        return INSTANCE;
    }

    public void applyThemeOverlays(Activity activity) {
    }
}
