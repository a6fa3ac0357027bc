/*
 * Keeps a process-wide on/off switch for each log category and passes category-tagged messages to
 * Logger2 only when that category is on. Every switch starts off, so refreshFlags,
 * loadFlagsFromSettings or forceAllCategories must run before anything is written, and each of
 * these overwrites what the previous call set. loadFlagsFromSettings also reads debug properties
 * that narrow logging to one group of categories. Messages in the dump and shot categories get a
 * visible prefix so they stand out in the output.
 */
package app.log;

import android.content.Context;

import app.feature.FeatureFlag;

public final class AppLog extends Logger2 {

    /**
     * Separator lines for callers: 60 equals signs, 40 dashes and 30 hashes, built by repeat
     * during class initialisation.
     */
    public static final String LINE_EQUALS = repeat("=", 60);
    public static final String LINE_DASH = repeat("-", 40);
    public static final String LINE_HASH = repeat("#", 30);

    /**
     * Each constant passes (forceLog, defaultEnabled). defaultEnabled is what a debug build
     * switches on by default, and forceLog marks the categories that the extra-log feature flag
     * switches on.
     */
    public enum LogCategory {
        ANIM(false, true),
        ANIM_VERBOSE(false, false),
        BITMAP(false, true),
        BROADCAST(false, true),
        CACHE(false, true),
        CAPTURE(false, true),
        COMPARE(false, true),
        COMPOSE(false, true),
        CONFIG(false, true),
        CONFIG_VERBOSE(false, false),
        CONTEXT(false, true),
        CONTROL(false, true),
        DATA(false, true),
        DELEGATE(false, true),
        DELETE(false, true),
        DETECT(false, true),
        DIALOG(false, true),
        DUMP(false, true),
        ERROR(false, true),
        EVENT(false, true),
        FILE(false, true),
        HIDE(false, true),
        INIT(false, true),
        INPUT(false, true),
        JSON(false, true),
        MEMORY(false, true),
        MONITOR(false, true),
        OBTAIN(false, true),
        PHOTOEDITOR(false, true),
        PREVIEW(false, true),
        REJECT(false, true),
        SAVE(false, true),
        SCROLL(false, true),
        SERVICE(false, true),
        SHOT(false, true),
        SINGLE(false, true),
        SOUND(false, true),
        STATE(false, true),
        STATISTICS(false, true),
        STITCH(false, true),
        STOP(false, true),
        STORE(false, true),
        SYSBAR(false, true),
        TASK(false, true),
        TOAST(false, true),
        TRACK(false, false),
        TRIM(false, true),
        UPDATE(false, true),
        UI(false, true),
        UTIL(false, true),
        VIEW(false, true),
        VIEW_VERBOSE(false, false),
        WINDOW(false, true),
        STARTCOUNT(false, true),

        FULLNOTIFY(false, true),
        GESTURE(false, true),
        GESTURE_VERBOSE(false, false),
        GUIDE(false, true),
        TRANSLATE(false, true),
        ORMS(false, true),

        /**
         * These five are the only categories with forceLog set, and all are off by default. They
         * log only through the DEBUG_LOG_MORE path in loadFlagsFromSettings or through the
         * all-categories property.
         */
        DEBUG(true, false),
        NOTIFICATION(true, false),
        PARAM(true, false),
        PROCESS(true, false),
        SCENE(true, false),

        THREAD(false, true),

        HYPNUS(false, false),

        /**
         * OFF gets no special treatment in this class; it is switched like any other category,
         * including by feature.shot.all.
         */
        OFF(false, false);

        private final boolean forceLog;
        private final boolean defaultEnabled;
        /**
         * Mutable state on a shared enum constant, so a change is seen by every caller in the
         * process; it stays false until one of the flag loaders runs.
         */
        private boolean enabled = false;

        LogCategory(boolean forceLog, boolean defaultEnabled) {
            this.forceLog = forceLog;
            this.defaultEnabled = defaultEnabled;
        }

        /**
         * only one category.
         */
        public boolean isControlFeature() {
            switch (this) {
                case CONTROL:
                    return true;
            }
            return false;
        }

        public boolean isForceLog() {
            return forceLog;
        }

        /**
         * only one category
         */
        public boolean isDumpFeature() {
            switch (this) {
                case DUMP:
                    return true;
            }
            return false;
        }

        public boolean isEnabled() {
            return enabled;
        }

        /**
         * Eight categories form the shot group. The feature.shot.stitch property switches them on
         * together, and their messages get the marker.
         */
        public boolean isShotFeature() {
            switch (this) {
                case CACHE:
                case COMPARE:
                case DATA:
                case SHOT:
                case JSON:
                case OBTAIN:
                case SCROLL:
                case STITCH:
                    return true;
            }
            return false;
        }
    }

    /**
     * Always logs the request. With isForce true, every category returns to its default; with
     * false nothing changes, so this method cannot turn categories off.
     */
    public static void forceAllCategories(boolean isForce, String tag) {
        info(tag, "log forceOn=" + isForce);
        if (isForce) {
            for (LogCategory category : LogCategory.values()) {
                category.enabled = category.defaultEnabled;
            }
        }
    }

