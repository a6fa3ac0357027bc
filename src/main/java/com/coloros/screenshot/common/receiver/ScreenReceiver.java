/*
 * Broadcast receiver for screen off and screen on. BaseReceiver registers the ScreenActions other
 * than UNKNOWN and forwards each match with a null extra, since neither action has an extra key.
 */
package com.coloros.screenshot.common.receiver;

import android.content.Context;

import java.util.List;

public class ScreenReceiver extends BaseReceiver {
    /**
     * Initialize BaseReceiver Field
     *
     * @param context  Context
     * @param listener Receive Callback Listener
     */
    public ScreenReceiver(Context context, ReceiveListener listener) {
        super(context, listener);
    }

    @Override
    public String getClassName() {
        return "ScreenReceiver";
    }

    @Override
    public List<ActionFilter> getFilters() {
        return ScreenActions.listValidActions();
    }
}
