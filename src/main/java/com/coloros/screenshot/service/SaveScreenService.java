package com.coloros.screenshot.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import save.service.SaveScreenContext;

import app.savetask.SaveScreenTasks;

import app.log.AppLog;
import app.log.ConcurrentBundle;
import app.log.ShotUtils;

/**
 * Queues screenshot save requests; each intent's extras are copied into a ConcurrentBundle and
 * posted to the save task.
 */
public class SaveScreenService extends IntentService {
    private static final String TAG = "[TalnoRen]" + AppLog.padTag("SaveScreenService");
    public static final String ACTION = "com.coloros.screenshot.service.SaveScreenService.SAVE";

    private SaveScreenContext mContext = null;

    public SaveScreenService() {
        super("SaveScreenService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppLog.logInfo(AppLog.LogCategory.SERVICE, TAG, "onCreate : " + this);

        mContext = SaveScreenContext.getInstance(this);
        mContext.initialize(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.logInfo(AppLog.LogCategory.SERVICE, TAG, "onDestroy : " + this);

        if (mContext != null) {
            mContext.recycle();
            mContext = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String action = intent.getAction();
        AppLog.logVerbose(AppLog.LogCategory.SERVICE, TAG, "onHandleIntent (" + action + ") : " + this);
        if (ACTION.equals(action)) {
            ConcurrentBundle data = new ConcurrentBundle();
            Bundle params = intent.getExtras();
            if (params != null) {
                data.put("StartID", params.getInt("StartID"));
                data.put("EndAction", params.getInt("EndAction"));
                data.put("FlushNeed", params.getBoolean("FlushNeed"));
                data.put("RemoveLongshot", params.getBoolean("RemoveLongshot"));
            }

            SaveScreenTasks.SAVE_SCREEN.post(data);
        } else {
            AppLog.logDebug(AppLog.LogCategory.ERROR, TAG, "Unsupported action");
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLog.logInfo(AppLog.LogCategory.SERVICE, TAG, "onStartCommand ("
                + startId + ") : " + this + ShotUtils.describeComponent(mContext));

        mContext.startAsForeground(startId);
        if (intent != null) {
            intent.putExtra("StartID", startId);
        }
        setIntentRedelivery(false);
        return super.onStartCommand(intent, flags, startId);
    }
}
