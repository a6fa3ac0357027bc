// Stand-in for the vendor class com.oplus.splitscreen.OplusSplitScreenManager. The host has no
// vendor split-screen mode, so it is never on.
package com.oplus.splitscreen;

public final class OplusSplitScreenManager {
    private static final OplusSplitScreenManager INSTANCE = new OplusSplitScreenManager();

    private OplusSplitScreenManager() {
    }

    public static OplusSplitScreenManager getInstance() {
        return INSTANCE;
    }

    public boolean isInSplitScreenMode() {
        return false;
    }
}
