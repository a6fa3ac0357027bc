/*
 * Sets up the application process. attachBaseContext runs an early module initialization. onCreate
 * then refreshes logging flags, installs a process-wide crash handler, and creates statistics, the
 * screenshot app context and a notification channel. onTerminate tears down the statistics and the
 * app context. onCreate, onTerminate and uncaughtException each return at once when PerfTest
 * reports the process as its own.
 */
package com.coloros.screenshot.app;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import com.lanmenix.talnoren.R;
import com.oapm.perftest.PerfTest;
import com.oplus.epona.d_2;
import com.oppo.cobox.utils.CloudUserActionStatistics;
import com.oppo.cobox.utils.Debugger;

import app.log.AppLog;
import app.log.Logger2;
import app.screenshot.ScreenshotApp;
import app.shot.exception.ModuleInitializer;

/**
 * Custom application implementation.
 */
public class MyApplication extends Application implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "[TalnoRen]" + AppLog.padTag("MyApplication");
    private ScreenshotApp mContext = null;
    private Thread.UncaughtExceptionHandler mDefaultCrashHandler = null;

    /**
     * notify channel.
     */
    private void createNotifyChannel() {
        // getSystemService can return null, so the channel is created only when a manager is
        // available.
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        String channelName = getString(R.string.app_name);
        final NotificationChannel channel = new NotificationChannel("talnoren_service_channel_id", channelName,
                NotificationManager.IMPORTANCE_LOW);
        channel.setShowBadge(false);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Keeps the previous default handler before installing this one, because uncaughtException
     * passes each crash on to it after logging.
     */
    private void setupCrashHandler() {
        // Setup handler for uncaught exceptions from background thread.
        mDefaultCrashHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate and before any PerfTest check, so it happens in every process that
        // creates this Application.
        ModuleInitializer.initialize(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (PerfTest.isOapmProcess(this)) {
            return;
        }

        Logger2.debug(TAG, "onCreate");

        AppLog.refreshFlags(this);
        setupCrashHandler();

        // Initialize Cobox modules.
        CloudUserActionStatistics.createInstance(this);

        // The app context is fetched, then initialized, then told the context is ready, in that
        // order.
        mContext = ScreenshotApp.getInstance(this);
        mContext.initialize(this);
        mContext.onContextReady(this);

        // Init Prinodor module.
        d_2.m(this);

        createNotifyChannel();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if (PerfTest.isOapmProcess(this)) {
            return;
        }

        Logger2.error(TAG, "onTerminate");

        // Destroy Cobox modules.
        CloudUserActionStatistics.destoryInstance();

        // mContext stays null when onCreate returned early, and in that case recycle is skipped.
        if (mContext != null) {
            mContext.recycle();
            mContext = null;
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        if (PerfTest.isOapmProcess(this)) {
            return;
        }

        Debugger.e(TAG, "uncaughtException error message:" + Log.getStackTraceString(e));
        // let system default uncaughtException handler deal it later.
        mDefaultCrashHandler.uncaughtException(t, e);
    }
}
