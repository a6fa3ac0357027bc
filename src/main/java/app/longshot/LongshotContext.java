/*
 * Holds the state of one long-screenshot session in a process-wide singleton and tears it down
 * again. start() stores the finish callback and bar visibility, registers for events and posts
 * PREPARE_START. stop() only posts STOP_START; the stop task must call setStopping(true) before
 * quit() releases tasks, workers, caches, bitmaps and queues, posts QUIT_COMPLETE and runs the
 * callback. Stitching code reports bottom, error, limit or top change through the report methods,
 * and after the first of these hasNext() returns false. Trim values pass between threads under a
 * fair lock, and eight screen-sized bitmaps are exposed through getters.
 */
package app.longshot;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.Display;

import com.coloros.screenshot.common.core.ScreenshotComponent;
import com.coloros.screenshot.longshot.core.LongshotController;
import com.coloros.screenshot.screenshot.core.ScreenshotMessage;
import com.oplus.screenshot.OplusScreenshotCompatible;

import app.log.ConcurrentBundle;
import app.log.Vector2;
import app.log.AppLog;
import app.log.AppLog.LogCategory;
import app.log.Logger2;
import app.log.Prefs;
import app.log.TimeTrace;
import app.log.ShotUtils;

import java.util.concurrent.locks.ReentrantLock;

import app.cache.ModeController;
import app.cache.EventDispatcher;
import app.cache.EventDispatcher.EventListener;
import app.cache.TrimCache;

import app.longshot3.LongshotConfigKey;

import app.shot.cache.ShotHistory;

import app.feature.FeatureFlag;
import app.feature.LongShotConfig;

import app.longshot.state.StateType;
import app.cache.impl.CacheMode;
import app.longshot.task.TaskType;
import app.shot.cache.ShotQueue;
import app.talnoren.BitmapUtils2;
import thread.AppThreads;
import hypnus.HypnusAction;
import app.longshot4.ModuleLifecycle;
import screenshot.longshot.LongshotScaler;
import scale.ProcessMonitor;
import statistics.EventParams;
import statistics.EventRecorder;
import statistics.EventType;
import app.longshot3.LongshotSceneManager;

import static app.log.AppLog.LogCategory.CONTEXT;
import static app.log.AppLog.LogCategory.DATA;
import static app.log.AppLog.LogCategory.STATE;
import static app.log.AppLog.LogCategory.STITCH;

/**
 * Session component that getInstance() creates once; start() registers it with EventDispatcher as
 * a listener, and quit() clears all dispatcher listeners.
 */
public final class LongshotContext extends ScreenshotComponent implements EventListener {

    /**
     * Volatile so the double-checked locking in getInstance() never hands out a partly built
     * instance; onDestroy() sets it back to null.
     */
    private static volatile LongshotContext sInstance;

    private final ScrollState viewport = new ScrollState();
    /**
     * The constructor arguments of the two queues are passed through as given; quit() recycles
     * both.
     */
    private final ShotQueue taskQueue = new ShotQueue(1);
    private final ShotQueue resultQueue = new ShotQueue(2);
    /**
     * Built with this context; reportBottom() and reportError() clear it, and quit() recycles it.
     */
    private final ShotHistory frameListener = new ShotHistory(this);
    private final ProcessMonitor processMonitor = new ProcessMonitor();
    /**
     * Fair lock (the true argument) that guards the three trim fields and hasTrimData as one unit,
     * so readers never see a half-written set.
     */
    private final ReentrantLock trimLock = new ReentrantLock(true);

    private Prefs shortcutPanel = null;
    private Runnable finishCallback = null;

    /**
     * Defaults 1.0, 0 and 0 match what clearTrimData() restores, so "no trim data" always looks
     * the same.
     */
    private volatile float trimScale = 1.0F;
    private volatile int trimTop = 0;
    private volatile int trimHeight = 0;

    private int unusedCounter = 0;
    private int shotCount = 0;
    private int layerValue = 0;

    private volatile boolean hasTrimData = false;
    private boolean statusBarVisible = false;
    private boolean navBarVisible = false;
    private boolean tryTopMatched = false;
    private boolean tryBottom = false;

    /**
     * The four flags stitchAtBottom, stitchError, stitchLimitReached and topChanged are the
     * terminal reports checked by hasReportedTerminal(); once one is set, later reports are
     * ignored until reset().
     */
    private boolean quitting = false;
    private boolean finishing = false;
    private boolean stitchAtBottom = false;
    private boolean stitchError = false;
    private boolean stitchLimitReached = false;
    private boolean topChanged = false;
    private boolean reboundPixelFlag = false;
    private boolean reboundViewFlag = false;
    private boolean stopping = false;
    private boolean finishAllowed = false;
    private boolean scrollBackFlag = false;
    private boolean overscrollHoverFlag = false;
    private boolean nestedScroll = false;
    private boolean inputShowing = false;
    private boolean scrollChanged = false;
    private boolean hideShots = false;
    private boolean cacheRecycling = false;
    private boolean overscrollNotified = false;
    private boolean scrollBlocked = false;
    private boolean moreAllowed = true;

