/*
 * Holds a reflective handle to the WifiP2pGroupList2 constructor, set up by RefClass.load in the
 * static initializer.
 */
package com.oplus.compat.net.wifi.p2p;

import android.net.wifi.p2p.WifiP2pGroupList;

import com.oplus.utils.reflect.MethodName;
import com.oplus.utils.reflect.RefClass;
import com.oplus.utils.reflect.RefConstructor;

class WifiP2pReflect {
    /**
     * Selects the constructor overload with one WifiP2pGroupList parameter.
     */
    @MethodName(params = {WifiP2pGroupList.class})
    static RefConstructor<WifiP2pGroupList2> WifiP2pGroupListNative;

    static {
        RefClass.load(WifiP2pReflect.class, WifiP2pGroupList2.class);
    }

    private WifiP2pReflect() {
    }
}
