/*
 * Handles Handler messages for saving a long screenshot. handleMessage turns message.what into a
 * SaveLongCode, logs any code other than UNKNOWN, and hands the message to onHandleMessage. Every
 * branch of that switch only breaks, so it returns false. An exception thrown during handling is
 * caught and logged with its stack trace, so it never reaches the Looper.
 */
package com.coloros.screenshot.save.core;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.log.AppLog;

import save.service.SaveLongCode;
import save.service.SaveLongContext;

/**
 * the controller of save longshot
 */
public class SaveLongController implements Handler.Callback {

    private static final String TAG = "[TalnoRen]" + AppLog.padTag("SaveLongController");

    private final SaveLongContext mContext;

    /**
     * constructor
     *
     * @param context savecontext
     */
    public SaveLongController(SaveLongContext context) {
        mContext = context;
    }

    @Override
    public boolean handleMessage(Message message) {
        boolean result = false;
        // A message whose code resolves to UNKNOWN skips the verbose log but still goes through
        // onHandleMessage.
        SaveLongCode code = SaveLongCode.fromCode(message.what);
        try {
            if (SaveLongCode.UNKNOWN != code) {
                AppLog.logVerbose(AppLog.LogCategory.CONTROL, TAG, code + "(" + message.what + ") : " + message.obj);
            }
            result = onHandleMessage(message, code);
        } catch (Exception e) {
            AppLog.logDebug(AppLog.LogCategory.ERROR, TAG,
                    code + "(" + message.what + ") : " + message.obj + "\n" + Log.getStackTraceString(e));
        }
        // The result stays false when onHandleMessage throws. Under Handler.Callback, false tells
        // the Handler the message was not consumed.
        return result;
    }

    private boolean onHandleMessage(Message message, SaveLongCode code) {
        boolean result = false;
        switch (code) {
            case UNKNOWN:
                break;
            default:
                break;
        }
        return result;
    }
}
