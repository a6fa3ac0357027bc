/*
 * Base for screenshot components that reach system services, shared data, sounds and reference
 * counts through a SharedContext looked up by class name. initialize must run before the accessors
 * are useful: it fetches the SharedContext, optionally takes a reference, then runs onCreate.
 * Until then mShared is null, and each accessor logs through printError and returns null, false or
 * 0. recycle runs onDestroy and then releases the SharedContext for this class name. Messages are
 * built here and posted through AppThreads.MAIN via overridable hooks, and services are started
 * with explicit intents.
 */
package com.coloros.screenshot.common.core;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.Service;
import android.app.StatusBarManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.WindowManager;

import com.coloros.screenshot.service.CommitService;
import com.coloros.screenshot.service.GlobalService;
import com.coloros.screenshot.service.NotificationService;
import com.coloros.screenshot.service.SaveLongService;
import com.coloros.screenshot.service.SaveScreenService;
import com.coloros.screenshot.ui.toast.QuickToast;
import com.oplus.screenshot.OplusScreenshotCompatible;
import com.oplus.screenshot.OplusScreenshotManager;

import app.cache.EventDispatcher;
import app.cache.TrimCache;
import app.feature.FeatureFlag;
import app.log.AppLog;
import app.log.LogGroup;
import app.log.NameProvider;
import app.log.ShotUtils;
import app.longshot3.LongshotConfigKey;
import app.longshot3.LongshotSceneManager;
import state.StateEventHandler;
import statistics.EventParams;
import statistics.EventRecorder;
import statistics.EventType;
import app.shot.system.NavigationBarController;
import app.shot.system.ProcessMemory;
import app.shot.system.ShortcutsPanel;
import app.shot.system.SysEnvironment;
import thread.AppThreads;
import app.thread.EventListener;

public abstract class ScreenshotComponent implements NameProvider {

    /**
     * This is an instance field rather than static, so each subclass's getClassName() produces its
     * own tag.
     */
    protected final String TAG = "[TalnoRen]" + AppLog.padTag(getClassName());

    private static final String ON_CREATE = "onCreate";

    private static final String ON_DESTROY = "onDestroy";

    /**
     * When true, initialize takes a SharedContext reference under this class name right after
     * fetching the instance.
     */
    private final boolean mInitRef;

    /**
     * Holds the ON_CREATE and ON_DESTROY keys. The base onCreate and onDestroy call suppressKey on
     * their key, and initialize and recycle call emitKey right after invoking those methods.
     */
    private final LogGroup mSuperChecks;

    /**
     * Null until initialize. Every delegating method below checks it and otherwise falls back to
     * printError plus a default value.
     */
    private SharedContext mShared = null;

    /**
     * Read by isLandscape and, through it, getScreenOrientation. Nothing in this class assigns it
     * after construction.
     */
    protected boolean mIsLandscape = false;

    /**
     * This Rect is final and is changed in place by setWindowInsets, so getWindowInsets always
     * returns this same object. A caller that mutates the returned Rect changes the stored insets.
     */
    protected final Rect mWindowInsets = new Rect();

    /**
     * Registers both lifecycle keys up front, so the emitKey calls in initialize and recycle
     * always find them.
     */
    public ScreenshotComponent(Context context, boolean initRef) {
        AppLog.logVerbose(AppLog.LogCategory.CONTEXT, TAG, "new");

        mInitRef = initRef;
        mSuperChecks = new LogGroup(getClassName());
        mSuperChecks.register(ON_CREATE);
        mSuperChecks.register(ON_DESTROY);
    }

    /**
     * The default returns false for any state. Only an override can make a component accept a
     * change.
     */
    public boolean changeState(StateEventHandler state) {
        return false;
    }

    /**
     * Builds an explicit intent that carries the action and optional extras for the given service
     * class. The result is true only when a context exists and startService returned a non-null
     * ComponentName. Before initialize it returns false without starting anything.
     */
    private boolean startService(String action, Bundle param, Class<? extends Service> service) {
        boolean result = false;
        Context ctx = getContext();
        if(ctx != null) {
            Intent setIntent = new Intent(action);
            setIntent.setClass(ctx, service);
            if (param != null) {
                setIntent.putExtras(param);
            }
            ComponentName componentName = ctx.startService(setIntent);
            AppLog.logVerbose(AppLog.LogCategory.CONTEXT, TAG, "startService " + service + " : " + setIntent);
            result = (componentName != null);
        }
        return result;
    }

