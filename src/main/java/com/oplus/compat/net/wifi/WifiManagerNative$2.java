/*
 * Bridges WifiManager.ActionListener to WifiActionListener, passing success through and handing on
 * the platform's failure reason code as is.
 */
package com.oplus.compat.net.wifi;

import android.net.wifi.WifiManager;

class WifiManagerNative$2 implements WifiManager.ActionListener {
    /**
     * Must be non-null; neither method checks it.
     */
    final WifiActionListener val$listener;

    WifiManagerNative$2(WifiActionListener wifiActionListener) {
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
