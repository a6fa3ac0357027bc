/*
 * Scene tuning values read from XML attributes, each kept in a ConfigValue that holds the parsed
 * or default value and a flag saying the attribute was absent. onReadAttrs fills every field once
 * through the read helpers, and getValue2 maps a LongshotConfigKey to its field. resolveValue asks
 * the subclass's lookupValue for absent attributes before falling back to the stored value. Values
 * come back boxed as Boolean, Integer or String according to the key, and toString lists every key
 * without logging.
 */
package app.longshot3;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;

import app.feature.LongShotConfig;
import app.log.AppLog;
import app.res.Styleables;

import com.lanmenix.talnoren.R;

abstract class SceneConfig extends StyleableBase {
    /**
     * Each field must be read in onReadAttrs and mapped in getValue2, or its key resolves to null.
     */
    private final ConfigValue<Boolean> supported = new ConfigValue<>();
    private final ConfigValue<Boolean> dynamic = new ConfigValue<>();

    private final ConfigValue<Integer> outsetPixel = new ConfigValue<>();
    private final ConfigValue<Integer> outsetStitch = new ConfigValue<>();
    private final ConfigValue<Integer> outsetShot = new ConfigValue<>();
    private final ConfigValue<Integer> insetScroll = new ConfigValue<>();
    private final ConfigValue<Integer> insetView = new ConfigValue<>();

    private final ConfigValue<Integer> scrollStep = new ConfigValue<>();
    private final ConfigValue<Integer> firstScrollStep = new ConfigValue<>();
    private final ConfigValue<Integer> minScrollStepCount = new ConfigValue<>();
    private final ConfigValue<Integer> scrollDelay = new ConfigValue<>();
    private final ConfigValue<Boolean> forceScrollDelay = new ConfigValue<>();
    private final ConfigValue<String> scrollRange = new ConfigValue<>();
    private final ConfigValue<Boolean> scrollHover = new ConfigValue<>();
    private final ConfigValue<Integer> scrollOffset = new ConfigValue<>();
    private final ConfigValue<Boolean> scrollTryTop = new ConfigValue<>();

    private final ConfigValue<Integer> matchProportion = new ConfigValue<>();
    private final ConfigValue<Integer> matchMinCount = new ConfigValue<>();
    private final ConfigValue<Integer> deviationYuvMin = new ConfigValue<>();
    private final ConfigValue<Integer> deviationYuvMax = new ConfigValue<>();
    private final ConfigValue<Integer> deviationRgbMin = new ConfigValue<>();
    private final ConfigValue<Integer> deviationRgbMax = new ConfigValue<>();

    private final ConfigValue<Boolean> stitchCheckHeight = new ConfigValue<>();
    private final ConfigValue<Boolean> stitchCheckChild = new ConfigValue<>();
    private final ConfigValue<Integer> stitchOffset = new ConfigValue<>();
    private final ConfigValue<Integer> stitchTopOffset = new ConfigValue<>();
    private final ConfigValue<Integer> stitchShiftOffset = new ConfigValue<>();
    private final ConfigValue<Integer> stitchLeft = new ConfigValue<>();
    private final ConfigValue<Integer> stitchRight = new ConfigValue<>();
    private final ConfigValue<Boolean> stitchCheckLast = new ConfigValue<>();

    private final ConfigValue<Boolean> scrollAgainForView = new ConfigValue<>();
    private final ConfigValue<Boolean> scrollAgainForPixel = new ConfigValue<>();
    private final ConfigValue<Boolean> forceFixScrollRange = new ConfigValue<>();
    private final ConfigValue<Boolean> unsuitedCompare = new ConfigValue<>();

    /**
     * Manager handed to subclasses through getAttrSource for use in lookupValue.
     */
    private final LongshotSceneManager attrSource;

    SceneConfig(Context context, AttributeSet attrs, LongshotSceneManager attrSource) {
        super(context, attrs);
        this.attrSource = attrSource;
        // Called in the body rather than during the super constructor, because the ConfigValue
        // fields are assigned only after super returns; the read helpers would otherwise
        // dereference null.
        initAttrs(context, attrs);
    }

    // attributes missing from the xml are looked up first; the parsed or default value is the fallback
    private Object resolveValue(ConfigValue<?> configValue, LongshotConfigKey key, boolean log) {
        Object value = null;
        if (configValue.fromStyle) {
            value = lookupValue(key, log);
        }
        if (value == null) {
            value = configValue.value;
        }
        if (log) {
            AppLog.logVerbose(AppLog.LogCategory.CONFIG, logTag, ("getValue(" + key + "): " + value));
        }
        return value;
    }

