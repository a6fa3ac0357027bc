package resources;

/**
 * Integer resource IDs. Despite the class name, many entries are counts, line limits or
 * identifiers rather than durations.
 */
public final class DurationRes {

    /**
     * Each value must match the packaged resource table, so never edit one by hand.
     */
    public static final int abc_config_activityDefaultDur = 2131361792;

    public static final int abc_config_activityShortDur = 2131361793;

    public static final int app_bar_elevation_anim_duration = 2131361794;

    public static final int bottom_sheet_slide_duration = 2131361803;

    public static final int cancel_button_image_alpha = 2131361804;

    /**
     * This is a line-count limit, not a time.
     */
    public static final int color_floating_button_item_label_label_text_max_line = 2131361814;

    public static final int colorAppBarElevationAnimDuration = 2131361805;

    /**
     * These numbered identifiers are plain integer resources. Their meaning lies in the resource
     * files.
     */
    public static final int colorFifthIdentifier = 2131361806;

    public static final int colorFirstIdentifier = 2131361807;

    public static final int colorFourthIdentifier = 2131361808;

    public static final int colorSecondIdentifier = 2131361809;

    public static final int colorSixthIdentifier = 2131361810;

    public static final int colorThirdIdentifier = 2131361811;

    public static final int color__keyboard_type_security = 2131361812;

    public static final int color__keyboard_type_unlock = 2131361813;

    public static final int color_snack_bar_action_text_max_lines = 2131361815;

    public static final int config_tooltipAnimTime = 2131361819;

    public static final int design_snackbar_text_max_lines = 2131361820;

    public static final int design_tab_indicator_anim_duration_ms = 2131361821;

    public static final int hide_password_duration = 2131361828;

    /**
     * This is a character limit, not a duration.
     */
    public static final int mtrl_badge_max_character_count = 2131361829;

    public static final int mtrl_btn_anim_delay_ms = 2131361830;

    public static final int mtrl_btn_anim_duration_ms = 2131361831;

    public static final int mtrl_calendar_header_orientation = 2131361832;

    public static final int mtrl_calendar_selection_text_lines = 2131361833;

    public static final int mtrl_calendar_year_selector_span = 2131361834;

    public static final int mtrl_card_anim_delay_ms = 2131361835;

    public static final int mtrl_card_anim_duration_ms = 2131361836;

    public static final int mtrl_chip_anim_duration = 2131361837;

    public static final int mtrl_tab_indicator_anim_duration_ms = 2131361838;

    public static final int oppo_animation_time_flashing = 2131361839;

    public static final int oppo_animation_time_loop = 2131361840;

    public static final int oppo_animation_time_moment = 2131361841;

    public static final int oppo_animation_time_move = 2131361842;

    public static final int oppo_animation_time_move_fast = 2131361843;

    public static final int oppo_animation_time_move_slow = 2131361844;

    public static final int oppo_animation_time_move_veryfast = 2131361845;

    public static final int oppo_animation_time_move_veryslow = 2131361846;

    public static final int oppo_touchsearch_popupwin_default_top_mincoordinate = 2131361847;

    /**
     * The show and hide password times are separate resources and can differ.
     */
    public static final int show_password_duration = 2131361856;

    public static final int status_bar_notification_info_maxnum = 2131361857;

    public static final int support_abc_config_activityDefaultDur = 2131361858;

    public static final int support_abc_config_activityShortDur = 2131361859;
}
