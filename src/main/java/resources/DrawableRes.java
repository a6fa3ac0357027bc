package resources;

import com.lanmenix.talnoren.R;

/**
 * Drawable resource IDs of the support library copies, taken from the app's R.
 */
public final class DrawableRes {
    public static final int color_back_arrow_normal = R.drawable.color_back_arrow_normal;

    public static final int color_bottom_alert_dialog_bg_with_shadow = R.drawable.color_bottom_alert_dialog_bg_with_shadow;

    public static final int color_search_view_icon = R.drawable.color_search_view_icon;

    public static final int color_toolbar_menu_bg = R.drawable.color_toolbar_menu_bg;

    public static final int oppo_search_clear_selector = R.drawable.oppo_search_clear_selector;
}
