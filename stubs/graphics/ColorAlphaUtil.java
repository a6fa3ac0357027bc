// Stand-in for the vendor UI-library helper graphics.ColorAlphaUtil (ColorThemeUtils).
package graphics;

public final class ColorAlphaUtil {
    private ColorAlphaUtil() {
    }

    /** The colour with its alpha replaced (alpha 0..255). */
    public static int setAlpha(int color, int alpha) {
        return (color & 0x00FFFFFF) | (Math.max(0, Math.min(alpha, 255)) << 24);
    }
}
