/*
 * Abstract base keeping a binder in mRemote for subclasses, which must implement init(IBinder);
 * both constructors throw RuntimeException.
 */
package com.calvofen.util;

import android.os.IBinder;

public abstract class ColorBaseServiceManager {
    public static final boolean DBG = false;
    protected IBinder mRemote;

    public ColorBaseServiceManager(String serviceName) { throw new RuntimeException("stub"); }

    public ColorBaseServiceManager(IBinder serviceBinder) { throw new RuntimeException("stub"); }

    protected abstract void init(IBinder iBinder);
}
