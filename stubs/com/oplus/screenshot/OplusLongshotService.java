// Stand-in for the vendor framework class com.oplus.screenshot.OplusLongshotService:
// the binder a long-screenshot service returns from onBind. It keeps the bar visibility
// the system passed at bind time; subclasses receive start/stop/notifyOverScroll.
package com.oplus.screenshot;

import android.content.Context;
import android.os.Binder;

public abstract class OplusLongshotService extends Binder {
    protected final Context mContext;
    protected final boolean mStatusBarVisible;
    protected final boolean mNavBarVisible;

    public OplusLongshotService(Context context, boolean statusBarVisible, boolean navBarVisible) {
        mContext = context;
        mStatusBarVisible = statusBarVisible;
        mNavBarVisible = navBarVisible;
    }

    public abstract void start(IOplusLongshotCallback callback);

    public abstract void stop();

    public abstract void notifyOverScroll();
}
