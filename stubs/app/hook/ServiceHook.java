// Stand-in for the vendor service-hook base class (app.hook.ServiceHook) that
// app/window/WindowSessionHook extends: the hooked service, its binder and proxy, and the steps a
// hook supplies.
package app.hook;

import android.content.Context;
import android.os.IBinder;

public abstract class ServiceHook<T> {
    protected String serviceName;
    protected boolean enabled;
    protected T session;
    protected T proxy;
    protected IBinder binder;

    protected abstract void attach(Context context);

    protected abstract void publish(Context context, Object service);
}
