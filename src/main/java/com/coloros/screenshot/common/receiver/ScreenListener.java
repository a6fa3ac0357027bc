/*
 * Reports screen off and screen on from a screen-status callback to a ReceiveListener. It uses the
 * ScreenActions filters with a null extra, mirroring what ScreenReceiver delivers for the matching
 * broadcasts.
 */
package com.coloros.screenshot.common.receiver;

import android.os.OplusPowerManager;

import com.oplus.os.OplusScreenStatusListener;

import app.log.AppLog;
import app.log.AppLog.LogCategory;

import java.util.List;

public class ScreenListener extends OplusScreenStatusListener implements ReceiverLifecycle {
    /**
     * Built in a field initializer, so getClassName() runs during construction and must not depend
     * on subclass state.
     */
    protected final String TAG = "[TalnoRen]" + AppLog.padTag(getClassName());
    private final ReceiveListener mListener;

    public ScreenListener(ReceiveListener listener) {
        mListener = listener;
    }

    private void notify(ActionFilter actionFilter) {
        String actionName = actionFilter.getAction();
        String extraKey = actionFilter.getExtraKey();
        // No extra is carried, matching the null extra key of both screen actions.
        Object extra = null;
        printLog(actionName, extraKey, extra);
        mListener.onReceive(actionFilter, extraKey, extra);
    }

    @Override
    public void register() {
        AppLog.logVerbose(LogCategory.BROADCAST, TAG, "register");
        // A new power manager is created on each call; registration and unregistration both pass
        // this same listener object.
        OplusPowerManager pw = new OplusPowerManager();
        pw.registerScreenStatusListener(this);
    }

    @Override
    public void unregister() {
        AppLog.logVerbose(LogCategory.BROADCAST, TAG, "unregister");
        OplusPowerManager pw = new OplusPowerManager();
        pw.unregisterScreenStatusListener(this);
    }

    private void printLog(String action, String extraKey, Object extra) {
        AppLog.logVerbose(LogCategory.BROADCAST, TAG, "notify : action=" + action + ", extra=[" + extraKey + ":" + extra + "]");
    }

    @Override
    public String getClassName() {
        return "ScreenListener";
    }

    public List<ActionFilter> getFilters() {
        return ScreenActions.listValidActions();
    }

    @Override
    public void onScreenOff() {
        notify(ScreenActions.ACTION_SCREEN_OFF);
    }

    @Override
    public void onScreenOn() {
        notify(ScreenActions.ACTION_SCREEN_ON);
    }
}
