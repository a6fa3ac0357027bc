/*
 * Adapts an IHwBinder death notification to HwBinderCompat.DeathRecipientCallback, passing the
 * cookie through unchanged.
 */
package com.oplus.compat.os;

import android.os.IHwBinder;

class IHwBinderNative$1 implements IHwBinder.DeathRecipient {
    HwBinderCompat this$0;
    /**
     * Must be non-null; serviceDied calls it without a check.
     */
    HwBinderCompat.DeathRecipientCallback val$deathRecipientNative;

    IHwBinderNative$1(HwBinderCompat outer, HwBinderCompat.DeathRecipientCallback deathRecipientCallback) {
        this.this$0 = outer;
        this.val$deathRecipientNative = deathRecipientCallback;
    }

    @Override
    public void serviceDied(long cookie) {
        this.val$deathRecipientNative.serviceDied(cookie);
    }
}
