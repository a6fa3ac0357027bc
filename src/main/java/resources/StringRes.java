package resources;

import com.lanmenix.talnoren.R;

/**
 * String resource IDs of the support library copies, taken from the app's R.
 */
public final class StringRes {
    public static final int color_allow_text = R.string.color_allow_text;

    public static final int color_hour = R.string.color_hour;

    public static final int color_minute = R.string.color_minute;

    public static final int color_reject_text = R.string.color_reject_text;

    public static final int color_search_view_cancel = R.string.color_search_view_cancel;

    public static final int color_security_alertdailog_privacy = R.string.color_security_alertdailog_privacy;

    public static final int color_security_alertdailog_statement = R.string.color_security_alertdailog_statement;

    public static final int picker_talkback_tip = R.string.picker_talkback_tip;

    public static final int switch_loading = R.string.switch_loading;

    public static final int switch_off = R.string.switch_off;

    public static final int switch_on = R.string.switch_on;
}
