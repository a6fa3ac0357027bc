// Stand-in for the vendor UI-library helper graphics.ColorConvertUtil (ColorButton): HSL conversion,
// done by androidx ColorUtils.
package graphics;

import androidx.core.graphics.ColorUtils;

public final class ColorConvertUtil {
    private ColorConvertUtil() {
    }

    public static void colorToHsl(int color, float[] hsl) {
        ColorUtils.colorToHSL(color, hsl);
    }

    public static int hslToColor(float[] hsl) {
        return ColorUtils.HSLToColor(hsl);
    }
}
