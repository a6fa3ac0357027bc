/*
 * Relays a WifiManager action result to the wrapped WifiActionListener, and the failure reason
 * code is not changed.
 */
package com.oplus.compat.net.wifi;

import android.net.wifi.WifiManager;

class WifiManagerNative$4 implements WifiManager.ActionListener {
    /**
     * Must be non-null, since both methods call it unchecked.
     */
    final WifiActionListener val$listener;

    WifiManagerNative$4(WifiActionListener wifiActionListener) {
        this.val$listener = wifiActionListener;
    }

    @Override
    public void onSuccess() {
        this.val$listener.onSuccess();
    }

    @Override
    public void onFailure(int i) {
        this.val$listener.onFailure(i);
    }
}
