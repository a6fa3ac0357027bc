package com.oplus.compat.net.wifi.p2p;

/**
 * <p>A class for storing persistent WifiP2pGroups</p>
 */
public class WifiP2pGroupList2 {
}
