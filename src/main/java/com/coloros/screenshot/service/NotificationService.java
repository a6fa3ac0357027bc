/*
 * Keeps a full-screen screenshot notification alive for a limited window and ends the screenshot
 * when it times out, is cancelled, or the screen rotates. onCreate registers a receiver for the
 * notify and cancel broadcasts and binds to a SystemUI notification service. Once bound, the
 * worker loop asks that service whether heads-up banners are allowed and stores the answer in
 * ScreenshotContext. Start commands show the notification, stop the service, arm a delayed stop or
 * cancel it. isRunningLock guards isRunning, mStartTime, mFirst and the binder proxy, and
 * mIsPendingStopLock guards the pending-stop flag.
 */
package com.coloros.screenshot.service;

import app.notification.BannerHelper;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.UserHandle;

import statistics.EventParams;
import statistics.EventRecorder;
import statistics.EventType;

import app.security.screenshot.LongshotReject;

import com.coloros.notification.INotificationInterface;
import com.coloros.screenshot.screenshot.core.ScreenshotContext;
import com.coloros.screenshot.screenshot.core.ScreenshotMessage;

import app.log.AppLog;

public class NotificationService extends IntentService {
    private static final String TAG = "[TalnoRen]" + AppLog.padTag("NotificationService");
    /**
     * In milliseconds. It is both the notification timeout, measured with uptimeMillis, and the
     * delay before a pending stop completes.
     */
    private static final long KEEP_TIME = 6000;
    /**
     * Volatile because the worker loop reads it in its while condition without holding
     * isRunningLock.
     */
    private volatile boolean isRunning = true;
    private final Object isRunningLock = new Object();
    private BannerHelper mManager;
    private ScreenshotContext mContext;
    private long mStartTime;
    /**
     * Makes the heads-up query run at most once per service instance.
     */
    private boolean mFirst = true;
    private CancelBroadcastReceiver mReceiver;
    private INotificationInterface mNotificationAidl;
    private volatile boolean mIsPendingStop = false;
    private final Object mIsPendingStopLock = new Object();
    /**
     * Starts as an empty Configuration with an undefined orientation, so the first callback that
     * reports a concrete orientation counts as a change.
     */
    private Configuration mLastConfiguration = new Configuration();
    private static final String BIND_PANCKAGE = "com.android.systemui";
    private static final String BIND_CLASS = "com.coloros.notification.NotificationInfoService";

