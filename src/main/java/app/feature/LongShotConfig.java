/*
 * Process-wide long-screenshot settings, held in one lazily created instance and in nested enums
 * whose constants keep static state. init must run first: it builds the asset string map and hands
 * it to StringConfig, gives Resources to ResourceConfig and StitchMode, re-arms the one-time
 * logging in TimingParams and FloatParams, then reads the page maximum. Resource- and asset-backed
 * values load on first access and are cached until the next init or destroy. Before init or after
 * destroy, ResourceConfig getters return 0 and StringConfig returns null instead of loading.
 */
package app.feature;

import android.content.Context;
import android.content.res.Resources;
import android.view.Display;

import com.lanmenix.talnoren.R;

import app.log.AppException;
import app.log.AppLog;
import app.log.Logger2;
import app.log.ShotUtils;
import app.log.Vector2;
import screenshot.longshot.LongshotScaler;

import java.util.Locale;

public final class LongShotConfig {
    private static final String logTag;
    /**
     * volatile makes the double-checked locking in getInstance and release publish a fully
     * constructed instance to other threads.
     */
    private static volatile LongShotConfig instance;

    private AssetConfigs assetConfigs;
    /**
     * Stays 0 until init has run loadMaxPages.
     */
    private int maxPages;

    public static LongShotConfig getInstance() {
        if (instance == null) {
            synchronized (LongShotConfig.class) {
                if (instance == null) {
                    instance = new LongShotConfig();
                }
            }
        }

        return instance;
    }

    private LongShotConfig() {
        this.assetConfigs = null;
        this.maxPages = 0;
        AppLog.logVerbose(AppLog.LogCategory.SINGLE, logTag, "new");
    }

    /**
     * Must run after ResourceConfig.setResources, as init orders it; otherwise getInteger finds no
     * Resources and returns 0. The feature flag chooses between the RGB565 and RGB888 page-count
     * resources.
     */
    private void loadMaxPages() {
        ResourceConfig config;
        if (FeatureFlag.PREVIEW_RGB565.isEnabled()) {
            config = ResourceConfig.MAX_PAGES_RGB565;
        } else {
            config = ResourceConfig.MAX_PAGES_RGB888;
        }

        this.maxPages = config.getInteger();
        AppLog.logVerbose(AppLog.LogCategory.CONFIG, logTag, "maxPages=" + this.maxPages);
    }

    /**
     * Destroys the current instance and drops it. The next getInstance builds a fresh one with no
     * assets and maxPages 0, which needs init again.
     */
    public static void release() {
        if (instance != null) {
            synchronized (LongShotConfig.class) {
                if (instance != null) {
                    AppLog.logVerbose(AppLog.LogCategory.SINGLE, logTag, "recycle");
                    instance.destroy();
                    instance = null;
                }
            }
        }

    }

    public int getLongShotPageLimit() {
        // The second argument is the scaler's page limit for maxPages; it is computed before the
        // call on every invocation, so before init it is based on 0.
        return ShotUtils.getSystemInt("feature.longshot.page.limit", LongshotScaler.getInstance().getPageLimit(this.maxPages));
    }

    /**
     * Order matters: the asset map is parsed before StringConfig points at it, and Resources are
     * installed before loadMaxPages reads through ResourceConfig. Calling init again re-parses the
     * assets and clears every cached resource and string value, so new Resources, such as after a
     * configuration change, are picked up.
     */
    public void init(Context context, Display display) {
        this.assetConfigs = new AssetConfigs(context, display);
        StringConfig.setConfigs(this.assetConfigs);
        Resources resources = context.getResources();
        ResourceConfig.setResources(resources);
        StitchMode.refresh(resources);
        TimingParams.resetAll();
        FloatParams.resetAll();
        this.loadMaxPages();
    }

    /**
     * Clears shared static enum state, so every user of these enums sees the reset, not just this
     * instance. The map is emptied but its reference is kept in this object.
     */
    public void destroy() {
        if (this.assetConfigs != null) {
            this.assetConfigs.clear();
        }

        StringConfig.reset();
        ResourceConfig.reset();
        StitchMode.reset();
        TimingParams.resetAllAgain();
        FloatParams.resetAllAgain();
    }

    public int getMaxPageBeforeScale() {
        // Returns 0 while no Resources are installed.
        return ResourceConfig.MAX_PAGE_BEFORE_SCALE.getInteger();
    }

    static {
        StringBuilder builder = new StringBuilder();
        builder.append("[TalnoRen]");
        builder.append(AppLog.padTag("Configs"));
        logTag = builder.toString();
    }

