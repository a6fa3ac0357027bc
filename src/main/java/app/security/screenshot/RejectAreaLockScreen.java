package app.security.screenshot;

import com.coloros.screenshot.screenshot.area.AreaForceImmersiveHelper;
import com.coloros.screenshot.screenshot.area.AreaScreenshotHelper;
import com.coloros.screenshot.screenshot.core.ScreenshotContext;

public class RejectAreaLockScreen extends RejectBase {
    public RejectAreaLockScreen(ScreenshotContext context, String name, int code) {
        super(context, name, code);
    }

    @Override
    public boolean isRejected() {
        // On the lock screen the area UI forces immersive mode (AreaForceImmersiveHelper); it is
        // refused there only where immersive is never forced.
        return AreaScreenshotHelper.getInstance().isFromThreeFingers() && AreaForceImmersiveHelper.isNeverForced()
                && AreaForceImmersiveHelper.isInLockScreen(tag, context);
    }

    @Override
    public String getClassName() {
        return "RejectAreaLockScreen";
    }
}
