package com.oplus.compat.os;

public class HwBinderCompat {

    /**
     * Receives the death notifications of an {@link android.os.IHwBinder}.
     */
    public abstract static class DeathRecipientCallback {
        /**
         * Called with the cookie that was supplied at registration.
         */
        public abstract void serviceDied(long cookie);
    }
}
