/*
 * Loads drawables and applies theme-based tint lists to them, with one manager per Context.
 * getInstance caches managers in a WeakHashMap keyed by Context, and each manager holds its
 * Context weakly, so cached managers do not keep a Context alive. getTintedDrawable loads and
 * mutates a drawable and asks getTintList for a tint; when one exists it wraps the drawable and
 * applies the tint. getTintList builds the default state list from theme attributes through
 * ColorThemeUtils and caches it per resource id.
 */
package color.support.v7.internal.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import androidx.core.graphics.drawable.DrawableCompat;

import resources.AttrRes;
import resources.DrawableRes;

import app.util.ContextUtils;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

import android.util.LruCache;

public final class TintManager {

    public static final boolean USE_TINT = false;

    private static final PorterDuff.Mode TINT_MODE = PorterDuff.Mode.SRC_IN;
    private static final WeakHashMap<Context, TintManager> INSTANCE_CACHE = new WeakHashMap<Context, TintManager>();
    private static final ColorFilterLruCache COLOR_FILTER_CACHE = new ColorFilterLruCache(6);

    private final WeakReference<Context> contextRef;

    private SparseArray<ColorStateList> colorStateLists;

    /**
     * Stored weakly; every method returns null or false once the Context has been collected.
     */
    private TintManager(Context context) {
        contextRef = new WeakReference<Context>(context);
    }

    /**
     * A ColorStateList matches its states in order, so disabled wins over pressed, and the
     * not-pressed-not-focused colour applies only when neither earlier state matched.
     */
    private ColorStateList createDefaultColorStateList(Context context) {
        final int[][] states = new int[3][];
        final int[] colors = new int[3];
        states[0] = ColorThemeUtils.STATE_DISABLED;
        colors[0] = ColorThemeUtils.getDisabledColor(context, AttrRes.colorTintControlDisabled);
        states[1] = ColorThemeUtils.STATE_PRESSED;
        colors[1] = ColorThemeUtils.getThemeColor(context, AttrRes.colorTintControlPressed);
        states[2] = ColorThemeUtils.STATE_NOT_PRESSED_NOT_FOCUSED;
        colors[2] = ColorThemeUtils.getThemeColor(context, AttrRes.colorTintControlNormal);
        return new ColorStateList(states, colors);
    }

    /**
     * Not synchronized: concurrent first calls for the same Context can each create a manager, and
     * the last put wins.
     */
    public static TintManager getInstance(Context context) {
        TintManager tm = INSTANCE_CACHE.get(context);
        if (tm == null) {
            tm = new TintManager(context);
            INSTANCE_CACHE.put(context, tm);
        }
        return tm;
    }

    /**
     * mutate() gives the drawable its own state, so tinting it does not change other drawables
     * loaded from the same resource. When failIfNotTinted is true, a drawable that received no
     * tint is returned as null.
     */
    public Drawable getTintedDrawable(int resId, boolean failIfNotTinted) {
        Context context = contextRef.get();
        if (context == null) {
            return null;
        }

        Drawable drawable = ContextUtils.getDrawable(context, resId);
        if (drawable != null) {
            drawable = drawable.mutate();
            ColorStateList tintList = getTintList(resId);
            if (tintList != null) {
                drawable = DrawableCompat.wrap(drawable);
                DrawableCompat.setTintList(drawable, tintList);

                PorterDuff.Mode tintMode = getTintMode(resId);
                if (tintMode != null) {
                    DrawableCompat.setTintMode(drawable, tintMode);
                }
            } else if (!applyTintFilter(resId, drawable) && failIfNotTinted) {
                drawable = null;
            }
        }
        return drawable;
    }

    public final ColorStateList getTintList(int resId) {
        final Context context = contextRef.get();
        if (context == null) {
            return null;
        }

        // Try the cached set of ColorStateLists
        ColorStateList tint = colorStateLists != null ? colorStateLists.get(resId) : null;
        if (tint == null) {
            // Only this resource id has a default tint list; every other id gets null.
            if (resId == DrawableRes.color_back_arrow_normal) {
                tint = createDefaultColorStateList(context);
            }

            if (tint != null) {
                if (colorStateLists == null) {
                    colorStateLists = new SparseArray<ColorStateList>();
                }
                colorStateLists.append(resId, tint);
            }
        }

        return tint;
    }

    /**
     * Never returns null just for lack of a tint, because it passes failIfNotTinted as false.
     */
    public Drawable getDrawable(int resId) {
        return getTintedDrawable(resId, false);
    }

    final PorterDuff.Mode getTintMode(int resId) {
        return null;
    }

    public final boolean applyTintFilter(int resId, Drawable drawable) {
        final Context context = contextRef.get();
        if (context == null) {
            return false;
        }
        return false;
    }

    private static class ColorFilterLruCache extends LruCache<Integer, PorterDuffColorFilter> {
        public ColorFilterLruCache(int maxSize) {
            super(maxSize);
        }
    }
}
