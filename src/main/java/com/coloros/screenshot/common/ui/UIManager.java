/*
 * Holds a process-wide ordered list of UIs used as a stack whose last entry is the top. Showing a
 * UI moves it to the top, dismissing removes it, and getTopTouchable scans from the top down; all
 * three lock on the list.
 */
package com.coloros.screenshot.common.ui;

import app.log.AppLog;

import java.util.LinkedList;
import java.util.List;

public class UIManager {

    private static final String tag = "[TalnoRen]" + AppLog.padTag("UIManager");

    private static volatile UIManager instance = null;

    private final List<BaseUI> stack = new LinkedList<>();

    private UIManager() {
        AppLog.logVerbose(AppLog.LogCategory.UI, tag, "new");
    }

    public static UIManager getInstance() {
        if (instance == null) {
            synchronized (UIManager.class) {
                if (instance == null) {
                    instance = new UIManager();
                }
            }
        }
        return instance;
    }

    public void moveToTop(final BaseUI ui) {
        synchronized (stack) {
            // Removing first keeps each UI in the list at most once; with [A, B, C], moveToTop(A)
            // gives [B, C, A].
            stack.remove(ui);
            stack.add(ui);
        }
    }

    public BaseUI getTopTouchable() {
        synchronized (stack) {
            // Returns the highest UI that is both touchable and showing, or null when none
            // qualifies or the list is empty.
            for (int i = stack.size() - 1; i >= 0; --i) {
                BaseUI ui = stack.get(i);
                if (!ui.isTouchable()) {
                    continue;
                }
                if (!ui.isShowing()) {
                    continue;
                }
                return ui;
            }
        }

        return null;
    }

    public void remove(final BaseUI ui) {
        synchronized (stack) {
            stack.remove(ui);
        }
    }

    public static void reset() {
        // Only drops the reference; the next getInstance builds a new manager with an empty stack.
        instance = null;
    }
}