    /**
     * Does nothing before initialize, because getAudioManager returns null then.
     */
    public final void adjustVolume(int direction) {
        AudioManager audioManager = getAudioManager();
        if (audioManager != null) {
            // play sound, adjusted from a key press
            audioManager.adjustSuggestedStreamVolume(direction, AudioManager.USE_DEFAULT_STREAM_TYPE, 4100);
        }
    }

    /**
     * ShotUtils.shouldTrimTop decides whether the three cache methods act on TrimCache or on
     * EventDispatcher. The answer must stay the same between increase and release calls, or the
     * counts land in different caches.
     */
    public final void cacheDestroy() {
        if (ShotUtils.shouldTrimTop()) {
            TrimCache.releaseAll();
        } else {
            EventDispatcher.releaseAll();
        }
    }

    public final void cacheIncreaseRef() {
        if (ShotUtils.shouldTrimTop()) {
            TrimCache.getInstance().increaseRef();
        } else {
            EventDispatcher.getInstance().increaseRef();
        }
    }

    public final void cacheRelease() {
        if (ShotUtils.shouldTrimTop()) {
            TrimCache.releaseIfUnused();
        } else {
            EventDispatcher.releaseIfUnused();
        }
    }

    /**
     * Forwards the action to SharedContext.onDisplayChange. setHypnusAction below forwards to
     * vibrate instead.
     */
    public void clearHypnusAction(int action) {
        if (mShared != null) {
            mShared.onDisplayChange(action);
        } else {
            printError("clearHypnusAction");
        }
    }

    /**
     * Gated by the COLLAPSE_STATUS_PANELS flag. With the flag off, nothing is logged or collapsed.
     */
    public void collapseStatusPanels() {
        if (FeatureFlag.COLLAPSE_STATUS_PANELS.isEnabled()) {
            AppLog.logVerbose(AppLog.LogCategory.STATE, TAG, "collapseStatusPanels");
            StatusBarManager statusBarManager = getStatusBarManager();
            if (statusBarManager != null) {
                statusBarManager.collapsePanels();
            }
        }
    }

    /**
     * References are keyed by getClassName, the same key initialize uses for its optional
     * increaseRef. Each decrease here should therefore match an earlier increase from this class.
     */
    public final void decreaseRef() {
        if (mShared != null) {
            mShared.decreaseRef(getClassName());
        } else {
            printError("decreaseRef");
        }
    }

    /**
     * The getters from here on share one pattern: delegate to mShared, or log through printError
     * and return null when initialize has not run.
     */
    public ActivityManager getActivityManager() {
        if (mShared != null) {
            return mShared.getActivityManager();
        }
        printError("getActivityManager");
        return null;
    }

    public AudioManager getAudioManager() {
        if (mShared != null) {
            return mShared.getAudioManager();
        }
        printError("getAudioManager");
        return null;
    }

    public OplusScreenshotCompatible getCompatible() {
        if (mShared != null) {
            return mShared.getCompatible();
        }
        printError("getCompatible");
        return null;
    }

    public final Rect getContentFrame() {
        if (mShared != null) {
            return mShared.getContentFrame();
        }
        printError("getContentFrame");
        return null;
    }

    /**
     * Takes the resolver from the SysEnvironment's context rather than from getContext. It returns
     * null whenever mShared is unset.
     */
    public final ContentResolver getContentResolver() {
        SysEnvironment environment = getEnvironment();
        return (environment != null ? environment.getContext().getContentResolver() : null);
    }

    public Context getContext() {
        if (mShared != null) {
            return mShared.getContext();
        }
        printError("getContext");
        return null;
    }

    public final SysEnvironment getEnvironment() {
        if (mShared != null) {
            return mShared.getUserHelper();
        }
        printError("getEnvironment");
        return null;
    }

    public EventRecorder getEventSession() {
        if (mShared != null) {
            return mShared.getContextHelper();
        }
        printError("getEventSession");
        return null;
    }

    /**
     * Returns the process-wide AppThreads.MAIN whether or not initialize has run.
     */
    public EventListener getMainThread() {
        return AppThreads.MAIN;
    }

