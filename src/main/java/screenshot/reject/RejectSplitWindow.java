/*
 * Reject rule active while WindowCompat reports split-screen mode. Its class name matches
 * RejectDragOffset's "RejectUnsupported", so both build their log tag from the same name.
 */
package screenshot.reject;

import app.shot.system.WindowCompat;

import com.coloros.screenshot.common.core.ScreenshotComponent;

public class RejectSplitWindow<T extends ScreenshotComponent> extends RejectRule {

    @Override
    public boolean isRejected() {
        return WindowCompat.isInSplitScreenMode();
    }

    public RejectSplitWindow(ScreenshotComponent target, String displayName, int priority) {
        super(target, displayName, priority);
    }

    @Override
    public String getClassName() {
        return "RejectUnsupported";
    }
}
