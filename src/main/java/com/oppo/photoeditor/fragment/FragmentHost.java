/*
 * Runs an AndroidX fragment manager without an activity. The constructor wraps the inner
 * HostCallbacks in a FragmentController, and each lifecycle method forwards to the matching
 * dispatch call. Any exception from a dispatch call is logged rather than passed to the caller.
 * Subclasses provide the page, groove, photo and back-key behaviour, while view lookups and app
 * services go through the Callback given at construction. The controller expects attachHost to run
 * before the first dispatch call, and a transaction committed during create only runs at a later
 * execPendingActions.
 */
package com.oppo.photoeditor.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentController;
import androidx.fragment.app.FragmentHostCallback;
import androidx.fragment.app.FragmentManager;

import com.oppo.cobox.dataset.Solution;
import com.oppo.cobox.utils.Debugger;

import app.log.AppLog;
import app.log.NameProvider;

import app.talnoren.ShotBuffer;
import app.talnoren.ui.ViewFinder;

import java.util.List;

public abstract class FragmentHost implements NameProvider {
    /**
     * getClassName is abstract and is called here during field initialization, before any subclass
     * constructor has run, so an override must not read its own instance fields.
     */
    protected final String TAG = "[TalnoRen]" + AppLog.padTag(getClassName());

    private final Callback mCallback;
    private final Context mContext;
    private final FragmentController mFragments;

    public FragmentHost(Context context, Handler handler, Callback callback) {
        Debugger.i(TAG, "new FragmentHost : " + this);
        mContext = context;
        mCallback = callback;
        // Passing 0 as windowAnimations gives the host no window animation resource.
        mFragments = FragmentController.createController(new HostCallbacks(context, handler, 0));
    }

    public abstract RectF getGroove();

    public abstract Solution.Type getPage();

    @Override
    public abstract String getClassName();

    public abstract void initPage(Solution.Type pageType);

    public abstract void changePage(Solution.Type pageType);

    public abstract boolean executeBackPressed();

    public abstract void updatePhoto();

    public abstract void reloadPhoto();

    public abstract void setScreenInsets(RectF screenInsets, RectF screenGroove);

    /**
     * Returns false by default, meaning the event is not consumed; subclasses override this to
     * intercept touches.
     */
    public boolean dispatchTouchEvent(MotionEvent event) {
        return false;
    }

    /**
     * HostCallbacks.onFindViewById routes here, so fragment container ids are resolved through the
     * Callback's view hierarchy rather than through any activity.
     */
    public View findViewById(int id) {
        return mCallback.onFindViewById(id);
    }

    public Callback getCallback() {
        return mCallback;
    }

    public Context getContext() {
        return mContext;
    }

    public FragmentManager getFragmentManager() {
        return mFragments.getSupportFragmentManager();
    }

    public boolean isDestroyed() {
        FragmentManager fm = mFragments.getSupportFragmentManager();
        // A missing manager is reported as destroyed, so callers treat it like a torn-down host.
        return fm == null ? true : fm.isDestroyed();
    }

    public void onCreate() {
        Debugger.i(TAG, "onCreate : " + this);
        try {
            // Create and activity-created are dispatched back to back, so fragments reach the
            // activity-created state in a single call.
            mFragments.dispatchCreate();
            mFragments.dispatchActivityCreated();
        } catch (Exception e) {
            Debugger.e(TAG, "onCreate ERROR : " + e);
        }
    }

    public void onDestroy() {
        Debugger.i(TAG, "onDestroy : " + this);
        try {
            mFragments.dispatchDestroy();
        } catch (Exception e) {
            Debugger.e(TAG, "onDestroy ERROR : " + e);
        }
    }

    public void onPause() {
        Debugger.i(TAG, "onPause : " + this);
        try {
            mFragments.dispatchPause();
        } catch (Exception e) {
            Debugger.e(TAG, "onPause ERROR : " + e);
        }
    }

    public void onResume() {
        Debugger.i(TAG, "onResume : " + this);
        try {
            // Pending transactions run before resume, and again afterwards so that any
            // transactions queued during resume are applied at once.
            mFragments.execPendingActions();
            mFragments.dispatchResume();
            mFragments.execPendingActions();
        } catch (Exception e) {
            Debugger.e(TAG, "onResume ERROR : " + e);
        }
    }

    public void onStart() {
        Debugger.i(TAG, "onStart : " + this);
        try {
            // Flushes transactions queued earlier, such as one committed during onCreate, so
            // fragments are added before they are started.
            mFragments.execPendingActions();
            mFragments.dispatchStart();
        } catch (Exception e) {
            Debugger.e(TAG, "onStart ERROR : " + e);
        }
    }

    public void onStop() {
        Debugger.i(TAG, "onStop : " + this);
        try {
            mFragments.dispatchStop();
        } catch (Exception e) {
            Debugger.e(TAG, "onStop ERROR : " + e);
        }
    }

    public void attachHost() {
        Debugger.i(TAG, "attachHost : " + this);
        try {
            // The null argument attaches the host with no parent fragment.
            mFragments.attachHost(null);
        } catch (Exception e) {
            Debugger.e(TAG, "attachHost ERROR : " + e);
        }
    }

    /**
     * Supplies the environment the host depends on: the source bitmaps and system-bar buffers, the
     * screen orientation and sizes, view lookup, and the actions for saving, deleting the original
     * and ending the edit.
     */
    public interface Callback extends ViewFinder {
        ClassLoader getClassLoader();

        List<Bitmap> getBitmaps();

        List<ShotBuffer> getSystemBars();

        boolean isLandscape();

        int getNavBarHeight();

        int getTrimSize();

        @Override
        View onFindViewById(int id);

        void saveBitmap(List<Bitmap> bitmap);

        void deleteOriginBitmap();

        void stopEdit();
    }

    private class HostCallbacks extends FragmentHostCallback<FragmentHost> {
        private Context mCallbackContext;

        public HostCallbacks(Context context, Handler handler, int windowAnimations) {
            super(context, handler, windowAnimations);
            Debugger.i(TAG, "new HostCallbacks");
            mCallbackContext = context;
        }

        @Override
        public View onFindViewById(int id) {
            return onGetHost().findViewById(id);
        }

        @Override
        public FragmentHost onGetHost() {
            return FragmentHost.this;
        }

        @Override
        public LayoutInflater onGetLayoutInflater() {
            LayoutInflater inflater = super.onGetLayoutInflater();
            // When the inflater has no Factory2, it is returned unchanged. Otherwise a clone bound
            // to the host context is returned, so a fragment can set its own factory on the clone
            // without touching the shared inflater.
            return inflater.getFactory2() == null ? inflater : inflater.cloneInContext(mCallbackContext);
        }
    }
}