    public KeyguardManager getKeyguardManager() {
        if (mShared != null) {
            return mShared.getKeyguardManager();
        }
        printError("getKeyguardManager");
        return null;
    }

    public NavigationBarController getNavigationBar() {
        if (mShared != null) {
            return mShared.getScreenshotHelper();
        }
        printError("getNavigationBar");
        return null;
    }

    /**
     * Returns 0 when displayed is false or shared data is missing. Otherwise it returns the stored
     * height: with displayed=true and a stored value of 126, the result is 126. getStatusbarHeight
     * follows the same rule.
     */
    public final int getNavigationbarHeight(boolean displayed) {
        int height = 0;
        SharedData shared = getSharedData();
        if (shared != null && displayed) {
            height = shared.getNavigationbarHeight();
        }

        return height;
    }

    public NotificationManager getNotificationManager() {
        if (mShared != null) {
            return mShared.getNotificationManager();
        }
        printError("getNotificationManager");
        return null;
    }

    public PackageManager getPackageManager() {
        if (mShared != null) {
            return mShared.getPackageManager();
        }
        printError("getPackageManager");
        return null;
    }

    public final String getPackageName() {
        Context ctx = getContext();
        String packageName = null;
        if (ctx != null) {
            packageName = ctx.getPackageName();
        }

        return packageName;
    }

    public PowerManager getPowerManager() {
        if (mShared != null) {
            return mShared.getPowerManager();
        }
        printError("getPowerManager");
        return null;
    }

    public ProcessMemory getProcessMemory() {
        if (mShared != null) {
            return mShared.getTaskHelper();
        }
        printError("getProcessMemory");
        return null;
    }

    public QuickToast getQuickToast() {
        if (mShared != null) {
            return mShared.getQuickToast();
        }
        printError("getShortcutsPanel");
        return null;
    }

    public Resources getResources() {
        if (mShared != null) {
            return mShared.getResources();
        }
        printError("getResources");
        return null;
    }

    /**
     * Maps the landscape flag and the rotation to an ActivityInfo constant. Landscape at
     * ROTATION_90 gives LANDSCAPE, landscape at any other rotation (for example ROTATION_270)
     * gives SENSOR_LANDSCAPE, and portrait gives SENSOR whatever the rotation.
     */
    public int getScreenOrientation() {
        int screenOrientation;
        if(isLandscape()) {
            if(Surface.ROTATION_90 == getScreenRotation()) {
                screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            } else {
                screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
            }
        } else {
            screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
        }
        return screenOrientation;
    }

    /**
     * Queries the Display on every call instead of caching the rotation. It falls back to
     * ROTATION_0 when shared data is missing.
     */
    public int getScreenRotation() {
        int rotation = Surface.ROTATION_0;
        SharedData shared = getSharedData();
        if(shared != null) {
            rotation = shared.getDisplay().getRotation();
        }

        return rotation;
    }

    public OplusScreenshotManager getScreenshotManager() {
        if (mShared != null) {
            return mShared.getScreenshotManager();
        }
        printError("getScreenshotManager");
        return null;
    }

    public final SharedData getSharedData() {
        if (mShared != null) {
            return mShared.getSharedData();
        }
        printError("getSharedData");
        return null;
    }

    public ShortcutsPanel getShortcutsPanel() {
        if (mShared != null) {
            return mShared.getCaptureHelper();
        }
        printError("getShortcutsPanel");
        return null;
    }

    public StatusBarManager getStatusBarManager() {
        if (mShared != null) {
            return mShared.getStatusBarManager();
        }
        printError("getStatusBarManager");
        return null;
    }

    public final int getStatusbarHeight(boolean displayed) {
        int height = 0;
        SharedData shared = getSharedData();
        if (shared != null && displayed) {
            height = shared.getStatusbarHeight();
        }

        return height;
    }

    public TelephonyManager getTelephonyManager() {
        if (mShared != null) {
            return mShared.getTelephonyManager();
        }
        printError("getTelephonyManager");
        return null;
    }

    public WindowManager getWindowManager() {
        if (mShared != null) {
            return mShared.getWindowManager();
        }
        printError("getWindowManager");
        return null;
    }

