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
}
