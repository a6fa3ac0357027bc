/*
 * Shares the current image of a FileData by starting an activity. share reads the FileData's
 * current Uri, and when there is none it asks the host to close. Otherwise it first tries a
 * gallery share action aimed at a fixed gallery package and marks BACK_FROM_JUMP enabled. If that
 * attempt throws, it clears the flag and falls back to a generic ACTION_SEND. Each attempt goes
 * through startShareIntent, which builds the intent, starts it without animation, then asks the
 * window manager to unlock or show security.
 */
package app.talnoren.impl;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.IOppoWindowManagerImpl;
import android.view.OppoWindowManager;

import app.log.AppLog;
import app.log.FileData;
import app.log.Logger2;
import app.log.NameProvider;
import app.log.ShotUtils;
import app.feature.FeatureFlag;
import app.shot.system.SysEnvironment;

import com.coloros.screenshot.common.core.ScreenshotComponent;
import com.coloros.screenshot.screenshot.core.ScreenshotMessage;

/**
 * TalnoRen 分享能力
 */
public class TalnoRenSharer implements NameProvider {
    /**
     * Uses the "ImplSave" tag text, so these logs share the saver's tag and not this class's name.
     */
    private static final String TAG = "[TalnoRen]" + AppLog.padTag("ImplSave");
    private final ScreenshotComponent host;

    public TalnoRenSharer(final ScreenshotComponent screenshotComponent) {
        this.host = screenshotComponent;
    }

    /**
     * Start share Intent.
     *
     * @param action action of Intent.
     * @param uri  uri of image.
     * @param packageName  package of share tool.
     */
    private void startShareIntent(final String action, final Uri uri, final String packageName) {
        final Intent shareIntent = new Intent();
        final SysEnvironment envt = host.getEnvironment();

        boolean isSdCardSwitchOpen = ShotUtils.isSdcardSwitchOpen(host.getContext());
        boolean isInternalSdcard = (null != envt) ? !envt.isExternalSdEnabled() : true;
        isInternalSdcard |= !isSdCardSwitchOpen;

        shareIntent.putExtra("isInternalSdcard", isInternalSdcard);
        shareIntent.setDataAndType(uri, "image/jpeg");
        shareIntent.setAction(action);
        // With a target package the image is passed only as the intent data. Without one it is
        // also put in EXTRA_STREAM for generic send receivers.
        if (packageName != null) {
            shareIntent.setPackage(packageName);
        } else {
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        }
        ShotUtils.addNewTaskFlag(shareIntent);

        final Bundle opts = ShotUtils.buildNoAnimBundle(host.getContext());

        // The keyguard request comes after the activity start. RemoteException and
        // NoSuchMethodError (a platform lacking that method) are logged and swallowed, so the
        // share still counts as started.
        host.getContext().startActivity(shareIntent, opts);
        OppoWindowManager oppoWindowManager = new IOppoWindowManagerImpl();
        try {
            oppoWindowManager.requestKeyguard("unlockOrShowSecurity");
        } catch (RemoteException e) {
            Logger2.error(TAG, "exception:" + e.toString());
        } catch (NoSuchMethodError e) {
            Logger2.error(TAG, "error:" + e.toString());
        }

        Logger2.debug(TAG, "SEND : "
                + "data=" + shareIntent.getData() + ", type=" + shareIntent.getType()
                + ", action=" + shareIntent.getAction() + ", extra=" + shareIntent.getExtras()
                + ", component=" + shareIntent.getComponent() + ", package="
                + shareIntent.getPackage() + " : to " + shareIntent
                + ", opts=" + opts);
    }

    /**
     * 分享
     */
    public void share(FileData fileData) {
        Uri fileUri = null;
        if (fileData != null) {
            fileUri = fileData.getCurrentUri();
        }

        // A null FileData and a FileData without a Uri both end the same way: an error log and a
        // REPORT_CLOSE message.
        if (fileUri == null) {
            Logger2.error(TAG, "[ERROR] SEND : file not exists!");
            host.sendMessage(ScreenshotMessage.REPORT_CLOSE.getCode(), null);
            return;
        }

        // current image file can shared
        try {
            // Any exception from this attempt, such as no activity for the action, falls through
            // to the generic send.
            startShareIntent("oppo.intent.action.galleryshare", fileUri, "com.coloros.gallery3d");
            // Set only after startActivity returned without throwing.
            FeatureFlag.setEnabled(FeatureFlag.BACK_FROM_JUMP, true);
        } catch (Exception e) {
            FeatureFlag.setEnabled(FeatureFlag.BACK_FROM_JUMP, false);
            // Not wrapped in try, so a failure here reaches the caller.
            startShareIntent(Intent.ACTION_SEND, fileUri, null);
        }
    }

    @Override
    public String getClassName() {
        return TalnoRenSharer.class.getSimpleName();
    }
}
