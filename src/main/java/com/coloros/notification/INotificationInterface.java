/*
 * Defines a two-call binder interface that asks whether a package's notification may show as
 * heads-up or on the lock screen. A caller wraps a binder with Stub.asInterface and calls through
 * Proxy, which packs the arguments into a Parcel and transacts. The serving side subclasses Stub,
 * whose onTransact unpacks them, calls the implementation and writes the boolean back. Both sides
 * rely on the shared DESCRIPTOR and transaction codes, and on writing and reading arguments in the
 * same order.
 */
package com.coloros.notification;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface INotificationInterface extends IInterface {
    public boolean shouldShowHeadsup(String pkg, int appUid) throws RemoteException;

    public boolean shouldShowOnKeyguard(String pkg) throws RemoteException;

    public static abstract class Stub extends Binder implements INotificationInterface {
        private static final String DESCRIPTOR = "com.coloros.notification.INotificationInterface";
        /**
         * Proxy and onTransact share these transaction codes: heads-up is 2 and keyguard is 1.
         * Changing either on one side only sends calls to the wrong method.
         */
        static final int TRANSACTION_shouldShowHeadsup = 2;
        static final int TRANSACTION_shouldShowOnKeyguard = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and the local object itself when the binder lives in this
         * process. Otherwise it returns a new Proxy that marshals each call.
         */
        public static INotificationInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof INotificationInterface) {
                return (INotificationInterface) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_shouldShowOnKeyguard: {
                    // Rejects the call unless the parcel starts with the token that Proxy writes
                    // through writeInterfaceToken.
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = shouldShowOnKeyguard(data.readString());
                    reply.writeNoException();
                    // Booleans travel as ints, 1 for true and 0 for false, and Proxy maps any
                    // nonzero int back to true.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_shouldShowHeadsup: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the string first and then the int, matching the order in which Proxy
                    // writes pkg and appUid.
                    boolean result = shouldShowHeadsup(data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements INotificationInterface {
            private IBinder mRemote;

            public boolean shouldShowHeadsup(String pkg, int appUid) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(pkg);
                    data.writeInt(appUid);
                    // Flags of 0 make a blocking call that waits for the reply.
                    mRemote.transact(TRANSACTION_shouldShowHeadsup, data, reply, 0);
                    // Rethrows here any exception that the serving side wrote in place of
                    // writeNoException, before the result is read.
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean shouldShowOnKeyguard(String pkg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(pkg);
                    mRemote.transact(TRANSACTION_shouldShowOnKeyguard, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }
}