    /**
     * Each constant carries a fixed min and max pair; UNKNOWN's pair is all zeros.
     */
    public static enum StitchMode {
        STITCH(0.1F, 0.7F),
        MATCH(0.05F, 0.95F),
        UNKNOWN(0.0F, 0.0F);

        private final Vector2 range;
        /**
         * Only gates a one-time debug log in getRange; the range values do not depend on it.
         */
        private boolean needsLoad = true;

        private StitchMode(float min, float max) {
            this.range = new Vector2(min, max);
        }

        /**
         * Re-arms the log flag and passes the new Resources to each range's resolve method.
         */
        public static void refresh(Resources resources) {
            StitchMode[] modes = values();
            int length = modes.length;

            for(int i = 0; i < length; ++i) {
                StitchMode mode = modes[i];
                mode.needsLoad = true;
                mode.range.resolve(resources);
            }

        }

        public static void reset() {
            StitchMode[] modes = values();
            int length = modes.length;

            for(int i = 0; i < length; ++i) {
                StitchMode mode = modes[i];
                mode.needsLoad = true;
            }

        }

        /**
         * Logs the range once after each refresh or reset when CONFIG logging is enabled, then
         * returns the same object each time.
         */
        public Vector2 getRange() {
            if (this.needsLoad) {
                this.needsLoad = false;
                if (AppLog.LogCategory.CONFIG.isEnabled()) {
                    Logger2.debug(LongShotConfig.logTag, ShotUtils.formatKeyValue(this.name(), this.range));
                }
            }

            return this.range;
        }
    }

    /**
     * Fixed float constants; getValue never reloads them.
     */
    public static enum FloatParams {
        SCROLL_X(0.38F),
        SCROLL_TRY(2.0F),
        BLUR_LEVEL(1.0F),
        BLUR_SCALE(0.1F),
        ANIM_SCALE_CAPTURE(0.2F),
        ANIM_SCALE_EDIT(0.2F),
        ANIM_SCALE_DELETE(0.5F),
        DRAG_FLOAT_WINDOW_MIN_RADIO(3.0F),
        DRAG_FLOAT_WINDOW_MAX_RADIO(5.0F),
        CAPTURE_FLOAT_ICON_ANIM_SCALE(1.16F),
        CAPTURE_FLOAT_V2_ICON_ANIM_SCALE(1.1F),
        CAPTURE_FLOAT_V2_MAX_MOVE_DISTANCE_SCALE_RATE(0.9F),
        CAPTURE_FLOAT_V2_ICON_DISABLED_ALPHA(0.5F),
        CAPTURE_FLOAT_V2_ICON_TOUCH_SCALE(0.9F),
        CAPTURE_FLOAT_V2_ICON_TOUCH_LIGHTNESS(1.2F),
        UNKNOWN(0.0F);

        private final float value;
        /**
         * Only controls the one-time debug log in getValue.
         */
        private boolean needsLoad = true;

        private FloatParams(float value) {
            this.value = value;
        }

        public static void resetAll() {
            FloatParams[] params = values();
            int length = params.length;

            for(int i = 0; i < length; ++i) {
                FloatParams param = params[i];
                param.needsLoad = true;
            }

        }

        public float getValue() {
            if (this.needsLoad) {
                this.needsLoad = false;
                if (AppLog.LogCategory.CONFIG.isEnabled()) {
                    Logger2.debug(LongShotConfig.logTag, ShotUtils.formatKeyValue(this.name(), this.value));
                }
            }

            return this.value;
        }

        /**
         * Same effect as resetAll; destroy calls this name, and init calls resetAll.
         */
        public static void resetAllAgain() {
            resetAll();
        }
    }

