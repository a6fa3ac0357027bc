// Stand-in for the reflection mirror of android.net.wifi.WifiManager: its IWifiManager service.
package mirror.android.net.wifi;

import android.net.wifi.IWifiManager;

import mirror.RefField;

public final class WifiManager {
    public static final RefField<IWifiManager> mService =
            new RefField<>(android.net.wifi.WifiManager.class, "mService");

    private WifiManager() {
    }
}
