/*
 * Screen off and screen on actions with no extra key, shared by ScreenReceiver and ScreenListener
 * so both report the same filters.
 */
package com.coloros.screenshot.common.receiver;

import java.util.ArrayList;
import java.util.List;

public enum ScreenActions implements ActionFilter {
    ACTION_SCREEN_OFF("android.intent.action.SCREEN_OFF", null),
    ACTION_SCREEN_ON("android.intent.action.SCREEN_ON", null),
    UNKNOWN(null, null);

    private final String actionName;
    private final String extraKey;

    ScreenActions(String actionName, String extraKey) {
        this.actionName = actionName;
        this.extraKey = extraKey;
    }

    /**
     * Returns a fresh list of the two constants that have an action; UNKNOWN, whose action is
     * null, is skipped.
     */
    public static List<ActionFilter> listValidActions() {
        List<ActionFilter> actionFilters = new ArrayList<>();
        for (ScreenActions actions : values()) {
            if (actions.getAction() != null) {
                actionFilters.add(actions);
            }
        }
        return actionFilters;
    }

    @Override
    public String getAction() {
        return actionName;
    }

    @Override
    public String getExtraKey() {
        return extraKey;
    }
}
