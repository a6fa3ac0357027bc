// Stand-in for the vendor framework interface com.oplus.screenmode.IOplusScreenMode
// (service "opposcreenmode"). Without the vendor service there is no binder to wrap.
package com.oplus.screenmode;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IOplusScreenMode extends IInterface {
    boolean isDisplayCompat(String packageName, int userId) throws RemoteException;

    abstract class Stub {
        public static IOplusScreenMode asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface("com.oplus.screenmode.IOplusScreenMode");
            return local instanceof IOplusScreenMode ? (IOplusScreenMode) local : null;
        }
    }
}
