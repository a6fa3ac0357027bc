package resources;

/**
 * Color resource IDs. The values must match the resource table packaged with the app.
 */
public final class ColorRes {

    /**
     * The spelling of these names must stay as it is, because it has to match the resource names.
     */
    public static final int color_lunar_mounth = 2130903041;

    public static final int color_number_keyboard_letters = 2130903042;

    public static final int color_security_numeric_keyboard_special_symbol = 2130903043;

    public static final int color_solor_mounth = 2130903044;

    public static final int color_theme_arrays_first = 2130903045;

    public static final int color_theme_arrays_fourth = 2130903046;

    public static final int color_theme_arrays_second = 2130903047;

    public static final int color_theme_arrays_single = 2130903048;

    public static final int color_theme_arrays_third = 2130903049;

    public static final int normal_touchsearch_keys = 2130903052;

    public static final int oppo_time_picker_ampm = 2130903053;

    public static final int special_touchsearch_keys = 2130903055;

    public static final int union_touchsearch_keys = 2130903056;
}
