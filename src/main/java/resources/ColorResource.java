package resources;

import com.lanmenix.talnoren.R;

/**
 * Colour resource IDs of the support library copies, taken from the app's R.
 */
public final class ColorResource {
    public static final int blur_cover_color = R.color.blur_cover_color;

    public static final int color_appbar_default_bg = R.color.color_appbar_default_bg;

    public static final int color_btn_drawable_color_disabled = R.color.color_btn_drawable_color_disabled;

    public static final int color_gradient_linearlayout_bg_color = R.color.color_gradient_linearlayout_bg_color;

    public static final int color_search_view_hint_color = R.color.color_search_view_hint_color;

    public static final int color_search_view_hint_color_selector = R.color.color_search_view_hint_color_selector;

    public static final int color_search_view_input_text_color = R.color.color_search_view_input_text_color;

    public static final int color_search_view_search_background = R.color.color_search_view_search_background;

    public static final int color_seekbar_background_highlight_color = R.color.color_seekbar_background_highlight_color;

    public static final int color_seekbar_thumb_shadow_color = R.color.color_seekbar_thumb_shadow_color;

    public static final int oppo_transparence = R.color.oppo_transparence;
}
