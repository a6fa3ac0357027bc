/*
 * Static helpers for long-screenshot rects: shift the top and bottom edges in place by configured
 * dimensions, compare two rects with a vertical tolerance, and load a rect from its flattened
 * string form.
 */
package screenshot.longshot;

import android.graphics.Rect;

import app.feature.LongShotConfig;
import app.log.ShotUtils;

public class LongshotRectUtil {
    /**
     * Moves the rect edges inward by the scroll insets, or outward when reversed.
     * The insets are reduced when together they exceed half of the rect height.
     */
    public static void applyScrollInsets(Rect rect, boolean isReverse) {
        int top = LongShotConfig.ResourceConfig.SCROLL_INSET_TOP.getDimen();
        int bottom = LongShotConfig.ResourceConfig.SCROLL_INSET_BOTTOM.getDimen();
        final int h = rect.height();
        // h/2 uses integer division, e.g. h 101 gives 50, so top 30 plus bottom 25 (55) takes the
        // reduced insets.
        if (top + bottom > h/2) {
            top = ShotUtils.divideByThree(top);
            bottom = ShotUtils.divideByThree(bottom);
        }
        if(isReverse){
            top = 0 - top;
            bottom = 0 - bottom;
        }
        rect.top = rect.top + top;
        rect.bottom = rect.bottom - bottom;
    }

    public static void applyShotOutset(Rect rect, boolean isReverse) {
        int outset = LongShotConfig.ResourceConfig.SHOT_OUTSET.getDimen();
        if(isReverse){
            outset = 0 - outset;
        }
        rect.top = rect.top - outset;
        rect.bottom = rect.bottom + outset;
    }

    /**
     * Top and bottom may each differ by up to delta inclusive, but left and right must match
     * exactly, e.g. delta 2 accepts tops 10 and 12, not 10 and 13.
     */
    public static boolean isNearlyEqual(Rect a, Rect b, int delta){
        if (Math.abs(a.top - b.top) > delta)
            return false;
        if (Math.abs(a.bottom - b.bottom) > delta)
            return false;
        if (a.left != b.left)
            return false;
        if (a.right != b.right)
            return false;
        return true;
    }

    /**
     * A null value leaves the rect unchanged; otherwise the value's toString form is parsed and
     * copied into the rect.
     */
    public static void unflattenRect(final Rect rect, final Object dataValue){
        if (dataValue != null) {
            final Rect result = Rect.unflattenFromString(dataValue.toString());
            rect.set(result);
        }
    }

}
