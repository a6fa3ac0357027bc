/*
 * Reads platform facts once and caches them: system features through the SystemFeature constants,
 * and a region property through the RegionChecker singleton. Both go through the Holder cache,
 * whose loaded flag decides whether a load is tried again. Every load or read is logged through
 * logLoadResult, either with the value or with an error line.
 */
package app.feature;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.SystemProperties;
import android.text.TextUtils;

import app.log.AppLog;

import java.util.Locale;

public class SystemFeatureLoader {

    private static final String TAG = "[TalnoRen]" + AppLog.padTag("SystemFeatures");

    /**
     * Sets loaded only when a package manager is available; with a null context or manager the
     * holder stays unloaded, so the next call retries.
     */
    private static void loadFeature(Context context, String name, Holder<Boolean> valueHolder) {
        if (context != null) {
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                valueHolder.value = pm.hasSystemFeature(name);
                valueHolder.loaded = true;
            } else {
                AppLog.logDebug(AppLog.LogCategory.CONFIG, TAG, "load feature ERROR : fail to get package manager, feature=" + name);
            }
        } else {
            AppLog.logDebug(AppLog.LogCategory.CONFIG, TAG, "load feature ERROR : context is null, feature=" + name);
        }
        logFeatureLoad("load", name, valueHolder);
    }

    /**
     * Marks the holder loaded whatever the property returned, so it is read at most once per
     * holder.
     */
    private static void loadProperty(String name, Holder<String> valueHolder) {
        valueHolder.value = SystemProperties.get(name);
        valueHolder.loaded = true;
        logPropLoad("load", name, valueHolder);
    }

    /**
     * The raw Holder type lets one logger serve both Boolean and String caches; the value is only
     * concatenated into the message.
     */
    private static void logLoadResult(String action, String itemName, String name, Holder valueHolder) {
        if (valueHolder.loaded) {
            AppLog.logVerbose(AppLog.LogCategory.CONFIG, TAG, action + " " + itemName + " : " + name + "=" + valueHolder.value);
        } else {
            AppLog.logDebug(AppLog.LogCategory.CONFIG, TAG, action + " " + itemName + " ERROR : fail to load " + name);
        }
    }

    private static void logFeatureLoad(String action, String name, Holder valueHolder) {
        logLoadResult(action, "feature", name, valueHolder);
    }

    private static void logPropLoad(String action, String name, Holder valueHolder) {
        logLoadResult(action, "prop", name, valueHolder);
    }

    private static class Holder<T> {
        T value = null;
        // 加载成功后为 true, 之后不再重新加载
        boolean loaded = false;
    }

    public static final class RegionChecker {
        /**
         * Region cache held by the single instance, so every matches call shares one property
         * read.
         */
        private final Holder<String> cache = new Holder<>();

        private RegionChecker() {
        }

        /**
         * The holder class defers creating the singleton until the first call reaches it.
         */
        public static boolean matches(String region) {
            return InstanceHolder.INSTANCE.matchesRegion(region);
        }

        /**
         * Returns true at the first region that matches; a null array, or one with no match, gives
         * false.
         */
        public static boolean matchesAny(String[] regions) {
            if (regions != null) {
                for (String region : regions) {
                    if (matches(region)) {
                        return true;
                    }
                }
            }
            return false;
        }

        private boolean matchesRegion(String region) {
            if (!cache.loaded) {
                loadProperty("ro.vendor.oppo.regionmark", cache);
            }
            // Both sides are upper-cased with Locale.US, so the match ignores case, e.g. a target
            // of "ab" matches a stored "AB".
            boolean result = TextUtils.equals(cache.value.toUpperCase(Locale.US), region.toUpperCase(Locale.US));
            AppLog.logVerbose(AppLog.LogCategory.CONFIG, TAG, "matchedRegion : current=" + cache.value + ", target=" + region + ", result=" + result);
            return result;
        }

        private static class InstanceHolder {
            private static RegionChecker INSTANCE = new RegionChecker();
        }
    }

    public enum SystemFeature {
        SCREEN_HETEROMORPHISM("com.oppo.feature.screen.heteromorphism"),
        RESOLUTION_SWITCH("oppo.resolutionswitch.feature.support"),
        SCREEN_SUPPORT_120HZ("oppo.display.screen.120hz.support"),
        SCREEN_SUPPORT_90HZ("oppo.display.screen.90hz.support"),
        EXP_VERSION("oppo.version.exp");

        private final String key;
        private final Holder<Boolean> cache;

        SystemFeature(String key) {
            this.key = key;
            this.cache = new Holder<>();
        }

        /**
         * The result is cached per constant after the first successful load. If loading failed,
         * cache.value is null and false is returned.
         */
        public boolean isSupported(Context context) {
            // A failed load leaves loaded false, so each call retries until one succeeds; after
            // that the cached answer is reused.
            if (!cache.loaded) {
                loadFeature(context, key, cache);
            }
            logFeatureLoad("read", key, cache);
            return cache.loaded && cache.value;
        }
    }
}
