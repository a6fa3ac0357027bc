package resources;

import com.lanmenix.talnoren.R;

/**
 * Dimension resource IDs of the support library copies, taken from the app's R (only the names the
 * dialog classes in use read).
 */
public final class DimenRes {
    public static final int color_loading_cancelable_dialog_padding_bottom = R.dimen.color_loading_cancelable_dialog_padding_bottom;

    public static final int color_loading_dialog_min_width = R.dimen.color_loading_dialog_min_width;

    public static final int color_loading_dialog_padding_bottom = R.dimen.color_loading_dialog_padding_bottom;

    public static final int color_loading_dialog_padding_top = R.dimen.color_loading_dialog_padding_top;

    public static final int color_panel_full_screen_padding_top = R.dimen.color_panel_full_screen_padding_top;

    public static final int color_panel_normal_padding_top = R.dimen.color_panel_normal_padding_top;
}
