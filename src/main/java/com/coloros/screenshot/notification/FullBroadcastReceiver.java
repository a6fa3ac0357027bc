/*
 * Receives a broadcast and logs every delivery verbosely under the full-notification category. It
 * returns early when the context or intent is null, and otherwise reads an integer extra that
 * defaults to -1.
 */
package com.coloros.screenshot.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.log.AppLog;

/**
 * FullBroadcastReceiver
 */
public class FullBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "[TalnoRen]" + AppLog.padTag("FullBroadcastReceiver");

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLog.logVerbose(AppLog.LogCategory.FULLNOTIFY, TAG, "onReceive");
        if (null == context || null == intent) {
            return;
        }
        intent.getIntExtra("Fullscreen_channel_id", -1);
    }
}
