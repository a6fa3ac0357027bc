/*
 * Enumerates the broadcast actions GlobalReceiver subscribes to, each with the key of the extra
 * reported with it, or null when no extra is reported.
 */
package com.coloros.screenshot.common.receiver;

import java.util.ArrayList;
import java.util.List;

public enum ReceiverActions implements ActionFilter {
    ACTION_CLOSE_SYSTEM_DIALOGS("android.intent.action.CLOSE_SYSTEM_DIALOGS", "reason"),
    ACTION_USER_PRESENT("android.intent.action.USER_PRESENT", null),
    ACTION_SHUTDOWN("android.intent.action.ACTION_SHUTDOWN", null),
    ACTION_DRAG_WINDOW_EXIT("com.oppo.intent.action.EXIT_DRAG_WINDOW", null),
    ACTION_DRAG_WINDOW_START("com.oppo.intent.action.START_DRAG_WINDOW", null),
    ACTION_BACK_FROM_GALLERY_SHARE("oppo.intent.action.backfromgalleryshare", "dismiss_type"),
    ACTION_BACK_FROM_SETTING("oppo.intent.action.backfromscreensetting", null),
    /**
     * UNKNOWN has no action and is left out by listValidActions, so it is never registered or
     * matched.
     */
    UNKNOWN(null, null);

    private final String actionName;
    private final String extraKey;

    ReceiverActions(String action, String extra) {
        actionName = action;
        extraKey = extra;
    }

    /**
     * Builds a new list on each call, in declaration order, keeping every constant whose action is
     * non-null.
     */
    public static List<ActionFilter> listValidActions() {
        List<ActionFilter> actionFilters = new ArrayList<>();
        for (ReceiverActions actions : values()) {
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
