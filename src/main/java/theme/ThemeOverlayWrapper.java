package theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import app.resources.dimens.AppThemeRes;

/**
 * Resolves the theme overlay from an inflated view's XML attributes and
 * wraps the context with it.
 */
public class ThemeOverlayWrapper {

    /**
     * Index 0 is the platform theme attribute and index 1 the app one; resolveThemeResId reads
     * them by these positions, so keep the order.
     */
    private static final int[] THEME_ATTRS = new int[] {android.R.attr.theme, AppThemeRes.theme};
    /**
     * Single-entry array, so the overlay is always read at index 0.
     */
    private static final int[] OVERLAY_ATTRS = new int[] {AppThemeRes.materialThemeOverlay};

    /**
     * Returns the platform theme if set, otherwise the app theme, and 0 when the XML sets neither.
     */
    private static int resolveThemeResId(Context context, AttributeSet attributeSet) {
        // Only the XML attributes are read here, with no default style, so a theme given only by a
        // style is not picked up.
        TypedArray a = context.obtainStyledAttributes(attributeSet, THEME_ATTRS);
        int androidTheme = a.getResourceId(0, 0);
        int dslTheme = a.getResourceId(1, 0);
        // The TypedArray is recycled before returning, and no values are read from it after that.
        a.recycle();
        return androidTheme == 0 ? dslTheme : androidTheme;
    }

    /**
     * Unlike the theme lookup, the overlay may come from the default style attribute or resource
     * as well as from the XML.
     */
    private static int resolveOverlayResId(
            Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attributeSet, OVERLAY_ATTRS, defStyleAttr, defStyleRes);
        int overlay = a.getResourceId(0, 0);
        a.recycle();
        return overlay;
    }

    public static Context wrapWithOverlay(
            Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        // A result of 0 means no overlay was found, and the caller's context is returned
        // unchanged.
        int themeOverlayId = resolveOverlayResId(context, attributeSet, defStyleAttr, defStyleRes);

        // Don't re-wrap a context that already uses the same overlay.
        boolean isSameOverlay = context instanceof ContextThemeWrapper
                && ((ContextThemeWrapper) context).getThemeResId() == themeOverlayId;

        // Wrapping only when an overlay exists and differs from the current one avoids stacking
        // the same overlay again on every inflation.
        if (themeOverlayId != 0 && !isSameOverlay) {
            ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(context, themeOverlayId);
            int androidThemeResId = resolveThemeResId(context, attributeSet);
            if (androidThemeResId != 0) {
                // Applied with force after the overlay, so a theme set in the view's XML overrides
                // values from the overlay.
                contextThemeWrapper.getTheme().applyStyle(androidThemeResId, true);
            }
            return contextThemeWrapper;
        } else {
            return context;
        }
    }
}
