/*
 * Records how soon after starting a screenshot-start commit request arrives, as a STARTCOUNT
 * event, within a three-second window. onCreate registers this service as a callback on
 * AppThreads.COMMIT and notes the start time, and handleMessage only raises mNeedCommit when a
 * STARTSHOT_COMMIT message comes in. The worker thread in onHandleIntent polls that flag, records
 * one event per raised flag with a time bucket, and stops the service once the window has passed.
 * onStartCommand resets the start time, so each new start opens a fresh window.
 */
package com.coloros.screenshot.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import app.log.AppLog;
import app.log.ShotUtils;
import com.coloros.screenshot.screenshot.core.ScreenshotMessage;
import app.feature.LongShotConfig.TimingParams;
import statistics.EventParams;
import statistics.EventRecorder;
import statistics.EventType;
import thread.AppThreads;

public class CommitService extends IntentService implements Handler.Callback {
    private static final String TAG = "[TalnoRen]" + AppLog.padTag("CommitService");
    private EventRecorder mSession;
    private long mStartTime;
    private boolean mRunning = true;
    private boolean mNeedCommit = false;

    public CommitService() {
        super("CommitService");
    }

    @Override
    public boolean handleMessage(Message msg) {
        AppLog.logVerbose(AppLog.LogCategory.STARTCOUNT, TAG, "msg.what: "
                + msg.what + ", " + ScreenshotMessage.STARTSHOT_COMMIT.getCode());
        // Returning false for other codes lets the Handler fall through to its own handling, so
        // only the commit message is consumed here.
        if (msg.what == ScreenshotMessage.STARTSHOT_COMMIT.getCode()) {
            mNeedCommit = true;
            return true;
        }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppThreads.COMMIT.registerCallback(this);
        mStartTime = SystemClock.elapsedRealtime();
        mSession = new EventRecorder(this);
        AppLog.logVerbose(AppLog.LogCategory.STARTCOUNT, TAG, "onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing mRunning ends the polling loop in onHandleIntent if the worker is still inside
        // it.
        mRunning = false;
        mStartTime = 0;
        mNeedCommit = false;
        AppThreads.COMMIT.unregisterCallback(this);
        AppLog.logVerbose(AppLog.LogCategory.STARTCOUNT, TAG, "onDestroy");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Polls instead of blocking: each pass sleeps COMMIT_SLEEP, then checks the time and the
        // flag.
        while (mRunning) {
            ShotUtils.sleepQuietly(TimingParams.COMMIT_SLEEP.getValue(), false);

            long curDuration = SystemClock.elapsedRealtime() - mStartTime;
            // The timeout is checked before the flag, so a commit that arrives after THREE_SECOND
            // is never recorded.
            if (curDuration > TimingParams.THREE_SECOND.getValue()) {
                stopSelf();
                break;
            }
            if (!mNeedCommit) {
                continue;
            }
            // The flag is cleared before recording, so each raised flag yields at most one event.
            mNeedCommit = false;
            EventParams params = new EventParams();
            AppLog.logVerbose(AppLog.LogCategory.STARTCOUNT, TAG, "need commit: " + curDuration);
            if (null == mSession) {
                stopSelf();
                AppLog.logVerbose(AppLog.LogCategory.STARTCOUNT, TAG, "EventSession is null");
                break;
            }
            // Buckets by elapsed time: up to ONE_SENDCOND reports ONE and up to TWO_SECOND reports
            // TWO. A duration above TWO_SECOND but not above THREE_SECOND reports THREE.
            if (curDuration - TimingParams.ONE_SENDCOND.getValue() <= 0) {
                params.put("StartShot", String.valueOf(TimingParams.ONE.getValue()));
                mSession.addEvent(EventType.STARTCOUNT, params);
            } else if (curDuration - TimingParams.TWO_SECOND.getValue() <= 0) {
                params.put("StartShot", String.valueOf(TimingParams.TWO.getValue()));
                mSession.addEvent(EventType.STARTCOUNT, params);
            } else if (curDuration - TimingParams.THREE_SECOND.getValue() > 0) {
                stopSelf();
                break;
            } else {
                params.put("StartShot", String.valueOf(TimingParams.THREE.getValue()));
                mSession.addEvent(EventType.STARTCOUNT, params);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLog.logVerbose(AppLog.LogCategory.STARTCOUNT, TAG, "onStartCommand: " + startId);
        // With redelivery off, an intent lost when the process dies is not delivered again.
        setIntentRedelivery(false);
        // onCreate also sets this, but a start command on an already created service needs its own
        // reset.
        mStartTime = SystemClock.elapsedRealtime();
        return super.onStartCommand(intent, flags, startId);
    }
}
