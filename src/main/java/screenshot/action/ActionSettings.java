/*
 * Opens the screenshot settings screen from the service context using a fixed intent flag, then,
 * through onFinish, asks the service to stop whether or not the launch succeeded.
 */
package screenshot.action;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.log.ConcurrentBundle;
import com.coloros.screenshot.setting.ScreenshotSettingActivity;
import service2.ControlMessage;
import service2.ServiceContext;

public class ActionSettings extends BaseAction {
    @Override
    public String getClassName() {
        return "ActionSettings";
    }

    public ActionSettings(ServiceContext host, String name) {
        super(host, name);
    }

    @Override
    protected void onFinish(ConcurrentBundle data) {
        // Runs from BaseAction's finally block, so the stop request goes out even when
        // startActivity throws.
        this.service.sendMessage(ControlMessage.STOP_SERVICE.getCode(), data);
        super.onFinish(data);
    }

    @Override
    protected void execute(Bundle bundle, ConcurrentBundle ctx) {
        Context context = this.service.getContext();
        Intent intent = new Intent(context, ScreenshotSettingActivity.class);
        intent.setFlags(268435456);
        context.startActivity(intent);
    }
}