    public Rect getWindowInsets() {
        return mWindowInsets;
    }

    /**
     * Reads a flag stored in SharedContext by setHasVolume. Before initialize it reports false.
     */
    public final boolean hasVolume() {
        boolean volume = false;
        if (mShared != null) {
            volume = mShared.isHasVolume();
        } else {
            printError("hasVolume");
        }

        return volume;
    }

    /**
     * Acts only when the CALL_DISP_NAVIGATIONBAR flag is on and the keyguard is showing and not
     * occluded. showNavigationBar checks the same flag but has no keyguard condition.
     */
    public void hideNavigationBar() {
        if (FeatureFlag.CALL_DISP_NAVIGATIONBAR.isEnabled()) {
            OplusScreenshotCompatible compatible = getCompatible();
            if (compatible.isKeyguardShowingAndNotOccluded()) {
                NavigationBarController navigationBar = getNavigationBar();
                if (navigationBar != null) {
                    navigationBar.showNavigationBar2(false);
                }
            }
        }
    }

    /**
     * Cancels the same QuickToast instance that showPrompt shows.
     */
    public void hidePrompt() {
        QuickToast toast = getQuickToast();
        if (toast != null) {
            AppLog.logVerbose(AppLog.LogCategory.TOAST, TAG, "hideToast : " + toast.getText());
            toast.cancel();
        }
    }

    public final void increaseRef() {
        if (mShared != null) {
            mShared.increaseRef(getClassName());
        } else {
            printError("increaseRef");
        }
    }

    /**
     * mShared is assigned before onCreate runs, so subclass onCreate code can already use every
     * accessor. Calling initialize again fetches the instance again and, when mInitRef is true,
     * takes a second reference under the same class name.
     */
    public final void initialize(final Context context) {
        String className = getClassName();
        SharedContext shared = mShared = SharedContext.getInstance(context, className);
        if(mInitRef) {
            shared.increaseRef(className);
        }
        onCreate(context);
        mSuperChecks.emitKey(ON_CREATE);
    }

    /**
     * BaseController.changeState checks this and refuses every transition while it returns true.
     */
    public abstract boolean isQuiting();

    public final boolean isAccessibilityServiceEnabled(String suffix) {
        boolean enabled = false;
        if (mShared != null) {
            enabled = mShared.isAccessibilityServiceEnabled(suffix);
        } else {
            printError("isAccessibilityServiceEnabled");
        }

        return enabled;
    }

    public boolean isLandscape() {
        return mIsLandscape;
    }

    public final boolean isDeviceProvisioned() {
        boolean provisioned = false;
        if (mShared != null) {
            provisioned = mShared.isDeviceProvisioned();
        } else {
            printError("isDeviceProvisioned");
        }

        return provisioned;
    }

    public final boolean isNavigationBarForceImmersive() {
        boolean hide = false;
        if (mShared != null) {
            hide = mShared.isNavBarImmersive();
        } else {
            printError("isNavigationBarHide");
        }

        return hide;
    }

    public final boolean isNavigationBarHide() {
        boolean hide = false;
        if (mShared != null) {
            hide = mShared.isManualHideNavBar();
        } else {
            printError("isNavigationBarHide");
        }

        return hide;
    }

    /**
     * Takes its answer from hasMainKeys, so a device that reports main keys counts as having no
     * navigation bar.
     */
    public final boolean isNavigationBarNone() {
        boolean none = false;
        if (mShared != null) {
            none = mShared.hasMainKeys();
        } else {
            printError("isNavigationBarNone");
        }

        return none;
    }

    /**
     * True only when the bar is not manually hidden, is not "none", and the compatibility layer
     * reports it as visible. Before initialize it returns false.
     */
    public final boolean isNavigationBarVisible() {
        boolean visible = false;
        if (!isNavigationBarHide() && !isNavigationBarNone()) {
            OplusScreenshotCompatible compatible = getCompatible();
            if (compatible != null) {
                visible = compatible.isNavigationBarVisible();
            }
        }

        return visible;
    }

    public final boolean isSoundReady() {
        boolean ready = false;
        if (mShared != null) {
            ready = mShared.isSoundReady();
        } else {
            printError("isSoundReady");
        }

        return ready;
    }

    public final boolean isStatusBarVisible() {
        return false;
    }

