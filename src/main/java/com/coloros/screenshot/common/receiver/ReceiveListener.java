package com.coloros.screenshot.common.receiver;

public interface ReceiveListener {
    /**
     * onReceive Callback
     *
     * @param filter   ActionFilter
     * @param extraKey Action extra Key
     * @param extra    Action extra Value
     */
    void onReceive(ActionFilter filter, String extraKey, Object extra);
}
