package screenshot.reject;

import android.view.OplusScreenDragUtil;

import com.coloros.screenshot.common.core.ScreenshotComponent;

/**
 * Rejects while the screen is in the drag-offset state. It reports the same class name as
 * RejectSplitWindow ("RejectUnsupported").
 */
public class RejectDragOffset<T extends ScreenshotComponent> extends RejectRule {

    @Override
    public boolean isRejected() {
        return OplusScreenDragUtil.isOffsetState();
    }

    public RejectDragOffset(ScreenshotComponent target, String displayName, int priority) {
        super(target, displayName, priority);
    }

    @Override
    public String getClassName() {
        return "RejectUnsupported";
    }
}
