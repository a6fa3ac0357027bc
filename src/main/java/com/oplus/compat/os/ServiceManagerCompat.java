package com.oplus.compat.os;

import android.os.IBinder;
import android.os.ServiceManager;

import app.shot.exception.InitException;
import sdkcompat.SdkVersion;

public class ServiceManagerCompat {

    /*
    *Looks up and returns the raw IBinder binder of named system service if one is available.
    */
    public static IBinder getBinderService(String name) throws InitException {
        // Only Lollipop and later may call ServiceManager directly; older releases get an
        // exception instead of a null binder.
        if (SdkVersion.isAtLeastLollipop()) {
            return ServiceManager.getService(name);
        } else {
            throw new InitException("not supported before L");
        }
    }

}
