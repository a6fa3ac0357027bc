// Stand-in for the vendor class com.oplus.os.OplusUsbEnvironment: the removable SD card volume,
// found through the public StorageManager volume list.
package com.oplus.os;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;

public final class OplusUsbEnvironment {
    private OplusUsbEnvironment() {
    }

    private static StorageVolume findSdVolume(Context context) {
        StorageManager sm = context.getSystemService(StorageManager.class);
        if (sm != null) {
            for (StorageVolume volume : sm.getStorageVolumes()) {
                if (volume.isRemovable() && !volume.isPrimary()) {
                    return volume;
                }
            }
        }
        return null;
    }

    public static File getExternalSdDirectory(Context context) {
        StorageVolume volume = findSdVolume(context);
        return (volume != null) ? volume.getDirectory() : null;
    }

    public static String getExternalSdState(Context context) {
        StorageVolume volume = findSdVolume(context);
        return (volume != null) ? volume.getState() : Environment.MEDIA_REMOVED;
    }
}