    /**
     * Fixed integer constants. Some are written as expressions, for example PROTECT_TIMEOUT
     * evaluates to 5*60*1000 = 300000 and BOTTOM_DEVIATION to 10.
     */
    public static enum TimingParams {
        HEIGHT_DEVIATION(3),
        REBOUND_DEVIATION(3 + 3),
        JUMP_DEVIATION(3 + 3),
        BOTTOM_DEVIATION(3 + 3 + 4),
        COMPARE_DURATION(50),
        COMPARE_LIMIT(30),
        EDIT_START_DELAY(150),
        HIDE_FINISH_DELAY(100),
        SOUND_PLAY_DELAY(100),
        VIBRATE_TIME(50),
        SCROLL_KEEP_COUNT(15),
        SCROLL_BACK_COUNT(0),
        SCROLL_BASE_TIME(3 * 3),
        SCROLL_FINISH_COUNT(1),
        TRY_SLEEP_TIME(200),
        WAIT_LIMIT_TIME(1000),
        PROTECT_TIMEOUT(5 * 60 * 1000),
        CAPTURE_TIMEOUT(2000),
        CAPTURE_LIMIT(200),
        SCALE_DURATION(250),
        SCALE_DEVIATION(10),
        BLUR_RADIUS(20 * 3),
        CAPTURE_DURATION_FLASH(320),
        CAPTURE_DURATION_ENTER(280),
        CAPTURE_DURATION_CLICK(360),
        CAPTURE_DURATION_EXIT(320),
        CAPTURE_DURATION_MENU(320),
        CAPTURE_DELAY_FLASH(0),
        CAPTURE_DELAY_CLICK(250),
        CAPTURE_DELAY_EXIT(0),
        CAPTURE_DELAY_MENU(33),
        EDIT_DURATION_DELETE(240),
        EDIT_DURATION_EXIT(360),
        EDIT_DURATION_MENU(240),
        ONE_SENDCOND(1 * 1000),
        TWO_SECOND(2000),
        THREE_SECOND(3000),
        COMMIT_SLEEP(50),
        EDIT_MENU_END(100),
        ROLL_STATUS_TIME(150),
        ONE(1),
        TWO(2),
        THREE(3),
        CAPTURE_FLOAT_TIMEOUT(4500),
        CAPTURE_FLOAT_ENTER(320),
        CAPTURE_FLOAT_BOARDER(140),
        CAPTURE_FLOAT_ENTER_EDIT(330),
        CAPTURE_FLOAT_REBOUND(400),
        CAPTURE_FLOAT_SHAKE(150),
        CAPTURE_FLOAT_MENU(200),
        CAPTURE_FLOAT_EXIT(220),
        DELETE_EXIT_DELAY(260),
        LENS_EXIT_DELAY(70),
        CAPTURE_FLOAT_ICON(80),
        CAPTURE_FLOAT_ICON_DELAY(230),
        CAPTURE_FLOAT_ICON_ANIM(270),
        GUIDE_SETTINGS_BUTTON_START_DELAY(250),
        AUTO_LONG_SHOT_SWITCH_DELAY(200),
        MIN_SCROLL_STEP_COUNT(5),
        CAPTURE_FLOAT_V2_GUIDE_MOVE(350),
        CAPTURE_FLOAT_V2_GUIDE_MOVE_2_PATH(500),
        CAPTURE_FLOAT_V2_GUIDE_START_DELAY(330),
        CAPTURE_FLOAT_V2_GUIDE_MOVE_DELAY(650),
        CAPTURE_FLOAT_V2_GUIDE_ICON_TINE_ADVANCE(50),
        CAPTURE_FLOAT_V2_ICON_ENTER_DELAY(50),
        CAPTURE_FLOAT_V2_ICON_ENTER(350),
        CAPTURE_FLOAT_V2_ICON_EXIT(250),
        CAPTURE_FLOAT_V2_ICON_EXIT_AFTER_START_SHARE(300),
        CAPTURE_FLOAT_V2_ROLLBACK(300),
        CAPTURE_FLOAT_V2_ICON_TINT_ANIM(200),
        CAPTURE_FLOAT_V2_ICON_TOUCH_ANIM(200),
        CAPTURE_FLOAT_V2_ICON_TINT_BACK_DELAY(50),
        UNKNOWN(0);

        private final int value;
        /**
         * Only gates the one-time debug log; the value itself is fixed at construction.
         */
        private boolean needsLoad = true;

        private TimingParams(int value) {
            this.value = value;
        }

        public static void resetAll() {
            TimingParams[] params = values();
            int length = params.length;

            for(int i = 0; i < length; ++i) {
                TimingParams param = params[i];
                param.needsLoad = true;
            }

        }

        public int getValue() {
            if (this.needsLoad) {
                this.needsLoad = false;
                if (AppLog.LogCategory.CONFIG.isEnabled()) {
                    Logger2.debug(LongShotConfig.logTag, ShotUtils.formatKeyValue(this.name(), this.value));
                }
            }

            return this.value;
        }

        public static void resetAllAgain() {
            resetAll();
        }
    }

