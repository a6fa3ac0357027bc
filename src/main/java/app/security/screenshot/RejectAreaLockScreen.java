package app.security.screenshot;

import com.coloros.screenshot.screenshot.area.AreaScreenshotHelper;
import com.coloros.screenshot.screenshot.core.ScreenshotContext;

public class RejectAreaLockScreen extends RejectBase {
    public RejectAreaLockScreen(ScreenshotContext context, String name, int code) {
        super(context, name, code);
    }

    @Override
    public boolean isRejected() {
        // An area screenshot is refused while the device is locked.
        return AreaScreenshotHelper.getInstance().isFromThreeFingers() && this.context.getKeyguardManager() != null
                && this.context.getKeyguardManager().isDeviceLocked();
    }

    @Override
    public String getClassName() {
        return "RejectAreaLockScreen";
    }
}
