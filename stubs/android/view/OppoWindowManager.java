// Stand-in for the vendor framework interface android.view.OppoWindowManager (requests to the
// vendor window manager).
package android.view;

import android.os.RemoteException;

public interface OppoWindowManager {
    void requestKeyguard(String command) throws RemoteException;
}
