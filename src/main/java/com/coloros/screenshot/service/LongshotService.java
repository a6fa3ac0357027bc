/*
 * Exposes long-screenshot control over binding. onCreate obtains and initializes a shared
 * LongshotContext, and onBind returns a LongshotBinder wrapping that context and the status-bar
 * and navigation-bar visibility flags read from the bind intent. The binder's start, stop and
 * over-scroll calls go straight to the context. start wraps the client's callback in a Finisher
 * Runnable, which the context can run to tell the client the capture has finished. Start commands
 * are only logged, and onDestroy recycles the context.
 */
package com.coloros.screenshot.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.oplus.screenshot.IOplusLongshotCallback;
import com.oplus.screenshot.OplusLongshotService;

import app.log.AppLog;
import app.log.MemoryLog;
import app.log.ShotUtils;
import app.longshot.LongshotContext;

public class LongshotService extends Service {
    private static final String TAG = "[TalnoRen]" + AppLog.padTag("LongshotService");
    private LongshotContext mContext = null;

    /**
     * Static, so it keeps no reference to the service. It holds the LongshotContext captured at
     * bind time, even after onDestroy clears the service's own field.
     */
    private static class LongshotBinder extends OplusLongshotService {
        private final LongshotContext mLongshot;

        public LongshotBinder(LongshotContext shotContext, Context context, boolean statusBarVisible,
                boolean navBarVisible) {
            super(context, statusBarVisible, navBarVisible);
            mLongshot = shotContext;
        }

        @Override
        public void notifyOverScroll() {
            AppLog.logInfo(AppLog.LogCategory.SERVICE, TAG, "notifyOverScroll" + ShotUtils.describeComponent(mLongshot));
            if (mLongshot != null) {
                mLongshot.markOverscrollNotified();
            }
        }

        @Override
        public void start(final IOplusLongshotCallback callback) {
            AppLog.logInfo(AppLog.LogCategory.SERVICE, TAG, "start" + ShotUtils.describeComponent(mLongshot));
            if (mLongshot != null) {
                // The visibility flags passed here are the inherited fields of the base binder,
                // built from the values given to its constructor.
                mLongshot.start(new Finisher(callback), mStatusBarVisible, mNavBarVisible);
            }
        }

        @Override
        public void stop() {
            AppLog.logInfo(AppLog.LogCategory.SERVICE, TAG, "stop" + ShotUtils.describeComponent(mLongshot));
            if (mLongshot != null) {
                // stop always passes 0 to stop(int).
                mLongshot.stop(0);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        AppLog.logInfo(AppLog.LogCategory.SERVICE, TAG, "onBind" + ShotUtils.describeComponent(mContext));
        // When an extra is missing, its bar is treated as not visible.
        final boolean isStatusBarVisible = intent.getBooleanExtra("statusbar_visible", false);
        final boolean isNavBarVisible = intent.getBooleanExtra("navigationbar_visible", false);
        return new LongshotBinder(mContext, this, isStatusBarVisible, isNavBarVisible);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppLog.logInfo(AppLog.LogCategory.SERVICE, TAG, "onCreate : " + this);

        mContext = LongshotContext.getInstance(this);
        mContext.initialize(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mContext != null) {
            mContext.recycle();
            mContext = null;
        }

        AppLog.logInfo(AppLog.LogCategory.SERVICE, TAG, "onDestroy : " + this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        AppLog.logInfo(AppLog.LogCategory.SERVICE, TAG, "onUnbind");
        // Logs native memory usage at the point the client releases the binder.
        MemoryLog.logNativeMemory("LongshotService : after onUnbind");
        return super.onUnbind(intent);
    }

    /**
     * Runnable handed to LongshotContext.start. Running it calls stop on the client's callback. A
     * null callback makes it do nothing, and a RemoteException from a dead client is only logged,
     * so run does not throw into the thread that calls it.
     */
    private static class Finisher implements Runnable {
        private final IOplusLongshotCallback callback;

        public Finisher(IOplusLongshotCallback cb) {
            callback = cb;
        }

        @Override
        public void run() {
            if (callback != null) {
                try {
                    AppLog.logVerbose(AppLog.LogCategory.STATE, TAG, "Finisher stop");
                    callback.stop();
                } catch (RemoteException e) {
                    AppLog.logDebug(AppLog.LogCategory.STATE, TAG, "Finisher stop error:" + e.getMessage());
                }
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLog.logInfo(AppLog.LogCategory.SERVICE, TAG, "onStartCommand" + ShotUtils.describeComponent(mContext));
        // Starting does no work; all long-screenshot work goes through the binder returned by
        // onBind.
        return Service.START_NOT_STICKY;
    }
}
