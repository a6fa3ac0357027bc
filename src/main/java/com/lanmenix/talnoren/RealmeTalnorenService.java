/*
 * Service-side base for the interface that keeps the context and a never-null extras Bundle. It
 * gives no-op start and stop and an isEdit of false for subclasses to override.
 */
package com.lanmenix.talnoren;

import android.content.Context;
import android.os.Bundle;

public abstract class RealmeTalnorenService extends IRealmeTalnoren.Stub {

    protected final Context mContext;

    protected final Bundle mExtras;

    public RealmeTalnorenService(Context context, Bundle extras) {
        this.mContext = context;
        this.mExtras = extras == null ? new Bundle() : extras;
    }

    /**
     * Replaces the stored extras when new ones are given, then starts
     */
    @Override
    public void startWithExtras(IRealmeTalnorenCallback callback, Bundle extras) {
        // Null extras keep the previous ones; otherwise the old extras are replaced wholesale, not
        // merged, before start runs.
        if (extras != null) {
            this.mExtras.clear();
            this.mExtras.putAll(extras);
        }
        start(callback);
    }

    @Override
    public void start(IRealmeTalnorenCallback cb) {}

    @Override
    public void stop() {}

    @Override
    public boolean isEdit() {
        return false;
    }
}
