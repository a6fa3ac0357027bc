/*
 * Routes removal of global-layout listeners through a strategy object picked once at class load.
 * The chosen ApiObserverImpl forwards straight to ViewTreeObserver, while BaseObserverImpl does
 * nothing.
 */
package compat.view;

import android.view.ViewTreeObserver;

public class ObserverCompat {

    static final ObserverImpl impl;

    static {
        // This is the only assignment, so every call goes to the forwarding implementation and
        // really removes the listener.
        impl = new ApiObserverImpl();
    }

    public static void removeOnGlobalLayoutListener(ViewTreeObserver viewTreeObserver, ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener) {
        impl.removeOnGlobalLayoutListener(viewTreeObserver, onGlobalLayoutListener);
    }

    interface ObserverImpl {
        void removeOnGlobalLayoutListener(ViewTreeObserver viewTreeObserver, ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener);
    }

    /**
     * Fallback that silently ignores the request; the static block never selects it.
     */
    static class BaseObserverImpl implements ObserverImpl {
        public void removeOnGlobalLayoutListener(ViewTreeObserver viewTreeObserver, ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener) {
        }
    }

    static class ApiObserverImpl extends BaseObserverImpl {
        @Override
        public void removeOnGlobalLayoutListener(ViewTreeObserver viewTreeObserver, ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener) {
            viewTreeObserver.removeOnGlobalLayoutListener(onGlobalLayoutListener);
        }
    }
}
