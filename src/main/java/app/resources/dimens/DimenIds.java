/*
 * Defines a flat table of named int ids, one public static final int field per name, with no
 * methods. Most fields take their value from a constant initializer, which makes them compile-time
 * constants that any class compiled against this one copies into its own code. The rest are blank
 * finals that the static block at the end assigns during class initialization, so callers load
 * them from the field at run time. Read in declaration order, the values from both groups strictly
 * ascend from 2131165212 to 2131166299, so no value repeats. The static-block values fill the
 * numeric gaps between their constant neighbours.
 */
package app.resources.dimens;

/**
 * The class is final and declares no constructor, so Java supplies a public no-argument one. An
 * instance would carry no state, since every field is static. What the class offers is the fixed
 * pairing of each name with one number: callers refer to the name and receive the number.
 */
public final class DimenIds {
	/**
	 * Fields from here through action_bar_size form one consecutive run of 79 names holding
	 * 2131165212 up to 2131165290, each exactly one more than the field before it. Because these
	 * are compile-time constants, editing a value here has no effect on classes already compiled
	 * against it; they keep the old number until they are recompiled. A new entry has to go where
	 * its number fits, or the ascending order the table keeps in declaration order breaks.
	 */
	public static final int abc_action_bar_content_inset_material = 2131165212;
	public static final int abc_action_bar_content_inset_with_nav = 2131165213;
	public static final int abc_action_bar_default_height_material = 2131165214;
	public static final int abc_action_bar_default_padding_end_material = 2131165215;
	public static final int abc_action_bar_default_padding_start_material = 2131165216;
	public static final int abc_action_bar_elevation_material = 2131165217;
	public static final int abc_action_bar_icon_vertical_padding_material = 2131165218;
	public static final int abc_action_bar_overflow_padding_end_material = 2131165219;
	public static final int abc_action_bar_overflow_padding_start_material = 2131165220;
	public static final int abc_action_bar_stacked_max_height = 2131165221;
	public static final int abc_action_bar_stacked_tab_max_width = 2131165222;
	public static final int abc_action_bar_subtitle_bottom_margin_material = 2131165223;
	public static final int abc_action_bar_subtitle_top_margin_material = 2131165224;
	public static final int abc_action_button_min_height_material = 2131165225;
	public static final int abc_action_button_min_width_material = 2131165226;
	public static final int abc_action_button_min_width_overflow_material = 2131165227;
	public static final int abc_alert_dialog_button_bar_height = 2131165228;
	public static final int abc_alert_dialog_button_dimen = 2131165229;
	public static final int abc_button_inset_horizontal_material = 2131165230;
	public static final int abc_button_inset_vertical_material = 2131165231;
	public static final int abc_button_padding_horizontal_material = 2131165232;
	public static final int abc_button_padding_vertical_material = 2131165233;
	public static final int abc_cascading_menus_min_smallest_width = 2131165234;
	public static final int abc_config_prefDialogWidth = 2131165235;
	public static final int abc_control_corner_material = 2131165236;
	public static final int abc_control_inset_material = 2131165237;
	public static final int abc_control_padding_material = 2131165238;
	public static final int abc_dialog_corner_radius_material = 2131165239;
	public static final int abc_dialog_fixed_height_major = 2131165240;
	public static final int abc_dialog_fixed_height_minor = 2131165241;
	public static final int abc_dialog_fixed_width_major = 2131165242;
	public static final int abc_dialog_fixed_width_minor = 2131165243;
	public static final int abc_dialog_list_padding_bottom_no_buttons = 2131165244;
	public static final int abc_dialog_list_padding_top_no_title = 2131165245;
	public static final int abc_dialog_min_width_major = 2131165246;
	public static final int abc_dialog_min_width_minor = 2131165247;
	public static final int abc_dialog_padding_material = 2131165248;
	public static final int abc_dialog_padding_top_material = 2131165249;
	public static final int abc_dialog_title_divider_material = 2131165250;
	public static final int abc_disabled_alpha_material_dark = 2131165251;
	public static final int abc_disabled_alpha_material_light = 2131165252;
	public static final int abc_dropdownitem_icon_width = 2131165253;
	public static final int abc_dropdownitem_text_padding_left = 2131165254;
	public static final int abc_dropdownitem_text_padding_right = 2131165255;
	public static final int abc_edit_text_inset_bottom_material = 2131165256;
	public static final int abc_edit_text_inset_horizontal_material = 2131165257;
	public static final int abc_edit_text_inset_top_material = 2131165258;
	public static final int abc_floating_window_z = 2131165259;
	public static final int abc_list_item_height_large_material = 2131165260;
	public static final int abc_list_item_height_material = 2131165261;
	public static final int abc_list_item_height_small_material = 2131165262;
	public static final int abc_list_item_padding_horizontal_material = 2131165263;
	public static final int abc_panel_menu_list_width = 2131165264;
	public static final int abc_progress_bar_height_material = 2131165265;
	public static final int abc_search_view_preferred_height = 2131165266;
	public static final int abc_search_view_preferred_width = 2131165267;
	public static final int abc_seekbar_track_background_height_material = 2131165268;
	public static final int abc_seekbar_track_progress_height_material = 2131165269;
	public static final int abc_select_dialog_padding_start_material = 2131165270;
	public static final int abc_switch_padding = 2131165271;
	public static final int abc_text_size_body_1_material = 2131165272;
	public static final int abc_text_size_body_2_material = 2131165273;
	public static final int abc_text_size_button_material = 2131165274;
	public static final int abc_text_size_caption_material = 2131165275;
	public static final int abc_text_size_display_1_material = 2131165276;
	public static final int abc_text_size_display_2_material = 2131165277;
	public static final int abc_text_size_display_3_material = 2131165278;
	public static final int abc_text_size_display_4_material = 2131165279;
	public static final int abc_text_size_headline_material = 2131165280;
	public static final int abc_text_size_large_material = 2131165281;
	public static final int abc_text_size_medium_material = 2131165282;
	public static final int abc_text_size_menu_header_material = 2131165283;
	public static final int abc_text_size_menu_material = 2131165284;
	public static final int abc_text_size_small_material = 2131165285;
	public static final int abc_text_size_subhead_material = 2131165286;
	public static final int abc_text_size_subtitle_material_toolbar = 2131165287;
	public static final int abc_text_size_title_material = 2131165288;
	public static final int abc_text_size_title_material_toolbar = 2131165289;
	/**
	 * action_bar_size closes the first run at 2131165290, and the next field jumps to 2131165310.
	 * Values ascend but are not contiguous across the table, so outside a run an id cannot be
	 * derived from its neighbour by adding one.
	 */
	public static final int action_bar_size = 2131165290;
	public static final int appcompat_dialog_background_inset = 2131165310;
	/**
	 * The three cardview_ fields hold 2131165337, 2131165338 and 2131165339, a run of three
	 * consecutive constants.
	 */
	public static final int cardview_compat_inset_shadow = 2131165337;
	public static final int cardview_default_elevation = 2131165338;
	public static final int cardview_default_radius = 2131165339;
	/**
	 * compat_ entries run from 2131165678 to 2131165684, seven names on seven consecutive values,
	 * all given as constants.
	 */
	public static final int compat_button_inset_horizontal_material = 2131165678;
	public static final int compat_button_inset_vertical_material = 2131165679;
	public static final int compat_button_padding_horizontal_material = 2131165680;
	public static final int compat_button_padding_vertical_material = 2131165681;
	public static final int compat_control_corner_material = 2131165682;
	public static final int compat_notification_large_icon_max_height = 2131165683;
	public static final int compat_notification_large_icon_max_width = 2131165684;
	/**
	 * default_dimension, 2131165709, is the last constant before the design_ group. That group's
	 * first member takes 2131165710 only in the static block, so reading the numbers in order
	 * means looking at that block alongside these declarations.
	 */
	public static final int default_dimension = 2131165709;
	/**
	 * Declared without an initializer, so Java requires the static block to assign it exactly
	 * once. It is not a constant variable: callers read the field at run time instead of inlining
	 * 2131165710. It also cannot appear as a switch case label or as an annotation element value,
	 * since both need compile-time constants.
	 */
	public static final int design_appbar_elevation;
	public static final int design_bottom_navigation_active_item_max_width;
	public static final int design_bottom_navigation_active_item_min_width;
	/**
	 * This constant, 2131165713, sits right after the blank finals holding 2131165711 and
	 * 2131165712. Taken together, the design_ names cover 2131165710 through 2131165755 with no
	 * value skipped, split between constant initializers and static-block assignments. Both places
	 * must be checked before a number in that range is reused or changed.
	 */
	public static final int design_bottom_navigation_active_text_size = 2131165713;
	public static final int design_bottom_navigation_elevation = 2131165714;
	/**
	 * Blank final assigned 2131165715 in the static block. With the five fields declared after it,
	 * through design_bottom_navigation_shadow_height at 2131165720, it forms a run of six
	 * consecutive values set only in the static block. That run sits between the constants
	 * 2131165714 and 2131165721.
	 */
	public static final int design_bottom_navigation_height;
	public static final int design_bottom_navigation_icon_size;
	public static final int design_bottom_navigation_item_max_width;
	public static final int design_bottom_navigation_item_min_width;
	public static final int design_bottom_navigation_margin;
	public static final int design_bottom_navigation_shadow_height;
	public static final int design_bottom_navigation_text_size = 2131165721;
	public static final int design_bottom_sheet_elevation = 2131165722;
	public static final int design_bottom_sheet_modal_elevation = 2131165723;
	/**
	 * Blank final set to 2131165724. It is the single static-block value between the bottom-sheet
	 * elevation constants (2131165722, 2131165723) and design_fab_border_width (2131165725).
	 */
	public static final int design_bottom_sheet_peek_height_min;
	public static final int design_fab_border_width = 2131165725;
	public static final int design_fab_elevation = 2131165726;
	public static final int design_fab_image_size = 2131165727;
	/**
	 * The two fab size fields are blank finals holding 2131165728 and 2131165729. They lie between
	 * the fab image size constant 2131165727 and the hovered/focused translation constant
	 * 2131165730.
	 */
	public static final int design_fab_size_mini;
	public static final int design_fab_size_normal;
	public static final int design_fab_translation_z_hovered_focused = 2131165730;
	public static final int design_fab_translation_z_pressed = 2131165731;
	public static final int design_navigation_elevation = 2131165732;
	public static final int design_navigation_icon_padding = 2131165733;
	/**
	 * Blank final holding 2131165734. Since callers read it at run time, a new value assigned in
	 * the static block reaches callers without recompiling them. The neighbouring constants at
	 * 2131165733 and 2131165735 do not behave that way.
	 */
	public static final int design_navigation_icon_size;
	public static final int design_navigation_item_horizontal_padding = 2131165735;
	public static final int design_navigation_item_icon_padding = 2131165736;
	public static final int design_navigation_max_width = 2131165737;
	public static final int design_navigation_padding_bottom = 2131165738;
	/**
	 * Blank final assigned 2131165739. It separates design_navigation_padding_bottom (2131165738)
	 * from the snackbar constants that begin at 2131165740.
	 */
	public static final int design_navigation_separator_vertical_padding;
	public static final int design_snackbar_action_inline_max_width = 2131165740;
	public static final int design_snackbar_action_text_color_alpha = 2131165741;
	public static final int design_snackbar_background_corner_radius = 2131165742;
	public static final int design_snackbar_elevation = 2131165743;
	public static final int design_snackbar_extra_spacing_horizontal = 2131165744;
	public static final int design_snackbar_max_width = 2131165745;
	public static final int design_snackbar_min_width = 2131165746;
	public static final int design_snackbar_padding_horizontal = 2131165747;
	/**
	 * The two vertical padding entries are blank finals at 2131165748 and 2131165749. The other
	 * snackbar names around them have constant values from 2131165740 to 2131165750.
	 */
	public static final int design_snackbar_padding_vertical;
	public static final int design_snackbar_padding_vertical_2lines;
	public static final int design_snackbar_text_size = 2131165750;
	public static final int design_tab_max_width = 2131165751;
	/**
	 * design_tab_scrollable_min_width (2131165752) and the second field after it,
	 * design_tab_text_size_2line (2131165754), are blank finals. design_tab_text_size between them
	 * keeps the constant 2131165753, so the tab entries alternate between the two forms.
	 */
	public static final int design_tab_scrollable_min_width;
	public static final int design_tab_text_size = 2131165753;
	public static final int design_tab_text_size_2line;
	/**
	 * At 2131165755 this ends the design_ group. The next value, 2131165760 for
	 * disabled_alpha_material_dark, is five higher.
	 */
	public static final int design_textinput_caption_translate_y;
	public static final int disabled_alpha_material_dark = 2131165760;
	public static final int disabled_alpha_material_light = 2131165761;
	/**
	 * fastscroll_ entries hold 2131165767 to 2131165769, another run of three consecutive
	 * constants.
	 */
	public static final int fastscroll_default_thickness = 2131165767;
	public static final int fastscroll_margin = 2131165768;
	public static final int fastscroll_minimum_range = 2131165769;
	/**
	 * highlight_ and hint_ names share one run from 2131165812 to 2131165818, seven consecutive
	 * values across two name prefixes. A run boundary therefore does not have to match a prefix
	 * boundary.
	 */
	public static final int highlight_alpha_material_colored = 2131165812;
	public static final int highlight_alpha_material_dark = 2131165813;
	public static final int highlight_alpha_material_light = 2131165814;
	public static final int hint_alpha_material_dark = 2131165815;
	public static final int hint_alpha_material_light = 2131165816;
	public static final int hint_pressed_alpha_material_dark = 2131165817;
	public static final int hint_pressed_alpha_material_light = 2131165818;
	/**
	 * item_touch_helper_ entries take 2131165822, 2131165823 and 2131165824. As constant
	 * initializers they can serve as switch case labels elsewhere, which the blank finals cannot.
	 */
	public static final int item_touch_helper_max_drag_scroll_per_frame = 2131165822;
	public static final int item_touch_helper_swipe_escape_max_velocity = 2131165823;
	public static final int item_touch_helper_swipe_escape_velocity = 2131165824;
	/**
	 * The material_ entries run from 2131165828 to 2131165832, with no blank finals among them.
	 */
	public static final int material_emphasis_disabled = 2131165828;
	public static final int material_emphasis_high_type = 2131165829;
	public static final int material_emphasis_medium = 2131165830;
	public static final int material_text_view_test_line_height = 2131165831;
	public static final int material_text_view_test_line_height_override = 2131165832;
	/**
	 * The four alert-dialog inset fields are blank finals holding 2131165858 through 2131165861.
	 * The constant mtrl_alert_dialog_picker_background_inset follows at 2131165862, continuing the
	 * count.
	 */
	public static final int mtrl_alert_dialog_background_inset_bottom;
	public static final int mtrl_alert_dialog_background_inset_end;
	public static final int mtrl_alert_dialog_background_inset_start;
	public static final int mtrl_alert_dialog_background_inset_top;
	public static final int mtrl_alert_dialog_picker_background_inset = 2131165862;
	/**
	 * Four badge blank finals take 2131165863 to 2131165866. mtrl_badge_text_size keeps the
	 * constant 2131165867, and mtrl_badge_with_text_radius returns to the static block at
	 * 2131165868.
	 */
	public static final int mtrl_badge_horizontal_edge_offset;
	public static final int mtrl_badge_long_text_horizontal_padding;
	public static final int mtrl_badge_radius;
	public static final int mtrl_badge_text_horizontal_edge_offset;
	public static final int mtrl_badge_text_size = 2131165867;
	public static final int mtrl_badge_with_text_radius;
	/**
	 * The two bottom app bar fab fields without initializers hold 2131165869 and 2131165870 in the
	 * static block. The cradle constants continue at 2131165871.
	 */
	public static final int mtrl_bottomappbar_fabOffsetEndMode;
	public static final int mtrl_bottomappbar_fab_bottom_margin;
	public static final int mtrl_bottomappbar_fab_cradle_margin = 2131165871;
	public static final int mtrl_bottomappbar_fab_cradle_rounded_corner_radius = 2131165872;
	public static final int mtrl_bottomappbar_fab_cradle_vertical_offset = 2131165873;
	public static final int mtrl_bottomappbar_height = 2131165874;
	/**
	 * The mtrl_btn_ entries form an unbroken run of 22 constants, 2131165875 to 2131165896, each
	 * exactly one above the field before. No blank final falls inside this run.
	 */
	public static final int mtrl_btn_corner_radius = 2131165875;
	public static final int mtrl_btn_dialog_btn_min_width = 2131165876;
	public static final int mtrl_btn_disabled_elevation = 2131165877;
	public static final int mtrl_btn_disabled_z = 2131165878;
	public static final int mtrl_btn_elevation = 2131165879;
	public static final int mtrl_btn_focused_z = 2131165880;
	public static final int mtrl_btn_hovered_z = 2131165881;
	public static final int mtrl_btn_icon_btn_padding_left = 2131165882;
	public static final int mtrl_btn_icon_padding = 2131165883;
	public static final int mtrl_btn_inset = 2131165884;
	public static final int mtrl_btn_letter_spacing = 2131165885;
	public static final int mtrl_btn_padding_bottom = 2131165886;
	public static final int mtrl_btn_padding_left = 2131165887;
	public static final int mtrl_btn_padding_right = 2131165888;
	public static final int mtrl_btn_padding_top = 2131165889;
	public static final int mtrl_btn_pressed_z = 2131165890;
	public static final int mtrl_btn_stroke_size = 2131165891;
	public static final int mtrl_btn_text_btn_icon_padding = 2131165892;
	public static final int mtrl_btn_text_btn_padding_left = 2131165893;
	public static final int mtrl_btn_text_btn_padding_right = 2131165894;
	public static final int mtrl_btn_text_size = 2131165895;
	public static final int mtrl_btn_z = 2131165896;
	public static final int mtrl_calendar_action_height = 2131165897;
	public static final int mtrl_calendar_action_padding = 2131165898;
	/**
	 * Calendar fields switch forms often. 2131165899 and 2131165900 are assigned in the static
	 * block, mtrl_calendar_day_corner is the constant 2131165901, and mtrl_calendar_day_height
	 * goes back to the static block at 2131165902. A new calendar entry has to be placed by its
	 * number, checking both this list and the static block, to keep values ascending.
	 */
	public static final int mtrl_calendar_bottom_padding;
	public static final int mtrl_calendar_content_padding;
	public static final int mtrl_calendar_day_corner = 2131165901;
	public static final int mtrl_calendar_day_height;
	public static final int mtrl_calendar_day_horizontal_padding = 2131165903;
	public static final int mtrl_calendar_day_today_stroke = 2131165904;
	public static final int mtrl_calendar_day_vertical_padding = 2131165905;
	public static final int mtrl_calendar_day_width;
	public static final int mtrl_calendar_days_of_week_height;
	public static final int mtrl_calendar_dialog_background_inset;
	public static final int mtrl_calendar_header_content_padding = 2131165909;
	public static final int mtrl_calendar_header_content_padding_fullscreen = 2131165910;
	public static final int mtrl_calendar_header_divider_thickness = 2131165911;
	public static final int mtrl_calendar_header_height = 2131165912;
	public static final int mtrl_calendar_header_height_fullscreen = 2131165913;
	public static final int mtrl_calendar_header_selection_line_height = 2131165914;
	public static final int mtrl_calendar_header_text_padding = 2131165915;
	public static final int mtrl_calendar_header_toggle_margin_bottom = 2131165916;
	public static final int mtrl_calendar_header_toggle_margin_top = 2131165917;
	public static final int mtrl_calendar_landscape_header_width = 2131165918;
	/**
	 * Six consecutive blank finals, 2131165919 through 2131165924, run from here to the navigation
	 * top padding. The constant run resumes at 2131165925.
	 */
	public static final int mtrl_calendar_maximum_default_fullscreen_minor_axis;
	public static final int mtrl_calendar_month_horizontal_padding;
	public static final int mtrl_calendar_month_vertical_padding;
	public static final int mtrl_calendar_navigation_bottom_padding;
	public static final int mtrl_calendar_navigation_height;
	public static final int mtrl_calendar_navigation_top_padding;
	/**
	 * Constants from here through mtrl_calendar_year_width cover 2131165925 to 2131165937,
	 * thirteen consecutive values.
	 */
	public static final int mtrl_calendar_pre_l_text_clip_padding = 2131165925;
	public static final int mtrl_calendar_selection_baseline_to_top_fullscreen = 2131165926;
	public static final int mtrl_calendar_selection_text_baseline_to_bottom = 2131165927;
	public static final int mtrl_calendar_selection_text_baseline_to_bottom_fullscreen = 2131165928;
	public static final int mtrl_calendar_selection_text_baseline_to_top = 2131165929;
	public static final int mtrl_calendar_text_input_padding_top = 2131165930;
	public static final int mtrl_calendar_title_baseline_to_top = 2131165931;
	public static final int mtrl_calendar_title_baseline_to_top_fullscreen = 2131165932;
	public static final int mtrl_calendar_year_corner = 2131165933;
	public static final int mtrl_calendar_year_height = 2131165934;
	public static final int mtrl_calendar_year_horizontal_padding = 2131165935;
	public static final int mtrl_calendar_year_vertical_padding = 2131165936;
	public static final int mtrl_calendar_year_width = 2131165937;
	/**
	 * The checked-icon pair is assigned 2131165938 and 2131165939 in the static block. The card
	 * constants that follow start at 2131165940.
	 */
	public static final int mtrl_card_checked_icon_margin;
	public static final int mtrl_card_checked_icon_size;
	public static final int mtrl_card_corner_radius = 2131165940;
	public static final int mtrl_card_dragged_z = 2131165941;
	public static final int mtrl_card_elevation = 2131165942;
	public static final int mtrl_card_spacing = 2131165943;
	public static final int mtrl_chip_pressed_translation_z = 2131165944;
	public static final int mtrl_chip_text_size = 2131165945;
	/**
	 * Blank finals at 2131165946 and 2131165947 come first.
	 * mtrl_exposed_dropdown_menu_popup_vertical_offset keeps the constant 2131165948, and the
	 * vertical padding returns to the static block at 2131165949.
	 */
	public static final int mtrl_edittext_rectangle_top_offset;
	public static final int mtrl_exposed_dropdown_menu_popup_elevation;
	public static final int mtrl_exposed_dropdown_menu_popup_vertical_offset = 2131165948;
	public static final int mtrl_exposed_dropdown_menu_popup_vertical_padding;
	/**
	 * The extended fab entries are all constants, seventeen of them from 2131165950 to 2131165966.
	 * mtrl_fab_elevation follows at 2131165967.
	 */
	public static final int mtrl_extended_fab_bottom_padding = 2131165950;
	public static final int mtrl_extended_fab_corner_radius = 2131165951;
	public static final int mtrl_extended_fab_disabled_elevation = 2131165952;
	public static final int mtrl_extended_fab_disabled_translation_z = 2131165953;
	public static final int mtrl_extended_fab_elevation = 2131165954;
	public static final int mtrl_extended_fab_end_padding = 2131165955;
	public static final int mtrl_extended_fab_end_padding_icon = 2131165956;
	public static final int mtrl_extended_fab_icon_size = 2131165957;
	public static final int mtrl_extended_fab_icon_text_spacing = 2131165958;
	public static final int mtrl_extended_fab_min_height = 2131165959;
	public static final int mtrl_extended_fab_min_width = 2131165960;
	public static final int mtrl_extended_fab_start_padding = 2131165961;
	public static final int mtrl_extended_fab_start_padding_icon = 2131165962;
	public static final int mtrl_extended_fab_top_padding = 2131165963;
	public static final int mtrl_extended_fab_translation_z_base = 2131165964;
	public static final int mtrl_extended_fab_translation_z_hovered_focused = 2131165965;
	public static final int mtrl_extended_fab_translation_z_pressed = 2131165966;
	public static final int mtrl_fab_elevation = 2131165967;
	/**
	 * Blank final 2131165968, between mtrl_fab_elevation (2131165967) and the fab translation
	 * constant 2131165969. Reading it, like any blank final here, triggers initialization of this
	 * class if it has not yet run, which executes the whole static block.
	 */
	public static final int mtrl_fab_min_touch_target;
	public static final int mtrl_fab_translation_z_hovered_focused = 2131165969;
	public static final int mtrl_fab_translation_z_pressed = 2131165970;
	/**
	 * Ripple alpha entries are constants in two groups of four: high at 2131165971 to 2131165974
	 * and low at 2131165976 to 2131165979. mtrl_large_touch_target takes 2131165975 between them,
	 * matching its place in the list.
	 */
	public static final int mtrl_high_ripple_default_alpha = 2131165971;
	public static final int mtrl_high_ripple_focused_alpha = 2131165972;
	public static final int mtrl_high_ripple_hovered_alpha = 2131165973;
	public static final int mtrl_high_ripple_pressed_alpha = 2131165974;
	public static final int mtrl_large_touch_target = 2131165975;
	public static final int mtrl_low_ripple_default_alpha = 2131165976;
	public static final int mtrl_low_ripple_focused_alpha = 2131165977;
	public static final int mtrl_low_ripple_hovered_alpha = 2131165978;
	public static final int mtrl_low_ripple_pressed_alpha = 2131165979;
	public static final int mtrl_min_touch_target_size = 2131165980;
	public static final int mtrl_navigation_elevation = 2131165981;
	public static final int mtrl_navigation_item_horizontal_padding = 2131165982;
	public static final int mtrl_navigation_item_icon_padding = 2131165983;
	public static final int mtrl_navigation_item_icon_size = 2131165984;
	public static final int mtrl_navigation_item_shape_horizontal_margin = 2131165985;
	public static final int mtrl_navigation_item_shape_vertical_margin = 2131165986;
	public static final int mtrl_shape_corner_size_large_component = 2131165987;
	public static final int mtrl_shape_corner_size_medium_component = 2131165988;
	/**
	 * This small-component field is a blank final at 2131165989, while its large and medium
	 * siblings are constants at 2131165987 and 2131165988. Anything that needs a compile-time
	 * constant, such as a case label, can use the siblings but not this one.
	 */
	public static final int mtrl_shape_corner_size_small_component;
	public static final int mtrl_slider_halo_radius = 2131165990;
	public static final int mtrl_slider_label_padding;
	public static final int mtrl_slider_label_radius = 2131165992;
	public static final int mtrl_slider_label_square_side = 2131165993;
	public static final int mtrl_slider_thumb_elevation = 2131165994;
	public static final int mtrl_slider_thumb_radius = 2131165995;
	public static final int mtrl_slider_track_height = 2131165996;
	/**
	 * The last three slider fields are blank finals, 2131165997 to 2131165999. They follow the
	 * slider track height constant 2131165996.
	 */
	public static final int mtrl_slider_track_side_padding;
	public static final int mtrl_slider_track_top;
	public static final int mtrl_slider_widget_height;
	/**
	 * The snackbar entries alternate forms: this one is the constant 2131166000, the background
	 * corner radius is assigned 2131166001 in the static block, and the next two are constants
	 * again.
	 */
	public static final int mtrl_snackbar_action_text_color_alpha = 2131166000;
	public static final int mtrl_snackbar_background_corner_radius;
	public static final int mtrl_snackbar_background_overlay_color_alpha = 2131166002;
	public static final int mtrl_snackbar_margin = 2131166003;
	/**
	 * Blank final at 2131166004. It is the single static-block value between mtrl_snackbar_margin
	 * (2131166003) and the text input corner radius constants.
	 */
	public static final int mtrl_switch_thumb_elevation;
	public static final int mtrl_textinput_box_corner_radius_medium = 2131166005;
	public static final int mtrl_textinput_box_corner_radius_small = 2131166006;
	/**
	 * Four text input blank finals hold 2131166007 through 2131166010, from the label cutout
	 * padding to the counter start margin. The icon margin constants resume at 2131166011.
	 */
	public static final int mtrl_textinput_box_label_cutout_padding;
	public static final int mtrl_textinput_box_stroke_width_default;
	public static final int mtrl_textinput_box_stroke_width_focused;
	public static final int mtrl_textinput_counter_margin_start;
	public static final int mtrl_textinput_end_icon_margin_start = 2131166011;
	public static final int mtrl_textinput_outline_box_expanded_padding = 2131166012;
	public static final int mtrl_textinput_start_icon_margin_end = 2131166013;
	public static final int mtrl_toolbar_default_height = 2131166014;
	/**
	 * The tooltip arrow size is a blank final at 2131166015, while the other mtrl_tooltip_ entries
	 * are constants from 2131166016 to 2131166019.
	 */
	public static final int mtrl_tooltip_arrowSize;
	public static final int mtrl_tooltip_cornerSize = 2131166016;
	public static final int mtrl_tooltip_minHeight = 2131166017;
	public static final int mtrl_tooltip_minWidth = 2131166018;
	public static final int mtrl_tooltip_padding = 2131166019;
	/**
	 * At 2131166020 this is the last blank final in declaration order, and its assignment is the
	 * last statement in the static block.
	 */
	public static final int mtrl_transition_shared_axis_slide_distance;
	/**
	 * notification_ entries fill 2131166021 to 2131166035 with fifteen constants, continuing
	 * directly from the blank final just above.
	 */
	public static final int notification_action_icon_size = 2131166021;
	public static final int notification_action_text_size = 2131166022;
	public static final int notification_big_circle_margin = 2131166023;
	public static final int notification_content_margin_start = 2131166024;
	public static final int notification_large_icon_height = 2131166025;
	public static final int notification_large_icon_width = 2131166026;
	public static final int notification_main_column_padding_top = 2131166027;
	public static final int notification_media_narrow_margin = 2131166028;
	public static final int notification_right_icon_size = 2131166029;
	public static final int notification_right_side_padding_top = 2131166030;
	public static final int notification_small_icon_background_padding = 2131166031;
	public static final int notification_small_icon_size_as_large = 2131166032;
	public static final int notification_subtext_size = 2131166033;
	public static final int notification_top_pad = 2131166034;
	public static final int notification_top_pad_large_text = 2131166035;
	/**
	 * This holds 2131166278, well above the last notification value 2131166035. The tooltip_
	 * entries after it start at 2131166292.
	 */
	public static final int test_mtrl_calendar_day_cornerSize = 2131166278;
	public static final int tooltip_corner_radius = 2131166292;
	public static final int tooltip_horizontal_padding = 2131166293;
	public static final int tooltip_margin = 2131166294;
	public static final int tooltip_precise_anchor_extra_offset = 2131166295;
	public static final int tooltip_precise_anchor_threshold = 2131166296;
	public static final int tooltip_vertical_padding = 2131166297;
	public static final int tooltip_y_offset_non_touch = 2131166298;
	/**
	 * At 2131166299 this is the largest value in the table, ending the eight-field tooltip run
	 * that began at 2131166292.
	 */
	public static final int tooltip_y_offset_touch = 2131166299;

