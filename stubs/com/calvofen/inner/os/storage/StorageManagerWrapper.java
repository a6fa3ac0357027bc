// Stand-in for the older vendor framework's com.calvofen.inner.os.storage.StorageManagerWrapper: finds the
// SD-card volume through the platform's hidden StorageManager.getVolumes().
package com.calvofen.inner.os.storage;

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
