package com.oppo.cobox.utils;

import android.graphics.RectF;

/**
 * Small geometry helpers for the editor.
 */
public class MathUtils {

    private MathUtils() {
    }

    public static float clamp(float value, float min, float max) {
        if (value < min) {
            return min;
        }
        return value > max ? max : value;
    }

    /**
     * True when every edge of the two rects differs by at most error.
     */
    public static boolean equalApproximately(RectF rect1, RectF rect2, float error) {
        return Math.abs(rect1.left - rect2.left) <= error
                && Math.abs(rect1.top - rect2.top) <= error
                && Math.abs(rect1.right - rect2.right) <= error
                && Math.abs(rect1.bottom - rect2.bottom) <= error;
    }

    /**
     * Foot of the perpendicular from (px, py) onto the line through (x1, y1) and (x2, y2), as
     * {x, y}. A degenerate line gives its single point.
     */
    public static float[] perpendicularIntersectionPoint(float x1, float y1, float x2, float y2, float px, float py) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        float lengthSquared = dx * dx + dy * dy;
        if (lengthSquared == 0f) {
            return new float[]{x1, y1};
        }
        float t = ((px - x1) * dx + (py - y1) * dy) / lengthSquared;
        return new float[]{x1 + t * dx, y1 + t * dy};
    }
}
