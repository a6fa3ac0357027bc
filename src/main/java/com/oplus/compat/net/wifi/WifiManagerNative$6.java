/*
 * Relays WifiManager action results to a WifiActionListener that may be null.
 */
package com.oplus.compat.net.wifi;

import android.net.wifi.WifiManager;

class WifiManagerNative$6 implements WifiManager.ActionListener {
    final WifiActionListener val$listener;

    WifiManagerNative$6(WifiActionListener wifiActionListener) {
        this.val$listener = wifiActionListener;
    }

    @Override
    public void onSuccess() {
        // With a null listener the result is dropped, so callers may pass null when they don't
        // need the outcome.
        if (this.val$listener != null) {
            this.val$listener.onSuccess();
        }
    }

    @Override
    public void onFailure(int i) {
        if (this.val$listener != null) {
            this.val$listener.onFailure(i);
        }
    }
}
