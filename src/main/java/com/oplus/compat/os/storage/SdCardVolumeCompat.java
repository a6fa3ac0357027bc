/*
 * Returns the storage wrapper's SD card volume info as a plain Object.
 */
package com.oplus.compat.os.storage;

import com.calvofen.inner.os.storage.StorageManagerWrapper;

public class SdCardVolumeCompat {

    public static Object getSdCardVolume() {
        return StorageManagerWrapper.getSDCardVolumeInfo();
    }
}
