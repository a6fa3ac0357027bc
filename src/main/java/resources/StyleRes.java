package resources;

import com.lanmenix.talnoren.R;

/**
 * Style resource IDs of the support library copies, taken from the app's R.
 */
public final class StyleRes {
    public static final int ColorSwitchStyle = R.style.ColorSwitchStyle;
}
