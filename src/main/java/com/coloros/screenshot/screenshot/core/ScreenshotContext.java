/*
 * Runs one screenshot session at a time as a process-wide singleton. start checks the request
 * (source, interrupt checks, capture limit, reject reasons), records bar and orientation flags
 * from the start bundle, registers receivers and a dialog manager, and then either calls init to
 * begin capturing or prompts or stops. stop marks the session as stopping and sends a finish
 * message; quit, which may only run while the finishing flag is set, unregisters listeners,
 * releases UIs, dispatchers, task threads and caches, optionally stores dirty files, and then
 * either requests a restart or finishes. Starts that arrive while stopping are counted so quit can
 * restart, and stops that arrive while starting can be parked until clearStart. State changes go
 * through ScreenshotController, which prepare registers on the main thread and finish unregisters.
 */
package com.coloros.screenshot.screenshot.core;

import android.app.ActivityManager;
import android.app.StatusBarManager;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;

import com.coloros.screenshot.common.core.ScreenshotComponent;
import com.coloros.screenshot.common.core.SharedData;
import com.coloros.screenshot.common.impl.ImplStore;
import com.coloros.screenshot.common.receiver.GlobalReceiver;
import com.coloros.screenshot.common.receiver.InCallListener;
import com.coloros.screenshot.common.receiver.ActionFilter;
import com.coloros.screenshot.common.receiver.ReceiveListener;
import com.coloros.screenshot.common.receiver.ReceiverActions;
import com.coloros.screenshot.common.receiver.ScreenActions;
import com.coloros.screenshot.common.receiver.ScreenCallback;
import com.coloros.screenshot.common.ui.UIManager;
import com.coloros.screenshot.screenshot.area.AreaScreenshotHelper;
import com.coloros.screenshot.screenshot.area.AreaScreenshotTalkBackHelper;
import com.coloros.screenshot.screenshot.guide.UserGuideController;
import com.coloros.screenshot.screenshot.state.ScreenshotState;
import com.coloros.screenshot.screenshot.ui.ScreenshotUIs;
import com.coloros.screenshot.setting.ScreenshotSettings;
import com.coloros.screenshot.ui.dialog.Dialog2;
import com.coloros.screenshot.ui.dialog.DialogManager;
import com.coloros.screenshot.ui.toast.QuickToast;
import com.oplus.screenshot.OplusScreenshotManager;
import com.oppo.cobox.utils.CloudUserActionStatistics;
import com.oppo.photoeditor.fragment.FragmentLauncher;
import com.lanmenix.talnoren.R;

import app.log.AppLog;
import app.log.AppLog.LogCategory;
import app.log.ConcurrentBundle;
import app.log.FileData;
import app.log.Logger2;
import app.log.ShotUtils;

import app.security.screenshot.LongshotReject;
import app.security.screenshot.RejectReason;

import app.savetask.SaveLongTasks;
import app.cache.BitmapStore;
import app.cache.ModeController;
import app.cache.ScreenshotCache;
import app.cache.TrimCache;
import app.cache.impl.PreviewCache;
import app.feature.FeatureFlag;
import app.feature.LongShotConfig;
import app.guide.PanelGuideController;
import app.longshot.LongshotContext;
import app.longshot3.LongshotSceneManager;
import app.screenshot.ShotStatus;
import app.shot.system.NavigationBarController;
import app.shot.system.TopActivityTracker;
import app.talnoren.CaptureTarget;
import app.talnoren.DisplayUtils;
import app.storage.StorageHelper;
import statistics.EventParams;
import statistics.EventRecorder;
import statistics.EventType;
import thread.AppThreads;
import task.ActionDispatcher;
import service.TalnorenService;
import translate.FullScreenTranslateHelper;
import translate.LensManager;
import translate2.TranslatorManager;

import app.notification.BannerHelper;
import task3.TaskMessage;
import app.fingerprint.FingerprintHelper;

import java.util.Iterator;
import java.util.List;

/**
 * Configuration changes arrive through ComponentCallbacks, dialog completion through
 * OnFinishListener (which stops with store), and broadcasts through ReceiveListener; the private
 * constructor leaves getInstance as the only way to create it.
 */
