/*
 * Receives a Wi-Fi action's outcome: success, or failure with an int reason.
 */
package com.oplus.compat.net.wifi;

public interface WifiActionListener {
    void onFailure(int reason);

    void onSuccess();

}
