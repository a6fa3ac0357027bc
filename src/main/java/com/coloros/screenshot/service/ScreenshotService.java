package com.coloros.screenshot.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.coloros.screenshot.screenshot.core.ScreenshotContext;

import app.log.AppLog;
import app.log.MemoryLog;
import app.log.ShotUtils;

/**
 * Entry for a full screenshot: each start command runs ScreenshotContext.start with the intent's
 * extras (screenshot_source, statusbar_visible, navigationbar_visible, screenshot_orientation, ...).
 * The service stops itself when the session finishes.
 */
public class ScreenshotService extends Service {
    private static final String TAG = "[TalnoRen]" + AppLog.padTag("ScreenshotService");
    private ScreenshotContext mContext = null;

    /**
     * Stops the service once the session it was started for has finished; a later start keeps it
     * running.
     */
    private static class Finisher implements Runnable {
        private final Service service;
        private final int startId;

        Finisher(Service service, int startId) {
            this.service = service;
            this.startId = startId;
        }

        @Override
        public void run() {
            AppLog.logVerbose(AppLog.LogCategory.STATE, TAG, "Finisher stop : startId=" + startId);
            service.stopSelf(startId);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppLog.logInfo(AppLog.LogCategory.SERVICE, TAG, "onCreate : " + this);

        mContext = ScreenshotContext.getInstance(this);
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
        MemoryLog.logNativeMemory("ScreenshotService : after onDestroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLog.logInfo(AppLog.LogCategory.SERVICE, TAG, "onStartCommand" + ShotUtils.describeComponent(mContext));
        Bundle extras = intent != null ? intent.getExtras() : null;
        mContext.start(new Finisher(this, startId), extras != null ? extras : new Bundle());
        return START_NOT_STICKY;
    }
}