    public NotificationService() {
        super("NotificationService");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {
        boolean orientationChanged = mLastConfiguration.orientation != newConfiguration.orientation;

        // A rotation stops at once. The pending flag is cleared first, so a worker waiting out a
        // pending stop does not call stopScreenshot a second time when it wakes.
        if (orientationChanged) {
            AppLog.logVerbose(AppLog.LogCategory.FULLNOTIFY, TAG,
                    "Stop since orientation changed.");
            synchronized (mIsPendingStopLock) {
                mIsPendingStop = false;
            }
            stopScreenshot();
        }
        mLastConfiguration = newConfiguration;

        super.onConfigurationChanged(newConfiguration);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = ScreenshotContext.getInstance(this);
        mManager = BannerHelper.getInstance(mContext);
        mReceiver = new CancelBroadcastReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("Fullscreen_cancel_action");
        filter.addAction("Fullscreen_notify_action");
        // Only senders holding this permission can deliver the notify and cancel broadcasts.
        registerReceiver(mReceiver, filter, "oppo.permission.OPPO_COMPONENT_SAFE",
                null);
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(BIND_PANCKAGE, BIND_CLASS));
        synchronized (isRunningLock) {
            // Binds as the system user. The connection fills mNotificationAidl later on the main
            // thread, and the worker loop reads it.
            bindServiceAsUser(intent, mNotificationService, Context.BIND_AUTO_CREATE,
                    UserHandle.SYSTEM);
        }
        AppLog.logVerbose(AppLog.LogCategory.FULLNOTIFY, TAG, "onCreate: ");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown runs under the lock the worker loop takes on every pass, so a pass sees either
        // a live proxy or isRunning set to false.
        synchronized (isRunningLock) {
            unbindService(mNotificationService);
            unregisterReceiver(mReceiver);
            isRunning = false;
            mFirst = false;
            mStartTime = 0;
            mReceiver = null;
            mManager = null;
            mNotificationAidl = null;
            mNotificationService = null;
            AppLog.logVerbose(AppLog.LogCategory.FULLNOTIFY, TAG, "onDestroy: ");
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        boolean isPendingStop;
        synchronized (mIsPendingStopLock) {
            isPendingStop = mIsPendingStop;
        }
        // Pending stop: sleeps KEEP_TIME, then reads the flag again. If startNotify, startEdit, a
        // cancel action or a rotation cleared the flag in the meantime, nothing is stopped. An
        // interrupt skips the rest of the wait but still reaches this check.
        if (isPendingStop) {
            try {
                AppLog.logVerbose(AppLog.LogCategory.FULLNOTIFY, TAG, "start pending to stop.");
                Thread.sleep(KEEP_TIME);
            } catch (InterruptedException e) {
                AppLog.logVerbose(AppLog.LogCategory.FULLNOTIFY, TAG, "Pending stop ERROR: " + e);
            } finally {
                synchronized (mIsPendingStopLock) {
                    isPendingStop = mIsPendingStop;
                }
                if (isPendingStop) {
                    AppLog.logVerbose(AppLog.LogCategory.FULLNOTIFY, TAG, "Pending stop complete.");
                    stopScreenshot();
                }
            }

        } else {
            // This loop spins without sleeping and takes the lock again on each pass. pendingStop,
            // stopService and onDestroy end it by clearing isRunning.
            while (isRunning) {
                synchronized (isRunningLock) {
                    if (!isRunning) {
                        break;
                    }
                    try {
                        // Waits for the binder to connect. A RemoteException leaves mFirst false,
                        // so the query is not retried.
                        if (null != mNotificationAidl && mFirst) {
                            mFirst = false;
                            ApplicationInfo appInfo = mContext.getContext().getApplicationInfo();
                            boolean showHeadUp = mNotificationAidl
                                    .shouldShowHeadsup(appInfo.packageName, appInfo.uid);
                            mContext.setAllowBanner(showHeadUp);
                            AppLog.logVerbose(AppLog.LogCategory.STATE, TAG,
                                    "shouldShowHeadsup= " + showHeadUp);
                        }
                    } catch (RemoteException e) {
                        // ignored
                    }

                    long currentTime = SystemClock.uptimeMillis();

                    // mStartTime > 0 means the notification has been shown. For example, if it was
                    // shown at uptime 10000 and a pass reads 16001, the difference of 6001 exceeds
                    // 6000 and the loop stops the screenshot.
                    if (currentTime - mStartTime > KEEP_TIME && mStartTime > 0) {
                        AppLog.logVerbose(AppLog.LogCategory.FULLNOTIFY, TAG, "timeout: ");
                        if (isRunning) {
                            commitClick(false);
                            mContext.stop(0, true);
                        }
                        break;
                    }
                }
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLog.logVerbose(AppLog.LogCategory.FULLNOTIFY, TAG, "onStartCommand: " + startId);
        setIntentRedelivery(false);
        // A null intent, or one without an action, only reaches the queue below.
        final String action = (intent == null) ? null : intent.getAction();
        if ("Fullscreen_notify_action".equals(action)) {
            final boolean needStop = intent.getBooleanExtra("NeedStop",
                    false);
            AppLog.logVerbose(AppLog.LogCategory.FULLNOTIFY, TAG, "need stop: " + needStop);
            if (needStop) {
                stopService();
            } else {
                startNotify();
            }
        } else if ("Fullscreen_home_action".equals(action)) {
            AppLog.logVerbose(AppLog.LogCategory.FULLNOTIFY, TAG, "Home action to stop: ");
            pendingStop();
        } else if ("Fullscreen_cancel_pending_stop_action".equals(action)) {
            AppLog.logVerbose(AppLog.LogCategory.FULLNOTIFY, TAG, "Cancel pending stop action. ");
            cancelPendingStop();
        }

        // super queues the intent for onHandleIntent only after the action above has run on the
        // main thread. So a home action has already set the pending flag and ended any running
        // loop before the worker reads it.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Arms a delayed stop and ends the current worker loop, so the queued home intent can wait out
     * KEEP_TIME. It also marks long screenshots as unsupported on the context.
     */
    private void pendingStop() {
        AppLog.logVerbose(AppLog.LogCategory.FULLNOTIFY, TAG, "pendingStop");
        synchronized (mIsPendingStopLock) {
            mIsPendingStop = true;
        }
        synchronized (isRunningLock) {
            isRunning = false;
        }
        mContext.setLongshotReject(LongshotReject.UNSUPPORTED);
    }

    private void cancelPendingStop() {
        AppLog.logVerbose(AppLog.LogCategory.FULLNOTIFY, TAG, "cancelPendingStop");
        synchronized (mIsPendingStopLock) {
            mIsPendingStop = false;
        }
    }

    /**
     * Records a non-click event and stops the screenshot context under the lock, then stops the
     * service.
     */
    private void stopScreenshot() {
        synchronized (isRunningLock) {
            isRunning = false;
            commitClick(false);
            mContext.stop(0, true);
        }
        stopService();
    }

    /**
     * Cancels any pending stop and restarts the timeout window before showing the notification.
     */
    private void startNotify() {
        cancelPendingStop();
        synchronized (isRunningLock) {
            mStartTime = SystemClock.uptimeMillis();
        }
        mManager.showNotification(this);
    }

    /**
     * Cancels any pending stop and asks the screenshot context to show the full-click view.
     */
    private void startEdit() {
        cancelPendingStop();
        mContext.sendEmptyMessage(ScreenshotMessage.FULL_CLICK_SHOW.getCode());
    }

    private void stopService() {
        synchronized (isRunningLock) {
            isRunning = false;
            stopSelf();
        }
    }

    /**
     * The click is recorded as "1" or "0". Nothing is recorded when the context has no event
     * session.
     */
    private void commitClick(boolean isClick) {
        AppLog.logVerbose(AppLog.LogCategory.STATE, TAG, "click to edit: " + isClick);
        EventRecorder session = mContext.getEventSession();
        if (null != session) {
            EventParams params = new EventParams();
            params.put("isClick", String.valueOf(isClick ? 1 : 0));
            session.addEvent(EventType.FULLCLICKEDIT, params);
        }
    }

    /**
     * Inner class, so startNotify, startEdit and commitClick act on the enclosing service. The
     * notify action mirrors onStartCommand. The cancel action opens the editor, records a click,
     * then stops the service.
     */
    private class CancelBroadcastReceiver extends BroadcastReceiver {

        private NotificationService mService;

        public CancelBroadcastReceiver(NotificationService service) {
            mService = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = (intent == null) ? null : intent.getAction();

            AppLog.logVerbose(AppLog.LogCategory.FULLNOTIFY, TAG, "onReceive action: " + action);
            if (action == null) {
                return;
            }

            if (action.equals("Fullscreen_notify_action")) {
                final boolean needStop = intent.getBooleanExtra(
                        "NeedStop", false);
                AppLog.logVerbose(AppLog.LogCategory.FULLNOTIFY, TAG, "onReceive stop: " + needStop);
                if (needStop) {
                    mService.stopService();
                } else {
                    startNotify();
                }
            } else if (action.equals("Fullscreen_cancel_action")) {
                startEdit();
                commitClick(true);
                mService.stopService();
            }
        }
    }

    /**
     * The proxy is set on connect. A disconnect is only logged and leaves the old proxy in place.
     */
    private ServiceConnection mNotificationService = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mNotificationAidl = INotificationInterface.Stub.asInterface(service);
            AppLog.logVerbose(AppLog.LogCategory.STATE, TAG, "onServiceConnected= "
                    + mNotificationAidl);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            AppLog.logVerbose(AppLog.LogCategory.STATE, TAG, "onServiceDisconnected= " + name);
        }
    };
}