    /**
     * Like the other log methods, this does nothing unless the category is enabled, and it adds
     * the marker before passing the message on.
     */
    public static void logDebug(LogCategory category, String tag, String msg) {
        if (category.isEnabled()) {
            error(tag, withMarker(category, msg));
        }
    }

    public static void logDebugThrowable(LogCategory category, String tag, String msg,
                                         Throwable t) {
        if (category.isEnabled()) {
            errorWithThrowable(tag, withMarker(category, msg), t);
        }
    }

    public static void logError(LogCategory category, String tag, String msg) {
        if (category.isEnabled()) {
            warn(tag, withMarker(category, msg));
        }
    }

    public static void logErrorThrowable(LogCategory category, String tag, String msg, Throwable t) {
        if (category.isEnabled()) {
            warnWithThrowable(tag, withMarker(category, msg), t);
        }
    }

    /**
     * Passes only the throwable, so neither a message nor the marker is written.
     */
    public static void logException(LogCategory category, String tag, Throwable t) {
        if (category.isEnabled()) {
            wtf(tag, t);
        }
    }

    public static void logInfo(LogCategory category, String tag, String msg) {
        if (category.isEnabled()) {
            info(tag, withMarker(category, msg));
        }
    }

    public static void logVerbose(LogCategory category, String tag, String msg) {
        if (category.isEnabled()) {
            debug(tag, withMarker(category, msg));
        }
    }

    public static void logWarning(LogCategory category, String tag, String msg) {
        if (category.isEnabled()) {
            verbose(tag, withMarker(category, msg));
        }
    }

    public static void logWarningThrowable(LogCategory category, String tag, String msg,
                                           Throwable t) {
        if (category.isEnabled()) {
            verboseWithThrowable(tag, withMarker(category, msg), t);
        }
    }

    /**
     * Left-pads the tag with dots to 18 characters inside brackets; for example, "TimeTrace" (9
     * characters) gets 9 dots. Tags of 18 or more characters get no dots and are not cut.
     */
    public static String padTag(String tag) {
        final StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (int i = 0; i < 18 - tag.length(); i++) {
            sb.append(".");
        }
        sb.append(tag);
        sb.append("]");
        return sb.toString();
    }

    /**
     * Release builds switch every category off. Debug builds restore the defaults, which leaves
     * the forceLog categories off.
     */
    public static void refreshFlags(final Context context) {
        if (ShotUtils.isDebugBuild(context)) {
            for (LogCategory category : LogCategory.values()) {
                category.enabled = category.defaultEnabled;
            }
        } else {
            for (LogCategory category : LogCategory.values()) {
                category.enabled = false;
            }
        }
    }

    /**
     * Precedence for each category is all, then ctrl, then dump, then stitch, then defaults.
     * otherEnabled stays true only when none of ctrl, dump or stitch is set, so choosing one group
     * switches every other category off. For example, with only feature.shot.ctrl set, CONTROL is
     * the single enabled category.
     */
    public static void loadFlagsFromSettings(final Context context) {
        if (ShotUtils.isDebugBuild(context)) {
            final boolean allEnable = ShotUtils.getBoolProperty("feature.shot.all");
            final boolean ctrlEnable = ShotUtils.getBoolProperty("feature.shot.ctrl");
            boolean otherEnabled = !ctrlEnable;
            final boolean dumpEnable = ShotUtils.getBoolProperty("feature.shot.dump");
            if (dumpEnable) {
                otherEnabled = false;
            }
            final boolean stitchEnable = ShotUtils.getBoolProperty("feature.shot.stitch");
            if (stitchEnable) {
                otherEnabled = false;
            }
            for (LogCategory category : LogCategory.values()) {
                if (allEnable) {
                    category.enabled = Boolean.TRUE;
                } else if (ctrlEnable && category.isControlFeature()) {
                    category.enabled = Boolean.TRUE;
                } else if (dumpEnable && category.isDumpFeature()) {
                    category.enabled = Boolean.TRUE;
                } else if (stitchEnable && category.isShotFeature()) {
                    category.enabled = Boolean.TRUE;
                } else if (otherEnabled) {
                    category.enabled = category.defaultEnabled;
                } else {
                    category.enabled = Boolean.FALSE;
                }
            }

            // force log.
            if (FeatureFlag.DEBUG_LOG_MORE.isEnabled()) {
                for (LogCategory category : LogCategory.values()) {
                    if (category.isForceLog()) {
                        category.enabled = Boolean.TRUE;
                    }
                }
            }
        } else {
            // Release builds ignore every property and the feature flag.
            for (LogCategory category : LogCategory.values()) {
                category.enabled = Boolean.FALSE;
            }
        }
    }

    /**
     * True for DUMP and for the eight shot categories.
     */
    private static boolean needsMarker(LogCategory category) {
        if (category.isDumpFeature()) {
            return true;
        }
        if (category.isShotFeature()) {
            return true;
        }
        return false;
    }

    private static String repeat(String s, int repeat) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < repeat; i++) {
            sb.append(s);
        }
        return sb.toString();
    }

    private static String withMarker(LogCategory category, String msg) {
        if (needsMarker(category)) {
            return "++++ " + msg;
        }
        return msg;
    }
}
