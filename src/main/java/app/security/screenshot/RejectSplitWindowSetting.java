/*
 * Reject check that refuses the screenshot while the window system reports split-screen mode.
 */
package app.security.screenshot;

import app.shot.system.WindowCompat;
import com.coloros.screenshot.screenshot.core.ScreenshotContext;

public class RejectSplitWindowSetting extends RejectBase {
    public RejectSplitWindowSetting(ScreenshotContext context, String name, int code) {
        super(context, name, code);
    }

    @Override
    public boolean isRejected() {
        return WindowCompat.isInSplitScreenMode();
    }

    @Override
    public String getClassName() {
        return "RejectSplitWindow";
    }
}
