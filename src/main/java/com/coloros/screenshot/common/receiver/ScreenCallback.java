/*
 * Groups screen-state sources behind one register/unregister pair: a ScreenReceiver always, plus a
 * ScreenListener when FeatureFlag.USE_POWER_LISTENER is enabled at construction. Both share the
 * same ReceiveListener, so with the flag on, one screen change may reach it through each source.
 */
package com.coloros.screenshot.common.receiver;

import android.content.Context;

import app.feature.FeatureFlag;

public class ScreenCallback implements ReceiverLifecycle {
    private final ReceiverLifecycle receiver;
    private final ReceiverLifecycle screenListener;

    public ScreenCallback(Context context, ReceiveListener listener) {
        receiver = new ScreenReceiver(context, listener);
        if (FeatureFlag.USE_POWER_LISTENER.isEnabled()) {
            screenListener = new ScreenListener(listener);
        } else {
            screenListener = null;
        }
    }

    @Override
    public void register() {
        receiver.register();
        if (screenListener != null) {
            screenListener.register();
        }
    }

    @Override
    public void unregister() {
        receiver.unregister();
        if (screenListener != null) {
            screenListener.unregister();
        }
    }

    @Override
    public String getClassName() {
        return "ScreenCallback";
    }
}
