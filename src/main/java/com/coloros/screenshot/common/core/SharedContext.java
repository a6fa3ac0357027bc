/*
 * Holds one process-wide SharedContext that bundles the Android system services, several helper
 * objects, a SoundPlayer and a SharedData for the current screenshot flow. getInstance builds it
 * lazily with double-checked locking on the class. Holders that share it raise refCount with
 * increaseRef. recycle either lowers that count or, once it is at one or below, releases sound and
 * the long-shot callback and drops the singleton, so the next getInstance builds a fresh one. The
 * play methods check call state and ringer mode before playing, and several navigation and
 * provisioning flags are read straight from Settings.
 */
package com.coloros.screenshot.common.core;

import app.sound.SoundPlayer;
import app.sound.SoundPlayerFactory;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.StatusBarManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.PowerManager;
import android.os.UserManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;

import app.log.AppLog;
import app.log.AppLog.LogCategory;
import app.log.ShotUtils;
import app.log.SoundCaptureHelper;
import app.shot.system.NavigationBarController;
import app.shot.system.ProcessMemory;
import app.shot.system.ShortcutsPanel;
import app.shot.system.SysEnvironment;

import com.coloros.screenshot.ui.toast.QuickToast;
import com.oplus.screenshot.OplusScreenshotCompatible;
import com.oplus.screenshot.OplusScreenshotManager;

import screenshot.longshot.LongshotHolder;
import statistics.EventRecorder;
import app.orms.VibratorHelper;

/**
 * SharedContext
 * 封装了 Context ，用于保存当前截屏流程所需的上下文
 **/
public final class SharedContext {
    private static final String TAG = "[TalnoRen]" + AppLog.padTag("SharedContext");
    /**
     * Declared volatile so that the unlocked first null check in getInstance and recycle sees a
     * fully constructed instance published by another thread.
     */
    private static volatile SharedContext sInstance = null;
    private final String sessionId;
    private final SharedData sharedData = new SharedData();
    private final Context context;
    private final Resources resources;
    private final NavigationBarController screenshotHelper;
    private final ShortcutsPanel captureHelper;
    private final ProcessMemory taskHelper;
    private final EventRecorder contextHelper;
    private final SysEnvironment userHelper;
    private final ActivityManager activityManager;
    private final AudioManager audioManager;
    private final KeyguardManager keyguardManager;
    private final NotificationManager notificationManager;
    private final QuickToast quickToast;
    private final OplusScreenshotCompatible compatible;
    private final OplusScreenshotManager screenshotManager;
    private final PackageManager packageManager;
    private final PowerManager powerManager;
    private final StatusBarManager statusBarManager;
    private final TelephonyManager telephonyManager;
    private final UserManager userManager;
    private final WindowManager windowManager;
    private final VibratorHelper vibratorHelper;
    /**
     * Assigned by initSound from the constructor; each play method still checks it for null and
     * only logs when it is missing.
     */
    private SoundPlayer soundPlayer = null;
    /**
     * Counts holders registered through increaseRef. getInstance does not change it, so an
     * instance obtained without increaseRef stays at 0 and the first recycle releases it.
     */
    private int refCount = 0;

    /**
     * 构造函数
     *
     * @param context   保存上下文
     * @param sessionId 访问上下文标识
     */
    @SuppressLint("WrongConstant")
    private SharedContext(Context context, String sessionId) {
        // Assignments run in dependency order: compatible before the two helpers built from it,
        // windowManager before QuickToast, activityManager before ProcessMemory and userManager
        // before SysEnvironment. initSound comes last because it needs context and the sharedData
        // field, which is already initialized before the constructor body runs.
        this.sessionId = sessionId;
        this.context = context;
        this.resources = context.getResources();
        this.compatible = new OplusScreenshotCompatible(context);
        // Looked up by a vendor service name. getSystemService returns null for a name with no
        // registered service, so this field can be null where that service is absent.
        this.screenshotManager = (OplusScreenshotManager) context.getSystemService("color_screenshot");
        this.activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.packageManager = context.getPackageManager();
        this.powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        this.statusBarManager = (StatusBarManager) context.getSystemService("statusbar");
        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        this.userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.screenshotHelper = new NavigationBarController(compatible);
        this.captureHelper = new ShortcutsPanel(compatible);
        this.quickToast = new QuickToast(context, windowManager);
        this.taskHelper = new ProcessMemory(context, activityManager);
        this.contextHelper = new EventRecorder(context);
        this.userHelper = new SysEnvironment(context, userManager);
        this.vibratorHelper = VibratorHelper.getInstance();
        // Preloads camera app data in the SoundCaptureHelper singleton each time a new
        // SharedContext is built.
        SoundCaptureHelper.getInstance().loadCameraApps(context);
        initSound();
    }

