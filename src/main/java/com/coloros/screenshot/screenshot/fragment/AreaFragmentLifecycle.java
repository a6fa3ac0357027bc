/*
 * Keeps one AreaFragmentHost and relays a dialog's lifecycle callbacks to it. attachAreaHost
 * builds the host on first use, or again once the current one reports itself destroyed, and
 * attaches it on every call. Each onDialog* callback then forwards to the matching onHost* method.
 * A callback that arrives before any host exists is not treated as an error: it is only logged at
 * debug level.
 */
package com.coloros.screenshot.screenshot.fragment;

import android.content.Context;
import android.os.Handler;

import com.coloros.screenshot.ui.dialog.Dialog2;

import app.log.AppLog;
import app.log.NameProvider;
import app.talnoren.ui.ViewFinder;

public class AreaFragmentLifecycle implements NameProvider, Dialog2.DialogLifecycle {
    /**
     * Built once at construction from getClassName, whose returned spelling differs in case from
     * the class name.
     */
    private final String logTag = "[TalnoRen]" + AppLog.padTag(getClassName());
    private AreaFragmentHost host = null;

    /**
     * Returns the same host across calls while it is alive, so the context, handler, finder and
     * listener passed later are ignored unless a new host has to be built.
     */
    public AreaFragmentHost attachAreaHost(Context context, Handler handler, ViewFinder viewFinder, AreaFragmentHost.OnCreateAreaFragmentsListener listener) {
        AppLog.logInfo(AppLog.LogCategory.UI, logTag, " : try to create AreaFragmentHost.");
        if (host == null || host.isHostDestroyed()) {
            host = new AreaFragmentHost(context, handler, viewFinder, listener);
            AppLog.logInfo(AppLog.LogCategory.UI, logTag, " : create new AreaFragmentHost.");
        }
        AppLog.logInfo(AppLog.LogCategory.UI, logTag, " : attach AreaFragmentHost.");
        // Runs for both a reused and a fresh host, so two calls in a row attach the same host
        // twice.
        host.attachHost();
        return host;
    }

    @Override
    public void onDialogCreate() {
        if (host != null) {
            host.onHostCreate();
        } else {
            logHostMissing("onDialogCreate");
        }
    }

    @Override
    public void onDialogDestroy() {
        if (host != null) {
            host.onHostDestroy();
        } else {
            logHostMissing("onDialogDestroy");
        }
    }

    @Override
    public void onDialogPause() {
        if (host != null) {
            host.onHostPause();
        } else {
            logHostMissing("onDialogPause");
        }
    }

    @Override
    public void onDialogResume() {
        if (host != null) {
            host.onHostResume();
        } else {
            logHostMissing("onDialogResume");
        }
    }

    @Override
    public void onDialogStart() {
        if (host != null) {
            host.onHostStart();
        } else {
            logHostMissing("onDialogStart");
        }
    }

    @Override
    public void onDialogStop() {
        if (host != null) {
            host.onHostStop();
        } else {
            logHostMissing("onDialogStop");
        }
    }

    /**
     * Debug level only, so lifecycle events that reach no host leave no trace in logs filtered
     * above debug.
     */
    private void logHostMissing(String tag) {
        AppLog.logDebug(AppLog.LogCategory.UI,
                logTag, tag + " : " + "AreaFragmentHost is null");
    }

    @Override
    public String getClassName() {
        return "AreaFragmentLifeCycle";
    }
}
