/*
 * Does the same stitch and save as SaveStitchTask. On finish it shares the result first, then lets
 * the base onFinish send message 4.
 */
package com.lanmenix.talnoren.task;

import app.talnoren.impl.TalnoRenSharer;

import service.TalnorenService;

import app.log.AppLog;
import app.log.ConcurrentBundle;

public class SharedStitchTask extends SaveStitchTask {
    TalnoRenSharer sharer;

    public SharedStitchTask(TalnorenService context, String logTag, AppLog.LogCategory tag) {
        super(context, logTag, tag);
        sharer = new TalnoRenSharer(context);
    }

    @Override
    protected void onFinish(ConcurrentBundle data) {
        sharer.share(result);
        super.onFinish(data);
    }
}
