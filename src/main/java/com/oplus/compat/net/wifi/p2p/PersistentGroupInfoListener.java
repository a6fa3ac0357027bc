package com.oplus.compat.net.wifi.p2p;

/**
 * Interface for callback invocation when persistent p2p group info is
 * available.
 */
public interface PersistentGroupInfoListener {
    /**
     * The requested p2p group info is available.
     * @param groups List of persistent p2p groups.
     */
    void onPersistentGroupInfoAvailable(WifiP2pGroupList2 groups);
}
