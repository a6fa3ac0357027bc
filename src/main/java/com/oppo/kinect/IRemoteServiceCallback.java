/*
 * Binder callback interface that carries an int array of gestures across processes, following the
 * standard Android AIDL layout. Stub is the receiving-side Binder base, with static helpers that
 * wrap an IBinder and get or set a default implementation, and Default is a plain implementation.
 * Every body here throws RuntimeException.
 */
package com.oppo.kinect;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRemoteServiceCallback extends IInterface {
    public static abstract class Stub extends Binder implements IRemoteServiceCallback {
        public Stub() {throw new RuntimeException("stub");}
        public static IRemoteServiceCallback asInterface(IBinder obj) {throw new RuntimeException("stub");}
        public static IRemoteServiceCallback getDefaultImpl() {throw new RuntimeException("stub");}
        public static boolean setDefaultImpl(IRemoteServiceCallback impl) {throw new RuntimeException("stub");}
        @Override public IBinder asBinder() {throw new RuntimeException("stub");}
        @Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException{throw new RuntimeException("stub");}
    }
    /**
     * Declared with RemoteException, so callers must handle a failed cross-process delivery.
     */
    void notifyResult(int[] gestures) throws RemoteException;

    public static class Default implements IRemoteServiceCallback{
        public Default() {throw new RuntimeException("stub");}
        @Override public IBinder asBinder() {throw new RuntimeException("stub");}
        @Override public void notifyResult(int[] gestures) throws RemoteException{throw new RuntimeException("stub");}
    }
}
