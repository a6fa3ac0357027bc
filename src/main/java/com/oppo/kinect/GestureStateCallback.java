/*
 * Abstract receiver for gesture results that holds an IRemoteServiceCallback field and two int
 * message codes; its constructor and both methods throw RuntimeException when run.
 */
package com.oppo.kinect;

import android.content.ComponentName;

public abstract class GestureStateCallback {
    public IRemoteServiceCallback mCallback;
    /**
     * Codes 0 and 1; nothing in this class reads them.
     */
    public static final int MSG_NOTIFYRESULT = 0x00;
    public static final int MSG_SERVICEDISCONNECTED = 0x01;

    public GestureStateCallback() {
        throw new RuntimeException("stub");
    }
    public void notifyResult(int[] gestures) {
        throw new RuntimeException("stub");
    }
    public void onServiceDisconnected(ComponentName className) {
        throw new RuntimeException("stub");
    }
}
