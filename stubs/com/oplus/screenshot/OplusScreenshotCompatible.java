// Stand-in for the vendor framework class com.oplus.screenshot.OplusScreenshotCompatible (system
// window state, notification and capture-layer helpers for the screenshot app). Written from the
// app's calls; state the host cannot report (vendor panels, input window) reads as not shown.
package com.oplus.screenshot;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.view.WindowManager;

import java.util.List;

public class OplusScreenshotCompatible {
    private final Context mContext;
    private boolean mNavigationBarShown = true;

    public OplusScreenshotCompatible(Context context) {
        mContext = context;
    }

    public ComponentName getTopActivity() {
        ActivityManager am = mContext.getSystemService(ActivityManager.class);
        if (am != null) {
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (tasks != null && !tasks.isEmpty()) {
                return tasks.get(0).topActivity;
            }
        }
        return null;
    }

    public boolean isKeyguardShowingAndNotOccluded() {
        KeyguardManager km = mContext.getSystemService(KeyguardManager.class);
        return km != null && km.isKeyguardLocked();
    }

    /**
     * Visible when the device has a navigation bar and it was not hidden through
     * showNavigationBar(false).
     */
    public boolean isNavigationBarVisible() {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        boolean hasBar = id != 0 && res.getBoolean(id);
        return hasBar && mNavigationBarShown;
    }

    public void showNavigationBar(boolean show) {
        mNavigationBarShown = show;
    }

    public boolean isInputShow() {
        return false;
    }

    public boolean isShortcutsPanelShow() {
        return false;
    }

    public boolean isVolumeShow() {
        return false;
    }

    public void injectInputBegin() {
    }

    public void injectInputEnd() {
    }

    /**
     * Layers follow the window type: application windows share layer 2, system windows rank
     * above them in the order of their type number.
     */
    public int getLongshotSurfaceLayerByType(int type) {
        if (type >= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW
                && type <= WindowManager.LayoutParams.LAST_SYSTEM_WINDOW) {
            return 3 + type - WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW;
        }
        return 2;
    }

    public int getLongshotSurfaceLayer() {
        return getLongshotSurfaceLayerByType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
    }

    /**
     * The host keeps no app from being frozen, so there is nothing to protect.
     */
    public void addStageProtectInfo(String packageName, long timeout) {
    }

    public void removeStageProtectInfo(String packageName) {
    }

    public Notification.Builder createNotificationBuilder(String channelId) {
        return new Notification.Builder(mContext, channelId);
    }

    public void createNotificationChannel(String channelId, String channelName) {
        NotificationManager nm = mContext.getSystemService(NotificationManager.class);
        if (nm != null) {
            nm.createNotificationChannel(new NotificationChannel(channelId, channelName,
                    NotificationManager.IMPORTANCE_LOW));
        }
    }

    public void deleteNotificationChannel(String channelId) {
        NotificationManager nm = mContext.getSystemService(NotificationManager.class);
        if (nm != null) {
            nm.deleteNotificationChannel(channelId);
        }
    }
}
