/*
 * Runs the gesture guide panel for one Service, held as a process-wide singleton. start()
 * registers every panel type and the screen and broadcast listeners. It then shows the requested
 * pages at once, or holds them until the user comes back from gallery sharing. Panel messages go
 * through a main-looper Handler to GuideMessageHandlerCallback. stop() posts the teardown once to
 * a background HandlerThread, where listeners are released, dialogs closed, timers cancelled and
 * the Service stopped. onDestroy clears the singleton so the next getInstance builds a fresh one.
 */
package com.coloros.screenshot.guide.core;

import android.app.Service;
import android.content.ComponentCallbacks;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;

import com.coloros.screenshot.common.core.ScreenshotComponent;
import com.coloros.screenshot.common.receiver.GlobalReceiver;
import com.coloros.screenshot.common.receiver.ReceiverActions;
import com.coloros.screenshot.common.receiver.ScreenActions;
import com.coloros.screenshot.common.receiver.ScreenListener;
import com.coloros.screenshot.common.receiver.ActionFilter;
import com.coloros.screenshot.guide.ui.GuidePanelType;
import com.coloros.screenshot.service.GuidePanelService;
import com.coloros.screenshot.ui.dialog.DialogManager;

import app.log.AppLog;
import app.log.ConcurrentBundle;

import java.util.Arrays;

public final class GuideContext extends ScreenshotComponent implements ComponentCallbacks {

    private static final String BUNDLE_EXTRA_START_AFTER_SHARE = "StartAfterShare";
    private static final String BUNDLE_EXTRA_ENABLE_PAGES = "EnablePages";

    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile GuideContext sInstance;

    /**
     * Starts as an empty Configuration, so its orientation is ORIENTATION_UNDEFINED and the first
     * real configuration always counts as an orientation change.
     */
    private final Configuration mLastConfiguration = new Configuration();
    private Service mService;
    private DialogManager mDialogManager = null;
    private Handler mMessageHandler = null;
    private Handler mStopHandler = null;
    private HandlerThread mStopThread;
    private ScreenListener mScreenListener;
    private GlobalReceiver mGlobalReceiver = null;

    // Pages kept back until the user returns from sharing
    private ConcurrentBundle mPagesData = null;

    // Set once a stop has been requested; cleared again by prepare()
    private boolean mIsStopped = false;

    /**
     * The service argument is only used when no instance exists; later calls return the existing
     * instance whatever service they pass, until onDestroy resets it.
     */
    public static GuideContext getInstance(Service service) {
        if (sInstance == null) {
            synchronized (GuideContext.class) {
                if (sInstance == null) {
                    sInstance = new GuideContext(service);
                }
            }
        }

        return sInstance;
    }

    private GuideContext(Service service) {
        super(service, true);

        mService = service;

        // Messages sent through this context are delivered on the main thread to
        // GuideMessageHandlerCallback.
        mMessageHandler = new Handler(Looper.getMainLooper(), new GuideMessageHandlerCallback(this));
    }

    /**
     * Lazily creates a thread named "GuideContext" for stop work. HandlerThread.getLooper blocks
     * until the looper is ready and returns null if the thread is not alive, so in that case stop
     * work falls back to the main-thread handler.
     */
    private Handler getStopHandler() {
        if (mStopHandler == null) {
            if (mStopThread == null) {
                mStopThread = new HandlerThread(getClassName());
                mStopThread.start();
            }

            Looper stopLooper = mStopThread.getLooper();

            if (stopLooper != null) {
                mStopHandler = new Handler(stopLooper);
            } else {
                mStopHandler = mMessageHandler;
            }
        }

        return mStopHandler;
    }

    /**
     * Both listeners feed onReceive. Existing listener objects are reused across restarts and only
     * registered again.
     */
    private void initListener() {
        AppLog.logVerbose(AppLog.LogCategory.CONTEXT, TAG, "init listeners");

        getContext().registerComponentCallbacks(this);

        if (mScreenListener == null) {
            mScreenListener = new ScreenListener((filter, action, data) -> onReceive(filter, action, data));
        }
        mScreenListener.register();

        if (mGlobalReceiver == null) {
            mGlobalReceiver = new GlobalReceiver(getContext(),
                    (filter, action, data) -> onReceive(filter, action, data));
        }
        mGlobalReceiver.register();
    }

