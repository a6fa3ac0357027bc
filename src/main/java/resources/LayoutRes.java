package resources;

import com.lanmenix.talnoren.R;

/**
 * Layout resource IDs of the support library copies, taken from the app's R (only the names the
 * dialog classes in use read).
 */
public final class LayoutRes {
    public static final int color_progress_dialog_rotating = R.layout.color_progress_dialog_rotating;

    public static final int color_full_page_statement = R.layout.color_full_page_statement;

    public static final int color_progress_dialog_horizontal = R.layout.color_progress_dialog_horizontal;

    public static final int color_search_view_animate_layout = R.layout.color_search_view_animate_layout;

    public static final int color_security_alert_dialog = R.layout.color_security_alert_dialog;

    public static final int oppo_time_picker = R.layout.oppo_time_picker;
}
