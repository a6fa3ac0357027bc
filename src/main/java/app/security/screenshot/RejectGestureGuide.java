/*
 * Reject check that refuses the screenshot while the gesture guide panel is showing.
 */
package app.security.screenshot;

import com.coloros.screenshot.guide.ui.GuidePanelType;
import com.coloros.screenshot.screenshot.core.ScreenshotContext;

public class RejectGestureGuide extends RejectBase {
    public RejectGestureGuide(ScreenshotContext context, String name, int code) {
        super(context, name, code);
    }

    @Override
    public boolean isRejected() {
        return GuidePanelType.GESTURE_GUIDE.isShowing();
    }

    @Override
    public String getClassName() {
        return "RejectSplitWindow";
    }
}
