// Stand-in for the vendor UI-library helper ColorDarkModeUtil (night mode and force-dark). Written
// from its callers (seek bars, ColorSwitch, ColorButton, OppoTimePicker, ColorGradientLinearLayout,
// BlurDelegate).
package com.calvofen.support.util;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

import androidx.core.graphics.ColorUtils;

public final class ColorDarkModeUtil {
    private ColorDarkModeUtil() {
    }

    public static void setForceDarkAllow(View view, boolean allow) {
        view.setForceDarkAllowed(allow);
    }

    public static boolean isNightMode(Context context) {
        int mode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * The night version of a colour: its lightness is inverted, but kept at least at minLightness.
     * Hue, saturation and alpha stay.
     */
    public static int makeDarkLimit(int color, float minLightness) {
        float[] hsl = new float[3];
        ColorUtils.colorToHSL(color, hsl);
        hsl[2] = Math.max(1f - hsl[2], minLightness);
        int dark = ColorUtils.HSLToColor(hsl);
        return ColorUtils.setAlphaComponent(dark, android.graphics.Color.alpha(color));
    }
}
