package com.oplus.compat.os.storage;

import com.calvofen.inner.os.storage.VolumeInfoWrapper;

/**
 * Kept separate so only this class links against the com.calvofen wrapper type.
 */
public class VolumeInfoWrapperHelper {
    public static Object readFsUuid(Object rawInfo) {
        return ((VolumeInfoWrapper)rawInfo).getFsUuid();
    }

    public static Object readIsSd(Object rawInfo) {
        return ((VolumeInfoWrapper)rawInfo).isSd();
    }
}
