/*
 * Cross-process interface for a linear-motor vibrator, following the standard Android AIDL layout.
 * vibrate takes an int flag, a package name, a WaveformEffect and an IBinder, while cancelVibrate
 * takes only the effect and IBinder. Stub and Default implement it, and every body throws
 * RuntimeException.
 */
package com.oppo.os;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ILinearmotorVibratorService extends IInterface {
    public static abstract class Stub extends Binder implements ILinearmotorVibratorService {
        public Stub() { throw new RuntimeException("stub");}
        public static ILinearmotorVibratorService asInterface(IBinder obj){ throw new RuntimeException("stub");}
        public static ILinearmotorVibratorService getDefaultImpl(){ throw new RuntimeException("stub");}
        public static boolean setDefaultImpl(ILinearmotorVibratorService impl){ throw new RuntimeException("stub");}
        @Override public IBinder asBinder(){throw new RuntimeException("stub");}
        /**
         * onTransact is the receiving-side entry point that reads incoming Parcel data and may
         * write a reply.
         */
        @Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags)throws RemoteException{throw new RuntimeException("stub");}
    }
    /**
     * oneShot is an int rather than a boolean, so this signature does not fix which values are
     * accepted.
     */
    void vibrate(int oneShot, String packageName, WaveformEffect waveEffect, IBinder binder)throws RemoteException;
    /**
     * Unlike vibrate, this call takes no package name.
     */
    void cancelVibrate(WaveformEffect waveEffect, IBinder binder)throws RemoteException;

    public static class Default implements ILinearmotorVibratorService {
        public Default(){throw new RuntimeException("stub");}
        @Override public IBinder asBinder(){throw new RuntimeException("stub");}
        @Override public void vibrate(int oneShot, String packageName, WaveformEffect waveEffect, IBinder binder)throws RemoteException{throw new RuntimeException("stub");}
        @Override public void cancelVibrate(WaveformEffect waveEffect, IBinder binder)throws RemoteException{throw new RuntimeException("stub");}
    }
}
