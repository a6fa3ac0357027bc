// Stand-in for the vendor service-hook base class (hook.ServiceHook) that window/WindowSessionHook
// extends: the names of the hooked service, the real and proxy service objects, and the steps a
// hook supplies.
package hook;

import android.content.Context;
import android.os.IBinder;

public abstract class ServiceHook<T> {
    protected String serviceName;
    protected boolean enabled;
    protected T originalService;
    protected T proxyService;
    protected IBinder serviceBinder;

    protected abstract void createProxy(Context context);

    protected abstract Object getService(Context context);

    protected abstract void installService(Context context, Object service);
}
