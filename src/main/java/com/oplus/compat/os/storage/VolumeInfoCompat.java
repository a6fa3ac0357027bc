package com.oplus.compat.os.storage;

import android.os.storage.DiskInfo;
import android.os.storage.VolumeInfo;

import app.shot.exception.InitException;
import sdkcompat.SdkVersion;

import com.oplus.inner.os.storage.VolumeInfoWrapper;

/**
 * Hides per-release volume access. Exactly one of volumeInfo or rawInfo is set, chosen by the same
 * SDK check the methods use.
 */
public class VolumeInfoCompat {

    private VolumeInfo volumeInfo;

    private Object rawInfo;

    /**
     * The object must be a VolumeInfo on Q and later, otherwise a cast fails there. Below Q, its
     * type must match the wrapper the later getters cast to, or be the platform VolumeInfo from
     * the volume list.
     */
    VolumeInfoCompat(Object object) {
        if (SdkVersion.isAtLeastAndroidQ()) {
            this.volumeInfo = (VolumeInfo) object;
        } else {
            this.rawInfo = object;
        }
    }

    public String getFsUuid() throws InitException {
        if (SdkVersion.isAtLeastAndroidQ()) {
            return volumeInfo.getFsUuid();
        } else if (SdkVersion.isInnerWrapperSupported()) {
            return ((VolumeInfoWrapper) rawInfo).getFsUuid();
        }else if(SdkVersion.isLegacyWrapperSupported()) {
            // On the legacy path, rawInfo must be a com.calvofen VolumeInfoWrapper, or the helper's
            // cast fails.
            return (String) VolumeInfoCompat.fetchFsUuid(rawInfo);
        } else if (SdkVersion.isVolumeListSupported()) {
            return ((VolumeInfo) rawInfo).getFsUuid();
        }else {
            throw new InitException();
        }
    }

    public boolean isSdCard() throws InitException {
        if (SdkVersion.isAtLeastAndroidQ()) {
            DiskInfo disk = this.volumeInfo.getDisk();
            // A volume without a disk reports false instead of throwing.
            return disk != null && disk.isSd();
         } else if (SdkVersion.isInnerWrapperSupported()) {
            return ((VolumeInfoWrapper) rawInfo).isSd();
        }else if(SdkVersion.isLegacyWrapperSupported()) {
            return (Boolean) VolumeInfoCompat.fetchIsSd(rawInfo);
        } else if (SdkVersion.isVolumeListSupported()) {
            DiskInfo disk = ((VolumeInfo) rawInfo).getDisk();
            return disk != null && disk.isSd();
        }else {
            throw new InitException();
        }
    }

    private static Object fetchFsUuid(Object rawInfo){
        return VolumeInfoWrapperHelper.readFsUuid(rawInfo);
    }

    private static Object fetchIsSd(Object rawInfo){
        return VolumeInfoWrapperHelper.readIsSd(rawInfo);
    }
}
