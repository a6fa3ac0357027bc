/*
 * Registers one notification channel at high importance from string resources and keeps its id for
 * later lookups.
 */
package app.notification;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import app.log.AppLog;

@TargetApi(Build.VERSION_CODES.O)
public class NotificationChannelInfo {
    /**
     * Stays null until createChannel has run.
     */
    private String channelId = null;

    private CharSequence channelName = null;

    /**
     * NotificationManager accepts an id that is already registered: it updates the name but keeps
     * any importance the user has already set.
     */
    public void createChannel(Context context, NotificationManager notificationManager,
                                     int channelIdResId, int channelNameResId, String logTag) {
        channelId = context.getString(channelIdResId);
        channelName = context.getText(channelNameResId);
        NotificationChannel channel = new NotificationChannel(channelId, channelName,
                        NotificationManager.IMPORTANCE_HIGH);
        notificationManager.createNotificationChannel(channel);
        AppLog.logVerbose(AppLog.LogCategory.FULLNOTIFY, logTag, " createNotificationChannel : id=" + channelId + ", name=" + channelName);
    }

    public String getChannelId() {
        return channelId;
    }
}
