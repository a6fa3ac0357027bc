/*
 * Concrete BaseReceiver that subscribes to every ReceiverActions entry with a non-null action,
 * that is all but UNKNOWN, and forwards matches to its listener.
 */
package com.coloros.screenshot.common.receiver;

import android.content.Context;

import java.util.List;

public class GlobalReceiver extends BaseReceiver {
    /**
     * Initialize BaseReceiver Field
     *
     * @param context  Context
     * @param listener Receive Callback Listener
     */
    public GlobalReceiver(Context context, ReceiveListener listener) {
        super(context, listener);
    }

    @Override
    public String getClassName() {
        return "GlobalReceiver";
    }

    @Override
    public List<ActionFilter> getFilters() {
        return ReceiverActions.listValidActions();
    }
}
