// Stand-in for the vendor UI-library helper RippleDrawableUtil (ColorActionMenuViewV6,
// ColorSearchViewAnimate): ripple backgrounds with a given radius.
package com.calvofen.support;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.util.TypedValue;

public final class RippleDrawableUtil {
    private RippleDrawableUtil() {
    }

    /** A ripple in the theme's highlight colour over the drawable, spreading to radius pixels. */
    public static Drawable getRippleDrawable(Context context, int drawableRes, int radius) {
        TypedValue value = new TypedValue();
        int color = 0x1F000000;
        if (context.getTheme().resolveAttribute(android.R.attr.colorControlHighlight, value, true)) {
            color = value.resourceId != 0 ? context.getColor(value.resourceId) : value.data;
        }
        Drawable content = context.getDrawable(drawableRes);
        RippleDrawable ripple = new RippleDrawable(ColorStateList.valueOf(color), content, content);
        setRadiusAdaptation(ripple, radius);
        return ripple;
    }

    public static void setRadiusAdaptation(RippleDrawable drawable, int radius) {
        drawable.setRadius(radius);
    }
}
