/*
 * Stand-in for the host system's volume list behind the hidden StorageManager.getVolumes(): Robolectric's storage
 * service returns none (the call fails). This shadow describes each removable, non-primary StorageVolume that
 * Robolectric's ShadowStorageManager holds as a public volume on an SD disk, with that volume's uuid as fsUuid; with
 * no such volume the list is empty.
 */
package host;

import android.os.storage.DiskInfo;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.os.storage.VolumeInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowStorageManager;

import java.util.ArrayList;
import java.util.List;

@Implements(StorageManager.class)
public class ShadowHostStorageManager extends ShadowStorageManager {
    @RealObject
    private StorageManager realManager;

    @Implementation
    protected List<VolumeInfo> getVolumes() {
        List<VolumeInfo> volumes = new ArrayList<>();
        for (StorageVolume volume : realManager.getStorageVolumes()) {
            if (volume.isRemovable() && !volume.isPrimary()) {
                DiskInfo disk = new DiskInfo("disk:" + volume.getUuid(), DiskInfo.FLAG_SD);
                VolumeInfo info = new VolumeInfo("public:" + volume.getUuid(), VolumeInfo.TYPE_PUBLIC, disk, null);
                info.fsUuid = volume.getUuid();
                volumes.add(info);
            }
        }
        return volumes;
    }
}
