// Stand-in for the vendor UI-library helper ColorOSVersionUtil: the vendor OS version, taken from the
// OplusBuild stand-in (ColorBlurringView and BlurDelegate compare it with 11).
package com.calvofen.support.util;

import com.oplus.os.OplusBuild;

public final class ColorOSVersionUtil {
    private ColorOSVersionUtil() {
    }

    public static int getColorOSVersionCode() {
        return OplusBuild.getOplusOSVERSION();
    }
}
