/*
 * Handles control messages for a screenshot service and stops it on request. handleMessage turns
 * msg.what into a ControlMessage, logs it, and passes it to onHandleMessage. For STOP_SERVICE the
 * payload may ask for shared file data to be released, and it supplies the start id given to
 * stopSelf. Any exception is logged and reported as unhandled.
 */
package com.coloros.screenshot.global.core;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.coloros.screenshot.common.core.SharedData;

import app.log.AppLog;
import app.log.ConcurrentBundle;
import app.log.ShotUtils;

import service2.ControlMessage;
import service2.ServiceContext;

public class GlobalController implements Handler.Callback{
    private static final String TAG = "[TalnoRen]" +
            AppLog.padTag("GlobalController");

    private final ServiceContext mContext;

    public GlobalController(ServiceContext context) {
        mContext = context;
    }

    /**
     * Returns true for STOP_SERVICE even when the payload is null; in that case nothing is cleared
     * or stopped. Every other value returns false, so the Handler treats the message as unhandled.
     */
    private boolean onHandleMessage(Message msg, ControlMessage message) {
        boolean result = false;
        switch (message) {
            case STOP_SERVICE:
                result = true;
                ConcurrentBundle data = (ConcurrentBundle) msg.obj;
                if (data != null) {
                    // A missing "ClearFile" entry defaults to false, so the file data stays as it
                    // is.
                    boolean needClearFile = ShotUtils.asBoolean(data.get("ClearFile"), false);
                    if (needClearFile) {
                        SharedData sharedData = mContext.getSharedData();
                        sharedData.unlockFileData();
                        sharedData.clearFileData();
                    }
                    // A missing "StartID" entry becomes -1, and that value is still passed to
                    // stopSelf.
                    int startId = ShotUtils.asInt(data.get("StartID"), -1);
                    mContext.stopSelf(startId);
                }
                break;
        }
        return result;
    }

    @Override
    public boolean handleMessage(Message msg) {
        ControlMessage message = ControlMessage.valueOf(msg.what);
        boolean result;
        try {
            // UNKNOWN values skip the verbose log, but they still reach onHandleMessage, which
            // returns false for them.
            if (ControlMessage.UNKNOWN != message) {
                AppLog.logVerbose(AppLog.LogCategory.CONTROL, TAG, message + "(" + msg.what + ") : " + msg.obj);
            }
            result = onHandleMessage(msg, message);
        } catch (Exception e) {
            AppLog.logDebug(AppLog.LogCategory.ERROR, TAG, message + "(" + msg.what + ") : " + msg.obj + "\n" + Log.getStackTraceString(e));
            result = false;
        }
        return result;
    }
}