    /**
     * 释放对象
     *
     * @param key 访问上下文标识
     */
    public static void recycle(String key) {
        // Double-checked the same way as getInstance. For example, after two increaseRef calls
        // refCount is 2, so the first recycle lowers it to 1 and keeps the instance; the second
        // sees 1, calls release and clears sInstance. The key is used only in decreaseRef's log
        // line.
        if (sInstance != null) {
            synchronized (SharedContext.class) {
                if (sInstance != null) {
                    if (sInstance.refCount > 1) {
                        sInstance.decreaseRef(key);
                    } else {
                        AppLog.logVerbose(LogCategory.SINGLE, TAG, "recycle");
                        sInstance.release();
                        sInstance = null;
                    }
                }
            }
        }
    }

    /**
     * 获取已创建的 SharedContext 实例
     *
     * @return SharedContext
     */
    public static SharedContext peekInstance() {
        // Returns null before the first getInstance or after the last recycle; unlike getInstance
        // it never creates an instance.
        return sInstance;
    }

    /**
     * 获取 SharedContext 实例，没有则创建
     *
     * @param context   保存上下文
     * @param sessionId 访问上下文标识
     * @return SharedContext
     */
    public static SharedContext getInstance(Context context, String sessionId) {
        // The outer check skips the lock once the instance exists; the inner one stops two threads
        // that both passed the outer check from each constructing one. After creation the
        // arguments are ignored, so a later caller with another context or sessionId gets the
        // first caller's instance. refCount is not touched.
        if (sInstance == null) {
            synchronized (SharedContext.class) {
                if (sInstance == null) {
                    sInstance = new SharedContext(context, sessionId);
                }
            }
        }
        return sInstance;
    }

    /**
     * 是否配置了实体按键（qemu.hw.mainkeys）
     *
     * @return true-已配置 false 未配置
     */
    public boolean hasMainKeys() {
        String mainKeys = "qemu.hw.mainkeys";
        boolean keys = ShotUtils.getBoolProperty(mainKeys);
        return keys;
    }

    /**
     * 是否静音状态
     *
     * @return true-静音，false-未静音
     */
    private boolean isSilent() {
        // Starts as silent and becomes not silent only when no call is off-hook and the ringer
        // mode is neither vibrate nor silent. Example: a normal ringer during an active call still
        // returns true, and vibrate mode with no call also returns true.
        boolean silentMode = true;
        if (getTelephonyManager().getCallState() != TelephonyManager.CALL_STATE_OFFHOOK) {
            int mode = getAudioManager().getRingerMode();
            if (mode != AudioManager.RINGER_MODE_VIBRATE && mode != AudioManager.RINGER_MODE_SILENT) {
                silentMode = false;
            }
        }
        return silentMode;
    }

    /**
     * 设备震动
     *
     * @param type 震动类型
     */
    public void vibrate(int type) {
        vibratorHelper.applyScreenshotAction(2000);
    }

    /**
     * 引用计数 +1
     *
     * @param key 访问上下文标识
     */
    public void increaseRef(String key) {
        // Each increaseRef pairs with one recycle: with two increases, the first recycle only
        // decrements and the second releases.
        this.refCount++;
        AppLog.logVerbose(LogCategory.SINGLE, TAG, key + " : increaseRef=" + this.refCount);
    }

    /**
     * 引用计数 -1
     *
     * @param key 访问上下文标识
     */
    public void decreaseRef(String key) {
        // recycle calls this only while the count is above 1, so through that path it never drops
        // below 1; only a direct call can take it lower.
        this.refCount--;
        AppLog.logVerbose(LogCategory.SINGLE, TAG, key + " : decreaseRef=" + this.refCount);
    }

    /**
     * 是否开启删除音效
     *
     * @return true-开启
     */
    private boolean isGlobalDeleteSoundOn() {
        final String globalDeleteSound = "global_delete_sound";
        // A missing setting defaults to 1, so the delete sound counts as on unless the secure
        // setting is stored as 0.
        return Settings.Secure.getInt(context.getContentResolver(), globalDeleteSound, 1) != 0;
    }

    /**
     * display 状态改变
     *
     * @param displayId displayId
     */

    public void onDisplayChange(int displayId) {
    }

    /**
     * 初始声音播放器
     */
    public void initSound() {
        // Loads sounds with this instance's SharedData, so sound state lives in the same
        // SharedData that getSharedData hands out.
        soundPlayer = SoundPlayerFactory.create(context);
        soundPlayer.loadSounds(getSharedData());
    }