    /**
     * The action is read from the filter, and the passed-in action string is overwritten. Screen
     * off and close-system-dialogs dismiss the panel, shutdown stops the guide, and
     * back-from-share shows the held pages.
     */
    private void onReceive(ActionFilter actionFilter, String action, Object data) {
        action = actionFilter.getAction();
        AppLog.logVerbose(AppLog.LogCategory.CONTEXT, TAG, "onReceive : " + action);

        if (ScreenActions.ACTION_SCREEN_OFF.getAction().equals(action) ||
                ReceiverActions.ACTION_CLOSE_SYSTEM_DIALOGS.getAction().equals(action)) {
            AppLog.logVerbose(AppLog.LogCategory.CONTEXT, TAG, "onReceive : close panel dialog");
            sendEmptyMessage(GuideMessage.DISMISS_GESTURE_GUIDE.getCode());
        } else if (ReceiverActions.ACTION_SHUTDOWN.getAction().equals(action)) {
            AppLog.logVerbose(AppLog.LogCategory.CONTEXT, TAG, "onReceive : stop guide service");
            stop();
        } else if (ReceiverActions.ACTION_BACK_FROM_GALLERY_SHARE.getAction().equals(action)) {
            if (mPagesData != null) {
                AppLog.logVerbose(AppLog.LogCategory.CONTEXT, TAG, "onReceive : start guide panel since complete share");
                startGuidePanel(mPagesData);
                // Cleared after use, so a second back-from-share broadcast does not open the panel
                // again.
                mPagesData = null;
            }
        }
    }

    /**
     * Resets the stop flag first, so a stop() after this restart posts its teardown again.
     */
    private void prepare() {
        AppLog.logVerbose(AppLog.LogCategory.CONTEXT, TAG, "prepare");

        mIsStopped = false;

        GuidePanelType[] groups = GuidePanelType.values();
        for (GuidePanelType page : groups) {
            page.register(this);
        }

        initListener();
    }

    private void releaseListener() {
        AppLog.logVerbose(AppLog.LogCategory.CONTEXT, TAG, "release listeners");

        if (mScreenListener != null) {
            mScreenListener.unregister();
            mScreenListener = null;
        }
        if (mGlobalReceiver != null) {
            mGlobalReceiver.unregister();
            mGlobalReceiver = null;
        }
        getContext().unregisterComponentCallbacks(this);
    }

    /**
     * quitSafely lets a stopInner call that is already queued run before the looper ends.
     */
    private void releaseStopHandler() {
        mStopHandler = null;

        if(null != mStopThread){
            mStopThread.quitSafely();
        }
    }

    /**
     * Static entry point for other components. It returns false without starting anything when
     * context or pages is null or pages is empty; for example, pages = {} gives false and a debug
     * log. Otherwise it returns whether startService found the service component.
     */
    public static boolean startGuideService(String log, Context context, int[] pages, boolean startAfterShare) {
        if (context != null && pages != null && pages.length > 0) {
            Intent intent = new Intent();
            intent.setClass(context, GuidePanelService.class);
            intent.putExtra(BUNDLE_EXTRA_ENABLE_PAGES, pages);
            intent.putExtra(BUNDLE_EXTRA_START_AFTER_SHARE, startAfterShare);
            ComponentName startResult = context.startService(intent);
            AppLog.logVerbose(AppLog.LogCategory.CONTEXT, log + "[GuideContext]", "startGuideService : " + intent);
            return startResult != null;
        }
        AppLog.logDebug(AppLog.LogCategory.CONTEXT, log + "[GuideContext]", "startGuideService ERROR: context=" + context
                + ", startAfterShare=" + startAfterShare + ", pages=" + Arrays.toString(pages));
        return false;
    }

    /**
     * Runs on the stop thread. Listeners go first so no broadcast can queue new panel messages
     * during teardown. Dialogs are then closed and awaited, panel timers cancelled, and the
     * Service stopped last.
     */
    private void stopInner() {
        AppLog.logVerbose(AppLog.LogCategory.CONTEXT, TAG, "stop");

        releaseListener();

        if(null != mDialogManager){
            mDialogManager.closeAllDialogs();
            mDialogManager.waitAllDialogsClosed();
        }

        GuidePanelType[] pages = GuidePanelType.values();
        for (GuidePanelType page : pages) {
            page.cancelTimer();
        }

        if (mService != null) {
            mService.stopSelf();
        }
    }

    /**
     * Reports false when no PowerManager is available, so the panel is not shown.
     */
    public boolean isScreenOn() {
        PowerManager pm = getPowerManager();
        return pm != null && pm.isScreenOn();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Example: a change from portrait to landscape gives true; a font or locale change with
        // the same orientation gives false.
        boolean isOrientationChanged = mLastConfiguration.orientation != newConfig.orientation;

        // Stored before the early returns, so the next call always compares against the latest
        // configuration.
        mLastConfiguration.setTo(newConfig);

        //非横竖屏变更，不去处理
        if (!isOrientationChanged) {
            return;
        }

        //当非手势指引显示状态，不用触发本次stop
        if (!GuidePanelType.GESTURE_GUIDE.isShowing()) {
            return;
        }

        AppLog.logInfo(AppLog.LogCategory.CONTEXT, TAG, "onConfigurationChanged : stop since orientation changed");

        GuidePanelType.GESTURE_GUIDE.dismissDialog();
    }

