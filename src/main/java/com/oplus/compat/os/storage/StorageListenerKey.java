package com.oplus.compat.os.storage;

/**
 * Receives storage and volume state changes.
 */
public class StorageListenerKey{

    /**
     * Both callbacks do nothing by default, so subclasses override only the events they need.
     */
    public void onVolumeStateChanged(VolumeInfoCompat volumeInfo, int oldState, int newState) {
    }

    public void onStorageStateChanged(String path, String oldState, String newState) {
    }

}
