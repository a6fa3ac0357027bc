package window;

import android.content.Context;
import android.os.IBinder;
import android.view.IWindowManager;
import android.view.IWindowSession;
import android.view.WindowManagerGlobal;

import com.oplus.tingle.ipc.SlaveBinder;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import hook.ServiceHook;

/**
 * Disabled by default in the constructor. When enabled, calls to the window session go through a
 * proxy around a SlaveBinder.
 */
public class WindowSessionHook extends ServiceHook<IWindowSession> {

    public WindowSessionHook() {
        this.serviceName = "windowInner";
        this.enabled = false;
    }

    @Override
    protected void createProxy(Context context) {
        // Keep the real service here so it can be put back after the session is obtained.
        IWindowManager wms = WindowManagerGlobal.getWindowManagerService();
        IBinder wmsb = wms.asBinder();
        SlaveBinder sb1 = new SlaveBinder(wmsb);
        // Obtain the session through a wrapped window manager binder, then restore the real service.
        IWindowManager proxyWMS = IWindowManager.Stub.asInterface(sb1);
        mirror.android.view.WindowManagerGlobal.sWindowManagerService.set(null, proxyWMS);
        // Clearing the cached session forces getWindowSession to ask the swapped-in service for a
        // new one.
        mirror.android.view.WindowManagerGlobal.sWindowSession.set(null, null);
        this.originalService = WindowManagerGlobal.getWindowSession();
        // Restored at once, so only the session request goes through the wrapped window manager
        // binder.
        mirror.android.view.WindowManagerGlobal.sWindowManagerService.set(null, wms);
        SlaveBinder sb2 = new SlaveBinder(this.originalService.asBinder());
        this.serviceBinder = sb2;
        // Each call rebuilds the session interface from serviceBinder and invokes the same method
        // on it.
        this.proxyService = (IWindowSession) Proxy.newProxyInstance(
                Thread.currentThread().getContextClassLoader(),
                new Class[] {IWindowSession.class},
                (proxy, method, params) -> invokeSessionMethod(proxy, method, params));
    }

    private Object invokeSessionMethod(Object receiver, Method method, Object[] params) throws Throwable {
        IWindowSession session = IWindowSession.Stub.asInterface(this.serviceBinder);
        // Exceptions from the target are raised wrapped in InvocationTargetException by
        // reflection, not as the original exception.
        return method.invoke(session, params);
    }

    @Override
    protected Object getService(Context context) {
        return context.getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    protected void installService(Context context, Object service) {
        // Replaces the process-wide cached session, so later window operations in this process use
        // the given object.
        mirror.android.view.WindowManagerGlobal.sWindowSession.set(null, (IWindowSession) service);
    }
}
