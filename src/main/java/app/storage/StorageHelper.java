/*
 * Resolves which MediaStore images collection screenshots go to, and caches whether the SD card
 * switch is on. The switch is read once, when getInstance first builds the shared instance;
 * resetInstance drops that instance so the next getInstance reads the switch again. getSdCardUri
 * is static and needs no instance: it matches the SD card volume's file-system UUID against
 * MediaStore's external volume names, and otherwise falls back to the default external images URI.
 */
package app.storage;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.oplus.compat.os.storage.StorageManagerCompat;
import com.oplus.compat.os.storage.VolumeInfoCompat;

import java.util.Set;

import app.log.AppLog;
import app.log.AppLog.LogCategory;
import app.log.ShotUtils;

import app.shot.exception.InitException;

public class StorageHelper {
    private static final String tag = "[TalnoRen]" + AppLog.padTag("StorageDetectHelper");
    /**
     * volatile so the double-checked locking in getInstance and resetInstance publishes a fully
     * built instance to other threads.
     */
    private static volatile StorageHelper instance = null;
    private final Object lock = new Object();
    private volatile boolean sdcardSwitchOpen;

    public static final Uri mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    private StorageHelper(final Context context) {
        updateSdcardSwitch(context);
    }

    private void updateSdcardSwitch(final Context context) {
        synchronized (lock) {
            sdcardSwitchOpen = ShotUtils.isSdcardSwitchOpen(context);
            AppLog.logInfo(LogCategory.SAVE, tag, "checkSdcardSwitchOpen : " + sdcardSwitchOpen);
        }
    }

    /**
     * Once the instance exists, the context passed on later calls is ignored and the switch is not
     * re-read.
     */
    public static StorageHelper getInstance(final Context context) {
        if (null == instance) {
            synchronized (StorageHelper.class) {
                if (null == instance) {
                    instance = new StorageHelper(context);
                }
            }
        }
        return instance;
    }

    public static Uri getSdCardUri(final Context context) {
        try {
            final VolumeInfoCompat VOLUME = StorageManagerCompat.findSdCardVolume(context);
            // A missing volume also yields null here, so the else branch below logs for both a
            // missing volume and an empty UUID.
            final String ROOT_UUID = null == VOLUME ? null : VOLUME.getFsUuid();
            if (!TextUtils.isEmpty(ROOT_UUID)) {
                AppLog.logVerbose(LogCategory.SAVE, tag, "getSdCardUri : VolumeInfoNative.getFsUuid=" + ROOT_UUID);
                final Set<String> volumes = MediaStore.getExternalVolumeNames(context);
                for (final String volume : volumes) {
                    AppLog.logVerbose(LogCategory.SAVE, tag, "getSdCardUri : volumes.foreach: volume=" + volume);
                    // The match ignores case; for example a volume named "abcd-ef01" matches the
                    // UUID "ABCD-EF01".
                    if (!TextUtils.isEmpty(volume) && volume.toLowerCase().equals(ROOT_UUID.toLowerCase())) {
                        AppLog.logInfo(LogCategory.SAVE, tag, "getSdCardUri : return uri for volume=" + volume);
                        return MediaStore.Images.Media.getContentUri(volume);
                    }
                }
            } else {
                AppLog.logDebug(LogCategory.SAVE, tag, "getSdCardUri : VolumeInfoNative is null");
            }
        } catch (InitException exp) {
            AppLog.logDebug(LogCategory.SAVE, tag, exp.getMessage());
        }
        // Reached when there is no volume, the UUID is empty, no volume name matches, or the
        // lookup throws InitException.
        return mediaUri;
    }

    public static void resetInstance() {
        if (null != instance) {
            synchronized (StorageHelper.class) {
                if (null != instance) {
                    instance = null;
                }
            }
        }
    }

    public boolean isSdcardSwitchOpen() {
        synchronized (lock) {
            return sdcardSwitchOpen;
        }
    }
}
