/*
 * Closing screenshot state that only reports its class name and leaves all event handling to
 * BaseScreenState.
 */
package com.coloros.screenshot.screenshot.state;

import com.coloros.screenshot.screenshot.core.ScreenshotContext;

public class CloseState extends BaseScreenState {
    public CloseState(ScreenshotContext context, String tag) {
        super(context, tag);
    }

    @Override
    public String getClassName() {
        return "StateClose";
    }
}
