package app.hook;

import android.content.Context;
import android.net.wifi.IWifiManager;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.oplus.tingle.ipc.SlaveBinder;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import hookcore.ServiceHook;

/**
 * Hook for the wifi system service.
 *
 */
public class WifiHook extends ServiceHook<IWifiManager> {

    private WifiManager wifiManager;

    public WifiHook() {
        serviceName = Context.WIFI_SERVICE;
    }

    private Object invokeHooked(Context context, Object proxy, Method method, Object[] args) throws Throwable {
        // Only the first call on the thread named in hookThread is routed through the slave
        // binder, after prepare; hookThread is cleared so later calls go to the original service.
        if (TextUtils.equals(hookThread.get(), Thread.currentThread().getName())) {
            prepare(context, service);
            hookThread.remove();
            return method.invoke(IWifiManager.Stub.asInterface(binder), args);
        } else {
            return method.invoke(service, args);
        }
    }

    @Override
    protected void initHook(Context context) {
        // obtain ori WifiManager
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The original service is kept so restoreService can put it back into the WifiManager
        // field.
        service = mirror.android.net.wifi.WifiManager.mService.get(wifiManager); // IWifiManager
        binder = new SlaveBinder(((IWifiManager) service).asBinder());
        // The proxy uses the caller's context class loader and implements IWifiManager only.
        proxy = (IWifiManager) Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(), new Class[] { IWifiManager.class },
                (instance, method, args) -> invokeHooked(context, instance, method, args));
    }

    @Override
    protected void restoreService(Context context, Object service) {
        mirror.android.net.wifi.WifiManager.mService.set(wifiManager, (IWifiManager) service);
    }
}
