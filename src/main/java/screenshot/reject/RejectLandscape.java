/*
 * Reject rule that reports rejection whenever the target component says it is in landscape.
 */
package screenshot.reject;

import com.coloros.screenshot.common.core.ScreenshotComponent;

public class RejectLandscape<T extends ScreenshotComponent> extends RejectRule {

    @Override
    public boolean isRejected() {
        return target.isLandscape();
    }

    public RejectLandscape(ScreenshotComponent target, String displayName, int priority) {
        super(target, displayName, priority);
    }

    @Override
    public String getClassName() {
        return "RejectLandscape";
    }
}
