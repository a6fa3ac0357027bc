// Stand-in for the vendor framework's com.oplus.inner.os.storage.StorageManagerWrapper: finds the
// SD-card volume through the platform's hidden StorageManager.getVolumes().
package com.oplus.inner.os.storage;

import android.app.ActivityThread;
import android.content.Context;
import android.os.storage.StorageManager;
import android.os.storage.VolumeInfo;

public class StorageManagerWrapper {
    /**
     * Null when no volume sits on an SD disk.
     */
    public static VolumeInfoWrapper getSDCardVolumeInfo() {
        Context context = ActivityThread.currentApplication();
        StorageManager manager = context.getSystemService(StorageManager.class);
        for (VolumeInfo volume : manager.getVolumes()) {
            VolumeInfoWrapper wrapper = new VolumeInfoWrapper(volume);
            if (wrapper.isSd()) {
                return wrapper;
            }
        }
        return null;
    }
}
