package app.security.screenshot;

import android.view.OplusScreenDragUtil;
import com.coloros.screenshot.screenshot.core.ScreenshotContext;

public class RejectSingleHand extends RejectBase {
    public RejectSingleHand(ScreenshotContext context, String name, int code) {
        super(context, name, code);
    }

    @Override
    public boolean isRejected() {
        // Rejected while the screen is dragged down in one-hand mode.
        return OplusScreenDragUtil.isOffsetState();
    }

    @Override
    public String getClassName() {
        return "RejectSingleHand";
    }
}
