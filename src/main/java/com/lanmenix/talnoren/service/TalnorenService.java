/*
 * Runs the movie-shot session as a foreground service whose notification taps come back to it as
 * start commands. onCreate goes to the foreground, sets up the app context, obtains and
 * initializes the session object, and starts a fresh event log. A bound client gets a
 * TalnorenBinder that forwards start, stop and isEdit to the session. A started command first
 * checks whether the store needs a refresh; if it does, it opens the authorization activity
 * instead. Turning the device to portrait ends the session and the service. onDestroy flushes the
 * events and recycles the session.
 */
package com.lanmenix.talnoren.service;

import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import androidx.core.app.NotificationCompat;

import statistics.EventType;
import statistics.EventRecorder;

import com.lanmenix.talnoren.AuthorizeActivity;
import com.lanmenix.talnoren.IRealmeTalnorenCallback;
import com.lanmenix.talnoren.R;
import com.lanmenix.talnoren.RealmeTalnorenService;

import app.log.AppLog;
import app.log.MemoryLog;
import app.log.ShotUtils;

import data.MovieShotSelection;

import app.screenshot.ScreenshotApp;

/**
 * Foreground service hosting the movie-shot session (service.TalnorenService), created in onCreate and recycled in onDestroy.
 */
public class TalnorenService extends Service {
    private static final String TAG = "[TalnoRen]" + AppLog.padTag("TalnorenService");
    /**
     * Session object created in onCreate and set to null in onDestroy. Each binder created here
     * wraps the value it has at that moment.
     */
    private service.TalnorenService mContext = null;

    /**
     * Binder for clients. Each call forwards to the session it was built with; with a null
     * session, isEdit returns false and start and stop do nothing.
     */
    private static class TalnorenBinder extends RealmeTalnorenService {
        private final service.TalnorenService mScreenshot;

        public TalnorenBinder(Context context, Bundle extra, service.TalnorenService talnoren) {
            super(context, extra);
            mScreenshot = talnoren;
        }

        @Override
        public boolean isEdit() {
            return null != mScreenshot && mScreenshot.isEdit();
        }

        @Override
        public void start(IRealmeTalnorenCallback callback) {
            AppLog.logInfo(AppLog.LogCategory.SERVICE, TAG, "startCountDown" + ShotUtils.describeComponent(mScreenshot));
            if (null != mScreenshot) {
                // The client callback is wrapped in a FinishRunnable, so the session reports its
                // end by calling the client's stop.
                mScreenshot.start(new FinishRunnable(callback), mExtras);
            }
        }

        @Override
        public void stop() {
            AppLog.logInfo(AppLog.LogCategory.SERVICE, TAG, "stop" + ShotUtils.describeComponent(mScreenshot));
            if (null != mScreenshot) {
                mScreenshot.stop(0, true);
            }
        }
    }

    private static class FinishRunnable implements Runnable {
        private final IRealmeTalnorenCallback callback;

