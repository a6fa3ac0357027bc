/*
 * Binder interface for a service that can be started with an optional callback and extras Bundle,
 * stopped, and asked for a boolean edit state. Stub is the receiving side: onTransact checks the
 * interface token, decodes each call by its transaction code and forwards it to the abstract
 * methods. Proxy is the calling side: it writes the same token and arguments in the same order and
 * sends them through the remote binder. start, startWithExtras and stop are one-way, so callers
 * neither wait nor see remote errors; only isEdit blocks for a reply. Default does nothing, and
 * ParcelHelper encodes an optional Parcelable behind a presence flag.
 */
package com.lanmenix.talnoren;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IRealmeTalnoren extends IInterface {

    /**
     * Both sides must use the same string, because it is the token checked by enforceInterface and
     * the key for queryLocalInterface.
     */
    public static final String DESCRIPTOR = "com.lanmenix.talnoren.IRealmeTalnoren";

    public void start(IRealmeTalnorenCallback callback) throws RemoteException;

    public void stop() throws RemoteException;

    public boolean isEdit() throws RemoteException;

    public void startWithExtras(IRealmeTalnorenCallback callback, Bundle extras) throws RemoteException;

    public static abstract class Stub extends Binder implements IRealmeTalnoren {
        public Stub() {
            // Registers this object under DESCRIPTOR so that lookups in the same process get it
            // back directly.
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Returns null for a null binder and the local object when the binder lives in this
         * process. Otherwise it returns a Proxy that marshals each call across processes.
         */
        public static IRealmeTalnoren asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iIn = obj.queryLocalInterface(DESCRIPTOR);
            if (((iIn != null) && (iIn instanceof IRealmeTalnoren))) {
                return ((IRealmeTalnoren) iIn);
            }
            return new Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The token is checked only for user call codes, so system codes such as
            // INTERFACE_TRANSACTION pass without it.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }

            IRealmeTalnorenCallback cb;
            boolean _result;
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_start:
                    // The callback is null when the caller passed none.
                    cb = IRealmeTalnorenCallback.Stub.asInterface(data.readStrongBinder());
                    start(cb);
                    break;
                case TRANSACTION_startWithExtras:
                    cb = IRealmeTalnorenCallback.Stub.asInterface(data.readStrongBinder());
                    // Read after the callback, in the same order that Proxy writes them; a leading
                    // 0 yields null extras.
                    Bundle data1 = ParcelHelper.readNullableParcelable(data, Bundle.CREATOR);
                    startWithExtras(cb, data1);
                    break;
                case TRANSACTION_stop:
                    stop();
                    break;
                case TRANSACTION_isEdit:
                    _result = isEdit();
                    // isEdit is the only call that writes a reply: an exception header, then 1 for
                    // true or 0 for false.
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    break;
                default:
                    // Codes not handled here fall back to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
            return true;
        }

        /**
         * Each code is a fixed offset from FIRST_CALL_TRANSACTION. Proxy and onTransact must agree
         * on it, so renumbering breaks callers compiled with other values.
         */
        static final int TRANSACTION_start = IBinder.FIRST_CALL_TRANSACTION;

        static final int TRANSACTION_startWithExtras = IBinder.FIRST_CALL_TRANSACTION + 1;

        static final int TRANSACTION_stop = IBinder.FIRST_CALL_TRANSACTION + 2;

        static final int TRANSACTION_isEdit = IBinder.FIRST_CALL_TRANSACTION + 3;

        private static class Proxy implements IRealmeTalnoren {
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
            public void start(IRealmeTalnorenCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongInterface(callback);
                    // FLAG_ONEWAY with a null reply returns once the call is queued, without
                    // waiting for start to run.
                    mRemote.transact(TRANSACTION_start, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void stop() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_stop, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public boolean isEdit() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make this call block. readException rethrows any exception the
                    // remote side wrote, before the result is read.
                    mRemote.transact(TRANSACTION_isEdit, _data, _reply, 0);
                    _reply.readException();
                    result = _reply.readInt() != 0;
                } finally {
                    // Both parcels go back to the pool even when transact or a read throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            @Override
            public void startWithExtras(IRealmeTalnorenCallback callback, Bundle extras) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongInterface(callback);
                    // Example: null extras write just the int 0; a Bundle writes 1 followed by its
                    // contents.
                    ParcelHelper.writeNullableParcelable(_data, extras, 0);
                    mRemote.transact(TRANSACTION_startWithExtras, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }

    /**
     * Does nothing, reports isEdit as false and has no binder.
     */
    class Default implements IRealmeTalnoren {
        @Override
        public void start(IRealmeTalnorenCallback callback) throws RemoteException {
        }

        @Override
        public void stop() throws RemoteException {
        }

        @Override
        public boolean isEdit() throws RemoteException {
            return false;
        }

        @Override
        public void startWithExtras(IRealmeTalnorenCallback callback, Bundle extras) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    /**
     * Encodes an optional Parcelable as a 1 followed by the object, or a lone 0. Reading must
     * mirror writing exactly, or every later field in the parcel is misread.
     */
    class ParcelHelper {
        private static <T extends Parcelable> void writeNullableParcelable(Parcel parcel, T parcelable, int i) {
            if (parcelable != null) {
                parcel.writeInt(1);
                parcelable.writeToParcel(parcel, i);
            } else {
                parcel.writeInt(0);
            }
        }

        private static <T> T readNullableParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
            if (parcel.readInt() != 0) {
                return creator.createFromParcel(parcel);
            }
            return null;
        }
    }
}
