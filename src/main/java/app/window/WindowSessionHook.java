package app.window;

import android.content.Context;
import android.view.IWindowSession;
import android.view.WindowManagerGlobal;

import com.oplus.tingle.ipc.SlaveBinder;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import app.hook.ServiceHook;

/**
 * Swaps the process's window session for a proxy that routes every call through a SlaveBinder
 * wrapping the real session binder.
 */
public class WindowSessionHook extends ServiceHook<IWindowSession> {
  public WindowSessionHook() {
    this.serviceName = "window";
    // The hook starts disabled.
    enabled = false;
  }

  @Override
  protected void attach(Context context) {
    this.session = WindowManagerGlobal.getWindowSession();
    this.binder = new SlaveBinder(this.session.asBinder());
    // Each proxied call is re-dispatched to an interface built over the wrapped binder, so the
    // original session object is bypassed.
    this.proxy = (IWindowSession) Proxy
        .newProxyInstance(Thread.currentThread().getContextClassLoader(), new Class[] {IWindowSession.class},
            (o, method, args) -> invokeSession(o, method, args));
  }

  private Object invokeSession(Object o, Method method, Object[] args) throws Throwable {
    return method.invoke(IWindowSession.Stub.asInterface(binder), args);
  }

  @Override
  protected void publish(Context context, Object service) {
    // Writes the proxy into the static session field, so later window session lookups in this
    // process get the proxy.
    mirror.android.view.WindowManagerGlobal.sWindowSession.set(null, (IWindowSession) service);
  }
}
