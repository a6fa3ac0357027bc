/*
 * Resolves theme attributes of a Context into colours and colour state lists. getDisabledColor
 * picks the disabled colour from a stateful list, or else fades the plain theme colour by the
 * theme's disabledAlpha. getThemeColor and getColorStateList both read through the same one-slot
 * attribute array and recycle the TypedArray before returning.
 */
package color.support.v7.internal.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.TypedValue;

import graphics.ColorAlphaUtil;

public class ColorThemeUtils {
    private static final ThreadLocal<TypedValue> TYPED_VALUE_CACHE = new ThreadLocal<>();

    @SuppressWarnings("unused")
    static final int[] STATE_DISABLED = new int[]{ -android.R.attr.state_enabled };
    @SuppressWarnings("unused")
    static final int[] STATE_FOCUSED = new int[]{ android.R.attr.state_focused };
    @SuppressWarnings("unused")
    static final int[] STATE_ACTIVATED = new int[]{ android.R.attr.state_activated };
    @SuppressWarnings("unused")
    static final int[] STATE_PRESSED = new int[]{ android.R.attr.state_pressed };
    @SuppressWarnings("unused")
    static final int[] STATE_CHECKED = new int[]{ android.R.attr.state_checked };
    @SuppressWarnings("unused")
    static final int[] STATE_SELECTED = new int[]{ android.R.attr.state_selected };
    @SuppressWarnings("unused")
    static final int[] STATE_NOT_PRESSED_NOT_FOCUSED = new int[]{ -android.R.attr.state_pressed, -android.R.attr.state_focused };
    @SuppressWarnings("unused")
    static final int[] EMPTY_STATE_SET = new int[0];

    /**
     * Reused one-entry attribute array that getThemeColor and getColorStateList fill before every
     * obtainStyledAttributes call.
     */
    private static final int[] TEMP_ARRAY = new int[1];

    /**
     * Example of the fallback: a theme colour with alpha 255 and a disabledAlpha of 0.5 gives
     * round(127.5), which is alpha 128.
     */
    public static int getDisabledColor(Context context, int attr) {
        ColorStateList sl = getColorStateList(context, attr);
        if ((sl != null) && (sl.isStateful())) {
            return sl.getColorForState(STATE_DISABLED, sl.getDefaultColor());
        }

        TypedValue tv = getTempTypedValue();
        context.getTheme().resolveAttribute(android.R.attr.disabledAlpha, tv, true);
        return getColorWithAlpha(context, attr, tv.getFloat());
    }

    public static int getThemeColor(Context context, int attr) {
        TEMP_ARRAY[0] = attr;
        TypedArray array = context.obtainStyledAttributes(null, TEMP_ARRAY);
        try {
            // Returns 0, a fully transparent colour, when the attribute is not set in the theme;
            // the finally block recycles only after this value has been read.
            return array.getColor(0, 0);
        } finally {
            array.recycle();
        }
    }

    static int getColorWithAlpha(Context context, int attr, float alpha) {
        int color = getThemeColor(context, attr);
        int originalAlpha = Color.alpha(color);
        return ColorAlphaUtil.setAlpha(color, Math.round(originalAlpha * alpha));
    }

    public static ColorStateList getColorStateList(Context context, int attr) {
        TEMP_ARRAY[0] = attr;
        TypedArray a = context.obtainStyledAttributes(null, TEMP_ARRAY);
        try {
            return a.getColorStateList(0);
        } finally {
            a.recycle();
        }
    }

    /**
     * Keeps one TypedValue per thread so repeated lookups allocate nothing.
     */
    private static TypedValue getTempTypedValue() {
        TypedValue tv = TYPED_VALUE_CACHE.get();
        if (tv == null) {
            tv = new TypedValue();
            TYPED_VALUE_CACHE.set(tv);
        }
        return tv;
    }
}