    /**
     * Each constant is bound to one Android dimen or integer resource and to the getter for that
     * type. The value is read once from the installed Resources and then cached until setResources
     * or reset.
     */
    public static enum ResourceConfig {
        SCROLL_X_OFFSET(ResourceConfig.ResourceType.DIMEN, R.dimen.config_scroll_x_offset),
        SCROLL_MIN_DISTANCE(ResourceConfig.ResourceType.DIMEN, R.dimen.config_scroll_min_distance),
        SCROLL_MIN_BOTTOM(ResourceConfig.ResourceType.DIMEN, R.dimen.config_scroll_min_bottom),
        SCROLL_MIN_HEIGHT(ResourceConfig.ResourceType.DIMEN, R.dimen.config_scroll_min_height),
        SCROLL_DEVIATION(ResourceConfig.ResourceType.DIMEN, R.dimen.config_scroll_deviation),
        SCROLL_INSET_BOTTOM(ResourceConfig.ResourceType.DIMEN, R.dimen.config_scroll_inset_bottom),
        SCROLL_INSET_TOP(ResourceConfig.ResourceType.DIMEN, R.dimen.config_scroll_inset_top),
        SCROLL_TRY_TOP(ResourceConfig.ResourceType.DIMEN, R.dimen.config_scroll_try_top),
        SCROLL_TRY_BOTTOM(ResourceConfig.ResourceType.DIMEN, R.dimen.config_scroll_try_bottom),
        STITCH_OUTSET(ResourceConfig.ResourceType.DIMEN, R.dimen.config_stitch_outset),
        STITCH_MIN_DUP(ResourceConfig.ResourceType.DIMEN, R.dimen.config_stitch_min_dup),
        STITCH_TRY_OFFSET_1(ResourceConfig.ResourceType.DIMEN, R.dimen.config_stitch_try_offset_1),
        STITCH_TRY_OFFSET_2(ResourceConfig.ResourceType.DIMEN, R.dimen.config_stitch_try_offset_2),
        COMPARE_MIN_DUP(ResourceConfig.ResourceType.DIMEN, R.dimen.config_compare_min_dup),
        SHOT_OUTSET(ResourceConfig.ResourceType.DIMEN, R.dimen.config_shot_outset),
        SHOT_OFFSET(ResourceConfig.ResourceType.DIMEN, R.dimen.config_shot_offset),
        ITEM_MIN_HEIGHT(ResourceConfig.ResourceType.DIMEN, R.dimen.config_item_min_height),
        AUTO_PREVIEW_STEP(ResourceConfig.ResourceType.DIMEN, R.dimen.config_auto_preview_step),
        SCROLL_AGAIN_OFFSET(ResourceConfig.ResourceType.DIMEN, R.dimen.config_scroll_again_offset),
        FINISH_OFFSET_Y(ResourceConfig.ResourceType.DIMEN, R.dimen.config_finish_offset_y),
        MAX_PAGES_RGB565(ResourceConfig.ResourceType.INTEGER, R.integer.config_max_pages_rgb565),
        MAX_PAGES_RGB888(ResourceConfig.ResourceType.INTEGER, R.integer.config_max_pages_rgb888),
        MAX_PAGE_BEFORE_SCALE(ResourceConfig.ResourceType.INTEGER, R.integer.config_max_pages_before_scale),
        /**
         * UNKNOWN has no resource id; setResources skips it, so it never loads.
         */
        UNKNOWN(ResourceConfig.ResourceType.UNKNOWN, 0);

        private final ResourceType type;
        private final int resId;
        /**
         * Null until setResources; while null, the getters return the cached field without
         * reading.
         */
        private Resources resources;
        private boolean loaded;
        private int dimenValue;
        private int integerValue;

        private ResourceConfig(ResourceType type, int resId) {
            this.resources = null;
            this.loaded = false;
            this.dimenValue = 0;
            this.integerValue = 0;
            this.type = type;
            this.resId = resId;
        }

        /**
         * Marks each typed entry unloaded so the next getter reads from the new Resources instead
         * of a value cached from earlier ones.
         */
        public static void setResources(Resources resources) {
            ResourceConfig[] configs = values();
            int length = configs.length;

            for(int i = 0; i < length; ++i) {
                ResourceConfig item = configs[i];
                if (item.type != ResourceType.UNKNOWN) {
                    item.loaded = false;
                    item.resources = resources;
                }
            }

        }

        /**
         * Zeros the cached values, so getters return 0 until setResources is called again.
         */
        public static void reset() {
            ResourceConfig[] configs = values();
            int length = configs.length;

            for(int i = 0; i < length; ++i) {
                ResourceConfig item = configs[i];
                item.loaded = false;
                item.resources = null;
                if (item.type == ResourceType.DIMEN) {
                    item.dimenValue = 0;
                } else if (item.type == ResourceType.INTEGER) {
                    item.integerValue = 0;
                }
            }

        }