public final class ScreenshotContext extends ScreenshotComponent
		implements ComponentCallbacks, DialogManager.OnFinishListener, ReceiveListener {
	/**
	 * When the source is "ThreeFingers" and the bundle's screenshot_direction equals this value,
	 * start rewrites the source to "AssistantBall", which in turn makes checkCollapse return true.
	 */
	private static final int DIRECTION_FIVE = 5;
	/**
	 * Boolean start-bundle key read by isRejectWorkMode; when it is true the start ends with a
	 * prompt instead of a capture.
	 */
	private static final String WORKMODE_REJECT = "work_mode_reject";
	/**
	 * Double start-bundle key that is only appended to the version log line when it is positive.
	 */
	private static final String START_SEQUENCE = "startSequence";
	/**
	 * Integer payload of the back-from-gallery/share broadcast that onReceive treats as a cancel
	 * and returns to the screenshot; any other payload stops without storing.
	 */
	private static final int BACK_BY_CANCEL = 2;

	/**
	 * Volatile so the double-checked locking in getInstance sees a fully built object; onDestroy
	 * sets it back to null so the next getInstance builds a fresh context.
	 */
	private static volatile ScreenshotContext sInstance;

	/**
	 * Created in the constructor before prepare runs, because prepare registers this controller on
	 * the main thread.
	 */
	private final ScreenshotController mController;
	private FingerprintManager mFingerprintManager;
	/**
	 * Fallback used by getContext whenever the component's own context is null.
	 */
	private Context mServiceContext;
	/**
	 * Copied from the resources configuration at each accepted start; onConfigurationChanged
	 * compares orientation against it before overwriting it, so only real orientation flips
	 * trigger work.
	 */
	private final Configuration mLastConfiguration = new Configuration();
	/**
	 * Single reused Rect: setWindowInsets copies into it rather than keeping the caller's object,
	 * and getWindowInsets hands out this same instance.
	 */
	private final Rect mWindowInsets = new Rect();

	private DialogManager mDialogManager = null;
	private GlobalReceiver mGlobalReceiver = null;
	private ScreenCallback mScreenCallback = null;
	private InCallListener mInCallListener = null;
	/**
	 * Callback stored by start and run by finish; restart passes the same callback and mBundle
	 * back into start.
	 */
	private Runnable mFinisher = null;
	private Bundle mBundle = null;
	private boolean mStatusBarVisible = false;
	private boolean mNavBarVisible = false;
	private boolean mPowerActionVisible = false;
	private boolean mIsLandscape = false;
	/**
	 * Must be true before quit is called, otherwise quit throws.
	 */
	private boolean mFinishing = false;
	/**
	 * Result of checkCollapse for the current source, read by callers through needCollapse.
	 */
	private boolean mNeedCollapse;
	/**
	 * True from the point start accepts a request until clearStart; while it is true, stop ignores
	 * reason 0, pendingStop parks its stop and the store loop stops early.
	 */
	private volatile boolean mStarting;
	/**
	 * Set by init and cleared by stop; an interrupted start only calls stop when this is false.
	 */
	private boolean mRunning;
	/**
	 * Set by stop and cleared by restart or setStopping; while it is true, a new start is only
	 * counted in mStartRequests.
	 */
	private volatile boolean mStopping;
	/**
	 * Keeps quit from tearing down twice; start and restart clear it again.
	 */
	private boolean mQuiting;
	private boolean mSavingScreen;
	private boolean mEditShowing;
	/**
	 * Pairs the registerComponentCallbacks calls in onCreate and start with the unregister in
	 * quit, so callbacks are registered at most once per session.
	 */
	private boolean mCallbacksRegistered;

	/**
	 * Cleared together with mToJump by reset during quit.
	 */
	private boolean mToClose = false; // finish after back from other
	/**
	 * onBackFromJump does nothing unless this is set, and the back-from-setting broadcast closes
	 * the session instead when it is false.
	 */
	private boolean mToJump = false; // jumped to other, wait return

	/**
	 * Set once by setPhotoSaved and reported to the statistics commit in onDestroy; nothing here
	 * clears it.
	 */
	private boolean mPhotoSaved;
	/**
	 * Combined with mFullScreen by isNotifyMode and by start's dismissal of the previous capture
	 * dialog; finish resets both flags to false.
	 */
	private boolean mAllowBanner = false;

	private boolean mFullScreen = false;
	private float mPreviewScale = 1.0f;
	/**
	 * Number of starts that arrived while stopping; requestCapture folds it into mCaptureRequests,
	 * and needRestart only allows a restart while it is above zero.
	 */
	private int mStartRequests = 0;
	/**
	 * Increased by requestCapture by at least one, decreased by finishCapture and zeroed by
	 * clearCapture; hasCaptureRequest reports whether it is above zero.
	 */
	private int mCaptureRequests = 0;
	private RejectReason mScreenshotReject = RejectReason.ACCEPTED;
	/**
	 * Base longshot reject set through setLongshotReject; reloadLongshotReject falls back to it
	 * when no reason's check fires.
	 */
	private LongshotReject mLongshotInitReject = LongshotReject.ACCEPTED;
	/**
	 * Effective longshot reject, recomputed by reloadLongshotReject.
	 */
	private LongshotReject mLongshotReject = LongshotReject.ACCEPTED;
	private FragmentLauncher mEditLauncher = null;
	private ConcurrentBundle mCaptureData = null;
	/**
	 * Created in onCreate; start dereferences it at its first step, so start relies on onCreate
	 * having run.
	 */
	private UserGuideController mGuideController;

	/**
	 * Holds at most one deferred stop: a later pendingStop call replaces an earlier one, and
	 * clearStart runs it once.
	 */
	private volatile Runnable mPendingStop = null;
	private AreaScreenshotTalkBackHelper mAreaTalkback;

	/**
	 * Normalized source, stored only after start passes its interrupt, limit, stopping and
	 * work-mode checks.
	 */
	private String mSource = null;
	/**
	 * Incremented on each fresh start that reaches the limit check; no method here resets it, and
	 * a rejected start does not roll it back.
	 */
	private int mCaptureCount = 0;

	private ScreenshotContext(Context context) {
		// Passing the context to super before prepare matters, because prepare attaches every enum
		// constant to this instance.
		super(context, true);
		mController = new ScreenshotController(this);
		mFingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
		mServiceContext = context;
		prepare();
	}

	/**
	 * True only for the "KeyPress" source while physical keys are disabled in settings; all other
	 * sources pass.
	 */
	private boolean canNotStartByPhysicalKeys(String source) {
		return ("KeyPress".equals(source)
				&& !ScreenshotSettings.getInstance(getContext()).isPhysicalKeysEnabled());
	}

	/**
	 * True for "ScreenAssistant" and "AssistantBall", and therefore also for "ThreeFingers" starts
	 * that start has rewritten to "AssistantBall".
	 */
	private boolean checkCollapse(String source) {
		if ("ScreenAssistant".equals(source)) {
			return true;
		}

		if ("AssistantBall".equals(source)) {
			return true;
		}
		return false;
	}

	private void finish() {
		// Ends the session: resets state to NONE, detaches and drops the dialog manager so the
		// next start creates a new one, runs the finisher, clears the fullscreen and banner flags,
		// and unregisters the controller. quit calls it, and so does the work-mode toast callback.
		changeState(ScreenshotState.NONE);
		if (mDialogManager != null) {
			mDialogManager.removeFinishListener(this);
			mDialogManager = null;
		}

		// The finisher can be null if start never stored one.
		if (mFinisher != null) {
			mFinisher.run();
		}
		// reset
		setFullScreen(false);
		setAllowBanner(false);

		// After this the controller gets no main-thread callbacks until prepare registers it again
		// through restart or a new instance.
		AppThreads.MAIN.unregisterCallback(mController);

		AppLog.logVerbose(LogCategory.STATE, TAG, "finish");
	}

	/**
	 * Get the singleton instance of current screenshot context
	 *
	 * @param context source context for current screenshot
	 * @return single instance of {@link ScreenshotContext}
	 */
	public static ScreenshotContext getInstance(Context context) {
		// The context is only used for the first construction; later calls return the existing
		// instance and ignore the argument.
		if (sInstance == null) {
			synchronized (ScreenshotContext.class) {
				if (sInstance == null) {
					sInstance = new ScreenshotContext(context);
				}
			}
		}
		return sInstance;
	}

	/**
	 * init screenshot capture flow
	 */
	private void init() {
		// Leaves the current state alone while the edit UI is showing, so only a non-edit start
		// resets to NONE.
		if (!ScreenshotUIs.EDIT.isShowing()) {
			changeState(ScreenshotState.NONE);
		}
		// Turns pending start requests into capture requests before INIT_START is sent, so they
		// are counted by the time the capture flow begins.
		requestCapture();
		PanelGuideController.checkStartingScreenshot(getContext(), mSource);
		sendEmptyMessage(ScreenshotMessage.INIT_START.getCode());
		mRunning = true;
		// update longshot(movie) guide flag
		mGuideController.updateLongshotGuideFlag();
	}

	private void initDebug(Bundle bundle) {
		// A missing key yields null, which isLogOn treats as off; the same raw string also goes to
		// FeatureFlag.
		String debugLog = bundle.getString("debug_log");
		AppLog.forceAllCategories(isLogOn(debugLog), TAG);
		FeatureFlag.applyLogDebug(debugLog);

		FeatureFlag.applyGuiDebug(bundle.getString("debug_gui"));
		FeatureFlag.applyBmpDebug(bundle.getString("debug_bmp"));

	}

	private void initQuickToast() {
		// Moves the toast up by the navigation bar height. Example with height 120: a normal
		// display gives -120, a display larger than default gives -240, a hidden navigation bar in
		// portrait then subtracts 60 more (-180 or -300), and landscape always uses 0.
		QuickToast quickToast = getQuickToast();
		if (quickToast != null) {
			int adjustY;
			int navigationBarHeight = getNavigationbarHeight(true);
			Context context = getContext();
			if (context != null && DisplayUtils.getInstance().isDisplaySizeLargerThanDefault(
						 context)) {
				adjustY = -(navigationBarHeight * 2);
			} else {
				adjustY = -(navigationBarHeight);
			}

			if (mIsLandscape) {
				adjustY = 0;
			} else if (!isNavigationBarVisible()) {
				adjustY -= (navigationBarHeight / 2);
			}
			quickToast.adjustY(adjustY);
		}
	}

	private boolean isLogOn(String settings) {
		// Only the exact, case-sensitive strings "0", "off", "none", "null" and "false", plus null
		// or empty, mean off; anything else, such as "1", "on" or "OFF", turns logging on.
		if (TextUtils.isEmpty(settings)) {
			return false;
		}
		switch (settings) {
			case "0":
			case "off":
			case "none":
			case "null":
			case "false":
				return false;
			default:
				return true;
		}
	}

	/**
	 * is current screenshot full mode with notification
	 *
	 * @return is notification mode
	 */
	private boolean isNotifyMode() {
		// Always false while FLOAT_CAPTURE is enabled; otherwise it needs fullscreen mode, banner
		// notifications enabled and the allow-banner flag, all three.
		if (!FeatureFlag.FLOAT_CAPTURE.isEnabled()) {
			boolean isFullScreen = isFullScreen();
			if (!isFullScreen) {
				return false;
			}

			return BannerHelper.getInstance(this).isNotificationEnabled() && isAllowBanner();
		}
		return false;
	}

	private boolean isRejectWorkMode(Bundle bundle) {
		// Clearing the start first also runs any pending stop. The session only finishes once the
		// toast reports its work done, so the prompt stays visible.
		if (bundle.getBoolean(WORKMODE_REJECT, false)) {
			clearStart();
			prompt(R.string.work_mode_reject);

			QuickToast quickToast = getQuickToast();
			if (quickToast != null) {
				quickToast.setWorkCallback(new QuickToast.WorkCallback() {
					@Override
					public void onWorkDone() {
						ScreenshotContext.this.finish();
					}
				});
			}
			return true;
		}
		return false;
	}

	private RejectReason loadScreenshotReject() {
		// Enum declaration order sets the priority: the first constant whose check(true) fires
		// wins, and ACCEPTED is returned when none fires.
		for (RejectReason reason : RejectReason.values()) {
			AppLog.logVerbose( LogCategory.CONTEXT,
					TAG , "loadScreenshotReject check: " + reason );
			if (reason.check( true )) {
				Logger2.debug( TAG, "loadScreenshotReject isReject " + reason );
				return reason;
			}
		}
		RejectReason reason = RejectReason.ACCEPTED;
		AppLog.logVerbose( LogCategory.CONTEXT,
				TAG , "loadScreenshotReject : " + reason );
		return reason;
	}

	private boolean needDestroyCache() {
		// Keeps the cache alive while the manager is in longshot mode, a long save task is running
		// or the longshot UI is showing; the cache is destroyed only when none of these hold.
		OplusScreenshotManager manager = getScreenshotManager();
		if (manager != null && manager.isLongshotMode()) {
			return false;
		}
		if (SaveLongTasks.SAVE_LONG.isRunning()) {
			return false;
		}
		if (ScreenshotUIs.LONGSHOT.isShowing()) {
			return false;
		}
		return true;
	}

	/**
	 * is new start needed
	 *
	 * @param quiting the starting flag read before quitting
	 * @return true means new start is needed, otherwise is not needed
	 */
	private boolean needRestart(boolean quiting) {
		// Restart needs pending start requests and a starting flag, either the one read before
		// teardown or the current one. Example: a start during stopping sets mStarting and
		// mStartRequests=1, so quit restarts instead of finishing.
		if (mStartRequests <= 0) {
			return false;
		} else if (!quiting && !mStarting) {
			return false;
		}
		AppLog.logVerbose(LogCategory.STATE, TAG, "needRestart ");
		return true;
	}

	/**
	 * prepare to construct the screenshot component
	 */
	private void prepare() {
		// Binds every reject, state, UI and dispatcher constant to this context and creates the
		// task threads. quit releases the dispatchers and destroys these threads, so restart must
		// call this again before start.
		for (LongshotReject reject : LongshotReject.values()) {
			reject.attach(this);
		}
		for (RejectReason reject : RejectReason.values()) {
			reject.attach(this);
		}
		for (ScreenshotState state : ScreenshotState.values()) {
			state.attach(this);
		}
		for (ScreenshotUIs ui : ScreenshotUIs.values()) {
			ui.register(this);
		}
		for (ActionDispatcher dispatcher : ActionDispatcher.values()) {
			dispatcher.attach(this);
		}
		for (TaskMessage task : TaskMessage.values()) {
			task.initThread();
		}

		for (CaptureTarget target : CaptureTarget.values()) {
			target.bindName();
		}
		// Paired with the unregister in finish.
		AppThreads.MAIN.registerCallback(mController);
		AppLog.logVerbose(LogCategory.STATE, TAG, "prepare");
	}

	private void printInfo() {
		// Logs nothing when there is no activity manager; each block below also depends on its log
		// category being enabled.
		ActivityManager activityManager = getActivityManager();
		if (activityManager == null) {
			return;
		}

		// Print dalvik vm info
		if (LogCategory.MEMORY.isEnabled()) {
			Logger2.debug(TAG, "[ProcInfo] dalvik.vm : " +
				"heapgrowthlimit=" + activityManager.getMemoryClass() +
				", heapsize=" + activityManager.getLargeMemoryClass());
				Logger2.debug(TAG, "[ProcInfo] runtime : " +
				ShotUtils.formatMb("maxMemory", Runtime.getRuntime().maxMemory()));
		}

		// Print process info
		if (LogCategory.PROCESS.isEnabled()) {
			ApplicationInfo info = getContext().getApplicationInfo();
			Logger2.debug(TAG, "[ProcInfo] uid : " +
				"uid=" + info.uid + ", versionCode=" + info.versionCode +
				", permission=" + info.permission + ", processName=" + info.processName +
				", className=" + info.className);
			Logger2.debug(TAG, "[ProcInfo] cpuAbi : " +
				"primary=" + info.primaryCpuAbi + ", secondary=" + info.secondaryCpuAbi);
			Logger2.debug(TAG, "[ProcInfo] dir : " +
				"source=" + info.sourceDir + ", publicSource=" + info.publicSourceDir);
			Logger2.debug(TAG, "[ProcInfo] sdkVersion : " +
				"target=" + info.targetSdkVersion + ", min=" + info.minSdkVersion);
		}
	}

	private void quitLongshot(boolean wait) {
		AppLog.logVerbose(LogCategory.STATE, TAG, "Longshot quit start : waitStop=" + wait);

		// Asks the manager to stop longshot; with wait set it polls every millisecond and blocks
		// the calling thread until the manager reports it has left longshot mode. quit waits,
		// while stopLongshot does not.
		OplusScreenshotManager manager = getScreenshotManager();
		if (manager != null) {
			manager.stopLongshot();
			while (wait && manager.isLongshotMode()) {
				ShotUtils.sleepQuietly(1L, false);
			}
		}
		AppLog.logVerbose(LogCategory.STATE, TAG, "Longshot quit end");
	}

	private void requestCapture() {
		// Counts at least one capture. Example: with 0 pending starts this adds 1, with 3 it adds
		// 3, and the pending count is then zeroed so it is not counted twice.
		mCaptureRequests += Math.max(mStartRequests, 1);
		mStartRequests = 0;
	}

	private void reset() {
		SharedData sharedData = getSharedData();
		// File data is unlocked only when the back-from-jump feature is on, and cleared only when
		// shared data asks for it.
		if (FeatureFlag.BACK_FROM_JUMP.isEnabled()) {
			sharedData.unlockFileData();
		}
		if (sharedData.isNeedClear()) {
			sharedData.clearFileData();
		}

		// clear the flag to notify the screenshot stop normally
		mToClose = false;
		mToJump = false;
	}

	private boolean shouldInterruptScreenshot(String source) {
		Context context = getContext();
		// The checks short-circuit in order: area screenshot, then fullscreen translate, then
		// physical keys.
		return AreaScreenshotHelper.canNotStartAreaScreenshot(context, source)
				|| FullScreenTranslateHelper.canNotStartFullScreenTranslate(context, source)
				|| canNotStartByPhysicalKeys(source);
	}

	private void store(ImplStore implStore) {
		SharedData sharedData = getSharedData();
		AppLog.logVerbose(LogCategory.STATE, TAG, "store : sharedData=" + sharedData);
		// Nothing is stored while a longshot file exists. Otherwise, under the list's lock, each
		// dirty entry is stored and removed, unfinished entries stay, and null entries are logged
		// and left in place.
		if (sharedData != null) {
			FileData fileLongshot = sharedData.getLongshotFile();
			if (fileLongshot == null) {
				AppLog.logVerbose(LogCategory.STATE, TAG, "store : getFileLongshot=null");

				List<FileData> fileDatas = sharedData.getFiles();
				synchronized (fileDatas) {
					AppLog.logVerbose(LogCategory.STATE, TAG, "store : getFileScreenshots=" + fileDatas + ", size=" + fileDatas.size());
					Iterator<FileData> iter = fileDatas.iterator();
					AppLog.logVerbose( LogCategory.STORE, TAG, "iter=" + iter + ", iter.hasNext=" + iter.hasNext() );
					// The loop ends as soon as a new start sets mStarting, leaving the remaining
					// files in the list.
					while (iter.hasNext() && !isStarting()) {
						FileData data = iter.next();
						if (data != null) {
							AppLog.logVerbose( LogCategory.STORE, TAG, "iter.next=" + data );
							if (data.isDirty()) {
								AppLog.logVerbose( LogCategory.STORE, TAG, "Store " + data );
								implStore.store(data);
								iter.remove();
							} else {
								AppLog.logVerbose( LogCategory.STORE, TAG, "Save not complete now." );
							}
						} else {
							AppLog.logDebug( LogCategory.STORE, TAG, "store iter.next=null" );
						}
					}
				}
			} else {
				AppLog.logVerbose(LogCategory.STATE, TAG, "store : getFileLongshot=" + fileLongshot);
			}
		}
	}

	private void tryDestroyCache() {
		if (needDestroyCache()) {
			cacheDestroy();
		}
	}

	/**
	 * Clear the starting flag, and run pending stop if exists
	 */
	public void clearStart() {
		AppLog.logVerbose(LogCategory.STATE, TAG, "clearStart");

		// mStarting is cleared before the pending stop runs, because stop ignores reason 0 while
		// starting; the field is nulled first so the runnable runs only once.
		mStarting = false;
		if (mPendingStop != null) {
			Runnable runnable = mPendingStop;
			mPendingStop = null;
			runnable.run();
		}
	}

	/**
	 * Request a close, unless the reason is longshot
	 *
	 * @param reason close reason
	 */
	public void close(Object reason) {
		String strReason = ShotUtils.toStringOrUnknown(reason);
		// A "longshot" reason is only logged; every other reason sends REPORT_CLOSE.
		if ("longshot".equals(strReason)) {
			AppLog.logVerbose(LogCategory.STATE, TAG, "Skip  close : " + strReason);
		} else {
			AppLog.logVerbose(LogCategory.STATE, TAG, "Start close : " + strReason);
			sendEmptyMessage(ScreenshotMessage.REPORT_CLOSE.getCode());
		}
	}

	@Override
	public void collapseStatusPanels() {
		// Does nothing unless the feature flag is on and a status bar manager is available.
		if (FeatureFlag.COLLAPSE_STATUS_PANELS.isEnabled()) {
			AppLog.logVerbose(LogCategory.STATE, TAG, "collapseStatusPanels");

			StatusBarManager statusBarManager = getStatusBarManager();
			if (statusBarManager != null) {
				statusBarManager.collapsePanels();
			}
		}
	}

	@Override
	public Context getContext() {
		Context context = super.getContext();
		if (context == null) {
			context = mServiceContext;
		}
		return context;
	}

	@Override
	public int getScreenOrientation() {
		// Landscape at ROTATION_90 locks to LANDSCAPE, landscape at any other rotation gives
		// SENSOR_LANDSCAPE, and every non-landscape case gives SENSOR_PORTRAIT whatever the
		// rotation.
		if (isLandscape()) {
			if (Surface.ROTATION_90 == getScreenRotation()) {
				return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			} else {
				return ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
			}
		}
		return ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
	}

	@Override
	public int getScreenRotation() {
		SharedData sharedData = getSharedData();
		// Falls back to ROTATION_0 when there is no shared data.
		if (sharedData != null) {
			return sharedData.getDisplay().getRotation();
		} else {
			return Surface.ROTATION_0;
		}
	}

	/**
	 * has more screenshot preview for edit entering
	 * This is just for share <b>multiple</b> operation
	 *
	 * @return has multiple of more screenshots
	 * or has screenshot preparing or has longshot task
	 */
	public boolean hasNextPreview() {
		// Without a longshot context there is never a next preview. Otherwise any of more frames,
		// stitching, obtaining or scrolling, or an active PREVIEW dispatch keeps the caller
		// waiting.
		LongshotContext ctx = LongshotContext.peekInstance();
		if (ctx != null) {
			if (ctx.hasNext(false)) {
				// has next(more) screenshot
				return true;
			} else if (ctx.isStitchingOrComparing()) {
				// keep waiting longshot stitching if any
				return true;
			} else if (ctx.isObtainingOrScrolling()) {
				// keep waiting screenshot preparing if any
				return true;
			} else if (ActionDispatcher.PREVIEW.isActive()) {
				// capture dispatched, but not started yet
				return true;
			}
		}
		// no next or more(multiple) screenshot
		return false;
	}

	public void hideFingerprintIcon() {
		if (mFingerprintManager != null) {
			AppLog.logVerbose(LogCategory.UI, TAG, "try to hide fingerprint icon.");
			FingerprintHelper.hide(mFingerprintManager);
		}
	}

	@Override
	public void hideNavigationBar() {
		// Only hides the bar while the keyguard is showing and not occluded; showNavigationBar
		// applies no keyguard check.
		if (FeatureFlag.CALL_DISP_NAVIGATIONBAR.isEnabled()) {
			if (getCompatible().isKeyguardShowingAndNotOccluded()) {
				NavigationBarController navigationBar = getNavigationBar();
				if (navigationBar != null) {
					navigationBar.showNavigationBar2(false);
				}
			}
		}
	}

	@Override
	public void hidePrompt() {
		QuickToast quickToast = getQuickToast();
		if (quickToast != null) {
			AppLog.logVerbose(LogCategory.TOAST, TAG, "hideToast : " + quickToast.getText());
			quickToast.cancel();
		}
	}

	public boolean isEdit() {
		// Counts as editing when any of the three UIs is showing and not in the middle of hiding.
		return (!ScreenshotUIs.EDIT.isHiding() && ScreenshotUIs.EDIT.isShowing())
				|| (!ScreenshotUIs.LONGSHOT.isHiding() && ScreenshotUIs.LONGSHOT.isShowing())
				|| (!ScreenshotUIs.LONGSHOT_DONE.isHiding() && ScreenshotUIs.LONGSHOT_DONE.isShowing());
	}

	public boolean isLongshotRunning() {
		LongshotContext ctx = LongshotContext.peekInstance();
		return ctx != null && ctx.isScrolling();
	}

	public boolean isScreenOn() {
		PowerManager powerManager = getPowerManager();
		return powerManager != null && powerManager.isScreenOn();
	}

	public boolean isStarting() {
		AppLog.logVerbose(LogCategory.STATE, TAG, "isStarting : " + mStarting);
		return mStarting;
	}

	public void onBackFromJump() {
		// Only acts after a jump; the base longshot reject is attached under "UpdateReject" only
		// when it is not ACCEPTED.
		if (!isToJump()) {
			return;
		}

		ConcurrentBundle captureData = new ConcurrentBundle();
		if (mLongshotInitReject != LongshotReject.ACCEPTED) {
			captureData.put("UpdateReject", mLongshotInitReject);
		}
		sendMessage(ScreenshotMessage.BACK_FROM_JUMP.getCode(), captureData);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		AppLog.logVerbose(LogCategory.STATE, TAG, "onConfigurationChanged");

		// The change is computed before the configuration is overwritten; changes other than
		// orientation are only stored.
		int orientationChange = mLastConfiguration.orientation != newConfig.orientation
						? 1
						: 0;
		mLastConfiguration.setTo(newConfig);

		if (orientationChange != 0) {
			// Which UI forces a stop depends on the guide mode: the legacy guide UI or the capture
			// UI. If it is showing, the session stops with store; otherwise a running longshot is
			// told to update.
			if (getUserGuideController().isLegacyGuideEnabled()
					? ScreenshotUIs.GUIDE.isShowing()
					: ScreenshotUIs.CAPTURE.isShowing()) {
				stop(0, true);
			} else if (isLongshotRunning()) {
				sendEmptyMessage(ScreenshotMessage.REPORT_CONFIG.getCode());
			}

			// Update real screen size for layout
			SharedData data = getSharedData();
			// Real display metrics are refreshed only on orientation changes, so layout uses the
			// new size.
			if (data != null) {
				Display display = data.getDisplay();
				if (display != null) {
					DisplayMetrics metric = new DisplayMetrics();
					display.getRealMetrics(metric);
					DisplayUtils.getInstance().updateRealMetrics(metric);
				}
			}
		}
	}

	@Override
	protected void onCreate(Context context) {
		super.onCreate(context);
		AppLog.logInfo(LogCategory.CONTEXT, TAG, "onCreate : " + this);

		// Sets the flag so start does not register the callbacks a second time.
		context.registerComponentCallbacks(this);
		mCallbacksRegistered = true;
		// Debug flags are disabled outside debug builds before the log flags load from settings.
		FeatureFlag.disableDebugOutsideDebugBuild(context);
		AppLog.loadFlagsFromSettings(context);
		printInfo();

		mAreaTalkback = new AreaScreenshotTalkBackHelper(this);

		// init user guide controller
		mGuideController = new UserGuideController(this);
		PanelGuideController.setController(mGuideController);
	}

	@Override
	protected void onDestroy() {
		// While screens are being saved the cache is kept rather than cleared, so the saves can
		// still use it.
		if (!isSavingScreen()) {
			ScreenshotCache.clearCache(true);
		} else {
			// keep cache for save screen captures
			ScreenshotCache.keepCache();
		}

		DisplayUtils.getInstance().setScreenshotContext(null);
		AreaScreenshotHelper.getInstance().release();
		mAreaTalkback.release();
		FullScreenTranslateHelper.getInstance().reset();

		// The helpers are released before the super teardown, and the singleton is cleared last.
		super.onDestroy();

		AppLog.logInfo(LogCategory.CONTEXT, TAG, "onDestroy : " + this);
		CloudUserActionStatistics.getInstance().commitPhotoEditorData(mPhotoSaved);
		sInstance = null; // destroy this instance
	}

	@Override
	public void onReceive(ActionFilter filter, String event, Object msg) {
		// receive messages from broadcast
		EventRecorder recorder = getEventSession();
		if (recorder != null) {
			EventParams params = new EventParams();
			params.put("Action", filter.getAction());
			params.put("Extra", ShotUtils.toStringOrUnknown(event));
			params.put("Value", ShotUtils.toStringOrUnknown(msg));
			recorder.addEvent(EventType.BROADCAST, params);
		}

		String action = filter.getAction();
		if (ReceiverActions.ACTION_BACK_FROM_GALLERY_SHARE.getAction().equals(action)) {
			// receiver back from gallery or share
			if (FeatureFlag.BACK_FROM_JUMP.isEnabled()) {
				PanelGuideController.recordShouldShowGuideAfterShare(false);
				// back by cancel returns to the screenshot, otherwise stop
				if (msg instanceof Integer && (int) msg == BACK_BY_CANCEL) {
					onBackFromJump();
				} else {
					stop(0, false);
				}
			}
		} else if (ReceiverActions.ACTION_CLOSE_SYSTEM_DIALOGS.getAction().equals(action)) {
			// receiver home key event
			if (isNotifyMode()) {
				startNotifyService("Fullscreen_home_action", null);
			}

			close(msg);
		} else if (ReceiverActions.ACTION_DRAG_WINDOW_EXIT.getAction().equals(action)) {
			// receiver single hand exit
			// reload longshot reject after single hand mode exit
			reloadLongshotReject(true, LongshotReject.SINGLE_HAND);
			reportSupport(true, 0);
		} else if (ReceiverActions.ACTION_DRAG_WINDOW_START.getAction().equals(action)) {
			// receiver single hand start
			reportSupport(false, R.string.reject_on_drag_screen);
		} else if (ReceiverActions.ACTION_USER_PRESENT.getAction().equals(action)) {
		} else if (ScreenActions.ACTION_SCREEN_OFF.getAction().equals(action)) {
			// receive screen off
			close("screen_off");
		} else if (ScreenActions.ACTION_SCREEN_ON.getAction().equals(action)) {
		} else if (ReceiverActions.ACTION_BACK_FROM_SETTING.getAction().equals(action)) {
			// receive back from setting
			AppLog.logVerbose(LogCategory.STATE, TAG, "isToJump:" + isToJump());
			// Returning from settings without a prior jump closes the session; after a jump the
			// screenshot is resumed.
			if (!isToJump()) {
				close("Setting");
			} else {
				onBackFromJump();
			}
		} else if (ReceiverActions.ACTION_SHUTDOWN.getAction().equals(action)) {
			// receive power off, stop and store
			Logger2.error(TAG, "receive shutdown");
			// A shutdown stops with store, but a stop with reason 0 is still ignored while a start
			// is in progress.
			stop(0, true);
		} else {
			// ignore
		}
	}

	public void pendingStop(int reason, boolean store) {
		// Ignored while already stopping. During a start the stop is parked for clearStart,
		// replacing any earlier one; otherwise it runs at once.
		if (mStopping) {
			AppLog.logVerbose(LogCategory.STATE, TAG, "pendingStop : Screenshot is stopping");
			return;
		}

		Runnable runnable = () -> stop(reason, store);
		if (!mStarting) {
			AppLog.logVerbose(LogCategory.STATE, TAG, "pendingStop : directly stop");
			runnable.run();
		} else {
			AppLog.logVerbose(LogCategory.STATE, TAG, "pendingStop : pending stop");
			mPendingStop = runnable;
		}
	}

	public void prompt(int message) {
		ConcurrentBundle data = new ConcurrentBundle();
		// The message resource id travels under the same "StopReason" key that stop uses.
		data.put("StopReason", message);
		sendMessage(ScreenshotMessage.PROMPT_START.getCode(), data);
	}

	/**
	 * quit the screenshot for finish
	 *
	 * @param store       is need to save file
	 * @param implStore the listener for next-action
	 * @see #stop(int, boolean)
	 */
	public void quit(boolean store, ImplStore implStore) {
		// Only the finish flow, after setFinishing(true), may call this; direct callers must use
		// stop.
		if (!mFinishing) {
			throw new RuntimeException(
					"quit() can be called by TaskFinish only, you should call stop() instead!");
		}

		// The starting flag is read once before teardown and reused in both restart checks, so a
		// start counted during teardown is caught by the second check.
		boolean preStarting = mStarting;
		if (needRestart(preStarting)) {
			AppLog.logVerbose(LogCategory.STATE, TAG, "Screenshot starting, not quit");
			sendEmptyMessage(ShotStatus.SHOT_RESTART.getCode());
			return;
		}

		if (mQuiting) {
			AppLog.logVerbose(LogCategory.STATE, TAG, "Screenshot quiting, not quit again");
			return;
		}

		AppLog.logVerbose(LogCategory.STATE, TAG, "Screenshot quit start : needStore=" + store);

		mQuiting = true;

		// Listeners are unregistered and nulled so that the next start creates and registers fresh
		// ones.
		if (mInCallListener != null) {
			mInCallListener.unregister();
			mInCallListener = null;
		}
		if (mGlobalReceiver != null) {
			mGlobalReceiver.unregister();
			mGlobalReceiver = null;
		}

		if (mScreenCallback != null) {
			mScreenCallback.unregister();
			mScreenCallback = null;
		}

		// Blocks until longshot mode has ended before file data is reset.
		quitLongshot(true);
		reset();

		for (ScreenshotUIs ui : ScreenshotUIs.values()) {
			ui.release();
		}

		// Runs only when a dialog manager exists: all main-handler callbacks and messages are
		// dropped, every dialog is closed, and the call waits until they are gone.
		if (mDialogManager != null) {
			Handler handler = AppThreads.MAIN.getHandler();
			if (handler != null) {
				handler.removeCallbacksAndMessages(null);
				AppLog.logVerbose(LogCategory.STATE, TAG, "close all dialog removeCallbacksAndMessages");
			}

			DialogManager dialogManager = getDialogManager();
			if (dialogManager != null) {
				dialogManager.closeAllDialogs();
			} else {
				AppLog.logVerbose(LogCategory.STATE, TAG, "Screenshot close getDialogManager : " + dialogManager);
			}
			mDialogManager.waitAllDialogsClosed();
		}

		TranslatorManager.releaseAll();

		// Dirty files are stored after dialogs are closed and translators released, and before
		// dispatchers and task threads are torn down.
		if (store) {
			store(implStore);
		}

		// Dispatchers and task threads are released here, so any reuse needs prepare, which
		// restart calls.
		for (ActionDispatcher dispatcher : ActionDispatcher.values()) {
			dispatcher.release();
		}
		for (TaskMessage task : TaskMessage.values()) {
			task.destroyThread();
		}

		for (ScreenshotState state : ScreenshotState.values()) {
			state.start();
		}

		for (RejectReason reject : RejectReason.values()) {
			reject.reset();
		}
		for (LongshotReject reject : LongshotReject.values()) {
			reject.reset();
		}

		// Clears the flag so the next start registers the callbacks again.
		getContext().unregisterComponentCallbacks(this);
		mCallbacksRegistered = false;

		ScreenshotCache.clearAllCache();
		TrimCache.releaseIfUnused();
		PreviewCache.getInstance().releaseAll();
		BitmapStore.getInstance().release();
		ModeController.getInstance().reset();
		LongShotConfig.release();
		setShortcutsPanelState(true);
		// Restarting skips the target clearing and finish below, so the finisher is not run and
		// the controller stays registered.
		if (needRestart(preStarting)) {
			sendEmptyMessage(ShotStatus.SHOT_RESTART.getCode());
		} else {
			// On a final quit the capture targets, tracker and UI state are cleared, the cache is
			// destroyed unless longshot still needs it, and finish runs the finisher.
			for (CaptureTarget target : CaptureTarget.values()) {
				target.clear();
			}
			TopActivityTracker.recycle();
			UIManager.reset();
			tryDestroyCache();

			finish();
			// load shared boolean flag data for checking show guide page when back from gallery or share
			PanelGuideController.startGuidePanelIfNeeded(getContext());
		}

		AppLog.logVerbose(LogCategory.STATE, TAG, "Screenshot quit end");
	}

	/**
	 * reload longshot reject reason
	 *
	 * @param logReject     is need can accepted reason
	 * @param ignoreReject specific reject reason to ignore
	 */
	public void reloadLongshotReject(boolean logReject, LongshotReject ignoreReject) {
		if (logReject && ignoreReject != null) {
			AppLog.logVerbose( LogCategory.REJECT,
					TAG, "reloadLongshotReject :" + ignoreReject );
		}
		// The first reason in enum order that fires, skipping ignoreReject, wins. If none fires,
		// the base reject is used, cleared to ACCEPTED first when it equals the ignored reason.
		// Example: base SINGLE_HAND, ignore SINGLE_HAND and no other check firing leave both
		// ACCEPTED.
		for (LongshotReject reason : LongshotReject.values()) {
			AppLog.logVerbose( LogCategory.CONTEXT,
					TAG , "reloadLongshotReject check: " + reason );
			if (reason.equals(ignoreReject)) {
				continue;
			}
			if (reason.check( logReject )) {
				if (logReject) {
					AppLog.logVerbose( LogCategory.REJECT,
							TAG , "loadLongshotReject : " + reason );
				}
				mLongshotReject = reason;
				return;
			}
		}

		if (mLongshotInitReject == ignoreReject) {
			mLongshotInitReject = LongshotReject.ACCEPTED;
		}

		mLongshotReject = mLongshotInitReject;
		if (logReject) {
			AppLog.logVerbose( LogCategory.REJECT,
					TAG , "loadLongshotReject : " + mLongshotReject );
		}
	}

	public void reportSupport(boolean support, int message) {
		// Both values are sent in one REPORT_SUPPORT message.
		ConcurrentBundle data = new ConcurrentBundle();
		data.put("LongshotSupport", support);
		data.put("LongshotMessage", message);
		sendMessage(ScreenshotMessage.REPORT_SUPPORT.getCode(), data);
	}

	/**
	 * restart screenshot ops when there is new start intent
	 * almost identical to {@link #start(Runnable, Bundle)}, but clears the quiting and stopping flags first
	 */
	public void restart() {
		AppLog.logVerbose(LogCategory.STATE, TAG, "restart");

		// Clears these flags so start neither counts the request as a stop-time start nor skips
		// quitting; the true passed to start keeps the capture limit from counting this restart.
		mQuiting = false;
		mStopping = false;

		prepare();
		// fire screenshot start
		start(mFinisher, mBundle, true);
	}

	public void setLongshotReject(LongshotReject reject) {
		AppLog.logVerbose( LogCategory.REJECT,
				TAG , "setLongshotReject " + reject );
		// Only changes the base reject; it takes effect at the next reload.
		mLongshotInitReject = reject;
	}

	/**
	 * set preview scale
	 *
	 * @param scale scale default 1.0f
	 */
	public void setPreviewScale(float scale) {
		AppLog.logVerbose(LogCategory.STATE, TAG, "setPreviewScale=" + scale);
		mPreviewScale = scale;
	}

	public void setScreenshotReject(RejectReason reject) {
		AppLog.logVerbose(LogCategory.REJECT, TAG, "setScreenshotReject " + reject);
		mScreenshotReject = reject;
	}

	/**
	 * set stopping state
	 *
	 * @param stopping the flag to set
	 * @see #isStopping()
	 */
	public void setStopping(boolean stopping) {
		mStopping = stopping;
		AppLog.logVerbose(LogCategory.STATE, TAG, "setStopping=" + stopping);
	}

	@Override
	public void setWindowInsets(Rect windowInsets) {
		// A null argument empties the stored insets instead of keeping the old values.
		if (windowInsets == null) {
			mWindowInsets.setEmpty();
		} else {
			mWindowInsets.set(windowInsets);
		}
	}

	public void showFingerprintIcon() {
		if (mFingerprintManager != null) {
			AppLog.logVerbose(LogCategory.UI, TAG, "try to show fingerprint icon.");
			FingerprintHelper.show(mFingerprintManager);
		}
	}

	@Override
	public void showMenuItem(Menu menu, int id, boolean visible, int resId) {
		// The condensed title is only set when the item exists and resources are available.
		MenuItem item = menu.findItem(id);
		if (item != null) {
			item.setVisible(visible);
			Resources res = getResources();
			if (res != null) {
				item.setTitleCondensed(res.getText(resId, null));
			}
		}
	}

	@Override
	public void showNavigationBar() {
		if (FeatureFlag.CALL_DISP_NAVIGATIONBAR.isEnabled()) {
			NavigationBarController navigationBar = getNavigationBar();
			if (navigationBar != null) {
				navigationBar.showNavigationBar2(true);
			}
		}
	}

	@Override
	public void showPrompt(CharSequence message) {
		// Records the longshot "Disabled" event by default.
		showPrompt(message, true);
	}

	public void speakIfTalkBackEnabled() {
		// Speaks only when the area screenshot feature is enabled.
		if (FeatureFlag.AREA_SCREENSHOT.isEnabled()) {
			mAreaTalkback.speakIfTalkBackEnabled();
		}
	}

	/**
	 * start screenshot ops
	 *
	 * @param bundle the bundle of statusBar, navigationBar and so on
	 * @param finish the finish callback
	 */
	public void start(Runnable finish, Bundle bundle) {
		/* logging string for version */
		String versionTag = ShotUtils.getVersionTag(getContext());
		// Bundle.getDouble returns 0.0 when the key is absent, so nothing is appended then.
		double sequence = bundle.getDouble(START_SEQUENCE);
		if (sequence > 0) {
			versionTag += (", " + START_SEQUENCE + "=" + sequence);
		}
		AppLog.logInfo( LogCategory.CONTEXT,
				TAG, "start screenshot, appVersion=" + versionTag );

		PanelGuideController.resetShouldShowGuidePage(getContext());

		// Passing false marks a fresh start, which counts against the capture limit.
		start(finish, bundle, false);
	}

	/**
	 * stop screenshot
	 *
	 * @param reason the stop reason
	 * @param store  is need save screenshot
	 */
	public void stop(int reason, boolean store) {
		// ignore a stop without reason while starting
		if (mStarting&& reason == 0) {
			// A stop with a non-zero reason still goes through while starting; pendingStop is the
			// way to defer a reason-0 stop.
			AppLog.logVerbose(LogCategory.STATE, TAG, "Screenshot starting, not stop");
			return;
		}
		if (mStopping) {
			AppLog.logVerbose(LogCategory.STATE, TAG, "Screenshot is stopping");
			return;
		}

		AppLog.logVerbose(LogCategory.STATE, TAG,
				"stop : reason=" + reason + ", store=" + store);

		// The state change and cache clearing happen here, but the actual teardown runs after the
		// FINISH_START message is handled.
		changeState( ScreenshotState.FINISH );
		FullScreenTranslateHelper.getInstance().reset();

		mRunning = false;
		mStopping = true;
		ScreenshotCache.clear();

		ConcurrentBundle data = new ConcurrentBundle();
		data.put("StopReason", reason);
		data.put("StopStore", store);
		sendMessage(ScreenshotMessage.FINISH_START.getCode(), data);
	}

	public void updateContent(ConcurrentBundle data) {
		AppLog.logVerbose(LogCategory.STATE, TAG, "updateContent : " + data);
		// A null argument is replaced with an empty bundle; a caller's bundle is changed in place
		// by the added flag.
		if (data == null) {
			data = new ConcurrentBundle();
		}

		data.put("EnqueueMessage", Boolean.TRUE);
		sendMessage(ScreenshotMessage.UPDATE_CONTENT.getCode(), data);
	}

	public void showPrompt(CharSequence message, boolean logFirebase) {
		QuickToast quickToast = getQuickToast();

		if (quickToast != null) {
			AppLog.logVerbose(LogCategory.TOAST, TAG, "showToast : " + message);

			quickToast.show(message, 2000);
		}

		// The logged event is a LONGSHOT event whose parameter marks it as disabled.
		if (logFirebase) {
			EventRecorder session = getEventSession();
			if (session != null) {
				EventParams empty = new EventParams();
				empty.put("Disabled", "true");
				session.addEvent(EventType.LONGSHOT, empty);
			}
		}
	}

	/**
	 * start screenshot ops
	 *
	 * @param finish the finish callback
	 * @param bundle the bundle of statusBar, navigationBar and so on
	 */
	public void start(Runnable finish, Bundle bundle, boolean quiting) {
		Context context = getContext();
		// Without a context, or while the longshot guide is requested, start returns before
		// storing the finisher or changing any flag.
		if (context == null) {
			AppLog.logDebug(LogCategory.CONTEXT,
					TAG, "start ERROR: no service context");
			return;
		} else if (mGuideController.isLongshotGuideRequested()) {
			return;
		}

		AppThreads.COMMIT.sendEmpty(ScreenshotMessage.STARTSHOT_COMMIT.getCode() );

		// The finisher is stored even when later checks reject this start.
		mFinisher = finish;

		String source = bundle.getString("screenshot_source");
		int screenshotDirection = bundle.getInt("screenshot_direction", -1);

		// An empty source becomes "Unknown"; a missing direction reads as -1 and so never matches
		// DIRECTION_FIVE.
		if (TextUtils.isEmpty(source)) {
			source = "Unknown";
		} else if ("ThreeFingers".equals(source)
				&& screenshotDirection == DIRECTION_FIVE) {
			source = "AssistantBall";
		}

		// These helpers are bound even when the start is interrupted below; onDestroy unbinds
		// them.
		DisplayUtils.getInstance().setScreenshotContext(this);
		AreaScreenshotHelper.getInstance().setScreenshotContext(this);
		FullScreenTranslateHelper.getInstance().setScreenshotContext(this);

		if (shouldInterruptScreenshot(source)) {
			AppLog.logDebug(LogCategory.CONTEXT,
					TAG, "start : interrupt screenshot");

			// stop if not running
			if (!mRunning) {
				// The flags are reset first because stop ignores reason 0 while starting, and a
				// zero request count keeps quit from restarting.
				mStarting = false;
				mQuiting = false;
				mStartRequests = 0;

				stop(0, false);
			}
			return;
		}

		// talnoren processing
		boolean isProcessing = false;
		if (TalnorenService.getInstance() != null) {
			isProcessing = TalnorenService.getInstance().isProcessing();
		}
		// A suspended helper or busy service rejects the start with a prompt, leaving the starting
		// flag and the capture count unchanged.
		if (AreaScreenshotHelper.getInstance().isSuspended() || isProcessing) {
			prompt(R.string.reject_on_screenshot);
			return;
		} else if (!quiting) {
			mCaptureCount++;
			int limit = LongShotConfig.TimingParams.CAPTURE_LIMIT.getValue();
			if (mCaptureCount >= limit) {
				prompt(R.string.reject_on_capture_limit);
				return;
			}
		}

		mBundle = bundle;
		// From here on mStarting is set; the stopping branch below returns with it still true so
		// that needRestart in quit can restart.
		mStarting = true;

		Resources resources = getResources();
		if (resources != null) {
			mLastConfiguration.setTo(resources.getConfiguration());
		}

		// The request is only counted; quit later sends SHOT_RESTART, and restart calls back into
		// start with quiting set.
		if (mStopping) {
			mStartRequests++;
			AppLog.logInfo(LogCategory.STATE,
					TAG, "start on Stopping : " + mStartRequests);
			return;
		}

		mQuiting = false;
		if (isRejectWorkMode(mBundle)) {
			AppLog.logInfo(LogCategory.STATE,
					TAG, "start on rejectWorkMode : ");
			return;
		}

		mSource = source;

		mNeedCollapse = checkCollapse(mSource);

		// Missing keys default to a visible status bar and hidden navigation bar, power actions
		// and landscape.
		mStatusBarVisible = bundle.getBoolean("statusbar_visible", true);
		mNavBarVisible = bundle.getBoolean("navigationbar_visible", false);
		mPowerActionVisible = bundle.getBoolean("global_action_visible", false);
		mIsLandscape = bundle.getBoolean("screenshot_orientation", false);

		if (isNotifyMode()) {
			startNotifyService("Fullscreen_cancel_pending_stop_action", null);
		}

		// update longshot scene manager
		LongshotSceneManager.getInstance().ensureLoaded(context);

		// storage
		StorageHelper.resetInstance();
		AreaScreenshotHelper.getInstance().resetSuspended();

		FullScreenTranslateHelper.getInstance().applyStartExtras(source, bundle);

		// init lens loading state
		LensManager.getInstance(context).checkWhetherShallLoadLens(source);

		clearStashState();

		// turn on all debug if set any by start intent for debug
		initDebug(bundle);

		initQuickToast();

		// statistics for the start entry
		EventRecorder session = getEventSession();
		if (session != null) {
			EventParams params = new EventParams();
			params.put("StartEntry", source);
			session.addEvent(EventType.ENTRY, params);
		}

		AppLog.logInfo(LogCategory.STATE,
				TAG, "start : StatusBar=" + mStatusBarVisible +
				", NavBar=" + mNavBarVisible +
				", PowerAction=" + mPowerActionVisible +
				", Landscape=" + mIsLandscape +
				", Direction=" + screenshotDirection +
				", Source=" + source);

		// Needed after quit has unregistered the callbacks.
		if (!mCallbacksRegistered) {
			context.registerComponentCallbacks(this);
			mCallbacksRegistered = true;
		}

		// Receivers are created on the first start and kept across later starts until quit nulls
		// them.
		if (mGlobalReceiver == null) {
			mGlobalReceiver = new GlobalReceiver(context, this);
			mGlobalReceiver.register();
		}

		if (mScreenCallback == null) {
			mScreenCallback = new ScreenCallback(context, this);
			mScreenCallback.register();
		}

		if (mInCallListener == null) {
			mInCallListener = new InCallListener(getTelephonyManager(),
					getPackageManager(), getContext(),
					this);
			mInCallListener.register();
		}

		// A new manager is made after finish dropped the old one; otherwise, in fullscreen banner
		// mode, the previous "Capture" dialog is dismissed.
		if (mDialogManager == null) {
			mDialogManager = DialogManager.create(context);
			mDialogManager.addFinishListener(this);
		} else {
			Dialog2 last = mDialogManager.findByName("Capture");
			if (last != null && getSharedData() != null) {
				if (isFullScreen() && isAllowBanner()) {
					mDialogManager.dismissDialog(last);
					AppLog.logVerbose(LogCategory.STATE,
							TAG, "dismiss last capture fullscreen");
				}
			}
		}

		TopActivityTracker tracker = TopActivityTracker
				.getInstance(getCompatible(), getActivityManager());
		if (tracker != null) {
			// load longshot conditions for the top activity
			LongshotSceneManager.getInstance().loadCondition(this, tracker.refreshTopActivity());

			RejectReason reason = loadScreenshotReject();
			// ACCEPTED begins the capture. CAPTURE and SCREENSHOT clear the start and prompt with
			// the reason's value. Every other reason stops with its value, which is non-zero and
			// so passes stop's starting guard.
			switch (reason) {
				case ACCEPTED:
					init();
					break;
				case CAPTURE:
				case SCREENSHOT:
					clearStart();
					prompt(reason.getValue());
					break;
				default:
					stop(reason.getValue(), false);
					break;
			}
		} else {
			stop(0, false);
		}
	}

	/**
	 * Peek the {@link ScreenshotContext} instance for internal use, the instance may not be initialized
	 *
	 * @return unsecured instance
	 */
	public static ScreenshotContext peekInstance() {
		// May return null before the first getInstance or after onDestroy.
		return sInstance;
	}

	public boolean changeState(ScreenshotState state) {
		return mController.changeState(state);
	}

	public void clearCapture() {
		mCaptureRequests = 0;
	}

	public void clearStashState() {
		mController.clearStashState();
	}

	public void finishCapture() {
		// Paired with requestCapture; hasCaptureRequest is true only while the count stays above
		// zero.
		mCaptureRequests--;
	}

	public int getCaptureCount() {
		return mCaptureCount;
	}

	public ConcurrentBundle getCaptureData() {
		return mCaptureData;
	}

	@Override
	public String getClassName() {
		return "ScreenshotContext";
	}

	public DialogManager getDialogManager() {
		return mDialogManager;
	}

	public FragmentLauncher getEditLauncher() {
		return mEditLauncher;
	}

	public Configuration getLastConfiguration() {
		return mLastConfiguration;
	}

	public LongshotReject getLongshotReject() {
		return mLongshotReject;
	}

	/**
	 * get preview scale for preview next
	 *
	 * @return the preview scale
	 */
	public float getPreviewScale() {
		return mPreviewScale;
	}

	/**
	 * get current screenshot reject reason
	 *
	 * @return the reject reason
	 */
	public RejectReason getScreenshotReject() {
		return mScreenshotReject;
	}

	public String getScreenshotSource() {
		return mSource;
	}

	public ScreenshotState getState() {
		return mController.getState();
	}

	public UserGuideController getUserGuideController() {
		return mGuideController;
	}

	@Override
	public Rect getWindowInsets() {
		return mWindowInsets;
	}

	public boolean hasCaptureRequest() {
		return mCaptureRequests > 0;
	}

	public boolean isAllowBanner() {
		return mAllowBanner;
	}

	public boolean isEditShowing() {
		return mEditShowing;
	}

	public boolean isFullScreen() {
		return mFullScreen;
	}

	@Override
	public boolean isLandscape() {
		return mIsLandscape;
	}

	public boolean isPowerActionVisible() {
		return mPowerActionVisible;
	}

	@Override
	public boolean isQuiting() {
		return mQuiting;
	}

	public boolean isSavingScreen() {
		return mSavingScreen;
	}

	public boolean isStopping() {
		return mStopping;
	}

	public boolean isToClose() {
		return mToClose;
	}

	public boolean isToJump() {
		return mToJump;
	}

	/**
	 * load longshot reject reason
	 *
	 * @param logReject is need can accepted reason
	 */
	public void loadLongshotReject(boolean logReject) {
		// No reason is skipped, so the result is the first firing check or the base reject.
		reloadLongshotReject(logReject, null);
	}

	public boolean needCollapse() {
		return mNeedCollapse;
	}

	@Override
	public void onFinish() {
		// Stops with store, but the stop is ignored while a start is in progress.
		stop(0, true);
	}

	public void onJumpToOther() {
		sendEmptyMessage(ScreenshotMessage.JUMP_TO_OTHER.getCode());
	}

	@Override
	public void onLowMemory() {
		AppLog.logVerbose(LogCategory.STATE, TAG, "onLowMemory");
	}

	@Override
	public void releaseCapture() {
		// Dispatches FREE with no payload.
		ActionDispatcher.FREE.dispatch(null);
	}

	public void requestKeyguard() {
		ShotUtils.unlockKeyguard();
	}

	public void restoreState() {
		mController.restoreState();
	}

	/**
	 * set the allow flag for full screen
	 *
	 * @param allow is allow full screen
	 */
	public void setAllowBanner(boolean allow) {
		mAllowBanner = allow;
	}

	public void setCaptureData(ConcurrentBundle data) {
		mCaptureData = data;
	}

	public void setEditLaucher(FragmentLauncher launcher) {
		mEditLauncher = launcher;
	}

	public void setEditShowing(boolean showing) {
		mEditShowing = showing;
	}

	/**
	 * set screenshot finishing
	 *
	 * @param finishing is finishing
	 * @see #isStopping()
	 */
	public void setFinishing(boolean finishing) {
		// This is the flag quit checks before it will run.
		mFinishing = finishing;
	}

	/**
	 * set the fullscreen flag
	 *
	 * @param fullScreen default is false
	 */
	public void setFullScreen(boolean fullScreen) {
		mFullScreen = fullScreen;
	}

	public void setPhotoSaved() {
		mPhotoSaved = true;
	}

	public void setSavingScreen(boolean saving) {
		mSavingScreen = saving;
	}

	public void setToClose(boolean close) {
		mToClose = close;
	}

	public void setToJump(boolean jump) {
		mToJump = jump;
	}

	public void stashState() {
		mController.stashState();
	}

	public void stopLongshot() {
		// Unlike quit, this does not wait for longshot mode to end.
		quitLongshot(false);
	}
}
