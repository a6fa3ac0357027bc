package com.oplus.compat.net.wifi.p2p;

import android.net.wifi.p2p.WifiP2pGroupList;

/**
 * <p>A class for storing persistent WifiP2pGroups</p>
 */
public class WifiP2pGroupList2 {
    private final WifiP2pGroupList mGroupList;

    public WifiP2pGroupList2(WifiP2pGroupList groupList) {
        mGroupList = groupList;
    }
}
