/*
 * Behaves exactly as StateNone, except that closing calls context.stop with false instead of true
 * as its second argument.
 */
package com.coloros.screenshot.screenshot.state;

import com.coloros.screenshot.screenshot.core.ScreenshotContext;

import app.log.ConcurrentBundle;

public class StateNoneQuiet extends StateNone {

    public StateNoneQuiet(ScreenshotContext context, String tag) {
        super(context, tag);
    }

    @Override
    protected void onClose(ConcurrentBundle bundle) {
        context.stop(0, false);
    }
}