    /**
     * Eight buffers allocated together by allocateBuffers() and released together by
     * releaseBitmaps(); they are null before allocation and after release.
     */
    private Bitmap bitmapTop = null;
    private Bitmap bitmapSecond = null;
    private Bitmap bitmapThird = null;
    private Bitmap bitmapFourth = null;
    private Bitmap bitmapFifth = null;
    private Bitmap bitmapSixth = null;
    private Bitmap bitmapSeventh = null;
    private Bitmap bitmapEighth = null;

    /**
     * Built with this context at field initialization, registered as a main-thread callback in the
     * constructor and unregistered in quit().
     */
    private final LongshotController longshotController = new LongshotController(this);

    /**
     * Setup order is state types, cache modes, task stages, module workers, then the main-thread
     * callback; quit() undoes these steps in a fixed order of its own.
     */
    private LongshotContext(Context context) {
        super(context, true);
        StateType[] stateTypes = StateType.values();
        for (StateType stateType : stateTypes) stateType.request(this);

        CacheMode[] cacheModes = CacheMode.values();
        for (CacheMode cache : cacheModes) cache.register(this);

        TaskType[] taskTypes = TaskType.values();
        for (TaskType task : taskTypes) task.start(this);

        ModuleLifecycle[] lifecycles = ModuleLifecycle.values();
        for (ModuleLifecycle lifecycle : lifecycles) lifecycle.initWorker();

        AppThreads.MAIN.registerCallback(this.longshotController);
    }

    /**
     * bottom selects the pixel rebound flag, otherwise the view rebound flag; getReboundFlag()
     * reads them with the same mapping.
     */
    private void setReboundState(boolean bottom, boolean value) {
        if (bottom) {
            this.reboundPixelFlag = value;
        } else {
            this.reboundViewFlag = value;
        }
    }

    /**
     * Compares against the page count after which scaling starts, not against the hard page limit
     * used by isShotCountReached().
     */
    private boolean isShotLimitReached() {
        AppLog.logVerbose(STITCH, TAG, "mShotCount:" + this.shotCount);
        return this.shotCount >= LongShotConfig.getInstance().getMaxPageBeforeScale();
    }

    /**
     * Multiplies by the ratio's y component, and also by the scaler factor when scaling is needed.
     * Example: value 2000, y 0.5, no scaling gives 2000 * 1 * 0.5 = 1000; with factor 0.8 it gives
     * 2000 * 0.5 * 0.8 = 800. The int cast truncates toward zero.
     */
    private int scaleWidthByRatio(int value, Vector2 ratio) {
        float scaled;
        float factor;
        if (LongshotScaler.getInstance().needsScaling()) {
            scaled = value * ratio.getY();
            factor = LongshotScaler.getInstance().getScaleFactor();
        } else {
            scaled = value;
            factor = ratio.getY();
        }
        return (int) (scaled * factor);
    }

    /**
     * True as soon as any terminal report was made; the report methods use this so only the first
     * terminal report takes effect.
     */
    private boolean hasReportedTerminal() {
        if (this.stitchAtBottom) return true;
        if (this.stitchError) return true;
        if (this.stitchLimitReached) return true;
        if (this.topChanged) return true;
        return false;
    }

    /**
     * A stage counts only when it is busy and not quitting. A quitting stage returns false even
     * if it is also busy.
     */
    private boolean isStageRunnable(TaskType task) {
        if (task.isQuitting()) return false;
        return task.isBusy();
    }

