/*
 * Static registry of back-press checks keyed by view; DialogDelegate.handleBackPressed asks it
 * first, and onStop clears it.
 */
package com.coloros.screenshot.ui.dialog;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

public final class ShowGuard {
    /**
     * A HashMap, so the "first" attached owner follows hash order, not registration order;
     * registering the same view again replaces its check.
     */
    private static final Map<View, ShowCheck> callbacks = new HashMap<View, ShowCheck>();

    public static void register(View owner, ShowCheck callback) {
        callbacks.put(owner, callback);
    }

    public static void unregister(View owner) {
        callbacks.remove(owner);
    }

    public static void clearAll() {
        callbacks.clear();
    }

    static boolean shouldIntercept() {
        boolean intercepted = false;
        //only the first owner attached to a window decides
        for (View owner : callbacks.keySet()) {
            if (owner.isAttachedToWindow()) {
                intercepted = callbacks.get(owner).check();
                break;
            }
        }
        return intercepted;
    }

    public interface ShowCheck {
        boolean check();
    }
}
