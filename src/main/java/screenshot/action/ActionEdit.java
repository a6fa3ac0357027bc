/*
 * Opens the current screenshot in an image editor. The image URI comes from the service's current
 * file or, failing that, from the "fileUri" extra; without one, a close report is sent instead. An
 * edit intent is first sent to a fixed editor package, and if starting it throws, a second intent
 * with another action and no package is sent. Whatever happens, onFinish marks the file for
 * clearing and asks the service to stop.
 */
package screenshot.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import app.guide.PanelGuideController;
import app.log.ConcurrentBundle;
import app.log.FileData;
import app.log.Logger2;
import app.log.ShotUtils;
import com.coloros.screenshot.screenshot.core.ScreenshotMessage;
import com.coloros.screenshot.setting.ScreenshotSettings;
import service2.ControlMessage;
import service2.ServiceContext;

public class ActionEdit extends BaseAction {
    @Override
    public String getClassName() {
        return "ActionEdit";
    }

    public ActionEdit(ServiceContext host, String name) {
        super(host, name);
    }

    @Override
    protected void onFinish(ConcurrentBundle data) {
        data.put("ClearFile", Boolean.TRUE);
        this.service.sendMessage(ControlMessage.STOP_SERVICE.getCode(), data);
        super.onFinish(data);
    }

    private void launchEditor(String uriString, Uri uri, String pkg) {
        Intent intent = new Intent();
        intent.setDataAndType(uri, "image/jpeg");
        intent.setAction(uriString);
        if (pkg != null) {
            intent.setPackage(pkg);
        }
        putScreenshotExtras(intent);
        ShotUtils.addNewTaskFlag(intent);
        Bundle opts = ShotUtils.buildNoAnimBundle(this.service.getContext());
        this.service.getContext().startActivity(intent, opts);
        Logger2.debug(this.tag, "EDIT : data=" + intent.getData() + ", type=" + intent.getType() + ", action=" + intent.getAction() + ", extra=" + intent.getExtras() + ", component=" + intent.getComponent() + ", package=" + intent.getPackage() + " : to " + intent + ", opts=" + opts);
    }

    @Override
    protected void execute(Bundle bundle, ConcurrentBundle ctx) {
        Uri uri;
        // The shared current file wins over the bundle extra; the extra is only read when no
        // current file exists.
        FileData fileData = this.service.getSharedData().getCurrentFile();
        if (fileData != null) {
            uri = fileData.getCurrentUri();
        } else if (bundle != null) {
            uri = bundle.getParcelable("fileUri");
            Logger2.warn(this.tag, "[WARN] EDIT : get uri from bundle! " + uri);
        } else {
            uri = null;
        }
        // Here both a REPORT_CLOSE and, via onFinish, a STOP_SERVICE message go out for the same
        // start.
        if (uri == null) {
            Logger2.error(this.tag, "[ERROR] EDIT : file not exists!");
            this.service.sendMessage(ScreenshotMessage.REPORT_CLOSE.getCode(), ctx);
            return;
        }
        PanelGuideController.recordShouldShowGuideInNextTime(true);
        try {
            // If the fallback launch also throws, the exception reaches BaseAction.start and is
            // handled by onException.
            launchEditor("android.intent.action.EDIT", uri, "com.coloros.gallery3d");
        } catch (Exception e) {
            // Gallery editor unavailable: fall back to the generic editor action
            launchEditor("com.oppo.gallery.editor.action", uri, null);
        }
    }

    private void putScreenshotExtras(Intent editIntent) {
        Context context = this.service.getContext();
        // Without a context, the screenshot extras are left off and the editor gets only data,
        // type and action.
        if (context != null) {
            ScreenshotSettings screenshotSettings = ScreenshotSettings.getInstance(context);
            editIntent.putExtra("ExtraStartFromScreenshot", true);
            editIntent.putExtra("DeleteOriginPictureAfterEdited", screenshotSettings.isDeleteOriginEnabled());
        }
    }
}
