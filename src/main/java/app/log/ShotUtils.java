/*
 * Static helpers for the screenshot code. They read settings, system properties, feature flags and
 * package data, and unwrap loosely typed values with fallbacks. They also format sizes, colors and
 * key-value pairs for logs, and wrap sleeps and latch waits so interruption is swallowed. The
 * methods share no state except the log tag. A few call each other in chains: describeComponent
 * calls describeCaller, which calls buildCallerTag to resolve the Binder caller's pid and uid into
 * a process name and package names. Several checks return false on a null context instead of
 * throwing.
 */
package app.log;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Binder;
import android.os.Bundle;
import android.os.Process;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.SuperNotCalledException;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.OplusWindowManager;
import android.view.WindowInsets;

import com.coloros.screenshot.common.core.ScreenshotComponent;
import com.oplus.app.OPlusAccessControlManager;
import com.oplus.util.OplusContextUtil;
import com.lanmenix.talnoren.R;

import app.feature.FeatureFlag;
import app.shot.system.ProcessMemory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ShotUtils {
    /**
     * Prefix shared by every log line written from this class.
     */
    private static final String TAG = "[TalnoRen]" + AppLog.padTag("Utils");

    /**
     * Ignores its argument and returns true for every input.
     */
    public static boolean alwaysAllow(boolean withContext) {
        return true;
    }

    /**
     * Matches on package name only, by exact equality, so the class part of the component is never
     * compared. A null list, a null component or an empty package name gives false, and empty list
     * entries are skipped.
     */
    public static boolean isComponentInList(List<String> components, ComponentName component) {
        if (components == null || component == null) {
            return false;
        }
        String pkgName = component.getPackageName();
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }
        for (String iterator : components) {
            if (TextUtils.isEmpty(iterator)) {
                continue;
            }
            if (pkgName.equals(iterator)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the state list's default color, or 0 (fully transparent black) when the lookup
     * returns null.
     */
    public static int getColorDefault(Context context, int id) {
        ColorStateList csl = context.getColorStateList(id);
        if (csl != null) {
            return csl.getDefaultColor();
        }
        return 0x00;
    }

    /**
     * Only an exact Float unboxes; Double, Integer, other types and null all yield the default.
     */
    public static float asFloat(Object object, float def1) {
        if (object instanceof Float) {
            return (Float) object;
        }
        return def1;
    }

    /**
     * Returns true, so addNewTaskFlag adds the flag on every call.
     */
    private static boolean isNewTaskAllowed() {
        return true;
    }

    public static int getContentViewId() {
        return android.R.id.content;
    }

    /**
     * True only when all four edges are zero, unlike Rect.isEmpty, which is also true for any
     * zero-width or zero-height rect; a null rect throws NullPointerException.
     */
    public static boolean isRectEmpty(Rect rect) {
        if (rect.left != 0) return false;
        if (rect.right != 0) return false;
        if (rect.top != 0) return false;
        if (rect.bottom != 0) return false;
        return true;
    }

    /**
     * The separator goes only between elements, so [a, b, c] with "," gives "a,b,c" and an empty
     * list gives an empty string. A null list gives null, and null elements append as the text
     * null.
     */
    public static String joinWithSeparator(String s, List<String> list) {
        if (list == null)
            return null;
        final StringBuilder buff = new StringBuilder();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            buff.append(list.get(i));
            if (i != (size - 1)) {
                buff.append(s);
            }
        }
        return buff.toString();
    }

    /**
     * Goes through wrapThemeContext, so the theme is applied only when the context does not
     * already carry the vendor style.
     */
    public static Context wrapWithTheme(Context context) {
        return wrapThemeContext(context, R.style.Theme_ColorSupport);
    }

    /**
     * Example: formatKb("heap", 3072) gives "heap=3072(3 KB)"; integer division truncates the
     * quotient.
     */
    public static String formatKb(String s, long kb) {
        return formatSize(s, "KB", kb, 1024);
    }

    /**
     * The value is divided by 1048576: formatMb("pss", 5242880) gives "pss=5242880(5 MB)", and
     * 1048575 shows 0 MB.
     */
    public static String formatMb(String s, long mb) {
        return formatSize(s, "MB", mb, (1024 * 1024));
    }

    /**
     * A RemoteException is logged and swallowed, and so is a NoSuchMethodError from a runtime that
     * lacks requestKeyguard. Because of this, the caller cannot tell whether the request reached
     * the system.
     */
    public static void unlockKeyguard() {
        OplusWindowManager windowManager = new OplusWindowManager();
        try {
            windowManager.requestKeyguard("unlockOrShowSecurity");
        } catch (RemoteException e) {
            AppLog.logDebug(AppLog.LogCategory.ERROR, TAG, "exception:" + e.toString());
        } catch (NoSuchMethodError e) {
            AppLog.logDebug(AppLog.LogCategory.ERROR, TAG, "error:" + e.toString());
        }
    }

    /**
     * Only an exact Integer unboxes; Long or Short values fall back to the default.
     */
    public static int asInt(Object object, int def1) {
        if (object instanceof Integer) {
            return (Integer) object;
        }
        return def1;
    }

    /**
     * Prints all 32 bits, alpha included, as eight lowercase hex digits, so 0xFFFF0000 becomes
     * #ffff0000.
     */
    public static String formatColorHex(int color) {
        return String.format("#%08x", color);
    }

    /**
     * Logs under a fixed tag rather than TAG; isSpecial surrounds the message with dashed rules so
     * it stands out.
     */
    public static void logBanner(AppLog.LogCategory category, String msg, boolean isSpecial) {
        StringBuilder builder = new StringBuilder();
        if (isSpecial) {
            builder.append("------------ ").append(msg).append(" ------------");
        } else {
            builder.append(msg);
        }
        AppLog.logVerbose(category, "longshot SurfaceFlinger", builder.toString());
    }

    /**
     * Only an exact Boolean unboxes; null or any other type gives the default.
     */
    public static boolean asBoolean(Object object, boolean def1) {
        if (object instanceof Boolean) {
            return (Boolean) object;
        }
        return def1;
    }

    /**
     * A negative duration skips the sleep. An interrupt ends the sleep early and is swallowed, and
     * the thread's interrupt flag stays cleared because Thread.sleep clears it when it throws.
     */
    public static void sleepQuietly(long millis, boolean logMode) {
        try {
            if (millis >= 0) {
                if (logMode && AppLog.LogCategory.UTIL.isEnabled()) {
                    Logger2.debug(TAG, "threadSleep : " + millis);
                }
                Thread.sleep(millis);
            }
        } catch (InterruptedException ignored) {
        }
    }

    /**
     * The flag lets an activity start from a context that is not an activity.
     */
    public static void addNewTaskFlag(Intent intent) {
        if (isNewTaskAllowed()) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
    }

    /**
     * Returns without waiting when the latch is null or logMode is false. The timed wait's result
     * is ignored, so after a timeout the caller continues as if the latch had been counted down.
     * An interrupt also ends the wait silently.
     */
    public static void awaitLatch(CountDownLatch latch, boolean logMode, String msg, long millis) {
        if (latch == null || !logMode) {
            return;
        }
        try {
            if (AppLog.LogCategory.UTIL.isEnabled()) {
                Logger2.debug(TAG, "signalAwait : " + msg);
            }
            // A non-positive timeout waits without limit
            if (millis > 0) {
                latch.await(millis, TimeUnit.MILLISECONDS);
            } else {
                latch.await();
            }
        } catch (InterruptedException e) {
            // Ignore
        }
    }

    /**
     * Copies the array into a new mutable ArrayList, which getCallerPackageName needs because it
     * removes entries. Returns null when pm is null or the uid maps to no packages.
     */
    public static List<String> getPackageNamesForUid(PackageManager pm, int uid) {
        if (pm != null) {
            String[] packageList = pm.getPackagesForUid(uid);
            if (packageList != null) {
                List<String> list = new ArrayList<>();
                for (String item : packageList) {
                    list.add(item);
                }
                return list;
            }
        }
        return null;
    }

    /**
     * Does nothing unless memory logging is enabled and the component reports process memory. The
     * PSS value goes through formatMb, so the MB figure divides it by 1048576.
     */
    public static void logMemoryUsage(ScreenshotComponent component, String memo) {
        if (!AppLog.LogCategory.MEMORY.isEnabled()) return;
        ProcessMemory mem = component.getProcessMemory();
        if (mem == null) return;
        String mask = memo + " : CurrentUsedMemory";
        Logger2.debug(TAG, AppLog.LINE_HASH);
        Logger2.debug(TAG, "[ProcInfo] " + formatMb(mask, mem.getProcessPss()));
    }

    /**
     * Zero enter and exit animation resources give a start with no transition. When the flag is
     * off, null is returned, which startActivity accepts as "no options".
     */
    public static Bundle buildNoAnimBundle(Context context) {
        if (FeatureFlag.START_ACTION_NOANIM.isEnabled()) {
            return ActivityOptions.makeCustomAnimation(context, 0, 0).toBundle();
        } else {
            return null;
        }
    }

    public static int getMyPid() {
        return Process.myPid();
    }

    /**
     * Either of two boolean system properties enables debug features; an unset property reads as
     * false.
     */
    public static boolean isDebugFeatureEnabled() {
        if (getBoolProperty("feature.shot.debug")) {
            return true;
        }
        if (getBoolProperty("persist.sys.assert.panic")) {
            return true;
        }
        return false;
    }

    public static boolean getBoolProperty(String key) {
        return SystemProperties.getBoolean(key, false);
    }

    /**
     * Always throws. SuperNotCalledException is unchecked, so callers need no throws clause.
     */
    public static void throwNotCalledSuper(String caller, String name) throws SuperNotCalledException {
        throw new SuperNotCalledException(caller + " did not call through to super." + name + "()");
    }

    /**
     * The property checks run first, so the application flags are read only when neither property
     * is set.
     */
    public static boolean isDebugBuild(Context context) {
        if (isDebugFeatureEnabled()) {
            return true;
        }
        return isApplicationDebuggable(context);
    }

    private static boolean isApplicationDebuggable(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE;
    }

    public static int getSystemInt(String key, int defaultValue) {
        return SystemProperties.getInt(key, defaultValue);
    }

    /**
     * Chains animators so they start together. The first call, with a null builder, starts a play
     * chain on the set, and each later call adds its animator with with(). Callers must pass the
     * returned builder back in on the next call.
     */
    public static AnimatorSet.Builder appendAnimator(AnimatorSet.Builder builder, AnimatorSet animatorSet, Animator animatorList) {
        AnimatorSet.Builder newBuilder;
        if (builder == null) {
            newBuilder = animatorSet.play(animatorList);
        } else {
            newBuilder = builder.with(animatorList);
        }
        return newBuilder;
    }

    /**
     * Reads a system setting that defaults to 0 when absent; only the value 1 counts as on.
     */
    public static boolean isSdcardSwitchOpen(Context context) {
        if (context == null) {
            return false;
        }
        int ret = Settings.System.getInt(context.getContentResolver(), "oppo_sdcard_storage_switch_com_coloros_screenshot", 0);
        AppLog.logVerbose(AppLog.LogCategory.DATA, TAG, "isSdcardSwitchOpen value= " + ret);
        return ret == 1;
    }

    /**
     * Joins the installed version name with fixed literal segments. A failed package lookup
     * returns a fixed message instead of throwing.
     */
    public static String getVersionTag(Context context) {
        PackageManager manager = context.getPackageManager();
        String ret;
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            String version = info.versionName;
            ret = version + "_" + "d4e3f20" + "_" + "240102" + "_" + "baseOn" + "_";
        } catch (PackageManager.NameNotFoundException e) {
            ret = "fail to get version";
        }
        return ret;
    }

    /**
     * Scans every installed package for the gallery package name, so the cost grows with the
     * number of installed packages; a null context gives false.
     */
    public static boolean isGallery3dInstalled(Context context) {
        if (context != null) {
            PackageManager pm = context.getPackageManager();
            List<PackageInfo> packageInfoList = pm.getInstalledPackages(0);
            for (PackageInfo pkinfo : packageInfoList) {
                if ("com.coloros.gallery3d".equals(pkinfo.packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A uid that owns exactly one package returns that name. For uid 0 or 1000 with a known
     * process name, only packages whose names contain the process name are kept; if none match,
     * the result is an empty string. Without a process name, the result is the single name from
     * getNameForUid. Any other shared uid returns all its packages comma-joined.
     */
    public static String getCallerPackageName(PackageManager pm, int uid, String processName) {
        if (pm != null) {
            List<String> packageList = getPackageNamesForUid(pm, uid);
            if (packageList != null) {
                if (packageList.size() == 1) {
                    return packageList.get(0);
                }
                // Root and system uids are shared by many packages
                if (uid == 0 || 1000 == uid) {
                    if (processName != null) {
                        Iterator<String> iterator = packageList.iterator();
                        while (iterator.hasNext()) {
                            String item = iterator.next();
                            if (!item.contains(processName)) {
                                iterator.remove();
                            }
                        }
                    } else {
                        packageList = Arrays.asList(pm.getNameForUid(uid));
                    }
                }
                return ShotUtils.joinWithSeparator(",", packageList);
            }
        }
        return null;
    }

    public static void killCurrentProcess() {
        killProcess(getMyPid());
    }

    /**
     * Checks whether the gallery package holds the external storage write permission, logging the
     * result; a null context gives false.
     */
    public static boolean hasGallery3dPermission(Context context) {
        boolean hasPermission = false;
        if (context == null) return false;
        PackageManager pm = context.getPackageManager();
        int permissionState = pm.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, "com.coloros.gallery3d");
        hasPermission = permissionState == PackageManager.PERMISSION_GRANTED;
        Logger2.debug(TAG, "isGallery3d permission granted :" + hasPermission);
        return hasPermission;
    }

    /**
     * Linear search over running processes for the first matching pid. Returns null when nothing
     * matches, when the list is null or when the manager is null.
     */
    public static String getProcessNameByPid(ActivityManager am, int pid) {
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
            if (processInfos != null) {
                for (final ActivityManager.RunningAppProcessInfo process : processInfos) {
                    if (process.pid == pid) {
                        return process.processName;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Reads the raw value without resolving references, so the resource should be a float-typed
     * item.
     */
    public static float getFloatResource(Context context, int id) {
        TypedValue value = new TypedValue();
        context.getResources().getValue(id, value, false);
        return value.getFloat();
    }

    /**
     * Asks the access control manager whether the gallery package is encrypted for the current
     * user. The context is only null-checked and is not otherwise used.
     */
    public static boolean isGallery3dProtected(Context context) {
        if (context == null) return false;
        OPlusAccessControlManager pm = OPlusAccessControlManager.getInstance();
        boolean isLocked = pm.isEncryptedPackage("com.coloros.gallery3d", OPlusAccessControlManager.USER_CURRENT);
        AppLog.logVerbose(AppLog.LogCategory.DATA, TAG, "new isGallery3dProtected state:" + isLocked);
        return isLocked;
    }

    /**
     * Global setting; absent reads as 0, and only the value 1 counts as on.
     */
    public static boolean isChildrenModeOn(Context context) {
        if (context == null) return false;
        int mode = Settings.Global.getInt(context.getContentResolver(), "children_mode_on", 0);
        Logger2.debug(TAG, "isChildrenMode value= " + mode);
        return mode == 1;
    }

    /**
     * Always throws, with a message naming the expected and actual types.
     */
    public static void throwTypeMismatch(String exp, String real) throws AppException {
        throw new AppException("Type not match : should be " + exp + " but not " + real + "!");
    }

    /**
     * Integer division truncates: 1080 gives 360, and 1000 gives 333.
     */
    public static int divideByThree(int width) {
        return width / 3;
    }

    /**
     * The Rect fields hold inset sizes for the system bars, not screen coordinates.
     */
    public static Rect getSystemBarInsets(WindowInsets windowInsets) {
        Insets is = windowInsets.getInsets(WindowInsets.Type.systemBars());
        return new Rect(is.left, is.top, is.right, is.bottom);
    }

    /**
     * Dynamic caching takes precedence: while it is on, trimming is off whatever the trim flag
     * says.
     */
    public static boolean shouldTrimTop() {
        if (FeatureFlag.CACHE_DYNAMIC.isEnabled()) {
            return false;
        }
        return FeatureFlag.SAVE_TRIM_TOP.isEnabled();
    }

    /**
     * A timeout of 0 selects the untimed await branch in awaitLatch.
     */
    public static void awaitLatchIndefinitely(CountDownLatch latch, boolean logMode, String msg) {
        awaitLatch(latch, logMode, msg, 0);
    }

    /**
     * Casts whatever the bundle holds under the key, so a value that is not a latch throws
     * ClassCastException; a null bundle gives null.
     */
    public static CountDownLatch findLatch(ConcurrentBundle bundle, String key) {
        CountDownLatch latch = null;
        if (bundle != null) {
            latch = (CountDownLatch) bundle.get(key);
        }
        return latch;
    }


    /**
     * Secure setting; absent reads as 0, and only the value 1 counts as on.
     */
    public static boolean isFocusMode(Context context) {
        if (context == null) return false;
        int mode = Settings.Secure.getInt(context.getContentResolver(), "focusmode_switch", 0);
        Logger2.debug(TAG, "isFocusMode value= " + mode);
        return mode == 1;
    }

    public static void killProcess(int pid) {
        AppLog.logVerbose(AppLog.LogCategory.UTIL, TAG, "killProcess : " + pid);
        Process.killProcess(pid);
    }

    /**
     * Must run while a Binder call is being handled; outside one, getCallingPid and getCallingUid
     * return this process's own ids. The output looks like "[PID=1234:proc][UID=10056:pkg]", with
     * null shown where a name could not be resolved.
     */
    public static String buildCallerTag(ActivityManager am, PackageManager pm) {
        final int pid = Binder.getCallingPid();
        final int uid = Binder.getCallingUid();
        final String process = getProcessNameByPid(am, pid);
        final String packageName = getCallerPackageName(pm, uid, process);
        return "[PID=" + pid + ":" + process + "][UID=" + uid + ":" + packageName + "]";
    }

    public static long asLong(Object object, long def1) {
        if (object instanceof Long) {
            return (Long) object;
        }
        return def1;
    }

    /**
     * A null value appends as the text null, through StringBuilder.append(Object).
     */
    public static String formatKeyValue(String key, Object value) {
        StringBuilder builder = new StringBuilder();
        builder.append(key).append('=');
        if (value != null) {
            builder.append(value.toString());
        } else {
            builder.append(value);
        }
        return builder.toString();
    }

    /**
     * Example: formatSize("pss", "MB", 3145728, 1048576) gives "pss=3145728(3 MB)".
     */
    private static String formatSize(String s, String n, long size, long div) {
        return s + '=' + size + "(" + (size / div) + " " + n + ")";
    }

    public static int[] asIntArray(Object object, int[] def1) {
        if (object instanceof int[]) {
            return (int[]) object;
        }
        return def1;
    }

    /**
     * A null object gives "Unknown" instead of throwing.
     */
    public static String toStringOrUnknown(Object obj) {
        if (obj == null) return "Unknown";
        return obj.toString();
    }

    /**
     * Returns the context unchanged when it already carries the vendor style. Otherwise it wraps
     * the context so the given theme resource applies to anything inflated through it.
     */
    public static Context wrapThemeContext(Context context, int resId) {
        if (OplusContextUtil.isOplusStyle(context)) {
            return context;
        } else {
            return new ContextThemeWrapper(context, resId);
        }
    }

    /**
     * Gives an empty string for a null component; otherwise gives a " : " separator followed by
     * the caller tag, ready to append to a log message.
     */
    public static String describeComponent(ScreenshotComponent component) {
        final StringBuilder builder = new StringBuilder();
        if (component != null) {
            builder.append(" : ");
            builder.append(describeCaller(component));
        }
        return builder.toString();
    }

    /**
     * Multiplies by a system property, treating values below 1 or an unset property as 1: 300 with
     * the property at 4 gives 1200. A very large product can overflow the long.
     */
    public static long scaleByAnimation(long value) {
        int ratio = getSystemInt("feature.shot.anim", 1);
        return value * (ratio >= 1 ? ratio : 1);
    }

    /**
     * The component must be non-null; describeComponent does that null check before calling here.
     */
    public static String describeCaller(ScreenshotComponent component) {
        return buildCallerTag(component.getActivityManager(), component.getPackageManager());
    }
}
