package app.security.screenshot;

import android.telephony.TelephonyManager;
import com.coloros.screenshot.screenshot.area.AreaScreenshotHelper;
import com.coloros.screenshot.screenshot.core.ScreenshotContext;

public class RejectAreaInCall extends RejectBase {
    public RejectAreaInCall(ScreenshotContext context, String name, int code) {
        super(context, name, code);
    }

    @Override
    public boolean isRejected() {
        // An area screenshot is refused while a call is ringing or active.
        return AreaScreenshotHelper.getInstance().isFromThreeFingers() && isInCall();
    }

    private boolean isInCall() {
        TelephonyManager telephony = this.context.getTelephonyManager();
        return telephony != null && telephony.getCallState() != TelephonyManager.CALL_STATE_IDLE;
    }

    @Override
    public String getClassName() {
        return "RejectAreaInCall";
    }
}
