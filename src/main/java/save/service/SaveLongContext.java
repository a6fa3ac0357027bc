/*
 * Keeps one process-wide component that ties save work to a Service and its foreground
 * notification. Building it enqueues every SaveLongTasks value and registers the controller with
 * the main-thread callbacks. onCreate then creates the notification channel and captures the
 * Service, which the foreground methods need. onDestroy undoes these steps and clears the
 * singleton, so the next getInstance builds a fresh one.
 */
package save.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.pm.ServiceInfo;
import android.util.Log;

import app.feature.FeatureFlag;
import app.log.AppLog;
import app.savetask.SaveLongTasks;
import thread.AppThreads;
import com.coloros.screenshot.common.core.ScreenshotComponent;
import com.coloros.screenshot.save.core.SaveLongController;
import com.oplus.screenshot.OplusScreenshotCompatible;
import com.lanmenix.talnoren.R;

public final class SaveLongContext extends ScreenshotComponent {

    /**
     * Volatile so the unsynchronized first check in getInstance sees a fully built object.
     */
    private static volatile SaveLongContext instance;

    /**
     * Monitor that serializes foreground start and stop on the Service.
     */
    private final Object lock = new Object[0];

    private Service service = null;

    /**
     * Next foreground notification ID: the first start uses 2000, the next 2001, and so on.
     */
    private int notificationId = 2000;

    /** The newest start id of the save service, recorded before its worker takes the intent. */
    private volatile int startId = -1;

    private final String channelId;

    private final String channelName;

    private final SaveLongController controller = new SaveLongController(this);

    private SaveLongContext(Service service) {
        super(service, true);

        // Each task is enqueued once, when the singleton is built. onDestroy releases them again.
        for (SaveLongTasks tasks : SaveLongTasks.values()) {
            tasks.enqueue(this);
        }
        // The controller field initializer has already run by this point, so a fully built
        // controller is registered.
        AppThreads.MAIN.registerCallback(controller);

        channelId = service.getString(R.string.channel_save_long_id);
        channelName = service.getString(R.string.channel_save_long_name);
    }

    /**
     * The service argument matters only on the first call after creation or destroy; later calls
     * return the existing instance and ignore it.
     */
    public static SaveLongContext getInstance(Service service) {
        if (instance == null) {
            synchronized (SaveLongContext.class) {
                if (instance == null) {
                    instance = new SaveLongContext(service);
                }
            }
        }
        return instance;
    }

    /**
     * Overwrites the earlier value, so only the newest start id is kept.
     */
    public void recordStartId(int startId) {
        this.startId = startId;
        AppLog.logInfo(AppLog.LogCategory.SERVICE, TAG, "recordStartId (" + startId + ") : " + this);
    }

    public void startAsForeground(int startId) {
        OplusScreenshotCompatible compatible = getCompatible();

        // service is set only by onCreate with a Service context and cleared by onDestroy, so
        // outside that window this returns without posting anything.
        if (service == null || compatible == null) {
            return;
        }

        try {
            synchronized (lock) {
                AppLog.logInfo(AppLog.LogCategory.SERVICE, TAG,
                        "startAsForeground (" + startId + ") : " + this);
                Notification.Builder builder = compatible.createNotificationBuilder(channelId);
                builder.setSmallIcon(R.drawable.app_icon);
                builder.setSound(null);

                // Captured first so that startForeground and cancel use the same ID.
                final int code = notificationId;
                Notification notification = builder.build();
                AppLog.logInfo(AppLog.LogCategory.NOTIFICATION, TAG, "notification=" + notification);
                service.startForeground(code, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
                getNotificationManager().cancel(code);
                // Reached only if startForeground and cancel succeed; after an exception the same
                // ID is reused next time.
                notificationId++;
            }
        } catch (Exception e) {
            AppLog.logDebug(AppLog.LogCategory.ERROR, TAG, Log.getStackTraceString(e));
        }
    }

    public void stopForeground(int startId) {
        if (service != null) {
            synchronized (lock) {
                AppLog.logInfo(AppLog.LogCategory.SERVICE, TAG,
                        "stopForeground (" + startId + ") : " + this);
                // Passing true also removes the foreground notification as the service leaves the
                // foreground state.
                service.stopForeground(true);
            }
        }
    }

    @Override
    protected void onCreate(Context context1) {
        super.onCreate(context1);
        AppLog.logInfo(AppLog.LogCategory.CONTEXT, TAG, "onCreate : " + this);
        AppLog.logInfo(AppLog.LogCategory.NOTIFICATION, TAG, "createNotificationChannel : "
                + channelId + "(" + channelName + ")");

        OplusScreenshotCompatible compatible = getCompatible();
        if (compatible != null) {
            compatible.createNotificationChannel(channelId, channelName);
        }

        if (context1 instanceof Service) {
            service = (Service) context1;
        }
    }

    @Override
    protected void onDestroy() {
        AppLog.logInfo(AppLog.LogCategory.CONTEXT, TAG, "onDestroy : " + this);

        for (SaveLongTasks tasks : SaveLongTasks.values()) {
            tasks.start();
        }
        AppThreads.MAIN.unregisterCallback(controller);

        service = null;
        if (FeatureFlag.DELETE_NOTIFICATION_CHANNEL.isEnabled()) {

            AppLog.logInfo(AppLog.LogCategory.NOTIFICATION, TAG, "deleteNotificationChannel : "
                    + channelId + "(" + channelName + ")");

            OplusScreenshotCompatible compatible = getCompatible();
            if (compatible != null) {
                compatible.deleteNotificationChannel(channelId);
            }
        }
        super.onDestroy();
        // Cleared last, so getInstance keeps returning this object until teardown has finished.
        instance = null;
    }

    @Override
    public String getClassName() {
        return "SaveLongContext";
    }

    @Override
    public boolean isQuiting() {
        return false;
    }
}
