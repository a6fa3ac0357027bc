/*
 * Main-thread callback for the guide context's handler. A ReusableRequest payload has its listener
 * run with its extras and is then recycled, whatever msg.what holds. Any other message is decoded
 * through GuideMessage.fromCode and shows or dismisses the gesture guide.
 */
package com.coloros.screenshot.guide.core;

import android.os.Handler;
import android.os.Message;

import app.thread.ReusableRequest;

import com.coloros.screenshot.guide.ui.GuidePanelType;

import app.log.AppLog;
import app.log.ConcurrentBundle;

public class GuideMessageHandlerCallback implements Handler.Callback {
    private static final String TAG = "[TalnoRen]" +
            AppLog.padTag("GuideMessageHandler");

    private final GuideContext mContext;

    GuideMessageHandlerCallback(GuideContext context) {
        mContext = context;
    }

    /**
     * Show only acts while the screen is on, with no delay. Dismiss only acts while the panel is
     * showing. Both return true even when they skip the action; UNKNOWN returns false.
     */
    private boolean onHandleMessage(Message msg, GuideMessage message) {
        boolean result = false;
        switch (message) {
            case SHOW_GESTURE_GUIDE:
                result = true;
                ConcurrentBundle data = (ConcurrentBundle) msg.obj;
                if (mContext.isScreenOn()) {
                    GuidePanelType.GESTURE_GUIDE.show(data, 0L);
                }
                break;
            case DISMISS_GESTURE_GUIDE:
                result = true;
                data = (ConcurrentBundle) msg.obj;
                if (GuidePanelType.GESTURE_GUIDE.isShowing()) {
                    GuidePanelType.GESTURE_GUIDE.dismiss(data, false);
                }
                break;
        }
        return result;
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean result = false;
        if (msg.obj instanceof ReusableRequest) {
            ReusableRequest request = (ReusableRequest) msg.obj;
            AppLog.logVerbose(AppLog.LogCategory.CONTROL, TAG, "Callback : " + request);
            request.getListener().onResult(request.getExtras());
            // Recycled only after the listener returns; if the listener throws, the exception is
            // not caught here.
            request.recycle();
            result = true;
        } else {
            GuideMessage message = GuideMessage.fromCode(msg.what);
            try {
                if (GuideMessage.UNKNOWN != message) {
                    AppLog.logVerbose(AppLog.LogCategory.CONTROL, TAG, message + "(" + msg.what + ") : " + msg.obj);
                } else {
                    AppLog.logDebug(AppLog.LogCategory.CONTROL, TAG, "UnKnown message : " + msg);
                }
                result = onHandleMessage(msg, message);
            } catch (Exception e) {
                AppLog.logDebug(AppLog.LogCategory.CONTROL, TAG, message + "(" + msg.what + ") : " + msg.obj + " ERROR " + e);
            }
        }
        return result;
    }
}
