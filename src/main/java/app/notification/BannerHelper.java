/*
 * Posts a screenshot-completed notification on a high-importance channel and reports whether that
 * channel can show it. A process-wide instance comes from getInstance, and its constructor
 * registers every NotificationChannelType channel unless FLOAT_CAPTURE is on. showNotification
 * builds the notification against the FULLSCREEN channel id and sends a tap as a broadcast to
 * FullBroadcastReceiver. It posts the notification through the caller's Service by making that
 * service foreground for a moment.
 */
package app.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.coloros.screenshot.notification.FullBroadcastReceiver;
import com.coloros.screenshot.screenshot.core.ScreenshotContext;
import com.lanmenix.talnoren.R;

import app.feature.FeatureFlag;
import app.log.AppLog;

public class BannerHelper {
    private static final String LOG_TAG = "[TalnoRen]" + AppLog.padTag("FullNotificationManager");

    /**
     * Volatile so that the double-checked lock in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile BannerHelper instance = null;

    private NotificationManager notificationManager;
    private Context context;

    public BannerHelper(ScreenshotContext screenshotContext) {
        this.context = screenshotContext.getContext();
        this.notificationManager = screenshotContext.getNotificationManager();
        // With FLOAT_CAPTURE on, no channels are registered and the constructor returns before
        // logging, so the channel ids stay unset.
        if (FeatureFlag.FLOAT_CAPTURE.isEnabled()) {
            return;
        }
        if (notificationManager != null) {
            for (NotificationChannelType type : NotificationChannelType.values()) {
                type.createChannel(context, notificationManager);
            }
        }
        AppLog.logVerbose(AppLog.LogCategory.FULLNOTIFY, LOG_TAG, "new");
    }

    /**
     * Request code 0 means every call matches the same PendingIntent. FLAG_UPDATE_CURRENT
     * refreshes its extras, and FLAG_IMMUTABLE blocks later changes to it through fill-in intents.
     */
    private PendingIntent buildFullscreenIntent() {
        Intent fullIntent = new Intent(context, FullBroadcastReceiver.class);
        fullIntent.putExtra("Fullscreen_channel_id", 3000);
        return PendingIntent.getBroadcast(context, 0, fullIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Only the first call's ScreenshotContext is used; once the instance exists, later arguments
     * are ignored.
     */
    public static BannerHelper getInstance(ScreenshotContext screenshotContext) {
        if (instance == null) {
            synchronized (BannerHelper.class) {
                if (instance == null) {
                    instance = new BannerHelper(screenshotContext);
                }
            }
        }
        return instance;
    }

    /**
     * manual check enable if support fullscreen notification.
     * except areNotificationsEnabled, it checks the importance of the fullscreen channel
     *
     * @return true if is enabled, false else
     */
    public boolean isNotificationEnabled() {
        boolean enable = notificationManager.areNotificationsEnabled();

        NotificationChannel channel = notificationManager.getNotificationChannel(
                context.getString(R.string.channel_full_screen_id));
        // A missing channel counts as importance 0, so the method returns false. Notifications
        // that are enabled but have importance DEFAULT (3) also give false, because the check
        // needs HIGH (4).
        int importance = channel != null ? channel.getImportance() : 0;
        AppLog.logVerbose(AppLog.LogCategory.FULLNOTIFY, LOG_TAG, "enableNotify: " + enable + ", importance: " + importance);
        return enable && importance >= NotificationManager.IMPORTANCE_HIGH;
    }

    public void showNotification(Service service) {
        NotificationChannelType type = NotificationChannelType.FULLSCREEN;
        Notification.Builder builder = new Notification.Builder(context, type.getChannelId());
        builder.setSmallIcon(R.drawable.app_icon)
                .setAutoCancel(true)
                .setTicker(null)
                .setWhen(System.currentTimeMillis())
                .setShowWhen(true)
                .setContentTitle(context.getString(R.string.screenshot_completed))
                .setContentText(context.getString(R.string.click_to_view))
                .setContentIntent(buildFullscreenIntent());
        // startForeground posts the notification under id 3000, the same number put in the tap
        // intent. stopForeground(false) then drops the foreground state but leaves the
        // notification on screen.
        service.startForeground(3000, builder.build());
        service.stopForeground(false);
        AppLog.logVerbose(AppLog.LogCategory.FULLNOTIFY, LOG_TAG, "notify full: " + type.getChannelId());
    }
}
