package app.security.screenshot;

import com.coloros.screenshot.guide.ui.GuidePanelType;
import com.coloros.screenshot.screenshot.area.AreaScreenshotHelper;
import com.coloros.screenshot.screenshot.core.ScreenshotContext;

public class RejectAreaTouchChecking extends RejectBase {
    public RejectAreaTouchChecking(ScreenshotContext context, String name, int code) {
        super(context, name, code);
    }

    @Override
    public boolean isRejected() {
        // An area screenshot is refused while the gesture guide checks the user's touches.
        return AreaScreenshotHelper.getInstance().isFromThreeFingers() && GuidePanelType.GESTURE_GUIDE.isShowing();
    }

    @Override
    public String getClassName() {
        return "RejectAreaTouchChecking";
    }
}
