package screenshot.action;

import android.os.Bundle;

import app.log.AppLog;
import app.log.ConcurrentBundle;
import com.oplus.screenshot.OplusScreenshotCompatible;
import com.oplus.screenshot.OplusScreenshotManager;
import service2.ControlMessage;
import service2.ServiceContext;

public class ActionLongshot extends BaseAction {
    @Override
    public String getClassName() {
        return "ActionLongshot";
    }

    public ActionLongshot(ServiceContext host, String name) {
        super(host, name);
    }

    /**
     * Always runs after execute, so the service stops whether or not a long shot was started.
     */
    @Override
    protected void onFinish(ConcurrentBundle data) {
        this.service.sendMessage(ControlMessage.STOP_SERVICE.getCode(), data);
        super.onFinish(data);
    }

    /**
     * Does nothing if there is no screenshot manager. The current status-bar and navigation-bar
     * visibility is passed through.
     */
    @Override
    protected void execute(Bundle bundle, ConcurrentBundle ctx) {
        OplusScreenshotManager scrshotManager = this.service.getScreenshotManager();
        if (scrshotManager != null) {
            AppLog.logVerbose(AppLog.LogCategory.SERVICE, this.tag, "takeLongshot");
            OplusScreenshotCompatible compatible = this.service.getCompatible();
            scrshotManager.takeLongshot(this.service.isStatusBarVisible(), compatible.isNavigationBarVisible());
        }
    }
}
