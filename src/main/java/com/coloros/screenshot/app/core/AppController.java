/*
 * Handles messages posted to a Handler by mapping each message's what code to a ShotStatus and
 * acting on it. Only WATCH_START and SHOT_RESTART do work. WATCH_START starts a memory-leak watch
 * when its debug flag is on, and SHOT_RESTART restarts any live screenshot context. The other
 * listed statuses are accepted without action.
 */
package com.coloros.screenshot.app.core;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.coloros.screenshot.screenshot.core.ScreenshotContext;

import app.feature.FeatureFlag;
import app.log.AppLog;
import app.log.ConcurrentBundle;
import memory.MemLeakWatcher;
import app.screenshot.ScreenshotApp;
import app.screenshot.ShotStatus;

public class AppController implements Handler.Callback {
    private static final String TAG = "[TalnoRen]" + AppLog.padTag("AppController");
    private static final int WATCH_COUNT = 3;
    private final ScreenshotApp mContext;

    /**
     * Create AppController object.
     *
     * @param context instance of screenshot app.
     */
    public AppController(ScreenshotApp context) {
        mContext = context;
    }

    /**
     * Returns true for each listed status, even the no-op ones, and false otherwise. A false
     * result lets the Handler fall back to its own handleMessage for those messages.
     */
    private boolean onHandleMessage(Message message, ShotStatus status) {
        boolean handle = true;
        switch (status) {
            case LOAD_START:
                // Nothing to do here.
                break;

            case LOAD_COMPLETE:
                // Nothing to do here.
                break;

            case WATCH_START:
                // Check mem leaks.
                if (FeatureFlag.DEBUG_LOG_MEM.isEnabled()) {
                    // message.obj must be a ConcurrentBundle or null. A null one is replaced by a
                    // fresh bundle, so WatchCount can always be added.
                    ConcurrentBundle params = (ConcurrentBundle) message.obj;
                    if (params == null) {
                        params = new ConcurrentBundle();
                    }
                    params.put("WatchCount", WATCH_COUNT);
                    MemLeakWatcher.WATCH.send(params, -1L);
                }
                break;

            case WATCH_COMPLETE:
                // Nothing to do here.
                break;

            case SHOT_RESTART:
                ScreenshotContext context = ScreenshotContext.peekInstance();
                if (context != null) {
                    context.restart();
                }
                break;

            default:
                handle = false;
                break;
        }
        return handle;
    }

    @Override
    public boolean handleMessage(Message message) {
        // UNKNOWN statuses skip the verbose log but still go to onHandleMessage, where the default
        // branch reports them as unhandled.
        final ShotStatus status = ShotStatus.fromCode(message.what);
        boolean handle = false;
        try {
            if (ShotStatus.UNKNOWN != status) {
                AppLog.logVerbose(AppLog.LogCategory.CONTROL, TAG, status + "(" + message.what + ") : " + message.obj);
            }
            handle = onHandleMessage(message, status);
        } catch (Exception e) {
            AppLog.logDebug(AppLog.LogCategory.CONTROL, TAG, status + "(" + message.what + ") : " + message.obj +
                    "\n" + Log.getStackTraceString(e));
        }
        return handle;
    }
}
