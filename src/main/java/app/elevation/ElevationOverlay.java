package app.elevation;

import android.content.Context;
import android.graphics.Color;

import app.talnoren.graphics.ColorUtils;

import app.resources.dimens.AppThemeRes;

import app.textappearance.ThemeFlags;

import app.theme.ThemeAttrs;

/**
 * Theme values and display density are read once here, so later theme or density changes are not
 * reflected in this instance.
 */
public class ElevationOverlay {
    private final boolean overlayEnabled;
    private final int overlayColor;
    private final int surfaceColor;
    private final float density;

    public ElevationOverlay(Context context) {
        // Missing attributes fall back to overlays disabled and color 0.
        this.overlayEnabled = ThemeFlags.getBoolean(context, AppThemeRes.elevationOverlayEnabled, false);
        this.overlayColor = ThemeAttrs.getColor(context, AppThemeRes.elevationOverlayColor, 0);
        this.surfaceColor = ThemeAttrs.getColor(context, AppThemeRes.colorSurface, 0);
        this.density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * Calculates the translucent overlay alpha for a given elevation by the equation:
     *
     * <p>{@code y = 4.5 * ln(x + 1) + 2}
     *
     * <p>where y = alpha value [0%, 100%] and x = the elevation divided by the display density.
     *
     * @see #applyOverlay(int, float)
     * @param elevation The elevation value for which to calculate the overlay.
     * @return The calculated translucent alpha overlay value, range [0.0, 1.0] inclusive. If the
     *     density or the elevation is less than or equal to 0, 0 is returned.
     */
    public float calculateOverlayAlpha(float elevation) {
        // Non-positive density or elevation yields alpha 0, which also keeps the division below
        // from using a zero density.
        boolean charging = density <= 0.0f || elevation <= 0.0f;
        if (charging) return 0;

        // Example: elevation 8 px at density 2 gives x = 4, 4.5 * ln 5 + 2 ≈ 9.24, so alpha ≈
        // 0.092. The result is capped at 1.
        return Math.min(((float) Math.log1p(elevation / density) * 4.5f + 2.0f) / 100f, 1f);
    }

    /**
     * Composites the {@code overlayColor} with the {@code backgroundColor} as a translucent overlay
     * with an alpha corresponding to the elevation.
     *
     * @param backgroundColor The base color that the overlay color is composited over.
     * @param elevation The elevation value, in pixels.
     * @return The composited color, keeping the alpha of {@code backgroundColor}.
     */
    public int compositeOverlay(int backgroundColor, float elevation) {
        float alpha = calculateOverlayAlpha(elevation);
        int backgroundAlpha = Color.alpha(backgroundColor);

        // Blends over a fully opaque background, then restores the original alpha, so the overlay
        // never changes transparency.
        return ColorUtils.setAlpha(
                        ThemeAttrs.blendColor(ColorUtils.setAlpha(backgroundColor, 0xFF), overlayColor, alpha),
                        backgroundAlpha);
    }

    /**
     * When overlays are enabled and the given color, ignoring its alpha, is the surface color, this
     * method returns that color composited with the overlay for the given {@code elevation}.
     * Otherwise the {@code backgroundColor} is returned as-is.
     *
     * @param backgroundColor The component's original background color
     * @param elevation The elevation value, in pixels.
     * @return the composited overlay color, otherwise {@code backgroundColor} as-is.
     */
    public int applyOverlay(int backgroundColor, float elevation) {
        return overlayEnabled && isSurfaceColor(backgroundColor)
                ? compositeOverlay(backgroundColor, elevation)
                : backgroundColor;
    }

    private boolean isSurfaceColor(int color) {
        // Only the given color's alpha is ignored. surfaceColor is compared as stored, so it
        // matches only if its own alpha is 0xFF.
        return ColorUtils.setAlpha(color, 0xFF) == surfaceColor;
    }

    /**
     * Returns true if the surface should be drawn with an overlay to indicate its elevation and false
     * otherwise.
     */
    public boolean isOverlayEnabled() {
        return overlayEnabled;
    }
}
