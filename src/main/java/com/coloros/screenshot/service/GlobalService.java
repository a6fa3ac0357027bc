/*
 * Hosts a ServiceContext for the service's lifetime. It obtains and initializes the context in
 * onCreate, hands each start intent and its id to startAction, and recycles the context in
 * onDestroy. The service cannot be bound.
 */
package com.coloros.screenshot.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.log.AppLog;
import app.log.ShotUtils;
import service2.ServiceContext;

public class GlobalService extends Service {
    private static final String TAG = "[TalnoRen]" + AppLog.padTag("GlobalService");
    private ServiceContext mContext = null;

    @Override
    public void onCreate() {
        super.onCreate();
        AppLog.logInfo(AppLog.LogCategory.SERVICE, TAG, "onCreate : " + this);

        mContext = ServiceContext.getInstance(this);
        // Must run before onStartCommand forwards anything, because startAction is skipped while
        // mContext is null.
        mContext.initialize(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.logInfo(AppLog.LogCategory.SERVICE, TAG, "onDestroy : " + this);

        // Once the reference is cleared after recycle, a later onStartCommand skips forwarding
        // instead of using a recycled context.
        if (mContext != null) {
            mContext.recycle();
            mContext = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLog.logInfo(AppLog.LogCategory.SERVICE, TAG, "onStartCommand ("
                + startId + ") : " + this + ShotUtils.describeComponent(mContext));

        if (mContext != null) {
            mContext.startAction(intent, startId);
        }
        // START_NOT_STICKY: after the process is killed, the system does not recreate the service
        // unless new start requests are pending.
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
