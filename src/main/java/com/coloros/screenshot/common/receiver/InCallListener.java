/*
 * Turns the phone's call state into a close-system-dialogs event. When the device starts ringing,
 * the listener receives ACTION_CLOSE_SYSTEM_DIALOGS with extra value "in_call", as if that
 * broadcast had arrived. Whether to listen at all is decided once in the constructor by
 * isUseOppoInCallUi; if it returns true, or no TelephonyManager was given, register() does
 * nothing. register() and unregister() keep mRegistered and mLastCallState in step with the
 * telephony subscription.
 */
package com.coloros.screenshot.common.receiver;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telecom.TelecomManager;
import android.telephony.OplusPhoneStateListener;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import app.log.AppLog;
import app.log.AppLog.LogCategory;
import thread.AppThreads;

import java.util.ArrayList;
import java.util.List;

public class InCallListener extends OplusPhoneStateListener implements ReceiverLifecycle {

    private static final String TAG = "[TalnoRen]" + AppLog.padTag("InCallListener");

    private static final String OPPO_IN_CALL_UI = "com.android.incallui";
    private static final String OPPO_DIALER = "com.android.contacts";

    /**
     * Holds only the action notify() sends, so getFilters() reflects exactly what this listener
     * can report.
     */
    private static final List<ActionFilter> sFilters = new ArrayList<>();

    static {
        sFilters.add(ReceiverActions.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    private ReceiveListener mListener;

    private TelephonyManager mTelephonyManager;

    private boolean mRegistered = false;
    private boolean mUseOppoInCallUi = true;
    /**
     * -1 matches no call state, marking that nothing has been seen since construction or the last
     * unregister.
     */
    private int mLastCallState = -1;

    public InCallListener(TelephonyManager telephonyManager,
                          PackageManager packageManager, Context context, ReceiveListener listener) {
        super(AppThreads.MAIN.getHandler().getLooper());
        mTelephonyManager = telephonyManager;
        mListener = listener;
        mUseOppoInCallUi = isUseOppoInCallUi(context, packageManager);
        if (mTelephonyManager == null) {
            AppLog.logDebug(LogCategory.BROADCAST, TAG, "TelephonyManager is null");
        }
    }

    /**
     * Returns true only when context and packageManager are non-null, the in-call UI package is
     * installed, and the default dialer is unknown or is the contacts package. Example: installed
     * with default dialer "com.android.contacts" gives true; installed with any other dialer gives
     * false; not installed gives false whatever the dialer.
     */
    public static boolean isUseOppoInCallUi(Context context, PackageManager packageManager) {
        boolean isUseOppoInCallUi = false;
        if (context != null) {
            boolean isInstalled = false;
            if (packageManager != null) {
                List<PackageInfo> packages = packageManager.getInstalledPackages(0);
                for (PackageInfo packageInfo : packages) {
                    if (OPPO_IN_CALL_UI.equals(packageInfo.packageName)) {
                        isInstalled = true;
                        break;
                    }
                }
            } else {
                AppLog.logDebug(LogCategory.BROADCAST, TAG, "PackageManager is null");
            }
            AppLog.logVerbose(LogCategory.BROADCAST, TAG, "installedOppoInCallUi=" + isInstalled);

            String currentDialer = null;
            TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            if (telecomManager != null) {
                currentDialer = telecomManager.getDefaultDialerPackage();
            }
            AppLog.logVerbose(LogCategory.BROADCAST, TAG, "Current Dialer=" + currentDialer);
            if (TextUtils.isEmpty(currentDialer)) {
                isUseOppoInCallUi = isInstalled;
            } else {
                isUseOppoInCallUi = isInstalled && OPPO_DIALER.equals(currentDialer);
            }
            AppLog.logVerbose(LogCategory.BROADCAST, TAG, "UseOppoInCallUi=" + isUseOppoInCallUi);
        } else {
            AppLog.logDebug(LogCategory.BROADCAST, TAG, "Context is null");
        }
        return isUseOppoInCallUi;
    }

    private void notify(ActionFilter actionFilter) {
        String actionName = actionFilter.getAction();
        String extraKey = actionFilter.getExtraKey();
        // Reported under the filter's extra key, which for ACTION_CLOSE_SYSTEM_DIALOGS is
        // "reason", so the listener sees reason "in_call".
        Object extra = "in_call";
        printLog(actionName, extraKey, extra);
        mListener.onReceive(actionFilter, extraKey, extra);
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        AppLog.logVerbose(LogCategory.BROADCAST, TAG, "onCallStateChanged : " + state);
        // Repeated reports of one state are ignored: with last state IDLE(0), RINGING(1) notifies
        // once and a second RINGING(1) is skipped.
        if (mLastCallState != state) {
            // state changed
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    notify(ReceiverActions.ACTION_CLOSE_SYSTEM_DIALOGS);
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    // IDLE(0) --> OFFHOOK(2)
                case TelephonyManager.CALL_STATE_IDLE:
                    // RINGING(1) --> IDLE(0)
                    // OFFHOOK(2) --> IDLE(0)
                default:
                    break;
            }
        }
        // Updated on every callback, unchanged ones included, so the next comparison is always
        // against the latest state.
        mLastCallState = state;
    }

    @SuppressLint("WrongConstant")
    @Override
    public void register() {
        if (mUseOppoInCallUi || mTelephonyManager == null) {
            return;
        }
        AppLog.logVerbose(LogCategory.BROADCAST, TAG, "register");
        // Seeding with the current state means a callback repeating the state already in effect is
        // not a change, so a call already ringing at registration is not reported.
        mLastCallState = mTelephonyManager.getCallState();
        mTelephonyManager
                .listen(this, PhoneStateListener.LISTEN_CALL_STATE);
        // Set only after a real subscription, so unregister() does nothing where register()
        // returned early.
        mRegistered = true;
    }

    @Override
    public void unregister() {
        if (!mRegistered || mTelephonyManager == null) {
            return;
        }
        AppLog.logVerbose(LogCategory.BROADCAST, TAG, "unregister");
        mTelephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
        mRegistered = false;
        // Reset so a later register() reseeds from the live call state.
        mLastCallState = -1;
    }

    private void printLog(String action, String extraKey, Object extra) {
        AppLog.logVerbose(LogCategory.BROADCAST, TAG, "notify : action=" + action + ", extra=[" + extraKey + ":" + extra + "]");
    }

    @Override
    public String getClassName() {
        return "InCallListener";
    }

    public List<ActionFilter> getFilters() {
        return sFilters;
    }
}
