/*
 * Declares a binder interface with a single call, onBootPhase, which takes an int phase and may
 * throw RemoteException. The nested Default class and the abstract Stub class throw a
 * RuntimeException from every body shown, constructors included. So creating either one fails at
 * once, and no call ever reaches a binder.
 */
package com.coloros.exsystemservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IColorExSystemService extends IInterface {
    public void onBootPhase(int phase) throws RemoteException;

    public static class Default implements IColorExSystemService {
        public Default() {
            throw new RuntimeException("stub");
        }

        @Override
        public void onBootPhase(int phase) throws RemoteException {
            throw new RuntimeException("stub");

        }

        @Override
        public IBinder asBinder() {
            throw new RuntimeException("stub");
        }

    }

    /**
     * Stub extends Binder and adds static asInterface, onTransact and default-implementation
     * accessors. None of them returns normally: each throws before doing any work.
     */
    public static abstract class Stub extends Binder implements IColorExSystemService {
        public Stub() {
            throw new RuntimeException("stub");
        }

        public static IColorExSystemService asInterface(IBinder obj) {
            throw new RuntimeException("stub");
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            throw new RuntimeException("stub");
        }

        public static boolean setDefaultImpl(IColorExSystemService impl) {
            throw new RuntimeException("stub");
        }

        public static IColorExSystemService getDefaultImpl() {
            throw new RuntimeException("stub");
        }

        @Override
        public IBinder asBinder() {
            throw new RuntimeException("stub");
        }
    }
}
