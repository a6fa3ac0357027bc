package resources;

/**
 * Interpolator resource IDs. The values must match the packaged resource table.
 */
public final class InterpolatorRes {

    public static final int android_alert_dialog_enter = 2131427328;

    public static final int android_alert_dialog_exit = 2131427329;

    public static final int android_decelerate_quint = 2131427330;

    /**
     * The suffixes _0 and _1 name separate resources and must stay in step with the resource
     * files.
     */
    public static final int btn_checkbox_checked_mtrl_animation_interpolator_0 = 2131427331;

    public static final int btn_checkbox_checked_mtrl_animation_interpolator_1 = 2131427332;

    public static final int btn_checkbox_unchecked_mtrl_animation_interpolator_0 = 2131427333;

    public static final int btn_checkbox_unchecked_mtrl_animation_interpolator_1 = 2131427334;

    public static final int btn_radio_to_off_mtrl_animation_interpolator_0 = 2131427335;

    public static final int btn_radio_to_on_mtrl_animation_interpolator_0 = 2131427336;

    public static final int color_activity_close_slide = 2131427337;

    public static final int color_activity_open_slide = 2131427338;

    public static final int color_task_scale_down = 2131427339;

    public static final int color_task_scale_up = 2131427340;

    public static final int color_task_slide = 2131427341;

    /**
     * This name and the mtrl_ one below are two separate resources with two separate IDs.
     */
    public static final int fast_out_slow_in = 2131427342;

    public static final int mtrl_fast_out_linear_in = 2131427343;

    public static final int mtrl_fast_out_slow_in = 2131427344;

    public static final int mtrl_linear = 2131427345;

    public static final int mtrl_linear_out_slow_in = 2131427346;

    public static final int oppo_close_slide_enter_alpha_interpolator = 2131427347;

    public static final int oppo_close_slide_enter_translate_interpolator = 2131427348;

    public static final int oppo_close_slide_exit_alpha_interpolator = 2131427349;

    /**
     * Curve resources live in this same class.
     */
    public static final int oppo_curve_ease = 2131427350;

    public static final int oppo_curve_opacity_inout = 2131427351;

    public static final int oppo_decelerate_cubic = 2131427352;

    public static final int oppo_open_slide_alpha_interpolator = 2131427353;

    public static final int oppo_open_slide_translate_interpolator = 2131427354;

    public static final int oppo_push_down_interpolator = 2131427355;

    public static final int oppo_push_up_interpolator = 2131427356;

    public static final int oppo_slide_interpolator = 2131427357;
}
