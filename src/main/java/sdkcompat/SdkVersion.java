package sdkcompat;

import android.os.Build;

/**
 * Platform level checks for the compat wrappers.
 */
public final class SdkVersion {
    private SdkVersion() {
    }

    public static boolean isAtLeastLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isAtLeastAndroidQ() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * The vendor's own storage wrappers (com.oplus.inner / com.calvofen.inner) are not part of a
     * stock platform, so neither wrapper path is taken here.
     */
    public static boolean isInnerWrapperSupported() {
        return false;
    }

    public static boolean isLegacyWrapperSupported() {
        return false;
    }

    /**
     * The hidden StorageManager.getVolumes() exists from Marshmallow on.
     */
    public static boolean isVolumeListSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
