/*
 * Turns the platform's persistent group info callback into a call on the compat
 * PersistentGroupInfoListener, wrapping the platform group list first.
 */
package com.oplus.compat.net.wifi.p2p;

import android.net.wifi.p2p.WifiP2pGroupList;
import android.net.wifi.p2p.WifiP2pManager;

class WifiP2pManagerNative$1 implements WifiP2pManager.PersistentGroupInfoListener {
    final PersistentGroupInfoListener val$persistentGroupInfoListenerNative;

    WifiP2pManagerNative$1(PersistentGroupInfoListener persistentGroupInfoListener) {
        this.val$persistentGroupInfoListenerNative = persistentGroupInfoListener;
    }

    @Override
    public void onPersistentGroupInfoAvailable(WifiP2pGroupList wifiP2pGroupList) {
        // The WifiP2pGroupList2 is built through WifiP2pReflect's reflective constructor, which
        // takes the platform WifiP2pGroupList; newInstance's result is cast to WifiP2pGroupList2.
        this.val$persistentGroupInfoListenerNative.onPersistentGroupInfoAvailable((WifiP2pGroupList2) WifiP2pReflect.WifiP2pGroupListNative.newInstance(wifiP2pGroupList));
    }
}
