/*
 * Binder plumbing for a single one-way stop notification. Stub checks the token of incoming
 * transactions and forwards stop to the implementing object. Proxy sends stop through the remote
 * binder and returns without waiting. Default does nothing and has no binder. Both sides must
 * share DESCRIPTOR and the transaction code for a stop sent by one side to reach the other.
 */
package com.lanmenix.talnoren;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback handed to IRealmeTalnoren.start and startWithExtras, carrying a single stop
 * notification.
 */
public interface IRealmeTalnorenCallback extends IInterface {

    public static final String DESCRIPTOR = "com.lanmenix.talnoren.IRealmeTalnorenCallback";

    public void stop() throws RemoteException;

    public static abstract class Stub extends Binder implements IRealmeTalnorenCallback {
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Returns null for a null binder and the local object when it is in this process.
         * Otherwise it returns a Proxy.
         */
        public static IRealmeTalnorenCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iIn = obj.queryLocalInterface(DESCRIPTOR);
            if (((iIn != null) && (iIn instanceof IRealmeTalnorenCallback))) {
                return ((IRealmeTalnorenCallback) iIn);
            }
            return new Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // System codes such as INTERFACE_TRANSACTION skip the token check; user call codes
            // must carry DESCRIPTOR.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }

            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_stop: {
                    stop();
                    break;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }

            }
            return true;
        }

        /**
         * Must equal the code Proxy sends and onTransact matches.
         */
        static final int TRANSACTION_stop = IBinder.FIRST_CALL_TRANSACTION;

        private static class Proxy implements IRealmeTalnorenCallback {
            private IBinder mRemote;

            Proxy(IBinder mRemote) {
                this.mRemote = mRemote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void stop() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // One-way: returns without waiting, and a failure in the receiver's stop is
                    // never reported back.
                    mRemote.transact(TRANSACTION_stop, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }

            }
        }
    }

    class Default implements IRealmeTalnorenCallback {
        @Override
        public void stop() throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