    /**
     * Shorthand that passes true to isUnsupported(boolean).
     */
    public final boolean isUnsupported() {
        return isUnsupported(true);
    }

    /**
     * A subclass override that calls super marks the ON_CREATE key through suppressKey before
     * initialize emits it. onDestroy does the same for ON_DESTROY before recycle emits that key.
     */
    protected void onCreate(Context context) {
        mSuperChecks.suppressKey(ON_CREATE);
    }

    protected void onDestroy() {
        mSuperChecks.suppressKey(ON_DESTROY);
    }

    /**
     * Overridable hooks. removeMessage and every int-based send method route through these, while
     * sendMessage(Message) skips onSendMessage and posts through getMainThread directly.
     */
    protected void onRemoveMessage(int what) {
        AppThreads.MAIN.onStatus(what);
    }

    protected void onSendMessage(Message msg, long delay) {
        AppThreads.MAIN.onMessage(msg, delay);
    }

    /**
     * Loads the shared sounds. The ready flag that isSoundReady reads is stored separately through
     * setSoundReady.
     */
    public final void loadSound() {
        if (mShared != null) {
            mShared.initSound();
        } else {
            printError("loadSound");
        }
    }

    /**
     * Note the naming: this bubble variant calls SharedContext.playSound, while this class's
     * playSound below plays the capture sound.
     */
    public final void playBubbleSound() {
        if (mShared != null) {
            mShared.playSound();
        } else {
            printError("play bubble Sound");
        }
    }

    public final void playDeleteSound() {
        if (mShared != null) {
            mShared.playDeleteSound();
        } else {
            printError("play delete Sound");
        }
    }

    public final void playForceSound() {
        if (mShared != null) {
            mShared.playForceSound();
        } else {
            printError("playForceSound");
        }
    }

    public final void playSound() {
        if (mShared != null) {
            mShared.playCaptureSound();
        } else {
            printError("playSound");
        }
    }

    /**
     * onDestroy runs before release, so subclass teardown can still reach shared services. release
     * does not clear mShared, so the accessors keep returning the same SharedContext afterwards.
     */
    public final void recycle() {
        AppLog.logVerbose(AppLog.LogCategory.CONTEXT, TAG, "recycle");
        onDestroy();
        mSuperChecks.emitKey(ON_DESTROY);

        release();
    }

    public void releaseCapture() {

    }

    /**
     * Recycles by class name through the static SharedContext.recycle rather than through the held
     * instance.
     */
    public final void release() {
        if (mShared != null) {
            SharedContext.recycle(getClassName());
        } else {
            printError("release");
        }
    }

    public final void releaseSound() {
        if (mShared != null) {
            mShared.releaseSound();
        } else {
            printError("releaseSound");
        }
    }

    /**
     * Passes a receiver permission, so only receivers holding that permission get the intent.
     * Before initialize the broadcast is silently skipped.
     */
    public final void sendBroadcast(Intent intent) {
        Context ctx = getContext();
        if (ctx != null) {
            ctx.sendBroadcast(intent, "oppo.permission.OPPO_COMPONENT_SAFE");
        }
    }

    public final void removeMessage(int what) {
        onRemoveMessage(what);
    }

    public final void sendEmptyMessage(int what) {
        sendEmptyMessageDelayed(what, 0L);
    }

    public final void sendEmptyMessageDelayed(int what, long delay) {
        sendMessageDelayed(what, null, delay);
    }

    /**
     * Because this bypasses onSendMessage, a subclass override of that hook does not see messages
     * sent this way.
     */
    public final void sendMessage(Message msg) {
        getMainThread().onMessage(msg, 0L);
    }

    public final void sendMessage(int what, Object obj) {
        sendMessageDelayed(what, obj, 0L);
    }

