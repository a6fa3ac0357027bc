package resources;

import com.lanmenix.talnoren.R;

/**
 * View id resource IDs of the support library copies, taken from the app's R (only the names the
 * dialog classes in use read).
 */
public final class IdRes {
    public static final int alertTitle = R.id.alertTitle;

    public static final int body = R.id.body;

    public static final int parentPanel = R.id.parentPanel;

    public static final int amPm = R.id.amPm;

    public static final int animated_cancel_button = R.id.animated_cancel_button;

    public static final int animated_hint = R.id.animated_hint;

    public static final int animated_hint_layout = R.id.animated_hint_layout;

    public static final int animated_search_icon = R.id.animated_search_icon;

    public static final int animated_search_view = R.id.animated_search_view;

    public static final int assignment = R.id.assignment;

    public static final int btn_confirm = R.id.btn_confirm;

    public static final int cancel_divider = R.id.cancel_divider;

    public static final int color_preference = R.id.color_preference;

    public static final int color_preference_widget_jump = R.id.color_preference_widget_jump;

    public static final int color_security_alertdailog_checkbox = R.id.color_security_alertdailog_checkbox;

    public static final int color_security_alertdailog_message = R.id.color_security_alertdailog_message;

    public static final int color_security_alertdialog_statement = R.id.color_security_alertdialog_statement;

    public static final int color_statusText1 = R.id.color_statusText1;

    public static final int color_statusText2 = R.id.color_statusText2;

    public static final int color_statusText3 = R.id.color_statusText3;

    public static final int hour = R.id.hour;

    public static final int img_privacy_icon = R.id.img_privacy_icon;

    public static final int minute = R.id.minute;

    public static final int minute_layout = R.id.minute_layout;

    public static final int oppo_category_root = R.id.oppo_category_root;

    public static final int oppo_category_top_divider = R.id.oppo_category_top_divider;

    public static final int oppo_timepicker_hour_text = R.id.oppo_timepicker_hour_text;

    public static final int oppo_timepicker_minute_text = R.id.oppo_timepicker_minute_text;

    public static final int progress = R.id.progress;

    public static final int scroll_text = R.id.scroll_text;

    public static final int search_close_btn = R.id.search_close_btn;

    public static final int switchWidget = R.id.switchWidget;

    public static final int text_field1 = R.id.text_field1;

    public static final int txt_exit = R.id.txt_exit;

    public static final int txt_statement = R.id.txt_statement;
}
