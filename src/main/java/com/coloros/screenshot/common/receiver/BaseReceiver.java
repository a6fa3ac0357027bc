/*
 * Dispatches broadcasts to one ReceiveListener. Subclasses supply the ActionFilters; register()
 * subscribes this receiver for their actions both system-wide and on the in-process local
 * broadcast bus. onReceive() hands the listener the filter whose action matches the intent, its
 * extra key and the extra's value. The filter list is fetched afresh at each register and each
 * receive.
 */
package com.coloros.screenshot.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.log.AppLog;
import app.log.AppLog.LogCategory;

import java.util.List;

public abstract class BaseReceiver extends BroadcastReceiver implements ReceiverLifecycle {
    /**
     * Built in a field initializer, so getClassName() runs before any subclass constructor;
     * overrides must return a value that needs none of their own fields.
     */
    protected final String TAG = "[TalnoRen]" + AppLog.padTag(getClassName());
    private final Context mContext;
    private final ReceiveListener mListener;

    /**
     * Initialize BaseReceiver Field
     *
     * @param context  Context
     * @param listener Receive Callback Listener
     */
    public BaseReceiver(Context context, ReceiveListener listener) {
        mContext = context;
        mListener = listener;
    }

    /**
     * A null or empty key yields null without touching the intent, which is how filters with no
     * extra key report a null extra.
     */
    private Object getExtraValue(Intent intent, String extraKey) {
        return TextUtils.isEmpty(extraKey) ? null : intent.getExtra(extraKey);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without a listener nothing would consume the result, so the intent is dropped before any
        // lookup.
        if (mListener == null) {
            return;
        }
        String actionName = intent.getAction();
        if (TextUtils.isEmpty(actionName)) {
            return;
        }
        // Only the first filter with an equal action is reported, so duplicate actions in the list
        // still produce a single callback.
        for (ActionFilter actionFilter : getFilters()) {
            if (actionName.equals(actionFilter.getAction())) {
                String extraKey = actionFilter.getExtraKey();
                Object extra = getExtraValue(intent, extraKey);
                printLog(actionName, extraKey, extra);
                mListener.onReceive(actionFilter, extraKey, extra);
                // find action name and break
                break;
            }
        }
    }

    @Override
    public void register() {
        AppLog.logVerbose(LogCategory.BROADCAST, TAG, "register");
        IntentFilter filter = new IntentFilter();
        for (ActionFilter actionFilter : getFilters()) {
            filter.addAction(actionFilter.getAction());
        }
        // System-wide, only senders holding the named permission reach this receiver; the null
        // scheduler runs onReceive on the main thread.
        mContext.registerReceiver(this, filter, "oppo.permission.OPPO_COMPONENT_SAFE", null);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(this, filter);
    }

    @Override
    public void unregister() {
        AppLog.logVerbose(LogCategory.BROADCAST, TAG, "unregister");
        // Unregistering a receiver that is not registered makes Context.unregisterReceiver throw
        // IllegalArgumentException, which is logged here instead of propagated.
        try {
            mContext.unregisterReceiver(this);
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
            AppLog.logDebug(LogCategory.BROADCAST, TAG, "unregister error message:" + e.getMessage());
        }
    }

    public abstract List<ActionFilter> getFilters();

    private void printLog(String action, String extraKey, Object extra) {
        AppLog.logVerbose(LogCategory.BROADCAST, TAG, "notify : action=" + action + ", extra=[" + extraKey + ":" + extra + "]");
    }
}
