/*
 * Hosts a GuideContext for the service's lifetime. It initializes the context on create, passes
 * the extras of each start intent to its start method, and recycles it on destroy. The service
 * cannot be bound.
 */
package com.coloros.screenshot.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.coloros.screenshot.guide.core.GuideContext;

import app.log.AppLog;
import app.log.ShotUtils;

public class GuidePanelService extends Service {
    private static final String TAG = "[TalnoRen]" + AppLog.padTag("GuidePanelService");
    private GuideContext mGuideContext = null;

    @Override
    public void onCreate() {
        super.onCreate();
        AppLog.logInfo(AppLog.LogCategory.SERVICE, TAG, "onCreate : " + this);

        mGuideContext = GuideContext.getInstance(this);
        mGuideContext.initialize(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.logInfo(AppLog.LogCategory.SERVICE, TAG, "onDestroy : " + this);

        if (mGuideContext != null) {
            mGuideContext.recycle();
            mGuideContext = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLog.logInfo(AppLog.LogCategory.SERVICE, TAG, "onStartCommand ("
                + startId + ") : " + this + ShotUtils.describeComponent(mGuideContext));

        // The default return below lets the system restart the service with a null intent, so that
        // case is skipped. Null extras are passed on as they are.
        if (mGuideContext != null && intent != null) {
            mGuideContext.start(intent.getExtras());
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