    /**
     * fromStyle is set from hasValue, so the default stored here only counts after lookupValue
     * yields null.
     */
    private static void readInt(TypedArray a, ConfigValue<Integer> configValue, int index, int defaultValue) {
        configValue.fromStyle = !a.hasValue(index);
        configValue.value = a.getInt(index, defaultValue);
    }

    /**
     * A missing or empty string is replaced by the default, but fromStyle follows hasValue only,
     * so an attribute that is present but empty is not looked up and resolves straight to the
     * default.
     */
    private static void readString(TypedArray a, ConfigValue<String> configValue, int index, String defaultValue) {
        configValue.fromStyle = !a.hasValue(index);
        configValue.value = a.getString(index);
        if (TextUtils.isEmpty(configValue.value)) {
            configValue.value = defaultValue;
        }
    }

    private static void readBoolean(TypedArray a, ConfigValue<Boolean> configValue, int index, boolean defaultValue) {
        configValue.fromStyle = !a.hasValue(index);
        configValue.value = a.getBoolean(index, defaultValue);
    }

    /**
     * A defaultResId of 0 means a default of 0 px. Otherwise the dimension resource is converted
     * to whole pixels for the current display, as getDimensionPixelSize does for the attribute
     * itself.
     */
    private static void readDimension(TypedArray a, Context context, ConfigValue<Integer> configValue, int index, int defaultResId) {
        int def = 0;
        if (defaultResId != 0) {
            def = context.getResources().getDimensionPixelSize(defaultResId);
        }
        configValue.fromStyle = !a.hasValue(index);
        configValue.value = a.getDimensionPixelSize(index, def);
    }

    @Override
    protected void onReadAttrs(Context context, TypedArray a) {
        // Each index is a position in Styleables.LongshotConfig and must match the attribute order
        // there, or another attribute is read. Literal defaults, such as 160 for matchProportion,
        // apply only when the attribute is absent and lookupValue returns null.
        readBoolean(a, supported, 32, true);
        readBoolean(a, dynamic, 4, false);

        readDimension(a, context, outsetPixel, 13, 0);
        readDimension(a, context, outsetStitch, 15, 0);
        readDimension(a, context, outsetShot, 14, R.dimen.scene_0_outset_shot);
        readDimension(a, context, insetScroll, 8, 0);
        readDimension(a, context, insetView, 9, 0);

        readDimension(a, context, scrollStep, 22, R.dimen.scene_0_scroll_step);
        // The first scroll step shares the scroll step's default dimension.
        readDimension(a, context, firstScrollStep, 5, R.dimen.scene_0_scroll_step);
        // The default is taken from the LongShotConfig timing parameters rather than from a
        // literal.
        readInt(a, minScrollStepCount, 12, LongShotConfig.TimingParams.MIN_SCROLL_STEP_COUNT.getValue());
        readInt(a, scrollDelay, 18, 0);
        readBoolean(a, forceScrollDelay, 7, false);
        // The default range string comes from resources; SceneHolder parses the resolved string
        // into a Vector2.
        readString(a, scrollRange, 21, context.getString(R.string.scene_0_scroll_range));
        readBoolean(a, scrollHover, 19, false);
        readDimension(a, context, scrollOffset, 20, 0);
        readBoolean(a, scrollTryTop, 23, true);
        readInt(a, matchProportion, 11, 160);
        readInt(a, matchMinCount, 10, 15);
        readInt(a, deviationYuvMin, 3, 50);
        readInt(a, deviationYuvMax, 2, 80);
        readInt(a, deviationRgbMin, 1, 60);
        readInt(a, deviationRgbMax, 0, 80);
        readBoolean(a, stitchCheckHeight, 25, true);
        readBoolean(a, stitchCheckChild, 24, true);
        readDimension(a, context, stitchOffset, 28, 0);
        readDimension(a, context, stitchTopOffset, 31, 0);
        readDimension(a, context, stitchShiftOffset, 30, 0);
        readDimension(a, context, stitchLeft, 27, 0);
        readDimension(a, context, stitchRight, 29, 0);
        readBoolean(a, stitchCheckLast, 26, false);
        readBoolean(a, scrollAgainForView, 17, false);
        readBoolean(a, scrollAgainForPixel, 16, false);
        readBoolean(a, forceFixScrollRange, 6, false);
        readBoolean(a, unsuitedCompare, 33, false);
    }

