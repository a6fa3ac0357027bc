/*
 * Accepts long-screenshot save requests and hands them to the SAVE_LONG task queue. onStartCommand
 * records each start id in SaveLongContext and stamps it into the intent as StartID before super
 * queues it. onHandleIntent then copies that id, the end action and the trim values into a
 * ConcurrentBundle posted to SaveLongTasks.SAVE_LONG. Intents with any other action are logged and
 * dropped.
 */
package com.coloros.screenshot.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import save.service.SaveLongContext;

import app.savetask.SaveLongTasks;

import app.log.AppLog;
import app.log.ConcurrentBundle;
import app.log.ShotUtils;

public class SaveLongService extends IntentService {
    private static final String TAG = "[TalnoRen]" + AppLog.padTag("SaveLongService");
    public static final String ACTION = "com.coloros.screenshot.service.SaveLongService.SAVE";

    private SaveLongContext mContext = null;

    public SaveLongService() {
        super("SaveLongService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppLog.logInfo(AppLog.LogCategory.SERVICE, TAG, "onCreate : " + this);

        mContext = SaveLongContext.getInstance(this);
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
                // StartID is the id stamped in onStartCommand. A missing key reads as 0, or 0.0f
                // for TrimScale.
                data.put("StartID", params.getInt("StartID"));
                data.put("EndAction", params.getInt("EndAction"));
                data.put("TrimTop", params.getInt("TrimTop"));
                data.put("TrimSize", params.getInt("TrimSize"));
                data.put("TrimHeight", params.getInt("TrimHeight"));
                data.put("TrimScale", params.getFloat("TrimScale"));
            }

            // Posted even when the intent has no extras, in which case the bundle is empty.
            SaveLongTasks.SAVE_LONG.post(data);
        } else {
            AppLog.logDebug(AppLog.LogCategory.ERROR, TAG, "Unsupported action");
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLog.logInfo(AppLog.LogCategory.SERVICE, TAG, "onStartCommand ("
                + startId + ") : " + this + ShotUtils.describeComponent(mContext));

        // Stamping the id must come before super.onStartCommand, which queues this same intent for
        // the worker thread that reads StartID.
        mContext.recordStartId(startId);
        if (intent != null) {
            intent.putExtra("StartID", startId);
        }
        // With redelivery off, a save intent lost when the process dies is not delivered again.
        setIntentRedelivery(false);
        return super.onStartCommand(intent, flags, startId);
    }
}
