// Stand-in for the vendor app-lock service client com.oplus.app.OPlusAccessControlManager. The
// host has no app lock, so no package is locked.
package com.oplus.app;

public final class OPlusAccessControlManager {
    public static final int USER_CURRENT = -2;
    private static final OPlusAccessControlManager INSTANCE = new OPlusAccessControlManager();

    private OPlusAccessControlManager() {
    }

    public static OPlusAccessControlManager getInstance() {
        return INSTANCE;
    }

    public boolean isEncryptedPackage(String packageName, int userId) {
        return false;
    }
}
