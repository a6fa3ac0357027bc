package resources;

/**
 * Boolean resource IDs. The values must match the packaged resource table.
 */
public final class BoolRes {

    public static final int abc_action_bar_embed_tabs = 2131034112;

    public static final int abc_allow_stacked_button_bar = 2131034113;

    public static final int abc_config_actionMenuItemAllCaps = 2131034114;

    public static final int color_button_anim_enable = 2131034115;

    public static final int color_config_actionMenuItemAllCaps = 2131034116;

    public static final int color_switch_theme_enable = 2131034117;

    public static final int config_materialPreferenceIconSpaceReserved = 2131034118;

    public static final int is_dialog_preference_immersive = 2131034120;

    public static final int list_status_white_enabled = 2131034121;

    public static final int mtrl_btn_textappearance_all_caps = 2131034122;

    public static final int oppo_actionbar_animatetab_transparent = 2131034123;
}
