// Stand-in for the vendor framework's com.oplus.inner.os.storage.VolumeInfoWrapper: wraps the
// platform's hidden VolumeInfo.
package com.oplus.inner.os.storage;

import android.os.storage.DiskInfo;
import android.os.storage.VolumeInfo;

public class VolumeInfoWrapper {
    private final VolumeInfo info;

    public VolumeInfoWrapper(VolumeInfo info) {
        this.info = info;
    }

    public String getFsUuid() {
        return info.getFsUuid();
    }

    public boolean isSd() {
        DiskInfo disk = info.getDisk();
        return disk != null && disk.isSd();
    }
}
