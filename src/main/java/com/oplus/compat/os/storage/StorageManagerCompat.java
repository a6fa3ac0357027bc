/*
 * Finds the SD card volume and returns it as a VolumeInfoCompat, choosing one of four lookup paths
 * by platform support, checked in order: direct StorageManager calls on Q and later, the inner
 * storage wrapper, the legacy wrapper, then reflection over the volume list. Reflection handles
 * live in private holder classes that bind on first use. Each path returns null when no SD card is
 * found, and a platform with no supported path throws InitException.
 */
package com.oplus.compat.os.storage;

import android.content.Context;
import android.os.storage.DiskInfo;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.os.storage.VolumeInfo;

import app.shot.exception.InitException;
import sdkcompat.SdkVersion;

import com.oplus.inner.os.storage.StorageEventListenerWrapper;
import com.oplus.inner.os.storage.StorageManagerWrapper;
import com.oplus.inner.os.storage.VolumeInfoWrapper;
import com.oplus.utils.reflect.MethodName;
import com.oplus.utils.reflect.RefClass;
import com.oplus.utils.reflect.RefMethod;

import java.util.HashMap;
import java.util.List;

/**
 * <p>Helpers around StorageManager for the different platform versions.
 */
public class StorageManagerCompat {

    /**
     * Static, so every caller in the process shares it, and HashMap does no synchronization of its
     * own.
     */
    private static HashMap<StorageListenerKey, StorageEventListenerWrapper> listenerWrappers = new HashMap<>();

    private static HashMap<StorageListenerKey, Object> listenerTokens = new HashMap<>();

    public static VolumeInfoCompat findSdCardVolume(Context context) throws InitException {
        // On Q and later the first volume whose disk reports SD wins, and a volume without a disk
        // fails isSdCard and is skipped.
        if (SdkVersion.isAtLeastAndroidQ()) {
            StorageManager manager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            List<VolumeInfo> volumes = manager.getVolumes();
            for (VolumeInfo volume : volumes) {
                VolumeInfoCompat volumeInfoCompat = new VolumeInfoCompat(volume);
                if (volumeInfoCompat.isSdCard()) {
                    return volumeInfoCompat;
                }
            }
        } else if (SdkVersion.isInnerWrapperSupported()) {
            // The wrapper returns the SD card volume directly, so no scan is needed; null means
            // there is none.
            VolumeInfoWrapper volumeInfoWrapper = StorageManagerWrapper.getSDCardVolumeInfo();
            if (volumeInfoWrapper != null) {
                return new VolumeInfoCompat(volumeInfoWrapper);
            }
        } else if(SdkVersion.isLegacyWrapperSupported()) {
            // The legacy getters later cast this object to the legacy wrapper's VolumeInfoWrapper
            // type, so it must be one.
            Object object = getSdCardVolumeObject();
            if (object != null) {
                return new VolumeInfoCompat(object);
            }
        } else if (SdkVersion.isVolumeListSupported()) {
            StorageManager manager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            List<Object> volumes = StorageManagerReflect.getVolumes.call(manager);
            for (int index = 0; index < volumes.size(); index++) {
                Object volume = volumes.get(index);
                // A volume with no disk is skipped before isSd is asked.
                Object diskInfo = VolumeInfoReflect.getDisk.call(volume);
                if (diskInfo != null) {
                    if (DiskInfoReflect.isSd.call(diskInfo)) {
                        return new VolumeInfoCompat(volumes.get(index));
                    }
                }
            }
        } else {
            // No supported lookup path exists on this platform.
            throw new InitException();
        }
        return null;
    }

    private static Object getSdCardVolumeObject(){
        return SdCardVolumeCompat.getSdCardVolume();
    }

    /**
     * Java runs each holder's static initializer once, when the holder is first used, so
     * RefClass.load runs only on the path that needs it.
     */
    private static class VolumeInfoReflect {
        private static RefMethod<Object> getDisk;

        static {
            RefClass.load(VolumeInfoReflect.class, VolumeInfo.class);
        }
    }

    private static class DiskInfoReflect {
        private static RefMethod<Boolean> isSd;

        static {
            RefClass.load(DiskInfoReflect.class, DiskInfo.class);
        }
    }

    private static class StorageManagerReflect {
        private static RefMethod<String[]> getVolumePaths;
        private static RefMethod<String> getVolumeState;
        private static RefMethod<List<Object>> getVolumes;
        private static RefMethod<Void> registerListener;
        /**
         * Picks the getVolumeList overload that takes two int parameters.
         */
        @MethodName(name = "getVolumeList", params = {int.class, int.class})
        private static RefMethod<StorageVolume[]> getVolumeList;
        private static RefMethod<Boolean> isFileEncryptedNativeOnly;

        static {
            RefClass.load(StorageManagerReflect.class, StorageManager.class);
        }
    }
}