        /**
         * The type is checked before any read, so a getDimen call on an INTEGER or UNKNOWN entry
         * goes to ShotUtils.throwTypeMismatch first.
         */
        public int getDimen() throws AppException {
            if (ResourceType.DIMEN != this.type) {
                ShotUtils.throwTypeMismatch(ResourceType.DIMEN.name(), this.type.name());
            }

            if (this.needsLoad()) {
                // getDimensionPixelSize converts the dimension into whole pixels for the current
                // display density.
                this.dimenValue = this.resources.getDimensionPixelSize(this.resId);
                this.loaded = true;
                if (AppLog.LogCategory.CONFIG.isEnabled()) {
                    Logger2.debug(LongShotConfig.logTag, ShotUtils.formatKeyValue(this.name(), this.dimenValue));
                }
            }

            return this.dimenValue;
        }

        public int getInteger() throws AppException {
            if (ResourceType.INTEGER != this.type) {
                ShotUtils.throwTypeMismatch(ResourceType.INTEGER.name(), this.type.name());
            }

            // Same lazy pattern as getDimen, but it reads a plain integer resource.
            if (this.needsLoad()) {
                this.integerValue = this.resources.getInteger(this.resId);
                this.loaded = true;
                if (AppLog.LogCategory.CONFIG.isEnabled()) {
                    Logger2.debug(LongShotConfig.logTag, ShotUtils.formatKeyValue(this.name(), this.integerValue));
                }
            }

            return this.integerValue;
        }

        /**
         * False either after a successful read or while no Resources are installed; both cases
         * return the cached field.
         */
        private boolean needsLoad() {
            return !this.loaded && this.resources != null;
        }

        private static enum ResourceType {
            DIMEN,
            INTEGER,
            UNKNOWN;
        }
    }

    /**
     * String settings read from the asset configs.xml through AssetConfigs, loaded lazily and
     * cached.
     */
    public static enum StringConfig {
        RES_DIR(ValueType.STRING),
        UNKNOWN(ValueType.UNKNOWN);

        private final ValueType type;
        /**
         * The lower-cased constant name, so RES_DIR looks up the name attribute res_dir in
         * configs.xml.
         */
        private final String key;
        private AssetConfigs configs;
        private boolean loaded;
        private String value;

        private StringConfig(ValueType type) {
            this.configs = null;
            this.loaded = false;
            this.value = null;
            this.type = type;
            this.key = this.name().toLowerCase(Locale.ROOT);
        }

        /**
         * Points each typed entry at the new map and clears its loaded flag; UNKNOWN is skipped
         * and never loads.
         */
        public static void setConfigs(AssetConfigs configs) {
            StringConfig[] config = values();
            int length = config.length;

            for(int i = 0; i < length; ++i) {
                StringConfig item = config[i];
                if (item.type != ValueType.UNKNOWN) {
                    item.loaded = false;
                    item.configs = configs;
                }
            }

        }

        public static void reset() {
            StringConfig[] config = values();
            int length = config.length;

            for(int i = 0; i < length; ++i) {
                StringConfig item = config[i];
                item.loaded = false;
                item.configs = null;
                if (item.type == ValueType.STRING) {
                    item.value = null;
                }
            }

        }

        public String getValue() throws AppException {
            if (ValueType.STRING != this.type) {
                ShotUtils.throwTypeMismatch(ValueType.STRING.name(), this.type.name());
            }

            if (this.needsLoad()) {
                // A missing key yields null, which is still cached as loaded, so it is not looked
                // up again until setConfigs or reset.
                this.value = this.configs.getString(this.key);
                this.loaded = true;
                if (AppLog.LogCategory.CONFIG.isEnabled()) {
                    Logger2.debug(LongShotConfig.logTag, ShotUtils.formatKeyValue(this.name(), this.value));
                }
            }

            return this.value;
        }

        private boolean needsLoad() {
            return !this.loaded && this.configs != null;
        }

        /**
         * Goes through getValue, so it triggers the lazy load and the type check, and it logs
         * under the lower-cased key.
         */
        public void logValue() {
            Logger2.debug(LongShotConfig.logTag, ShotUtils.formatKeyValue(this.key, this.getValue()));
        }

        private static enum ValueType {
            STRING,
            UNKNOWN;
        }
    }


}