        public FinishRunnable(IRealmeTalnorenCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            // A null callback, as passed by onStartCommand, makes this finisher do nothing.
            if (null != callback) {
                try {
                    AppLog.logVerbose(AppLog.LogCategory.STATE, TAG, "Finisher stop");
                    // The client sits behind a binder, so this call can throw RemoteException, for
                    // example when the client process has died; the error is only printed.
                    callback.stop();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        AppLog.logInfo(AppLog.LogCategory.SERVICE, TAG, "onBind" + ShotUtils.describeComponent(mContext));
        // A missing intent gives an empty Bundle instead of null extras.
        return new TalnorenBinder(this, intent != null ? intent.getExtras() : new Bundle(), mContext);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {
        super.onConfigurationChanged(newConfiguration);
        // Only a switch to portrait while a session exists acts. It releases the selection, stops
        // the session, then stops this service.
        if (newConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT && mContext != null) {
            AppLog.logInfo(AppLog.LogCategory.SERVICE, TAG, "onConfigurationChanged : portrait");
            MovieShotSelection.release();
            mContext.stop(0, false);
            stopSelf();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Foreground starts before the app context and session are set up.
        startForeground("talnoren_service_channel_id");
        AppLog.logInfo(AppLog.LogCategory.SERVICE, TAG, "onCreate : " + this);

        initAppContext();
        mContext = service.TalnorenService.obtain(this);
        mContext.initialize(this);
        // The event recorder is reset, so each service instance begins its log with a CREATE
        // event.
        EventRecorder eventSessoin = mContext.getEventSession();
        if (eventSessoin != null) {
            eventSessoin.reset();
            eventSessoin.addEvent(EventType.CREATE, null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != mContext) {
            EventRecorder eventSession = mContext.getEventSession();
            if (eventSession != null) {
                eventSession.addEvent(EventType.DESTROY, null);
                // Events are flushed before the session is recycled and dropped.
                eventSession.flush();
            }
            mContext.recycle();
            mContext = null;
        }
        AppLog.logInfo(AppLog.LogCategory.SERVICE, TAG, "onDestroy : " + this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLog.logInfo(AppLog.LogCategory.SERVICE, TAG, "onStartCommand" + ShotUtils.describeComponent(mContext));
        // mContext is set in onCreate, which Android runs before onStartCommand. When the store
        // needs a refresh, the authorization activity opens and the session is not started.
        if (mContext.getStore().refreshRequired(mContext.getContext())) {
            AppLog.logInfo(AppLog.LogCategory.SERVICE, TAG, "no permission ");
            Context context = mContext.getContext();
            Intent authorize = new Intent(context, AuthorizeActivity.class);
            // NEW_TASK is needed to start an activity from a service context; CLEAR_TASK drops any
            // task that activity already had.
            authorize.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(authorize);
            return START_NOT_STICKY;
        }
        // A started command builds its own binder and passes a null callback, so no client hears
        // when this session finishes.
        TalnorenBinder binder = new TalnorenBinder(this, intent != null ? intent.getExtras() : new Bundle(), mContext);
        binder.start(null);
        boolean shouldStartForeground = true;
        if (intent != null) {
            String action = intent.getAction();
            // A notification tap starts the session like any other command. It then leaves the
            // foreground and removes the notification instead of posting it again.
            if (ACTION_MOVIE_SHORT_NOTIFY_CLICK.equals(action)) {
                shouldStartForeground = false;
                stopForeground(true);
            }
        }
        if (shouldStartForeground) {
            startForeground("talnoren_service_channel_id");
        }

        return START_NOT_STICKY;
    }

    private void initAppContext() {
        Application app = this.getApplication();
        ScreenshotApp.getInstance(app).initialize(app);
    }

    /**
     * Builds the notification whose tap sends ACTION_MOVIE_SHORT_NOTIFY_CLICK back to this service
     * through onStartCommand. Recent Android versions require FLAG_IMMUTABLE on pending intents.
     * UPDATE_CURRENT reuses the one pending intent with request code 0.
     */
    private void startForeground(String channelId) {
        Intent serviceIntent = new Intent(this, com.lanmenix.talnoren.service.TalnorenService.class);
        serviceIntent.setAction(ACTION_MOVIE_SHORT_NOTIFY_CLICK);
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Priority -1 is NotificationCompat.PRIORITY_LOW.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                .setContentTitle(getText(R.string.movie_shot_tile_label))
                .setSmallIcon(R.drawable.notify_icon)
                .setPriority(-1)
                .setContentIntent(pendingIntent);
        // A fixed id, so each call replaces the same notification instead of adding another.
        startForeground(4097, builder.build());
    }

    /**
     * Instance field set at construction, so it holds its value before any lifecycle callback
     * reads it.
     */
    private String ACTION_MOVIE_SHORT_NOTIFY_CLICK = "ACTION_MOVIE_SHORT_NOTIFY_CLICK";

    @Override
    public boolean onUnbind(Intent intent) {
        AppLog.logInfo(AppLog.LogCategory.SERVICE, TAG, "onUnbind");
        MemoryLog.logNativeMemory("ScreenshotService : after onUnbind");
        return super.onUnbind(intent);
    }
}