    /**
     * 播放普通截屏声音
     */
    public void playSound() {
        // The silent check runs first, so during a call or with a vibrate or silent ringer the
        // bubble sound is skipped even when a player exists.
        if (isSilent()) {
            AppLog.logVerbose(LogCategory.SOUND, TAG, "playSound : isSilent");
            return;
        }
        if (soundPlayer != null) {
            AppLog.logVerbose(LogCategory.SOUND, TAG, "playSound : play");
            soundPlayer.playSound("bubble.wav");
        } else {
            AppLog.logVerbose(LogCategory.SOUND, TAG, "playSound : SoundPool is null");
        }
    }

    /**
     * 播放删除声音
     */
    public void playDeleteSound() {
        // Needs both a non-silent state and the global delete-sound setting on; if either check
        // fails it returns before the player is used.
        if (isSilent()) {
            AppLog.logVerbose(LogCategory.SOUND, TAG, "play delete sound : isSilent");
            return;
        }
        if (!isGlobalDeleteSoundOn()) {
            AppLog.logVerbose(LogCategory.SOUND, TAG, "play delete sound : is close");
            return;
        }
        if (soundPlayer != null) {
            AppLog.logVerbose(LogCategory.SOUND, TAG, "play delete sound : play");
            soundPlayer.playSound("global_delete.ogg");
        } else {
            AppLog.logVerbose(LogCategory.SOUND, TAG, "play delete sound : SoundPool is null");
        }
    }

    /**
     * 播放强制声音，不受静音状态影响
     */
    public void playForceSound() {
        // Skips isSilent entirely and uses the player's forced path, so the call state and ringer
        // mode do not gate it.
        if (soundPlayer != null) {
            AppLog.logVerbose(LogCategory.SOUND, TAG, "playForceSound : play");
            soundPlayer.playSoundForce();
        } else {
            AppLog.logVerbose(LogCategory.SOUND, TAG, "playForceSound : ForceSoundPool is null");
        }
    }

    /**
     * 播放抓拍截屏声音
     */
    public void playCaptureSound() {
        // Same gate as playSound but plays capture.ogg; its log lines reuse the playSound labels.
        if (isSilent()) {
            AppLog.logVerbose(LogCategory.SOUND, TAG, "playSound : isSilent");
            return;
        }
        if (soundPlayer != null) {
            AppLog.logVerbose(LogCategory.SOUND, TAG, "playSound : play");
            soundPlayer.playSound("capture.ogg");
        } else {
            AppLog.logVerbose(LogCategory.SOUND, TAG, "playSound : SoundPool is null");
        }
    }

    /**
     * 释放声音播放器
     */
    public void releaseSound() {
        // Called from release when the last reference is recycled.
        if (soundPlayer != null) {
            AppLog.logVerbose(LogCategory.SOUND, TAG, "releaseSound");
            soundPlayer.release();
        }
    }

    /**
     * 释放 SharedContext：清除长截屏回调、释放声音播放器、重置声音状态
     */
    private void release() {
        // Runs only when recycle drops the last reference. It clears the long-shot holder's
        // callback and frees the sound player, then marks sound as neither ready nor initialized,
        // so any code still holding this SharedData sees sound as unavailable.
        LongshotHolder.getInstance().clearCallback();
        releaseSound();
        if (sharedData != null) {
            sharedData.setSoundReady(false);
            sharedData.setSoundInitialized(false);
        }
    }

    /**
     * 判断辅助功能服务是否注册
     *
     * @param serviceName 服务名
     * @return 注册
     */
    public boolean isAccessibilityServiceEnabled(String serviceName) {
        SysEnvironment helper = getUserHelper();
        // Returns false for an empty name or a missing SysEnvironment helper. The helper only
        // gates the check; the value itself comes from Settings.Secure.
        if (TextUtils.isEmpty(serviceName) || helper == null) {
            return false;
        }
        final String string = "enabled_accessibility_services";
        String enabledServices = Settings.Secure.getString(context.getContentResolver(), string);
        if (TextUtils.isEmpty(enabledServices)) {
            return false;
        }
        // A plain substring test on the stored string, so a name such as pkg/.Svc matches wherever
        // it appears in the list, including inside a longer entry.
        return enabledServices.contains(serviceName);
    }

    /**
     * 判断用户是否已执行完设置程序
     *
     * @return 完成
     */
    public boolean isDeviceProvisioned() {
        SysEnvironment utilities = getUserHelper();
        // Without the helper the device is treated as provisioned; otherwise an unset global value
        // defaults to 0, which means not provisioned.
        if (utilities == null) {
            return true;
        }
        final String deviceProvisioned = "device_provisioned";
        return Settings.Global.getInt(context.getContentResolver(), deviceProvisioned, 0) != 0;
    }

