// Stand-in for the vendor framework class android.view.OplusWindowManager (queries and requests to
// the vendor window manager). The host has no edge panel or floating assistant, and keyguard
// requests from this app are not taken.
package android.view;

import android.os.RemoteException;

public class OplusWindowManager {
    public OplusWindowManager() {
    }

    public boolean isEdgePanelExpand() throws RemoteException {
        return false;
    }

    public boolean isFloatAssistExpand() throws RemoteException {
        return false;
    }

    public void requestKeyguard(String command) throws RemoteException {
    }
}
