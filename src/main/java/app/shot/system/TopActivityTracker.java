/*
 * A process-wide singleton that reports the activity currently on top, asking
 * OplusScreenshotCompatible each time. refreshTopActivity queries, logs and caches the answer;
 * getTopActivity queries without touching the cache; getCachedTopActivity and toString read only
 * the cached value. getCurrent returns the instance without creating one, and recycle drops it so
 * the next getInstance builds a fresh tracker.
 */
package app.shot.system;

import android.app.ActivityManager;
import android.content.ComponentName;

import com.oplus.screenshot.OplusScreenshotCompatible;

import app.log.AppLog;

public final class TopActivityTracker {
    private final TopActivityTrackerBackend backend;

    private static final String TAG = "[TalnoRen]" + AppLog.padTag("TopActivity");
    /**
     * Volatile, so the double-checked creation in getInstance publishes a fully built tracker to
     * other threads.
     */
    private static volatile TopActivityTracker instance = null;

    private abstract class TopActivityTrackerBackend {
        final OplusScreenshotCompatible compatible;
        final ActivityManager activityManager;
        /**
         * Null until refreshTopActivity first runs; getTopActivity never sets it.
         */
        private ComponentName cachedActivity = null;

        public TopActivityTrackerBackend(OplusScreenshotCompatible compatible, ActivityManager activityManager) {
            this.compatible = compatible;
            this.activityManager = activityManager;
        }

        public final ComponentName refreshTopActivity() {
            this.cachedActivity = queryTopActivity();
            AppLog.logVerbose(AppLog.LogCategory.CONFIG, TAG, "topActivity=" + this.cachedActivity);
            return this.cachedActivity;
        }

        @Override
        public String toString()
        {
            if (this.cachedActivity != null) {
                return this.cachedActivity.toString();
            }
            // Returns null rather than a string before any refresh, or when the last refresh found
            // nothing.
            return null;
        }

        public final ComponentName getTopActivity() {
            return queryTopActivity();
        }

        abstract ComponentName queryTopActivity();

        public final ComponentName getCachedActivity() {
            return this.cachedActivity;
        }
    }

    private TopActivityTracker(OplusScreenshotCompatible compatible, ActivityManager activityManager) {
        AppLog.logVerbose(AppLog.LogCategory.SINGLE, TAG, "new");
        backend = new TopActivityTrackerImpl(compatible, activityManager);
    }

    public static void recycle() {
        AppLog.logVerbose(AppLog.LogCategory.SINGLE, TAG, "recycle");
        // Only the static reference is cleared; callers still holding the old tracker can keep
        // using it.
        if (instance != null) {
            instance = null;
        }
    }

    public static TopActivityTracker getInstance(OplusScreenshotCompatible compatible, ActivityManager activityManager)   {
        // Null arguments give null, even when an instance already exists.
        if ((compatible == null) || (activityManager == null)) {
            return null;
        }
        // Once an instance exists, later arguments are ignored and the first ones stay in use
        // until recycle.
        if (instance == null) {
            synchronized (TopActivityTracker.class) {
                if (instance == null) {
                    instance = new TopActivityTracker(compatible, activityManager);
                }
            }
        }
        return instance;
    }

    public static TopActivityTracker getCurrent() {
        return instance;
    }

    public final ComponentName getTopActivity() {
        return backend.getTopActivity();
    }

    public final ComponentName getCachedTopActivity() {
        return backend.getCachedActivity();
    }

    public final ComponentName refreshTopActivity() {
        return backend.refreshTopActivity();
    }

    @Override
    public String toString() {
        return backend.toString();
    }

    private class TopActivityTrackerImpl extends TopActivityTrackerBackend {
        public TopActivityTrackerImpl(OplusScreenshotCompatible compatible, ActivityManager activityManager) {
            super(compatible, activityManager);
        }

        @Override
        ComponentName queryTopActivity() {
            return this.compatible.getTopActivity();
        }
    }
}
