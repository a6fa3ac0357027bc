package resources;

import com.lanmenix.talnoren.R;

/**
 * Layout resource IDs of the support library copies, taken from the app's R (only the names the
 * dialog classes in use read).
 */
public final class LayoutRes {
    public static final int color_progress_dialog_rotating = R.layout.color_progress_dialog_rotating;
}
