/*
 * Shares the current screenshot. The URI is resolved from the current file or the "fileUri" extra,
 * and a missing one leads to a close report. A share intent for a fixed package is tried first,
 * and BACK_FROM_JUMP is set to record whether that worked; otherwise the standard SEND action goes
 * out with the URI as EXTRA_STREAM. After each launch the keyguard is asked to unlock, and
 * onFinish marks the file for clearing and stops the service.
 */
package screenshot.action;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import app.feature.FeatureFlag;
import app.guide.PanelGuideController;
import app.log.ConcurrentBundle;
import app.log.FileData;
import app.log.Logger2;
import app.log.ShotUtils;
import app.shot.system.SysEnvironment;
import com.coloros.screenshot.screenshot.core.ScreenshotMessage;
import service2.ControlMessage;
import service2.ServiceContext;

public class ActionSend extends BaseAction {
    @Override
    public String getClassName() {
        return "ActionSend";
    }

    public ActionSend(ServiceContext host, String name) {
        super(host, name);
    }

    @Override
    protected void onFinish(ConcurrentBundle data) {
        data.put("ClearFile", Boolean.TRUE);
        this.service.sendMessage(ControlMessage.STOP_SERVICE.getCode(), data);
        super.onFinish(data);
    }

    private void sendImage(String uriString, Uri uri, String pkg) {
        Intent intent = new Intent();
        SysEnvironment sysEnv = this.service.getEnvironment();
        boolean swSdcard = ShotUtils.isSdcardSwitchOpen(this.service.getContext());
        boolean externalSdEnabled = sysEnv != null ? sysEnv.isExternalSdEnabled() : false;
        // The flag is false only when the sdcard switch is on and the external sdcard is enabled;
        // for example, switch on but no environment gives true.
        intent.putExtra("isInternalSdcard", !swSdcard || !externalSdEnabled);
        intent.setDataAndType(uri, "image/jpeg");
        intent.setAction(uriString);
        // With no package, the generic chooser flow needs the image as EXTRA_STREAM as well as the
        // data URI.
        if (pkg != null) {
            intent.setPackage(pkg);
        } else {
            intent.putExtra("android.intent.extra.STREAM", uri);
        }
        ShotUtils.addNewTaskFlag(intent);
        Bundle opts = ShotUtils.buildNoAnimBundle(this.service.getContext());
        this.service.getContext().startActivity(intent, opts);
        // Runs only after startActivity returned, so a failed launch does not unlock the keyguard.
        ShotUtils.unlockKeyguard();
        Logger2.debug(this.tag, "SEND : data=" + intent.getData() + ", type=" + intent.getType() + ", action=" + intent.getAction() + ", extra=" + intent.getExtras() + ", component=" + intent.getComponent() + ", package=" + intent.getPackage() + " : to " + intent + ", opts=" + opts);
    }

    @Override
    protected void execute(Bundle bundle, ConcurrentBundle ctx) {
        Uri uri;
        // The current file takes priority; the bundle is a fallback and is logged as a warning.
        FileData fileData = this.service.getSharedData().getCurrentFile();
        if (fileData != null) {
            uri = fileData.getCurrentUri();
        } else if (bundle != null) {
            uri = bundle.getParcelable("fileUri");
            Logger2.warn(this.tag, "[WARN] SEND : get uri from bundle! " + uri);
        } else {
            uri = null;
        }
        if (uri == null) {
            Logger2.error(this.tag, "[ERROR] SEND : file not exists!");
            this.service.sendMessage(ScreenshotMessage.REPORT_CLOSE.getCode(), ctx);
            return;
        }
        PanelGuideController.recordShouldShowGuideAfterShare(true);
        try {
            sendImage("oppo.intent.action.galleryshare", uri, "com.coloros.gallery3d");
            // Reached only when the first launch did not throw, so the flag marks a successful
            // jump into the gallery share screen.
            FeatureFlag.setEnabled(FeatureFlag.BACK_FROM_JUMP, true);
        } catch (Exception e) {
            // Gallery share unavailable: fall back to the system share action
            FeatureFlag.setEnabled(FeatureFlag.BACK_FROM_JUMP, false);
            // Not caught here; if this launch throws too, BaseAction.start sends the exception to
            // onException.
            sendImage("android.intent.action.SEND", uri, null);
        }
    }
}
