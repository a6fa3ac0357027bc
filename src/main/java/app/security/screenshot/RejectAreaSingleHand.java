package app.security.screenshot;

import com.coloros.screenshot.screenshot.area.AreaScreenshotHelper;
import com.coloros.screenshot.screenshot.core.ScreenshotContext;

public class RejectAreaSingleHand extends RejectSingleHand {
    public RejectAreaSingleHand(ScreenshotContext context, String name, int code) {
        super(context, name, code);
    }

    @Override
    public boolean isRejected() {
        // Only area screenshots are refused; a full screenshot is cropped instead.
        return AreaScreenshotHelper.getInstance().isFromThreeFingers() && super.isRejected();
    }

    @Override
    public String getClassName() {
        return "RejectAreaSingleHand";
    }
}
