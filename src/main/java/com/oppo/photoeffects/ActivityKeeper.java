/*
 * Tracks the app's activities in one shared instance so that the activity moved to the background
 * longest ago can be finished. Callers register activities and tag them foreground or background.
 * Each tag call registers the activity, drops it from both queues and appends it to the tail of
 * the chosen queue, so each queue stays ordered by when activities were last tagged.
 * finishOldestActivity closes the head of the background queue, and unregisterActivity clears an
 * activity from every collection. All instance methods synchronize on the keeper.
 */
package com.oppo.photoeffects;

import android.app.Activity;

import com.oppo.cobox.utils.Debugger;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class ActivityKeeper {
    private static final String TAG = "ActivityKeeper";
    private static ActivityKeeper sInstance;
    /**
     * Every activity seen by register or a tag call, each held once; only unregisterActivity
     * removes entries, so a finished activity stays here until then.
     */
    private List<Activity> mActivityList = new LinkedList<Activity>();
    /**
     * The head is the activity tagged background longest ago; tagging it again moves it to the
     * tail.
     */
    private Queue<Activity> mBackgroundActivityQueue = new LinkedList<Activity>();
    private Queue<Activity> mForegroundActivityQueue = new LinkedList<Activity>();

    private ActivityKeeper() {

    }

    public final synchronized void finishOldestActivity() {
        // With zero or one background activity nothing is finished, so at least one background
        // activity always survives; e.g. a queue of [A, B] finishes A and leaves [B].
        if (mBackgroundActivityQueue.size() <= 1) {
            return;
        }
        Activity activity = mBackgroundActivityQueue.peek();
        if (null != activity) {
            // A head that is also in the foreground queue is left alone and no later entry is
            // tried, so the call returns without finishing anything.
            if (mForegroundActivityQueue.contains(activity)) {
                return;
            }
            // It leaves the background queue before it is finished, but stays in the registered
            // list.
            mBackgroundActivityQueue.remove(activity);
            activity.finish();
            Debugger.i(TAG, "[finishOldestActivity] Activity ("
                    + activity.getClass().getSimpleName() + "#"
                    + activity.hashCode() + ") is finished by activity keeper");
            Debugger.i(TAG, "[finishOldestActivity] Registered activity size: "
                    + mActivityList.size());
            Debugger.i(TAG, "[finishOldestActivity] Foreground activity size: "
                    + mForegroundActivityQueue.size());
            Debugger.i(TAG, "[finishOldestActivity] Background activity size: "
                    + mBackgroundActivityQueue.size());
        }
    }

    /**
     * Get instance of ActivityKeeper.
     *
     * @return The instance.
     */
    public static synchronized ActivityKeeper getInstance() {
        // Lazy creation under the class lock, so concurrent first calls share one instance.
        if (null == sInstance) {
            sInstance = new ActivityKeeper();
        }
        return sInstance;
    }

    /**
     * Register an activity.
     *
     * @param activity The activity to be registered.
     */
    public final synchronized void registerActivity(Activity activity) {
        if (null != activity) {
            Debugger.i(TAG, "[registerActivity] Register activity ("
                    + activity.getClass().getSimpleName() + "#"
                    + activity.hashCode() + ") to activity keeper");
            if (!mActivityList.contains(activity)) {
                mActivityList.add(activity);
            }
            Debugger.i(TAG, "[registerActivity] Registered activity size: "
                    + mActivityList.size());
        }
    }

    /**
     * Tag an activity as background activity.
     *
     * @param activity The activity to be tagged.
     */
    public final synchronized void tagActivityBackground(Activity activity) {
        if (null != activity) {
            Debugger.i(TAG, "[tagActivityBackground] Tag activity ("
                    + activity.getClass().getSimpleName() + "#"
                    + activity.hashCode() + ") to background");
            // Tagging implies registration; the nested synchronized call re-enters the lock
            // already held, which Java monitors allow.
            registerActivity(activity);
            // Removing from both queues before the offer keeps each activity in at most one queue,
            // once, at the tail.
            mForegroundActivityQueue.remove(activity);
            mBackgroundActivityQueue.remove(activity);
            mBackgroundActivityQueue.offer(activity);
            Debugger.i(TAG, "[tagActivityBackground] Background activity size: "
                    + mBackgroundActivityQueue.size());
        }
    }

    /**
     * Tag an activity as foreground activity.
     *
     * @param activity The activity to be tagged.
     */
    public final synchronized void tagActivityForeground(Activity activity) {
        if (null != activity) {
            Debugger.i(TAG, "[tagActivityForeground] Tag activity ("
                    + activity.getClass().getSimpleName() + "#"
                    + activity.hashCode() + ") to foreground");
            registerActivity(activity);
            // Mirror of the background case: leaving the background queue keeps it out of
            // finishOldestActivity's reach.
            mBackgroundActivityQueue.remove(activity);
            mForegroundActivityQueue.remove(activity);
            mForegroundActivityQueue.offer(activity);
            Debugger.i(TAG, "[tagActivityForeground] Foreground activity size: "
                    + mForegroundActivityQueue.size());
        }
    }

    /**
     * Unregister an activity.
     *
     * @param activity to be unregistered.
     */
    public final synchronized void unregisterActivity(Activity activity) {
        if (null != activity) {
            Debugger.i(TAG, "[unregisterActivity] Unregister activity ("
                    + activity.getClass().getSimpleName() + "#"
                    + activity.hashCode() + ") from activity keeper");
            // Clears all three collections, so the keeper holds no reference to the activity
            // afterwards.
            mActivityList.remove(activity);
            mForegroundActivityQueue.remove(activity);
            mBackgroundActivityQueue.remove(activity);
            Debugger.i(TAG, "[unregisterActivity] Registered activity size: "
                    + mActivityList.size());
        }
    }

    /**
     * Check background activity size.
     */
    public final synchronized int getBackgroundActivitySize() {
        return mBackgroundActivityQueue.size();
    }

    /**
     * Check foreground activity size.
     */
    public final synchronized int getForegroundActivitySize() {
        return mForegroundActivityQueue.size();
    }
}
