package app.resources.dimens;

import com.lanmenix.talnoren.R;

/**
 * Theme attribute IDs of the material copies, taken from the app's R.
 */
public final class AppThemeRes {
    public static final int colorSurface = R.attr.colorSurface;

    public static final int elevationOverlayColor = R.attr.elevationOverlayColor;

    public static final int elevationOverlayEnabled = R.attr.elevationOverlayEnabled;

    public static final int materialThemeOverlay = R.attr.materialThemeOverlay;

    public static final int theme = R.attr.theme;
}
