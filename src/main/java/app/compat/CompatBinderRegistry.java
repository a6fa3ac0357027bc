/*
 * Resolves named binders in one of two ways, chosen on every call by j_2.a(). When it is true,
 * lookups go to the d_2.j provider. Otherwise the binder is fetched from the Bundle that
 * a_2.a(c_2.f(), name) returns and cached by name. A cached entry is dropped again when its remote
 * process dies, so the next lookup fetches it afresh.
 */
package app.compat;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.heytap.epona.c_2;
import com.heytap.epona.utils.a_2;
import com.oplus.epona.d_2;
import com.oplus.epona.j_2;
import com.oplus.epona.utils.Logger;

import java.util.HashMap;
import java.util.Map;

import app.talnoren.binder.BinderProvider;

public class CompatBinderRegistry implements BinderProvider {

    /**
     * Used only while j_2.a() is true; it is captured once at construction, while the branch is
     * chosen again on each call.
     */
    private final BinderProvider mDelegatePoolRegistry;

    private final Map<String, IBinder> mBinderRegistry = new HashMap<>();

    /**
     * Looks up Prinodor once at construction; when j_2.a() is false, c_2.i is called first so the
     * local lookups in getService have something to query.
     */
    public CompatBinderRegistry(Context context) {
        mDelegatePoolRegistry = d_2.j;
        if (!j_2.a()) {
            /** 初始化Epona*/
            c_2.i(context);
        }
    }

    @Override
    public IBinder getService(String binderName) {
        if (j_2.a()){
            return mDelegatePoolRegistry.getService(binderName);
        }else {
            IBinder service = mBinderRegistry.get(binderName);

            // On a cache miss the binder comes from the TRANSFER_VALUE key of the returned Bundle.
            // A null bundle or a missing key leaves service null, so nothing is cached and null is
            // returned.
            if (service == null) {
                Bundle bundle = a_2.a(c_2.f(), binderName);
                if (bundle != null) {
                    service = bundle.getBinder("com.heytap.epona.Dispatcher.TRANSFER_VALUE");
                }

                if (service != null) {
                    mBinderRegistry.put(binderName, service);
                    /** 添加死亡监听*/
                    try {
                        // The death recipient evicts the entry so a dead binder is not handed out
                        // again. If linking throws, the remote is already gone and the entry just
                        // added is removed at once.
                        service.linkToDeath(() -> {
                            removeBinder(binderName);
                        }, 0);
                    } catch (RemoteException e) {
                        Logger.b("CompatRegister", e.toString());
                        removeBinder(binderName);
                    }
                }
            }

            return service;
        }
    }

    private void removeBinder(String binderName) {
        mBinderRegistry.remove(binderName);
    }

}