	// Set at class initialization, so these ids are not compile-time constants
	static {
		// Each blank final above gets exactly one assignment here; dropping one or adding a second
		// is a compile error. The block runs once, when the class is first initialized. Reading
		// one of these fields triggers that, while reading a constant does not, since its value is
		// already compiled into the caller. A read of a blank final during a circular
		// initialization, before its assignment runs, would see 0.
		design_appbar_elevation = 2131165710;
		design_bottom_navigation_active_item_max_width = 2131165711;
		design_bottom_navigation_active_item_min_width = 2131165712;
		design_bottom_navigation_height = 2131165715;
		design_bottom_navigation_icon_size = 2131165716;
		design_bottom_navigation_item_max_width = 2131165717;
		design_bottom_navigation_item_min_width = 2131165718;
		design_bottom_navigation_margin = 2131165719;
		design_bottom_navigation_shadow_height = 2131165720;
		design_bottom_sheet_peek_height_min = 2131165724;
		design_fab_size_mini = 2131165728;
		design_fab_size_normal = 2131165729;
		design_navigation_icon_size = 2131165734;
		design_navigation_separator_vertical_padding = 2131165739;
		design_snackbar_padding_vertical = 2131165748;
		design_snackbar_padding_vertical_2lines = 2131165749;
		design_tab_scrollable_min_width = 2131165752;
		design_tab_text_size_2line = 2131165754;
		design_textinput_caption_translate_y = 2131165755;
		// Assignments follow the same order as the declarations, so their values also ascend down
		// the block, from 2131165710 at the top to 2131166020 at the end. A new blank final's
		// assignment goes at the point its value fits.
		mtrl_alert_dialog_background_inset_bottom = 2131165858;
		mtrl_alert_dialog_background_inset_end = 2131165859;
		mtrl_alert_dialog_background_inset_start = 2131165860;
		mtrl_alert_dialog_background_inset_top = 2131165861;
		mtrl_badge_horizontal_edge_offset = 2131165863;
		mtrl_badge_long_text_horizontal_padding = 2131165864;
		mtrl_badge_radius = 2131165865;
		mtrl_badge_text_horizontal_edge_offset = 2131165866;
		mtrl_badge_with_text_radius = 2131165868;
		mtrl_bottomappbar_fabOffsetEndMode = 2131165869;
		mtrl_bottomappbar_fab_bottom_margin = 2131165870;
		mtrl_calendar_bottom_padding = 2131165899;
		mtrl_calendar_content_padding = 2131165900;
		mtrl_calendar_day_height = 2131165902;
		mtrl_calendar_day_width = 2131165906;
		mtrl_calendar_days_of_week_height = 2131165907;
		mtrl_calendar_dialog_background_inset = 2131165908;
		mtrl_calendar_maximum_default_fullscreen_minor_axis = 2131165919;
		mtrl_calendar_month_horizontal_padding = 2131165920;
		mtrl_calendar_month_vertical_padding = 2131165921;
		mtrl_calendar_navigation_bottom_padding = 2131165922;
		mtrl_calendar_navigation_height = 2131165923;
		mtrl_calendar_navigation_top_padding = 2131165924;
		mtrl_card_checked_icon_margin = 2131165938;
		mtrl_card_checked_icon_size = 2131165939;
		mtrl_edittext_rectangle_top_offset = 2131165946;
		mtrl_exposed_dropdown_menu_popup_elevation = 2131165947;
		mtrl_exposed_dropdown_menu_popup_vertical_padding = 2131165949;
		mtrl_fab_min_touch_target = 2131165968;
		mtrl_shape_corner_size_small_component = 2131165989;
		mtrl_slider_label_padding = 2131165991;
		mtrl_slider_track_side_padding = 2131165997;
		mtrl_slider_track_top = 2131165998;
		mtrl_slider_widget_height = 2131165999;
		mtrl_snackbar_background_corner_radius = 2131166001;
		mtrl_switch_thumb_elevation = 2131166004;
		mtrl_textinput_box_label_cutout_padding = 2131166007;
		mtrl_textinput_box_stroke_width_default = 2131166008;
		mtrl_textinput_box_stroke_width_focused = 2131166009;
		mtrl_textinput_counter_margin_start = 2131166010;
		mtrl_tooltip_arrowSize = 2131166015;
		// After this statement the static block ends. Every field then holds its final value for
		// the rest of the run.
		mtrl_transition_shared_axis_slide_distance = 2131166020;
	}
}
