/*
 * Lists the app's notification channels; each one ties an id resource and a name resource to its
 * own NotificationChannelInfo, which keeps the id once the channel is created.
 */
package app.notification;

import android.app.NotificationManager;
import android.content.Context;

import com.lanmenix.talnoren.R;

import app.log.AppLog;

public enum NotificationChannelType {
    FULLSCREEN(R.string.channel_full_screen_id, R.string.channel_full_screen_name),
    ;

    private static final String LOG_TAG = "[TalnoRen]" + AppLog.padTag("TaskChannnels");

    private final int channelIdResId;

    private final int channelNameResId;

    /**
     * One holder per constant, shared across the whole process because enum constants are
     * singletons.
     */
    private final NotificationChannelInfo channelInfo = new NotificationChannelInfo();

    NotificationChannelType(int channelIdResId, int channelNameResId) {
        this.channelIdResId = channelIdResId;
        this.channelNameResId = channelNameResId;
    }

    public void createChannel(Context context, NotificationManager notificationManager) {
        // A zero resource id means there is no resource, so the constant is skipped and its
        // getChannelId keeps returning null.
        if (channelIdResId == 0 || channelNameResId == 0) {
            return;
        }
        channelInfo.createChannel(context, notificationManager, channelIdResId, channelNameResId, LOG_TAG);
    }

    public String getChannelId() {
        return channelInfo.getChannelId();
    }
}
