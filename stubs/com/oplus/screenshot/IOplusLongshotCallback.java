// Stand-in for the vendor framework interface com.oplus.screenshot.IOplusLongshotCallback
// (callback the system hands to a long-screenshot service; the app only calls stop()).
package com.oplus.screenshot;

import android.os.RemoteException;

public interface IOplusLongshotCallback {
    void stop() throws RemoteException;
}
