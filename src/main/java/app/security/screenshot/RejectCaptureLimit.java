package app.security.screenshot;

import app.feature.LongShotConfig;
import com.coloros.screenshot.screenshot.core.ScreenshotContext;

public class RejectCaptureLimit extends RejectBase {
    public RejectCaptureLimit(ScreenshotContext context, String name, int code) {
        super(context, name, code);
    }

    @Override
    public boolean isRejected() {
        // Also covers restarts, which start() lets through without counting.
        return this.context.getCaptureCount() >= LongShotConfig.TimingParams.CAPTURE_LIMIT.getValue();
    }

    @Override
    public String getClassName() {
        return "RejectCaptureLimit";
    }
}
