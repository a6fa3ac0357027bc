// Stand-in for the vendor helper com.oppo.util.ColorOSHapticFeedbackUtils (ColorSwitch,
// ColorSectionSeekBar pass vendor feedback constant 302). The host has no vendor vibrator effects,
// so the view's standard feedback is used.
package com.oppo.util;

import android.view.HapticFeedbackConstants;
import android.view.View;

public final class ColorOSHapticFeedbackUtils {
    private ColorOSHapticFeedbackUtils() {
    }

    public static boolean performHapticFeedback(View view, int feedbackConstant, int flags) {
        return view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK, flags);
    }
}
