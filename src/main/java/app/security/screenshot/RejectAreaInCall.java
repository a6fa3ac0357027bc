package app.security.screenshot;

import android.content.ComponentName;

import app.shot.system.TopActivityTracker;
import com.coloros.screenshot.screenshot.area.AreaScreenshotHelper;
import com.coloros.screenshot.screenshot.core.ScreenshotContext;

public class RejectAreaInCall extends RejectBase {
    /** The in-call screen's package (see InCallListener). */
    private static final String IN_CALL_UI = "com.android.incallui";

    public RejectAreaInCall(ScreenshotContext context, String name, int code) {
        super(context, name, code);
    }

    @Override
    public boolean isRejected() {
        // An area screenshot is refused while the in-call screen is on top.
        TopActivityTracker tracker = TopActivityTracker.getCurrent();
        ComponentName top = tracker != null ? tracker.getTopActivity() : null;
        return AreaScreenshotHelper.getInstance().isFromThreeFingers() && top != null
                && IN_CALL_UI.equals(top.getPackageName());
    }

    @Override
    public String getClassName() {
        return "RejectAreaInCall";
    }
}