    @Override
    public void onLowMemory() {
    }

    @Override
    protected void onCreate(Context service) {
        super.onCreate(service);

        AppLog.logInfo(AppLog.LogCategory.CONTEXT, TAG, "onCreate : " + this);

        // Whenever the dialog manager reports that its dialogs are finished, stop() is triggered,
        // so closing the guide ends the service.
        mDialogManager = DialogManager.create(service);
        mDialogManager.addFinishListener(this::stop);
    }

    /**
     * Drops the finish listeners before releasing the manager, so a late finish callback cannot
     * call stop().
     */
    @Override
    protected void onDestroy() {
        AppLog.logInfo(AppLog.LogCategory.CONTEXT, TAG, "onDestroy : " + this);

        if(null != mDialogManager){
            mDialogManager.clearFinishListeners();
        }
        mDialogManager = null;

        releaseStopHandler();

        // Cleared so a later getInstance creates a new context for the new Service.
        sInstance = null;

        super.onDestroy();
    }

    /**
     * Example: a bundle with pages = [1, 2] and startAfterShare = true keeps the pages in
     * mPagesData until back-from-share. The same pages with false send the show message at once. A
     * null bundle or an empty page array ends in stop().
     */
    public void start(Bundle bundle) {
        AppLog.logVerbose(AppLog.LogCategory.CONTEXT, TAG, "start : invoke");

        prepare();

        //接受请求的timing：show手势指引panel要delay到截屏分享回来之后；
        boolean startAfterShare = false;
        ConcurrentBundle pageData = null;

        if (null != bundle) {
            startAfterShare = bundle.getBoolean(BUNDLE_EXTRA_START_AFTER_SHARE, false);

            //Page有效性判断：
            int[] pages = bundle.getIntArray(BUNDLE_EXTRA_ENABLE_PAGES);
            if (null != pages && pages.length > 0) {
                AppLog.logVerbose(AppLog.LogCategory.CONTEXT, TAG, "start : pages=" + Arrays.toString(pages));

                //page data
                pageData = new ConcurrentBundle();
                pageData.put("PanelGuidePages", pages);//page list
            } else {
                AppLog.logDebug(AppLog.LogCategory.CONTEXT, TAG, "start ERROR : pages are empty(" + Arrays.toString(pages) + ")");
            }
        } else {
            AppLog.logDebug(AppLog.LogCategory.CONTEXT, TAG, "start ERROR : no bundle");
        }

        if (null != pageData) {
            if (startAfterShare) {
                AppLog.logVerbose(AppLog.LogCategory.CONTEXT, TAG, "start : delay, wait for completing share");
                mPagesData = pageData;
            } else {
                AppLog.logVerbose(AppLog.LogCategory.CONTEXT, TAG, "start : popup guide panel");
                startGuidePanel(pageData);
                // Drops any pages kept from an earlier delayed start, so a later share return
                // cannot show them again.
                mPagesData = null;
            }
        } else {
            AppLog.logDebug(AppLog.LogCategory.CONTEXT, TAG, "start ERROR : stop since no panel pages");
            stop();
        }
    }

    /**
     * Repeated calls before the next prepare() post stopInner only once. The flag is set even when
     * nothing is posted, and isQuiting reports it straight away.
     */
    public void stop() {
        AppLog.logVerbose(AppLog.LogCategory.CONTEXT, TAG, "trigger stop");

        // Post the actual stop work only once until the next prepare()
        if (!mIsStopped) {
            getStopHandler().post(() -> stopInner());
        }

        mIsStopped = true;
    }

    /**
     * The page list travels as the message payload to the SHOW_GESTURE_GUIDE case of the callback.
     */
    private void startGuidePanel(ConcurrentBundle pageData) {
        sendMessage(GuideMessage.SHOW_GESTURE_GUIDE.getCode(), pageData);
    }

    @Override
    public String getClassName() {
        return "GuideContext";
    }

    @Override
    public Context getContext() {
        return mService;
    }

    public DialogManager getDialogManager() {
        return mDialogManager;
    }

    public Handler getMainThreadHandler() {
        return mMessageHandler;
    }

    @Override
    public int getScreenOrientation() {
        return getContext().getResources().getConfiguration().orientation;
    }

    /**
     * Becomes true as soon as stop() is requested, before stopInner has run.
     */
    @Override
    public boolean isQuiting() {
        return mIsStopped;
    }

    /**
     * Removing and sending both use the main-looper handler, so guide messages are handled on the
     * main thread.
     */
    @Override
    protected void onRemoveMessage(int what) {
        mMessageHandler.removeMessages(what);
    }

    @Override
    protected void onSendMessage(Message message, long delay) {
        mMessageHandler.sendMessageDelayed(message, delay);
    }

}
