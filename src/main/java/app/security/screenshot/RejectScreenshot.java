package app.security.screenshot;

import com.coloros.screenshot.screenshot.area.AreaScreenshotHelper;
import com.coloros.screenshot.screenshot.core.ScreenshotContext;

public class RejectScreenshot extends RejectBase {
    public RejectScreenshot(ScreenshotContext context, String name, int code) {
        super(context, name, code);
    }

    @Override
    public boolean isRejected() {
        // Rejected while the area screenshot UI is suspended.
        return AreaScreenshotHelper.getInstance().isSuspended();
    }

    @Override
    public String getClassName() {
        return "RejectScreenshot";
    }
}
