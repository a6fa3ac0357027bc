package resources;

import com.lanmenix.talnoren.R;

/**
 * Attribute resource IDs of the support library copies, taken from the app's R.
 */
public final class AttrRes {
    public static final int ColorNavigationViewStyle = R.attr.ColorNavigationViewStyle;

    public static final int colorAbsorbSeekBarStyle = R.attr.colorAbsorbSeekBarStyle;

    public static final int colorActivityDialogPreferenceStyle = R.attr.colorActivityDialogPreferenceStyle;

    public static final int colorSectionSeekBarStyle = R.attr.colorSectionSeekBarStyle;

    public static final int colorSwitchLoadPreferenceStyle = R.attr.colorSwitchLoadPreferenceStyle;

    public static final int colorTintControlDisabled = R.attr.colorTintControlDisabled;

    public static final int colorTintControlNormal = R.attr.colorTintControlNormal;

    public static final int colorTintControlPressed = R.attr.colorTintControlPressed;

    public static final int listPopupWindowStyle = R.attr.listPopupWindowStyle;

    public static final int oppoTimePickerStyle = R.attr.oppoTimePickerStyle;

    public static final int switchPreferenceStyle = R.attr.switchPreferenceStyle;

    public static final int toolbarNavigationButtonStyle = R.attr.toolbarNavigationButtonStyle;

    public static final int toolbarStyle = R.attr.toolbarStyle;
}
