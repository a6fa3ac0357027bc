/*
 * State with no behaviour of its own beyond reporting the name "StateFinish"; everything else
 * comes from BaseScreenState.
 */
package com.coloros.screenshot.screenshot.state;

import com.coloros.screenshot.screenshot.core.ScreenshotContext;

public class StateFinish extends BaseScreenState {
    public StateFinish(ScreenshotContext context, String tag) {
        super(context, tag);
    }

    @Override
    public String getClassName() {
        return "StateFinish";
    }
}
