/*
 * Process-wide singleton that sets up storage helpers once per process. init keeps an
 * application-level context. When the app's own package equals the resolved platform package, it
 * also starts TransactionManager and runs extra setup. It then builds the shared, settings and
 * feature stores. Queries such as isFeatureEnabled rely on init having run first.
 */
package app.platform;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.oplus.shield.utils.DebugUtils;
import com.oplus.shield.utils.PLog;

import app.store.FeatureStore;
import app.store.SettingsStore;
import app.store.SharedStore;
import app.transaction.TransactionManager;

public class ShieldManager {
    private Context context;
    private SharedStore sharedStore;
    private SettingsStore settingsStore;
    private FeatureStore featureStore;
    /**
     * Set before any setup work so that repeated or concurrent init calls return at once;
     * synchronized on init serializes the check.
     */
    private volatile boolean initialized = false;


    public static ShieldManager getInstance() {
        return Holder.instance;
    }

    public synchronized void init(Context context) {
        if (initialized) {
            return;
        }

        initialized = true;
        // An Application context is kept as it is, and any other context is swapped for its
        // application context.
        this.context = (context instanceof Application)
                ? context
                : context.getApplicationContext();

        if (this.context != null) {
            String pkg = this.context.getPackageName();
            if (TextUtils.equals(pkg, AppPlatformResolver.getPackageName())) {
                TransactionManager.start();
                PLog.e(this.context);
                DebugUtils.e().f(this.context);
            }
        }

        // The stores are created whether or not the package check matched.
        this.sharedStore = new SharedStore(this.context);
        this.settingsStore = new SettingsStore(this.context);
        this.featureStore = new FeatureStore(this.context);
    }

    public boolean isDebugDisabled() {
        return !DebugUtils.e().g();
    }

    /**
     * Needs init first; before it, settingsStore is null.
     */
    public boolean isFeatureEnabled(String s, int i) {
        return settingsStore.isEnabled(s, i);
    }

    private ShieldManager() {

    }

    /**
     * The nested holder class defers construction until the first getInstance call, and the JVM's
     * class initialization makes that creation thread-safe.
     */
    private static class Holder {
        private static ShieldManager instance = new ShieldManager();
    }
}
