/*
 * Adapts the platform's tethering start callback to StartTetheringCallback, passing both outcomes
 * unchanged to the callback given at construction.
 */
package com.oplus.compat.net;

import android.net.ConnectivityManager;

class ConnectivityManagerNative$2 extends ConnectivityManager.OnStartTetheringCallback {
    /**
     * Must be non-null, because both methods call it without a check.
     */
    final StartTetheringCallback val$onStartTetheringCallbackNative;

    ConnectivityManagerNative$2(StartTetheringCallback startTetheringCallback) {
        this.val$onStartTetheringCallbackNative = startTetheringCallback;
    }

    @Override
    public void onTetheringStarted() {
        this.val$onStartTetheringCallbackNative.onTetheringStarted();
    }

    @Override
    public void onTetheringFailed() {
        this.val$onStartTetheringCallbackNative.onTetheringFailed();
    }
}
