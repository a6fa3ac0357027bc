/*
 * Names every setting a scene config can carry, each tagged with the kind of value it holds.
 */
package app.longshot3;

public enum LongshotConfigKey {
    SUPPORTED(ValueType.BOOLEAN),
    DYNAMIC(ValueType.BOOLEAN),
    OUTSET_PIXEL(ValueType.INT_OR_DIMENSION),
    OUTSET_STITCH(ValueType.INT_OR_DIMENSION),
    OUTSET_SHOT(ValueType.INT_OR_DIMENSION),
    INSET_SCROLL(ValueType.INT_OR_DIMENSION),
    INSET_VIEW(ValueType.INT_OR_DIMENSION),
    SCROLL_STEP(ValueType.INT_OR_DIMENSION),
    FIRST_SCROLL_STEP(ValueType.INT_OR_DIMENSION),
    MIN_SCROLL_STEP_COUNT(ValueType.INT_OR_DIMENSION),
    SCROLL_DELAY(ValueType.INT_OR_DIMENSION),
    FORCE_SCROLL_DELAY(ValueType.BOOLEAN),
    SCROLL_RANGE(ValueType.STRING),
    SCROLL_HOVER(ValueType.BOOLEAN),
    SCROLL_OFFSET(ValueType.INT_OR_DIMENSION),
    SCROLL_TRY_TOP(ValueType.BOOLEAN),
    MATCH_PROPORTION(ValueType.INT_OR_DIMENSION),
    MATCH_MIN_COUNT(ValueType.INT_OR_DIMENSION),
    DEVIATION_YUV_MIN(ValueType.INT_OR_DIMENSION),
    DEVIATION_YUV_MAX(ValueType.INT_OR_DIMENSION),
    DEVIATION_RGB_MIN(ValueType.INT_OR_DIMENSION),
    DEVIATION_RGB_MAX(ValueType.INT_OR_DIMENSION),
    STITCH_CHECK_HEIGHT(ValueType.BOOLEAN),
    STITCH_CHECK_CHILD(ValueType.BOOLEAN),
    STITCH_OFFSET(ValueType.INT_OR_DIMENSION),
    STITCH_TOP_OFFSET(ValueType.INT_OR_DIMENSION),
    STITCH_SHIFT_OFFSET(ValueType.INT_OR_DIMENSION),
    STITCH_LEFT(ValueType.INT_OR_DIMENSION),
    STITCH_RIGHT(ValueType.INT_OR_DIMENSION),
    STITCH_CHECK_LAST(ValueType.BOOLEAN),
    SCROLL_AGAIN_FOR_VIEW(ValueType.BOOLEAN),
    SCROLL_AGAIN_FOR_PIXEL(ValueType.BOOLEAN),
    FORCE_FIX_SCROLL_RANGE(ValueType.BOOLEAN),
    UNSUITED_COMPARE(ValueType.BOOLEAN);
    
    private ValueType valueType;

    /**
     * SCROLL_RANGE is the only STRING key. LongshotSceneManager offers typed getters for the
     * boolean and int keys, plus getConfigResult, which returns a Vector2 from the selector's
     * scroll range. Counts and delays such as MIN_SCROLL_STEP_COUNT and SCROLL_DELAY carry the
     * same INT_OR_DIMENSION tag as the pixel offsets.
     */
    enum ValueType {
        INT_OR_DIMENSION,
        BOOLEAN,
        STRING
    }

    LongshotConfigKey(ValueType type) {
        this.valueType = type;
    }

    ValueType getValueType() {
        return this.valueType;
    }
}
