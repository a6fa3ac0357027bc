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

    public static final int TD05 = R.dimen.TD05;

    public static final int TD07 = R.dimen.TD07;

    public static final int color_action_menu_item_min_width = R.dimen.color_action_menu_item_min_width;

    public static final int color_action_menu_text_extra_padding = R.dimen.color_action_menu_text_extra_padding;

    public static final int color_actionbar_menuitemview_item_spacing = R.dimen.color_actionbar_menuitemview_item_spacing;

    public static final int color_actionbar_menuview_padding = R.dimen.color_actionbar_menuview_padding;

    public static final int color_alert_dialog_bg_padding_left = R.dimen.color_alert_dialog_bg_padding_left;

    public static final int color_alert_dialog_bg_radius = R.dimen.color_alert_dialog_bg_radius;

    public static final int color_navigation_item_padding = R.dimen.color_navigation_item_padding;

    public static final int color_progress_cancelable_dialog_padding_bottom = R.dimen.color_progress_cancelable_dialog_padding_bottom;

    public static final int color_progress_dialog_padding_bottom = R.dimen.color_progress_dialog_padding_bottom;

    public static final int color_progress_dialog_padding_top = R.dimen.color_progress_dialog_padding_top;

    public static final int color_search_view_cancel_margin = R.dimen.color_search_view_cancel_margin;

    public static final int color_search_view_input_text_size = R.dimen.color_search_view_input_text_size;

    public static final int color_searchview_cancel_button_bg_radius = R.dimen.color_searchview_cancel_button_bg_radius;

    public static final int color_section_seekbar_tick_mark_radius = R.dimen.color_section_seekbar_tick_mark_radius;

    public static final int color_switch_padding = R.dimen.color_switch_padding;

    public static final int color_toolbar_menu_bg_radius = R.dimen.color_toolbar_menu_bg_radius;

    public static final int oppo_listview_scrollchoice_left_offset = R.dimen.oppo_listview_scrollchoice_left_offset;

    public static final int oppo_listview_scrollchoice_right_offset = R.dimen.oppo_listview_scrollchoice_right_offset;

    public static final int support_preference_category_padding_top = R.dimen.support_preference_category_padding_top;

    public static final int toolbar_normal_menu_padding = R.dimen.toolbar_normal_menu_padding;

    public static final int toolbar_overflow_menu_padding = R.dimen.toolbar_overflow_menu_padding;
}
