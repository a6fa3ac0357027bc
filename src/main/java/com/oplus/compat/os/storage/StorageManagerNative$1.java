/*
 * Bridges platform StorageEventListener events to a StorageListenerKey. Volume changes arrive
 * wrapped in VolumeInfoCompat, and storage changes pass through with path and states unchanged.
 */
package com.oplus.compat.os.storage;

import android.os.storage.StorageEventListener;
import android.os.storage.VolumeInfo;

class StorageManagerNative$1 extends StorageEventListener {
    StorageListenerKey val$listener;

    StorageManagerNative$1(StorageListenerKey storageListenerKey) {
        this.val$listener = storageListenerKey;
    }

    @Override
    public void onVolumeStateChanged(VolumeInfo volumeInfo, int oldState, int newState) {
        // A new VolumeInfoCompat is made for each event, so the same volume gives a different
        // wrapper object on each call.
        this.val$listener.onVolumeStateChanged(new VolumeInfoCompat(volumeInfo), oldState, newState);
    }

    @Override
    public void onStorageStateChanged(String path, String oldState, String newState) {
        this.val$listener.onStorageStateChanged(path, oldState, newState);
    }
}