    /**
     * 判断导航栏是否隐藏
     *
     * @return 隐藏
     */
    public boolean isNavBarImmersive() {
        SysEnvironment utilities = getUserHelper();
        if (utilities == null) {
            return false;
        }
        final String navBarImmersive = "nav_bar_immersive";
        int navBarValue = 0;
        // getInt without a default throws when the key is absent; the catch leaves 0, so an unset
        // key reads as not immersive. Only exactly 1 means hidden, so a stored 2 returns false.
        try {
            navBarValue = Settings.Secure.getInt(context.getContentResolver(), navBarImmersive);
        } catch (Settings.SettingNotFoundException e) {
            // 未设置时按 0 处理
        }
        return (navBarValue == 1);
    }

    /**
     * 判断导航栏是否被手动隐藏
     *
     * @return 隐藏
     */
    public boolean isManualHideNavBar() {
        SysEnvironment utilities = getUserHelper();
        if (utilities == null) {
            return false;
        }
        final String manualHideNavBar = "manual_hide_navigationbar";
        int manualValue = 0;
        // Same pattern as isNavBarImmersive: an absent key stays 0 and only the value 1 returns
        // true.
        try {
            manualValue = Settings.Secure.getInt(context.getContentResolver(), manualHideNavBar);
        } catch (Settings.SettingNotFoundException e) {
            // 未设置时按 0 处理
        }
        return (manualValue == 1);
    }

    /**
     * 获取音频是否准备就绪
     *
     * @return 准备就绪
     */
    public boolean isSoundReady() {
        // Forwards to SharedData; this accessor and the ones below fall back to false or null if
        // sharedData is null.
        return (sharedData != null ? sharedData.isSoundReady() : false);
    }

    /**
     * 获取是否有音量键
     *
     * @return 有音量键
     */
    public boolean isHasVolume() {
        return (sharedData != null ? sharedData.isHasVolume() : false);
    }

    /**
     * 获取 ScreenshotFrame 的位置和大小
     *
     * @return 位置和大小
     */
    public Rect getContentFrame() {
        // Returns SharedData's own Rect rather than a copy, so changes a caller makes to it alter
        // the shared frame.
        return (sharedData != null ? sharedData.getContentFrame() : null);
    }

    /**
     * 设置 ScreenshotFrame 的位置和大小
     *
     * @param frameBound 位置和大小
     */
    public void setContentFrame(Rect frameBound) {
        // SharedData copies the coordinates into its own Rect, so later changes to frameBound do
        // not reach it.
        if (sharedData != null) {
            sharedData.setContentFrame(frameBound);
        }
    }

    /**
     * 设置有无音量键
     *
     * @param hasVolume 有音量键
     */
    public void setHasVolume(boolean hasVolume) {
        if (sharedData != null) {
            sharedData.setHasVolume(hasVolume);
        }
    }

    /**
     * 设置声音是否准备就绪
     *
     * @param soundReady 准备就绪
     */
    public void setSoundReady(boolean soundReady) {
        if (sharedData != null) {
            sharedData.setSoundReady(soundReady);
        }
    }

    /**
     * 获取 WindowManager
     *
     * @return WindowManager
     */
    public WindowManager getWindowManager() {
        return windowManager;
    }

    public Context getContext() {
        return context;
    }

    public OplusScreenshotCompatible getCompatible() {
        return compatible;
    }

    /**
     * The same object for this instance's whole life; after recycle, a new getInstance builds a
     * different one.
     */
    public SharedData getSharedData() {
        return sharedData;
    }

    public SysEnvironment getUserHelper() {
        return userHelper;
    }

    public EventRecorder getContextHelper() {
        return contextHelper;
    }

    public KeyguardManager getKeyguardManager() {
        return keyguardManager;
    }

    public ShortcutsPanel getCaptureHelper() {
        return captureHelper;
    }

    public NavigationBarController getScreenshotHelper() {
        return screenshotHelper;
    }

    public AudioManager getAudioManager() {
        return audioManager;
    }

    public NotificationManager getNotificationManager() {
        return notificationManager;
    }

    public PackageManager getPackageManager() {
        return packageManager;
    }

    public PowerManager getPowerManager() {
        return powerManager;
    }

    public Resources getResources() {
        return resources;
    }

    public ActivityManager getActivityManager() {
        return activityManager;
    }

    public ProcessMemory getTaskHelper() {
        return taskHelper;
    }

    public QuickToast getQuickToast() {
        return quickToast;
    }

    public OplusScreenshotManager getScreenshotManager() {
        return screenshotManager;
    }

    public StatusBarManager getStatusBarManager() {
        return statusBarManager;
    }

    public TelephonyManager getTelephonyManager() {
        return telephonyManager;
    }
}