    /**
     * The context argument is used only on the first call that creates the instance; later calls
     * ignore it and return the existing object.
     */
    public static LongshotContext getInstance(Context context) {
        if (sInstance == null) {
            synchronized (LongshotContext.class) {
                if (sInstance == null) {
                    sInstance = new LongshotContext(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * quitting is cleared before reset() so hasNext() and stage checks treat the new session as
     * live; the new Prefs is built before PREPARE_START is posted, so the prepare stage can find
     * it.
     */
    private void init() {
        AppLog.logVerbose(STATE, TAG, "init");
        this.quitting = false;
        this.reset();
        this.setShortcutsPanelState(false);
        this.shortcutPanel = new Prefs(getContext());
        this.sendEmptyMessage(LongshotMessage.PREPARE_START.getValue());
    }

    /**
     * Same scheme as scaleWidthByRatio() but with the ratio's x component.
     */
    private int scaleHeightByRatio(int value, Vector2 ratio) {
        float scaled;
        float factor;
        if (LongshotScaler.getInstance().needsScaling()) {
            scaled = value * ratio.getX();
            factor = LongshotScaler.getInstance().getScaleFactor();
        } else {
            scaled = value;
            factor = ratio.getX();
        }
        return (int) (scaled * factor);
    }

    /**
     * Clears the per-session flags and the shot count, and the shared long-shot cancel flag.
     */
    private void reset() {
        // quitting, stopping, finishAllowed, overscrollNotified, cacheRecycling, layerValue and
        // the bar visibility flags are left as they are.
        AppLog.logVerbose(STATE, TAG, "reset");
        this.tryTopMatched = false;
        this.tryBottom = false;
        this.finishing = false;
        this.stitchError = false;
        this.stitchLimitReached = false;
        this.stitchAtBottom = false;
        this.topChanged = false;
        this.reboundPixelFlag = false;
        this.reboundViewFlag = false;
        this.scrollBackFlag = false;
        this.overscrollHoverFlag = false;
        this.nestedScroll = false;
        this.inputShowing = false;
        this.scrollChanged = false;
        this.hideShots = false;
        this.scrollBlocked = false;
        this.shotCount = 0;
        this.moreAllowed = true;
        this.getSharedData().setLongshotCancel(false);
    }

    /**
     * Verbose logging is forced off when STATE logging is disabled. The checks run in a fixed
     * order and only the first failing reason is logged; true is returned only when none of the
     * seven conditions holds.
     */
    public boolean hasNext(boolean verbose) {
        if (!LogCategory.STATE.isEnabled()) verbose = false;
        if (this.isUnsupported(verbose)) {
            Logger2.debugIf(verbose, this.TAG, "noNext : isUnsupported");
            return false;
        }
        if (this.isStitchAtBottom()) {
            Logger2.debugIf(verbose, this.TAG, "noNext : isStitchBottom");
            return false;
        }
        if (this.isStitchError()) {
            Logger2.debugIf(verbose, this.TAG, "noNext : isStitchError");
            return false;
        }
        if (this.isStitchLimit()) {
            Logger2.debugIf(verbose, this.TAG, "noNext : isStitchLimit");
            return false;
        }
        if (this.isTopChanged()) {
            Logger2.debugIf(verbose, this.TAG, "noNext : isTopChanged");
            return false;
        }
        if (this.isFinishing()) {
            Logger2.debugIf(verbose, this.TAG, "noNext : isFinishing");
            return false;
        }
        if (this.isEndRunning()) {
            Logger2.debugIf(verbose, this.TAG, "noNext : isEndRunning");
            return false;
        }
        Logger2.debugIf(verbose, this.TAG, "hasNext");
        return true;
    }

    /**
     * Because the lock is reentrant, a thread still holding it from loadTrimData() gets through at
     * once, while other threads wait until clearTrimData() releases that hold.
     */
    public boolean isTrimDataReady() {
        try {
            this.trimLock.lock();
            return this.hasTrimData;
        } finally {
            this.trimLock.unlock();
        }
    }

    /**
     * Landscape ignores both bars. Example: real height 2400, status bar 100, navigation bar 150
     * gives heightPx 2150; with ratio x 0.2, y 0.8 and no scaling, top = 430 + 100 = 530 and
     * bottom = 100 + 1720 = 1820, so the viewport gets (0, 530, width, 1820).
     */
    public void initPixelScrollPoint(boolean navigationVisible) {
        int statusbarHeight;
        int navigationbarHeight;
        if (!LongshotSceneManager.getInstance().isLandscape()) {
            statusbarHeight = this.getStatusbarHeight(this.isStatusBarVisible());
            navigationbarHeight = this.getNavigationbarHeight(navigationVisible);
            AppLog.logVerbose(DATA, TAG, "initPixelScrollPoint : statusbarHeight=" + statusbarHeight + ", navigationbarHeight=" + navigationbarHeight);
        } else {
            statusbarHeight = 0;
            navigationbarHeight = 0;
        }
        Display display = this.getSharedData().getDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);
        int widthPixels = metrics.widthPixels;
        int heightPx = metrics.heightPixels - statusbarHeight - navigationbarHeight;
        Vector2 scale = LongshotSceneManager.getInstance().getConfigResult();
        int top = this.scaleHeightByRatio(heightPx, scale) + statusbarHeight;
        int bottom = statusbarHeight + this.scaleWidthByRatio(heightPx, scale);
        viewport.initPixelScrollPoint(0, top, widthPixels, bottom);
    }

    /**
     * Each ARGB_8888 buffer takes 4 bytes per pixel; at an unscaled 1080 x 2400 that is 10,368,000
     * bytes each and about 83 MB for all eight, so the scaler's lengths directly set the memory
     * cost.
     */
    public void allocateBuffers() {
        Display display = this.getSharedData().getDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);
        int bufferWidth = LongshotScaler.getInstance().getScaledLength(this.getClassName(), "bufferWidth", metrics.widthPixels);
        int bufferHeight = LongshotScaler.getInstance().getScaledLength(this.getClassName(), "bufferHeight", metrics.heightPixels);
        this.bitmapTop = Bitmap.createBitmap(bufferWidth, bufferHeight, Bitmap.Config.ARGB_8888);
        this.bitmapSecond = Bitmap.createBitmap(bufferWidth, bufferHeight, Bitmap.Config.ARGB_8888);
        this.bitmapThird = Bitmap.createBitmap(bufferWidth, bufferHeight, Bitmap.Config.ARGB_8888);
        this.bitmapFourth = Bitmap.createBitmap(bufferWidth, bufferHeight, Bitmap.Config.ARGB_8888);
        this.bitmapFifth = Bitmap.createBitmap(bufferWidth, bufferHeight, Bitmap.Config.ARGB_8888);
        this.bitmapSixth = Bitmap.createBitmap(bufferWidth, bufferHeight, Bitmap.Config.ARGB_8888);
        this.bitmapSeventh = Bitmap.createBitmap(bufferWidth, bufferHeight, Bitmap.Config.ARGB_8888);
        this.bitmapEighth = Bitmap.createBitmap(bufferWidth, bufferHeight, Bitmap.Config.ARGB_8888);
    }

    /**
     * Does nothing when getCompatible() returns null; endInputInjection() is its counterpart.
     */
    public void beginInputInjection() {
        OplusScreenshotCompatible compatible = getCompatible();
        if (compatible != null) compatible.injectInputBegin();
    }

    public void endInputInjection() {
        OplusScreenshotCompatible compatible = getCompatible();
        if (compatible != null) compatible.injectInputEnd();
    }

    /**
     * The callback runs at the very end of quit(). setHypnusAction here is undone by quit(), which
     * clears every HypnusAction value.
     */
    public void start(Runnable callback, boolean statusBarVisible, boolean navBarVisible) {
        AppLog.logInfo(STATE, TAG, "start");
        this.finishCallback = callback;
        this.statusBarVisible = statusBarVisible;
        this.navBarVisible = navBarVisible;
        this.setHypnusAction(HypnusAction.ACTION_INSTALLATION.getValue());
        EventDispatcher.getInstance().register(this);
        this.init();
    }

    /**
     * Stopping is asynchronous: the reason travels under "StopReason" with STOP_START, and nothing
     * is torn down until the stop task calls quit().
     */
    public void stop(int reason) {
        AppLog.logInfo(STATE, TAG, "stop");
        ConcurrentBundle bundle = new ConcurrentBundle();
        bundle.put("StopReason", reason);
        this.sendMessage(LongshotMessage.STOP_START.getValue(), bundle);
    }

    /**
     * Example with 5 pages before scaling and a page limit of 20: from shotCount 5 on, each call
     * with scaling active marks the scaler ready and dismisses the mode controller again; at
     * shotCount 20 the call returns false and the count stays 20.
     */
    public boolean advanceShot() {
        if (LongshotScaler.getInstance().isScaleActive() && this.isShotLimitReached()) {
            LongshotScaler.getInstance().setReady(true);
            ModeController.getInstance().dismiss();
        }
        if (this.isShotCountReached()) {
            return false;
        }
        this.shotCount += 1;
        return true;
    }

    /**
     * STITCH is checked before COMPARE, so only the first busy stage is logged.
     */
    public boolean isStitchingOrComparing() {
        if (TaskType.STITCH.isBusy()) {
            AppLog.logVerbose(STATE, TAG, "isStitching");
            return true;
        }
        if (TaskType.COMPARE.isBusy()) {
            AppLog.logVerbose(STATE, TAG, "isComparing");
            return true;
        }
        return false;
    }

    /**
     * Queries the platform helper live; the inputShowing field set by setInputShowing() is
     * separate and is not updated here.
     */
    public boolean isInputShown() {
        if (FeatureFlag.HIDE_INPUT_METHOD.isEnabled()) {
            OplusScreenshotCompatible compatible = getCompatible();
            if (compatible != null) return compatible.isInputShow();
        }
        return false;
    }

    /**
     * Goes through isStageRunnable(), so a quitting OBTAIN or SCROLL stage does not count as
     * running.
     */
    public boolean isObtainingOrScrolling() {
        if (this.isStageRunnable(TaskType.OBTAIN)) return true;
        if (this.isStageRunnable(TaskType.SCROLL)) return true;
        return false;
    }

    /**
     * The feature flag wins outright. Otherwise a positive scroll delay with more shots allowed
     * and no forced delay gives true, e.g. delay 200, moreAllowed true, force false returns true
     * even when SCROLL_HOVER is false; in all other cases SCROLL_HOVER decides.
     */
    public boolean shouldHoverScroll() {
        if (FeatureFlag.OVERSCROLL_HOVER.isEnabled()) return true;
        boolean hoverEnabled = LongshotSceneManager.getInstance().getBoolean(LongshotConfigKey.SCROLL_HOVER, false);
        long scrollDelay = LongshotSceneManager.getInstance().getInt(LongshotConfigKey.SCROLL_DELAY, 0);
        boolean forceDelay = LongshotSceneManager.getInstance().getBoolean(LongshotConfigKey.FORCE_SCROLL_DELAY, false);
        if (scrollDelay > 0 && this.isMoreAllowed() && !forceDelay) return true;
        return hoverEnabled;
    }

    @Override
    public void onRecycled() {
        // Only posts REPORT_STOP; teardown still goes through the stop task and quit().
        AppLog.logInfo(CONTEXT, TAG, "onRecycled");
        this.reportStop();
    }

    /**
     * Restores the defaults so isTrimDataReady() returns false afterwards.
     */
    public void clearTrimData() {
        // release any hold this thread still has before clearing
        if (this.trimLock.isHeldByCurrentThread()) {
            this.trimLock.unlock();
        }
        try {
            this.trimLock.lock();
            AppLog.logVerbose(STATE, TAG, "clearTrimData");
            this.trimScale = 1.0F;
            this.trimTop = 0;
            this.trimHeight = 0;
            this.hasTrimData = false;
        } finally {
            this.trimLock.unlock();
        }
    }

    /**
     * Only the end task may call this after setFinishAllowed(true); repeat calls return at once
     * because finishing is already set. At most one stage is resumed, SCROLL if busy, otherwise
     * OBTAIN if busy, and it receives the caller's bundle. Setting finishing also makes hasNext()
     * return false.
     */
    public void finish(ConcurrentBundle bundle) {
        if (!this.finishAllowed) {
            throw new RuntimeException("finish() can be called by TaskEnd only, you should call end() instead!");
        }
        if (this.finishing) return;
        LogCategory category = LogCategory.STATE;
        AppLog.logVerbose(category, TAG, "Longshot finish start");
        this.finishing = true;
        TaskType scrollTask = TaskType.SCROLL;
        if (scrollTask.isBusy()) {
            scrollTask.resume(bundle);
        } else {
            TaskType obtainTask = TaskType.OBTAIN;
            if (obtainTask.isBusy()) {
                obtainTask.resume(bundle);
            }
        }
        AppLog.logVerbose(category, TAG, "Longshot finish end");
    }

    public boolean getReboundFlag(boolean bottom) {
        if (bottom) return this.reboundPixelFlag;
        return this.reboundViewFlag;
    }

    public boolean isVolumeShowing() {
        if (FeatureFlag.HIDE_VOLUME_DIALOG.isEnabled()) {
            OplusScreenshotCompatible compatible = getCompatible();
            if (compatible != null) return compatible.isVolumeShow();
        }
        return false;
    }

    /**
     * A null bundle returns before locking. On both the no-data path and the success path the
     * method returns with the lock held, so saveTrimData() and isTrimDataReady() on other threads
     * wait until clearTrimData() runs.
     */
    public void loadTrimData(ConcurrentBundle bundle) {
        if (bundle == null) {
            AppLog.logVerbose(STATE, TAG, "loadTrimData : extra is null");
            return;
        }
        // the lock stays held until clearTrimData releases it
        this.trimLock.lock();
        if (!this.hasTrimData) {
            AppLog.logVerbose(STATE, TAG, "loadTrimData : no trimData");
            return;
        }
        // Uses the same three keys that saveTrimData() reads, so a bundle can round-trip trim
        // data.
        bundle.put("TrimScale", this.trimScale);
        bundle.put("TrimTop", this.trimTop);
        bundle.put("TrimHeight", this.trimHeight);
        AppLog.logVerbose(STATE, TAG, "loadTrimData : SUCCESS");
    }

    /**
     * Has effect only with NOTIFY_OVERSCROLL enabled; reset() leaves the flag alone, and only
     * clearOverscrollNotified() clears it.
     */
    public void markOverscrollNotified() {
        if (FeatureFlag.NOTIFY_OVERSCROLL.isEnabled()) {
            this.overscrollNotified = true;
        }
    }

    /**
     * Falls back to IDLE when no controller is present.
     */
    public StateType getState() {
        if (this.longshotController != null) {
            return this.longshotController.getState();
        }
        return StateType.IDLE;
    }

    /**
     * Only the stop task may call this after setStopping(true); quitting makes repeat calls return
     * early and stays true until the next init(). The callback runs last, after QUIT_COMPLETE has
     * been posted, so it sees fully released state.
     */
    public void quit() {
        if (!this.stopping) {
            throw new RuntimeException("quit() can be called by TaskStop only, you should call stop() instead!");
        }
        if (this.quitting) return;
        AppLog.logVerbose(STATE, TAG, "Longshot quit start");
        this.quitting = true;
        this.reset();
        TaskType[] taskTypes = TaskType.values();
        for (TaskType task : taskTypes) task.reset();
        ModuleLifecycle[] lifecycles = ModuleLifecycle.values();
        for (ModuleLifecycle lifecycle : lifecycles) lifecycle.destroyWorker();
        CacheMode[] cacheModes = CacheMode.values();
        for (CacheMode cache : cacheModes) cache.release();
        HypnusAction[] actions = HypnusAction.values();
        for (HypnusAction action : actions) this.clearHypnusAction(action.getValue());
        StateType[] stateTypes = StateType.values();
        // start() is called on each state type during teardown.
        for (StateType stateType : stateTypes) stateType.start();
        AppThreads.MAIN.unregisterCallback(this.longshotController);
        // true here undoes the false passed in init().
        this.setShortcutsPanelState(true);
        this.releaseBitmaps();
        this.frameListener.recycleAll();
        this.taskQueue.recycleAll();
        this.resultQueue.recycleAll();
        TrimCache.releaseIfUnused();
        // Clears every listener on the dispatcher, not just this one; start() registers this one
        // again.
        EventDispatcher.clearListeners();
        TimeTrace.resetTrace();
        AppLog.logVerbose(STATE, TAG, "Longshot quit end");
        this.sendEmptyMessage(ScreenshotMessage.QUIT_COMPLETE.getCode());
        if (this.finishCallback != null) {
            this.finishCallback.run();
        }
    }

    @Override
    protected void onCreate(Context context) {
        super.onCreate(context);
        AppLog.logInfo(CONTEXT, TAG, "onCreate : " + this);
        // Trace started here is reset in quit() through TimeTrace.resetTrace().
        TimeTrace.startTrace();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLog.logInfo(CONTEXT, TAG, "onDestroy : " + this);
        // The next getInstance() call then builds a new context.
        sInstance = null;
    }

    /**
     * Each field takes the value returned by BitmapUtils2.recycleBitmap for it.
     */
    public void releaseBitmaps() {
        this.bitmapTop = BitmapUtils2.recycleBitmap(this.bitmapTop);
        this.bitmapSecond = BitmapUtils2.recycleBitmap(this.bitmapSecond);
        this.bitmapThird = BitmapUtils2.recycleBitmap(this.bitmapThird);
        this.bitmapFourth = BitmapUtils2.recycleBitmap(this.bitmapFourth);
        this.bitmapFifth = BitmapUtils2.recycleBitmap(this.bitmapFifth);
        this.bitmapSixth = BitmapUtils2.recycleBitmap(this.bitmapSixth);
        this.bitmapSeventh = BitmapUtils2.recycleBitmap(this.bitmapSeventh);
        this.bitmapEighth = BitmapUtils2.recycleBitmap(this.bitmapEighth);
    }

    /**
     * With a REBOUND_TWICE flag disabled, its rebound flag is forced true, so the first report
     * ends the session. With it enabled, the first reportBottom(true) sets the pixel flag and
     * returns false; a second call with no reportScroll(true) in between sets stitchAtBottom,
     * finishes COMPARE, clears the history, posts REPORT_BOTTOM and returns true.
     */
    public boolean reportBottom(boolean atBottom) {
        if (this.hasReportedTerminal()) return false;
        if (!FeatureFlag.REBOUND_TWICE_PIXEL.isEnabled()) {
            this.reboundPixelFlag = true;
        }
        if (!FeatureFlag.REBOUND_TWICE_VIEW.isEnabled()) {
            this.reboundViewFlag = true;
        }
        if (this.getReboundFlag(atBottom)) {
            AppLog.logVerbose(STITCH, TAG, "reportBottom : " + atBottom);
            this.stitchAtBottom = true;
            TaskType.COMPARE.finish();
            this.frameListener.clear();
            this.sendEmptyMessage(ScreenshotMessage.REPORT_BOTTOM.getCode());
            return true;
        }
        AppLog.logVerbose(STITCH, TAG, "reportRebound : " + atBottom);
        this.setReboundState(atBottom, true);
        return false;
    }

    /**
     * Ends the session without finishing COMPARE or clearing the frame history.
     */
    public void reportChanged() {
        if (this.hasReportedTerminal()) return;
        AppLog.logVerbose(STITCH, TAG, "reportChanged");
        this.topChanged = true;
        this.sendEmptyMessage(ScreenshotMessage.REPORT_CHANGE.getCode());
    }

    /**
     * The error event is recorded only when an event session exists. Both rebound flags are
     * cleared, and, as in reportBottom(), COMPARE is finished and the history cleared before
     * REPORT_ERROR is posted.
     */
    public void reportError(String reason) {
        if (this.hasReportedTerminal()) return;
        AppLog.logVerbose(STITCH, TAG, "reportError : reason=" + reason);
        EventRecorder eventSession = this.getEventSession();
        if (eventSession != null) {
            EventParams params = new EventParams();
            params.put("ErrorReason", reason);
            eventSession.addEvent(EventType.ERROR, params);
        }
        this.stitchError = true;
        this.reboundPixelFlag = false;
        this.reboundViewFlag = false;
        TaskType.COMPARE.finish();
        this.frameListener.clear();
        this.sendEmptyMessage(ScreenshotMessage.REPORT_ERROR.getCode());
    }

    /**
     * Unlike reportBottom() and reportError(), this leaves COMPARE running and the frame history
     * intact.
     */
    public void reportLimit() {
        if (this.hasReportedTerminal()) return;
        AppLog.logVerbose(STITCH, TAG, "reportLimit");
        this.stitchLimitReached = true;
        this.reboundPixelFlag = false;
        this.reboundViewFlag = false;
        this.sendEmptyMessage(ScreenshotMessage.REPORT_LIMIT.getCode());
    }

    /**
     * Clears the matching rebound flag, so a real scroll between two bottom reports makes the next
     * reportBottom() count as a first rebound again.
     */
    public void reportScroll(boolean bottom) {
        AppLog.logVerbose(STITCH, TAG, "reportScroll : " + bottom);
        this.setReboundState(bottom, false);
    }

    /**
     * All three keys must be present; if one is missing, the stored values stay as they were and
     * the first missing key is logged. Converted values fall back to 1.0, 0 and 0, and all three
     * are written under the lock together with hasTrimData.
     */
    public void saveTrimData(ConcurrentBundle bundle) {
        if (bundle == null) {
            AppLog.logVerbose(STATE, TAG, "saveTrimData : extra is null");
            return;
        }
        Object scaleObj = bundle.get("TrimScale");
        if (scaleObj != null) {
            float scaleValue = ShotUtils.asFloat(scaleObj, 1.0F);
            Object topObj = bundle.get("TrimTop");
            if (topObj != null) {
                int topValue = ShotUtils.asInt(topObj, 0);
                Object heightObj = bundle.get("TrimHeight");
                if (heightObj != null) {
                    int heightValue = ShotUtils.asInt(heightObj, 0);
                    try {
                        this.trimLock.lock();
                        this.trimScale = scaleValue;
                        this.trimTop = topValue;
                        this.trimHeight = heightValue;
                        this.hasTrimData = true;
                        AppLog.logVerbose(STATE, TAG, "saveTrimData : mHasTrimData=" + this.hasTrimData);
                    } finally {
                        this.trimLock.unlock();
                    }
                } else {
                    AppLog.logVerbose(STATE, TAG, "saveTrimData : no trimHeight");
                }
            } else {
                AppLog.logVerbose(STATE, TAG, "saveTrimData : no trimTop");
            }
        } else {
            AppLog.logVerbose(STATE, TAG, "saveTrimData : no trimScale");
        }
    }

    /**
     * Never creates an instance; returns null before the first getInstance() and after
     * onDestroy().
     */
    public static LongshotContext peekInstance() {
        return sInstance;
    }

    public Bitmap getTopBitmap() {
        return this.bitmapTop;
    }

    public void setMoreAllowed(boolean value) {
        this.moreAllowed = value;
    }

    public Bitmap getSecondBitmap() {
        return this.bitmapSecond;
    }

    public void setHideShots(boolean value) {
        this.hideShots = value;
    }

    public void setScrollBackFlag(boolean value) {
        this.scrollBackFlag = value;
    }

    public void setScrollChanged(boolean value) {
        this.scrollChanged = value;
    }

    public void onStopped() {
    }

    public void setCacheRecycling(boolean value) {
        this.cacheRecycling = value;
    }

    public void setScrollBlocked(boolean value) {
        this.scrollBlocked = value;
    }

    public void setLayerValue(int value) {
        this.layerValue = value;
    }

    public void setNestedScroll(boolean value) {
        this.nestedScroll = value;
    }

    public void setTryTopMatched(boolean value) {
        this.tryTopMatched = value;
    }

    public void setTryBottom(boolean value) {
        this.tryBottom = value;
    }

    /**
     * Once a bottom swipe was needed and no try-top swipe has scrolled the content, later scrolls
     * skip the try-top swipe. Both flags are cleared by reset().
     */
    public boolean isTryTopSkipped() {
        return this.tryBottom && !this.tryTopMatched;
    }

    public boolean isInputShowing() {
        return this.inputShowing;
    }

    public void setOverscrollHover(boolean value) {
        this.overscrollHoverFlag = value;
    }

    public boolean isEndRunning() {
        return TaskType.END.isBusy();
    }

    public boolean isFinishing() {
        return this.finishing;
    }

    public boolean isMoreAllowed() {
        return this.moreAllowed;
    }

    public boolean isHideShots() {
        return this.hideShots;
    }

    public boolean isScrollBack() {
        return this.scrollBackFlag;
    }

    public boolean isScrollChanged() {
        return this.scrollChanged;
    }

    public boolean isOverscrollNotified() {
        return this.overscrollNotified;
    }

    /**
     * Hard page cap checked by advanceShot(); shotCount is cleared only by reset().
     */
    public boolean isShotCountReached() {
        return this.shotCount >= LongShotConfig.getInstance().getLongShotPageLimit();
    }

    public boolean isCacheRecycling() {
        return this.cacheRecycling;
    }

    /**
     * Only IDLE and STOP count as inactive; every other state counts as active.
     */
    public boolean isStateActive() {
        switch (this.longshotController.getState()) {
            case IDLE:
            case STOP:
                return false;
            default:
                return true;
        }
    }

    public boolean isScrollBlocked() {
        return this.scrollBlocked;
    }

    public boolean isScrolling() {
        return this.longshotController.getState() == StateType.SCROLL;
    }

    public void clearOverscrollNotified() {
        this.overscrollNotified = false;
    }

    public boolean isStitchAtBottom() {
        return this.stitchAtBottom;
    }

    public boolean isStitchError() {
        return this.stitchError;
    }

    public boolean isStitchLimit() {
        return this.stitchLimitReached;
    }

    public ShotQueue getTaskQueue() {
        return this.taskQueue;
    }

    @Override
    public String getClassName() {
        return "LongshotContext";
    }

    public ScrollState getViewport() {
        return this.viewport;
    }

    public boolean isTopChanged() {
        return this.topChanged;
    }

    public boolean isNestedScroll() {
        return this.nestedScroll;
    }

    /**
     * True from quit() until init() clears it.
     */
    @Override
    public boolean isQuiting() {
        return this.quitting;
    }

    public ShotQueue getResultQueue() {
        return this.resultQueue;
    }

    public boolean isOverscrollHover() {
        return this.overscrollHoverFlag;
    }

    public ProcessMonitor getProcessMonitor() {
        return this.processMonitor;
    }

    public int getLayerValue() {
        return this.layerValue;
    }

    public ShotHistory getFrameListener() {
        return this.frameListener;
    }

    public int getShotCount() {
        return this.shotCount;
    }

    /**
     * Returns 0 when no compatible helper is available.
     */
    public int getSurfaceLayer() {
        OplusScreenshotCompatible compatible = getCompatible();
        return compatible != null ? compatible.getLongshotSurfaceLayer() : 0;
    }

    public Bitmap getBitmapThird() {
        return this.bitmapThird;
    }

    public Bitmap getBitmapFourth() {
        return this.bitmapFourth;
    }

    /**
     * Must be set to true before quit(), which throws otherwise.
     */
    public void setStopping(boolean value) {
        this.stopping = value;
    }

    public Bitmap getBitmapSeventh() {
        return this.bitmapSeventh;
    }

    /**
     * Forwards the caller's bundle unchanged with REPORT_QUIT.
     */
    public void reportQuit(ConcurrentBundle bundle) {
        this.sendMessage(ScreenshotMessage.REPORT_QUIT.getCode(), bundle);
    }

    public Bitmap getBitmapEighth() {
        return this.bitmapEighth;
    }

    public void reportStop() {
        this.sendEmptyMessage(ScreenshotMessage.REPORT_STOP.getCode());
    }

    public Bitmap getBitmapFifth() {
        return this.bitmapFifth;
    }

    public void setInputShowing(boolean value) {
        this.inputShowing = value;
    }

    public Bitmap getBitmapSixth() {
        return this.bitmapSixth;
    }

    /**
     * Must be set to true before finish(), which throws otherwise.
     */
    public void setFinishAllowed(boolean value) {
        this.finishAllowed = value;
    }
}