    /**
     * Takes a pooled Message from Message.obtain, fills in what and obj, and hands it to
     * onSendMessage. Every int-based send method ends here. For example, sendEmptyMessage(5)
     * becomes what=5, obj=null, delay=0.
     */
    public final void sendMessageDelayed(int what, Object obj, long delay) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj;
        onSendMessage(msg, delay);
    }

    /**
     * The value is read back through getContentFrame. Before initialize the rect is not stored,
     * and only an error is logged.
     */
    public final void setContentFrame(final Rect rect) {
        if (mShared != null) {
            mShared.setContentFrame(rect);
        } else {
            printError("setContentFrame");
        }
    }

    public final void setHasVolume(boolean hasVolume) {
        if (mShared != null) {
            mShared.setHasVolume(hasVolume);
        } else {
            printError("setHasVolume");
        }
    }

    /**
     * Forwards the action to SharedContext.vibrate, the counterpart of clearHypnusAction.
     */
    public void setHypnusAction(int action) {
        if (mShared != null) {
            mShared.vibrate(action);
        } else {
            printError("setHypnusAction");
        }
    }

    /**
     * Gated by the HIDE_SHORTCUT_PANEL flag. The state is passed on as the panel's visibility, so
     * false hides the panel.
     */
    public final void setShortcutsPanelState(boolean state) {
        if (FeatureFlag.HIDE_SHORTCUT_PANEL.isEnabled()) {
            ShortcutsPanel panel = getShortcutsPanel();
            if (panel != null) {
                panel.setVisible(state);
            }
        }
    }

    public final void setSoundReady(boolean ready) {
        if (mShared != null) {
            mShared.setSoundReady(ready);
        } else {
            printError("setSoundReady");
        }
    }

    /**
     * Copies the values into the existing Rect instead of keeping the caller's object, and null
     * resets it to an empty rect.
     */
    public void setWindowInsets(Rect rect) {
        if (rect == null) {
            mWindowInsets.setEmpty();
        } else {
            mWindowInsets.set(rect);
        }
    }

    /**
     * A menu id that is not found is ignored. Visibility is set whenever the item exists, but the
     * condensed title is set from the prompt string resource only when Resources is available.
     */
    public void showMenuItem(Menu menu, int menuId, boolean visible, int prompt) {
        MenuItem item = menu.findItem(menuId);
        if (item != null) {
            item.setVisible(visible);
            Resources res = getResources();
            if (res != null) {
                item.setTitleCondensed(res.getText(prompt, null));
            }
        }
    }

    public void showNavigationBar() {
        if (FeatureFlag.CALL_DISP_NAVIGATIONBAR.isEnabled()) {
            NavigationBarController navigationBar = getNavigationBar();
            if (navigationBar != null) {
                navigationBar.showNavigationBar2(true);
            }
        }
    }

    /**
     * Shows the text with a duration argument of 2000. Whether or not a toast existed, it then
     * records a LONGSHOT event with Disabled set to "true" when an event session is available.
     */
    public void showPrompt(CharSequence text) {
        QuickToast toast = getQuickToast();
        if (toast != null) {
            AppLog.logVerbose(AppLog.LogCategory.TOAST, TAG, "showToast : " + text);
            toast.show(text, 2000);
        }

        EventRecorder session = getEventSession();
        if (session != null) {
            EventParams dimm = new EventParams();
            dimm.put("Disabled", "true");
            session.addEvent(EventType.LONGSHOT, dimm);
        }
    }

    public final boolean startCommitService(String action, Bundle param) {
        return startService(action, param, CommitService.class);
    }

    public final boolean startGlobalService(String action, Bundle param) {
        return startService(action, param, GlobalService.class);
    }

    /**
     * When FLOAT_CAPTURE is on, the && short-circuits and the result is false without the service
     * being started.
     */
    public final boolean startNotifyService(String action, Bundle param) {
        return (!FeatureFlag.FLOAT_CAPTURE.isEnabled()) && startService(action, param, NotificationService.class);
    }

    /**
     * The longshot flag selects SaveLongService; otherwise SaveScreenService is started.
     */
    public final boolean startSaveService(String action, Bundle param, boolean longshot) {
        return startService(action, param, (longshot ? SaveLongService.class : SaveScreenService.class));
    }

    /**
     * Returns the negation of LongshotSceneManager's SUPPORTED lookup, which is called with true
     * and this argument as its last two parameters.
     */
    public final boolean isUnsupported(boolean unsupported) {
        return !LongshotSceneManager.getInstance().getBooleanWithDefault(LongshotConfigKey.SUPPORTED, true, unsupported);
    }

    private void printError(String value) {
        AppLog.logError(AppLog.LogCategory.CONTEXT, TAG, "mShared null : " + value);
    }

}