    /**
     * Each case maps its key to one field. A key with no case falls to default and returns null,
     * which SceneHolder's typed getters turn into their defVal.
     */
    public Object getValue2(LongshotConfigKey key, boolean log) {
        switch (key) {
            case SUPPORTED:
                return resolveValue(supported, key, log);
            case DYNAMIC:
                return resolveValue(dynamic, key, log);

            case OUTSET_PIXEL:
                return resolveValue(outsetPixel, key, log);
            case OUTSET_STITCH:
                return resolveValue(outsetStitch, key, log);
            case OUTSET_SHOT:
                return resolveValue(outsetShot, key, log);
            case INSET_SCROLL:
                return resolveValue(insetScroll, key, log);
            case INSET_VIEW:
                return resolveValue(insetView, key, log);

            case SCROLL_STEP:
                return resolveValue(scrollStep, key, log);
            case FIRST_SCROLL_STEP:
                return resolveValue(firstScrollStep, key, log);
            case MIN_SCROLL_STEP_COUNT:
                return resolveValue(minScrollStepCount, key, log);
            case SCROLL_DELAY:
                return resolveValue(scrollDelay, key, log);
            case FORCE_SCROLL_DELAY:
                return resolveValue(forceScrollDelay, key, log);
            case SCROLL_RANGE:
                return resolveValue(scrollRange, key, log);
            case SCROLL_HOVER:
                return resolveValue(scrollHover, key, log);
            case SCROLL_OFFSET:
                return resolveValue(scrollOffset, key, log);
            case SCROLL_TRY_TOP:
                return resolveValue(scrollTryTop, key, log);
            case SCROLL_AGAIN_FOR_VIEW:
                return resolveValue(scrollAgainForView, key, log);
            case SCROLL_AGAIN_FOR_PIXEL:
                return resolveValue(scrollAgainForPixel, key, log);

            case MATCH_PROPORTION:
                return resolveValue(matchProportion, key, log);
            case MATCH_MIN_COUNT:
                return resolveValue(matchMinCount, key, log);
            case DEVIATION_YUV_MIN:
                return resolveValue(deviationYuvMin, key, log);
            case DEVIATION_YUV_MAX:
                return resolveValue(deviationYuvMax, key, log);
            case DEVIATION_RGB_MIN:
                return resolveValue(deviationRgbMin, key, log);
            case DEVIATION_RGB_MAX:
                return resolveValue(deviationRgbMax, key, log);

            case STITCH_CHECK_HEIGHT:
                return resolveValue(stitchCheckHeight, key, log);
            case STITCH_CHECK_CHILD:
                return resolveValue(stitchCheckChild, key, log);
            case STITCH_CHECK_LAST:
                return resolveValue(stitchCheckLast, key, log);
            case STITCH_OFFSET:
                return resolveValue(stitchOffset, key, log);
            case STITCH_TOP_OFFSET:
                return resolveValue(stitchTopOffset, key, log);
            case STITCH_SHIFT_OFFSET:
                return resolveValue(stitchShiftOffset, key, log);
            case STITCH_LEFT:
                return resolveValue(stitchLeft, key, log);
            case STITCH_RIGHT:
                return resolveValue(stitchRight, key, log);

            case FORCE_FIX_SCROLL_RANGE:
                return resolveValue(forceFixScrollRange, key, log);
            case UNSUITED_COMPARE:
                return resolveValue(unsuitedCompare, key, log);

            default:
                if (log) {
                    AppLog.logDebug(AppLog.LogCategory.CONFIG, logTag, "impossible config type");
                }
        }
        return null;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(getClassName());
        sb.append("[");

        // Iterates over every key with logging off, so absent attributes still go through
        // lookupValue.
        LongshotConfigKey[] configKeys = LongshotConfigKey.values();
        for (LongshotConfigKey key : configKeys) {
            sb.append(key).append("=").append(getValue2(key, false)).append(", ");
        }

        sb.delete(sb.length() - 2, sb.length() - 1);

        sb.append("]");

        return sb.toString();
    }

    @Override
    protected int[] getStyleable() {
        return Styleables.LongshotConfig;
    }

    /**
     * Subclasses return the value for an attribute absent from the XML, or null to fall back to
     * the parsed default; log mirrors the caller's flag.
     */
    protected abstract Object lookupValue(LongshotConfigKey key, boolean log);

    protected final LongshotSceneManager getAttrSource() {
        return attrSource;
    }

    /**
     * fromStyle is true when the attribute was absent from the XML; value holds the parsed or
     * default value.
     */
    private static class ConfigValue<T> {
        boolean fromStyle;
        T value;
    }
}
