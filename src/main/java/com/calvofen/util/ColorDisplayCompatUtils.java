/*
 * Answers display-compatibility questions about packages through an instance obtained from static
 * getInstance: membership tests on the local, Rus, installed and dialog package lists, a cutout
 * mode, a maximum aspect ratio for an ActivityInfo, and immersive or fullscreen adjustment
 * decisions. init and initData accept a Context, while the void methods taking a package name and
 * readDisplayCompatConfig return nothing. Every method body shown throws a RuntimeException, so
 * none of these queries yields a value when called.
 */
package com.calvofen.util;

import android.content.Context;
import android.content.pm.ActivityInfo;

public class ColorDisplayCompatUtils {
    /**
     * DEBUG_SWITCH is public, static and not final, so any caller can change it at runtime and the
     * change is seen by every user of the class; it starts false.
     */
    public static boolean DEBUG_SWITCH = false;
    /**
     * As a static final int initialized with a literal this is a compile-time constant that Java
     * inlines into referencing classes, so changing 3 requires recompiling those callers.
     */
    public static final int COLOR_LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHOW = 3;

    public void init(Context ctx) { throw new RuntimeException("stub"); }

    public static ColorDisplayCompatUtils getInstance() { throw new RuntimeException("stub"); }

    public void initData(Context ctx) { throw new RuntimeException("stub"); }

    public void initData() { throw new RuntimeException("stub"); }

    public boolean inLocalFullScreenPkgList(String pkgName) { throw new RuntimeException("stub"); }

    public boolean inLocalCompatPkgList(String pkgName) { throw new RuntimeException("stub"); }

    public boolean inLocalNonImmersivePkgList(String pkgName) { throw new RuntimeException("stub"); }

    public boolean inLocalImmersivePkgList(String pkgName) { throw new RuntimeException("stub"); }

    public boolean inRusImmersivePkgList(String pkgName) { throw new RuntimeException("stub"); }

    public boolean inRusNonImmersivePkgList(String pkgName) { throw new RuntimeException("stub"); }

    public boolean inInstalledCompatPkgList(String pkgName) { throw new RuntimeException("stub"); }

    public boolean inInstalledImeList(String pkgName) { throw new RuntimeException("stub"); }

    public boolean inInstalledThirdPartyAppList(String pkgName) { throw new RuntimeException("stub"); }

    public boolean inAlreadyShowDialogList(String pkgName) { throw new RuntimeException("stub"); }

    /**
     * Unlike the neighbouring queries this takes an ActivityInfo rather than a package name and
     * returns a float, not a boolean.
     */
    public float getmaxAspectRatio(ActivityInfo aInfo) { throw new RuntimeException("stub"); }

    public ColorDisplayCompatData getDisplayCompatData() { throw new RuntimeException("stub"); }

    public boolean isOnlyDisplayCompatEnabled() { throw new RuntimeException("stub"); }

    public boolean inNeedAdujstSizeList(String pkgName) { throw new RuntimeException("stub"); }

    public boolean inBlackPkgList(String pkgName) { throw new RuntimeException("stub"); }

    public boolean inWhitePkgList(String pkgName) { throw new RuntimeException("stub"); }

    public boolean needCompatPkgByVersionName(String pkgName) { throw new RuntimeException("stub"); }

    public boolean hasHeteromorphismFeature() { throw new RuntimeException("stub"); }

    public boolean shouldAdjustRealSizeForPkg(String pkgName) { throw new RuntimeException("stub"); }

    public boolean shouldCompatAdjustForPkg(String pkgName) { throw new RuntimeException("stub"); }

    public boolean shouldNonImmersiveAdjustForPkg(String pkgName) { throw new RuntimeException("stub"); }

    /**
     * Returns an int mode instead of a boolean, the same type as
     * COLOR_LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHOW.
     */
    public int getAppCutoutMode(String pkgName) { throw new RuntimeException("stub"); }

    public boolean neverLayoutInDisplayCutout(String pkgName) { throw new RuntimeException("stub"); }

    public boolean getImmersiveDefault() { throw new RuntimeException("stub"); }

    public boolean shouldHideFullscreenButtonForPkg(String pkgName) { throw new RuntimeException("stub"); }

    public boolean shouldShowFullscreenDialogForPkg(String pkgName) { throw new RuntimeException("stub"); }

    public void updateLocalAppsListForPkg(String pkgName) { throw new RuntimeException("stub"); }

    public void updateLocalImmersiveListForPkg(String pkgName) { throw new RuntimeException("stub"); }

    public void updateLocalShowDialogListForPkg(String pkgName) { throw new RuntimeException("stub"); }

    public void removeLocalShowDialogListForPkg(String pkgName) { throw new RuntimeException("stub"); }

    public void readDisplayCompatConfig() { throw new RuntimeException("stub"); }
}
