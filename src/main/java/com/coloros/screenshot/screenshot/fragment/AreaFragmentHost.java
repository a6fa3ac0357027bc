/*
 * Runs fragments outside an Activity. A FragmentController backed by HostCallback resolves
 * fragment containers through the supplied ViewFinder, and the owner drives its lifecycle through
 * the onHost* methods. The expected order is attachHost, then onHostCreate, which also obtains the
 * canvas and menu fragments from the listener and commits them, then start and resume, with pause,
 * stop and destroy on the way down. The attached and created flags make attachHost and
 * onHostCreate return early on repeat calls until onHostDestroy clears them. Each dispatch is
 * wrapped so that an exception from the controller is logged instead of propagating.
 */
package com.coloros.screenshot.screenshot.fragment;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.FragmentController;
import androidx.fragment.app.FragmentHostCallback;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lanmenix.talnoren.R;
import app.log.AppLog;
import app.log.NameProvider;
import app.talnoren.ui.ViewFinder;

public class AreaFragmentHost
        implements NameProvider {

    public interface OnCreateAreaFragmentsListener {
        AreaCanvasFragment onCreateAreaCanvasFragment();

        AreaMenuFragment onCreateMenuPanelFragment();
    }

    private final String logTag = "[TalnoRen]" + AppLog.padTag(getClassName());
    private final ViewFinder viewFinder;
    private final FragmentController controller;
    private final Context hostContext;
    private final OnCreateAreaFragmentsListener listener;
    /**
     * Reset only by an onHostDestroy that completes without throwing.
     */
    private boolean attached = false, created = false;
    private AreaCanvasFragment canvasFragment;
    private AreaMenuFragment menuFragment;

    AreaFragmentHost(Context ctx,
                     Handler handler,
                     ViewFinder cbFindView,
                     OnCreateAreaFragmentsListener onCreateListener) {
        AppLog.logInfo(AppLog.LogCategory.VIEW, logTag,"new AreaFragmentHost");
        hostContext = ctx;
        // The third argument is the windowAnimations resource; 0 means none.
        controller = FragmentController.createController(new HostCallback(ctx, handler, 0));
        viewFinder = cbFindView;
        listener = onCreateListener;
    }

    /**
     * Callback the FragmentController uses to obtain the layout inflater, the host object and
     * container views for fragments.
     */
    private class HostCallback extends FragmentHostCallback<AreaFragmentHost> {
        private Context context;

        HostCallback(Context context, Handler handler, int windowAnimations) {
            super(context, handler, windowAnimations);
            AppLog.logInfo(AppLog.LogCategory.VIEW, logTag,"new AreaFragmentHost.HostCallback");
            this.context = context;
        }

        @Override
        public LayoutInflater onGetLayoutInflater() {
            LayoutInflater factory = super.onGetLayoutInflater();
            // A Factory2 can be installed on a LayoutInflater only once, so the inflater is cloned
            // for the host context.
            if (factory.getFactory2() != null) {
                // A Factory2 is already installed: inflate through a clone bound to the host context.
                factory = factory.cloneInContext(context);
            }
            return factory;
        }

        @Override
        public AreaFragmentHost onGetHost() {
            return AreaFragmentHost.this;
        }

        @Override
        public View onFindViewById(int id) {
            // Container ids such as R.id.FragmentAreaCanvas are looked up through the owner's
            // ViewFinder, so the owner must be able to resolve them before the transaction
            // executes.
            return viewFinder.onFindViewById(id);
        }
    }

    /**
     * The menu fragment is requested only after the canvas fragment is non-null, and nothing is
     * committed unless both exist. Both replaces share one transaction, so the two fragments are
     * added together.
     */
    private void initFragments() {
        if (isHostDestroyed()) {
            AppLog.logDebug(AppLog.LogCategory.VIEW, logTag, "initFragments ERROR : AreaFragmentHost is destroyed.");
        } else if (null == listener) {
            AppLog.logDebug(AppLog.LogCategory.VIEW, logTag, "initFragments ERROR : no OnCreateAreaFragmentsListener.");
        } else {
            AppLog.logInfo(AppLog.LogCategory.VIEW, logTag, "initFragments : " + this);
            canvasFragment = listener.onCreateAreaCanvasFragment();
            if (null == canvasFragment) {
                AppLog.logDebug(AppLog.LogCategory.VIEW, logTag, "initFragments ERROR : create AreaCanvasFragment fail.");
            } else {
                menuFragment = listener.onCreateMenuPanelFragment();
                if (null == menuFragment) {
                    AppLog.logDebug(AppLog.LogCategory.VIEW, logTag, "initFragments ERROR : create menuPanelFragment fail.");
                } else {
                    FragmentManager fragmentManager = getFragmentManager();
                    // Commit fragment to system.
                    AppLog.logInfo(AppLog.LogCategory.VIEW, logTag, "initFragments : exec fragment transaction.");
                    final FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.FragmentAreaCanvas, canvasFragment);
                    transaction.replace(R.id.FragmentMenuPannel, menuFragment);
                    // commit only queues the transaction; it executes at the latest when
                    // onHostStart or onHostResume calls execPendingActions.
                    transaction.commit();
                }
            }
        }
    }

    void attachHost() {
        if (attached) {
            return;
        }
        AppLog.logInfo(AppLog.LogCategory.VIEW, logTag, "attachHost : " + this);
        try {
            // A null parent means these fragments have no parent fragment.
            controller.attachHost(null);
            // Set only after success, so a failed attach can be retried.
            attached = true;
        } catch (Exception e) {
            AppLog.logDebug(AppLog.LogCategory.VIEW, logTag, "attachHost ERROR : " + e);
        }
    }

    boolean isHostDestroyed() {
        return getFragmentManager().isDestroyed();
    }

    void onHostCreate() {
        if (created) {
            return;
        }
        AppLog.logInfo(AppLog.LogCategory.VIEW, logTag, "onCreate : " + this);
        try {
            // The dispatches run in the order an Activity's onCreate would, so fragments reach the
            // created and activity-created states.
            controller.dispatchCreate();
            controller.dispatchActivityCreated();
            created = true;
        } catch (Exception e) {
            AppLog.logDebug(AppLog.LogCategory.VIEW, logTag, "onCreate ERROR : " + e);
        }
        // Runs even if a dispatch threw; initFragments then checks isHostDestroyed itself. A
        // repeated successful call returns early above, so fragments are created once per create
        // cycle.
        initFragments();
    }

    void onHostDestroy() {
        AppLog.logInfo(AppLog.LogCategory.VIEW, logTag, "onDestroy : " + this);
        try {
            controller.dispatchDestroy();
            // Cleared only if the dispatch succeeded, so attachHost and onHostCreate can run again
            // for a new cycle.
            created = false;
            attached = false;
        } catch (Exception e) {
            AppLog.logDebug(AppLog.LogCategory.VIEW, logTag, "onDestroy ERROR : " + e);
        }
    }

    void onHostPause() {
        AppLog.logInfo(AppLog.LogCategory.VIEW, logTag, "onPause : " + this);
        try {
            controller.dispatchPause();
        } catch (Exception e) {
            AppLog.logDebug(AppLog.LogCategory.VIEW, logTag, "onPause ERROR : " + e);
        }
    }

    void onHostResume() {
        AppLog.logInfo(AppLog.LogCategory.VIEW, logTag, "onResume : " + this);
        try {
            // Flushes pending transactions before resuming, so newly committed fragments also
            // reach the resumed state, and flushes again afterwards for work queued during resume.
            controller.execPendingActions();
            controller.dispatchResume();
            controller.execPendingActions();
        } catch (Exception e) {
            AppLog.logDebug(AppLog.LogCategory.VIEW, logTag, "onResume ERROR : " + e);
        }
    }

    void onHostStart() {
        AppLog.logInfo(AppLog.LogCategory.VIEW, logTag, "onStart : " + this);
        try {
            // The fragments committed in onHostCreate are executed here before the start dispatch
            // reaches them.
            controller.execPendingActions();
            controller.dispatchStart();
        } catch (Exception e) {
            AppLog.logDebug(AppLog.LogCategory.VIEW, logTag, "onStart ERROR : " + e);
        }
    }

    void onHostStop() {
        AppLog.logInfo(AppLog.LogCategory.VIEW, logTag, "onStop : " + this);
        try {
            controller.dispatchStop();
        } catch (Exception e) {
            AppLog.logDebug(AppLog.LogCategory.VIEW, logTag, "onStop ERROR : " + e);
        }
    }

    private FragmentManager getFragmentManager() {
        return controller.getSupportFragmentManager();
    }

    /**
     * Null until onHostCreate has run initFragments to completion.
     */
    public AreaCanvasFragment getCanvasFragment() {
        return canvasFragment;
    }

    public AreaMenuFragment getMenuFragment() {
        return menuFragment;
    }

    @Override
    public String getClassName() {
        return "AreaFragmentHost";
    }
}
