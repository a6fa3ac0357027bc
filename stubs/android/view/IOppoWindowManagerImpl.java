// Stand-in for the vendor framework class android.view.IOppoWindowManagerImpl. The host has no
// vendor window manager, and keyguard requests from this app are not taken.
package android.view;

import android.os.RemoteException;

public class IOppoWindowManagerImpl implements OppoWindowManager {
    public IOppoWindowManagerImpl() {
    }

    @Override
    public void requestKeyguard(String command) throws RemoteException {
    }
}
