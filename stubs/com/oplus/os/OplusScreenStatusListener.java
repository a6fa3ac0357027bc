// Stand-in for the vendor framework class com.oplus.os.OplusScreenStatusListener: the callbacks
// OplusPowerManager gives when the screen turns on or off.
package com.oplus.os;

public abstract class OplusScreenStatusListener {
    public abstract void onScreenOn();

    public abstract void onScreenOff();
}
