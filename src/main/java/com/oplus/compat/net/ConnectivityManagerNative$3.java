/*
 * Relays the platform's tethering started and failed events to the StartTetheringCallback passed
 * in, with no logic or state of its own.
 */
package com.oplus.compat.net;

import android.net.ConnectivityManager;

class ConnectivityManagerNative$3 extends ConnectivityManager.OnStartTetheringCallback {
    /**
     * Must be non-null; it is called without a check.
     */
    final StartTetheringCallback val$callback;

    ConnectivityManagerNative$3(StartTetheringCallback startTetheringCallback) {
        this.val$callback = startTetheringCallback;
    }

    @Override
    public void onTetheringStarted() {
        this.val$callback.onTetheringStarted();
    }

    @Override
    public void onTetheringFailed() {
        this.val$callback.onTetheringFailed();
    }
}
