// Stand-in for the vendor service-hook base class (hookcore.ServiceHook) that app/hook/WifiHook
// extends: the hooked service, its binder and proxy, the thread whose next call is routed through
// the binder, and the steps a hook supplies.
package hookcore;

import android.content.Context;
import android.os.IBinder;

public abstract class ServiceHook<T> {
    protected String serviceName;
    protected final ThreadLocal<String> hookThread = new ThreadLocal<>();
    protected Object service;
    protected T proxy;
    protected IBinder binder;

    /**
     * Nothing has to be set up on the host before a call goes through the binder.
     */
    protected void prepare(Context context, Object service) {
    }

    protected abstract void initHook(Context context);

    protected abstract void restoreService(Context context, Object service);
}
