/*
 * Builds a closed Path for a rectangle whose corners blend smoothly into the straight edges, using
 * one Path held by a lazily created shared instance. Every overload funnels into the nine-argument
 * getPath, which resets that Path and derives two stretch factors from the size of r relative to
 * the shorter half-side. It then walks clockwise from the top-edge midpoint through the top-right,
 * bottom-right, bottom-left and top-left corners before closing. Each rounded corner is a straight
 * run plus three cubic curves, while a corner switched off is a plain line to the rectangle's
 * corner.
 */
package com.calvofen.support.util;

import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * 生成平滑过渡圆角矩形的path
 */
public class ColorRoundRectUtil {
    /**
     * Reused for every result and reset at the start of each build, so every call returns this
     * same object and overwrites what an earlier caller received.
     */
    private Path mPath;

    private ColorRoundRectUtil() {
        mPath = new Path();
    }

    private static ColorRoundRectUtil sInstance = null;

    /**
     * Creates the instance on first use and hands back the same one on every later call.
     */
    public static ColorRoundRectUtil getInstance() {
        if (sInstance == null) {
            sInstance = new ColorRoundRectUtil();
        }
        return sInstance;
    }

    /**
     * Integer Rect edges are widened to float, and all four corners are rounded.
     */
    public Path getPath(Rect rect, float r) {
        return getPath(rect.left, rect.top, rect.right, rect.bottom, r);
    }

    public Path getPath(RectF rect, float r) {
        return getPath(rect.left, rect.top, rect.right, rect.bottom, r);
    }

    public Path getPath(float left, float top, float right, float bottom, float r) {
        return getPath(left, top, right, bottom, r,
                true, true, true, true);
    }

    /**
     * Rebuilds mPath in place and returns it, so the Path holds this shape only until the next
     * getPath call on this instance.
     */
    public Path getPath(float left, float top, float right, float bottom, float r,
                        boolean topLeft, boolean topRight, boolean bottomLeft, boolean bottomRight) {
        if (mPath != null) {
            mPath.reset();
        }
        // 对r做进一步处理，防止异常值
        if (r < 0.0F) {
            r = 0.0F;
        }
        float width = right - left;
        float height = bottom - top;
        float halfWidth = width / 2.0f;
        float halfHeight = height / 2.0f;
        // fl is r relative to the shorter half-side: for a 100 x 40 rect, halfHeight 20 is used,
        // so r 10 gives 0.5 and r 16 gives 0.8.
        float fl = r / Math.min(halfWidth, halfHeight);
        float scaleY = 1.0F;
        // Above 0.5 the straight-run length shrinks linearly, reaching the full 0.138778448
        // reduction at 0.9 and holding there; r 16 in the example gives 1 - 0.75 * 0.1388 ≈ 0.896.
        if (fl > 0.5) { //平直边区保留比例的50%
            scaleY = 1 - Math.min(1, (r / Math.min(halfWidth, halfHeight) - 0.50F) / 0.40F) * 0.138778448F;
        }
        float scaleY2 = 1.0F;
        // Above 0.6 the outer control points are pushed farther out, capped from 0.9 on; r 16
        // gives 1 + (0.2 / 0.3) * 0.04245 ≈ 1.028.
        if (r / Math.min(halfWidth, halfHeight) > 0.6F) {
            scaleY2 = 1 + Math.min(1, (r / Math.min(halfWidth, halfHeight) - 0.6F) / 0.3F) * 0.0424540041F;
        }
//        扩散后的圆角
        mPath.moveTo(left + halfWidth, top);
        // From the top-edge midpoint the outline runs clockwise, and a corner that is off gets a
        // straight line to the actual corner instead of curves.
        if (!topRight) {
            mPath.lineTo(left + width, top);
        } else {
            // All corner offsets scale with r / 100, so r 10 gives unit 0.1 and a straight run
            // that stops firstPart = 12.819 * scaleY before the corner.
            float unit = r / 100.00F;
            float firstPart = unit * 128.19F * scaleY;
            // Clamping to halfWidth keeps the run from going back past the start point when
            // firstPart exceeds half the width.
            mPath.lineTo(Math.max(halfWidth, width - firstPart) + left, top);
            float edgeX = left + width;
            float secondPart = unit * 83.62F * scaleY2;
            float part6745 = unit * 67.45F;
            float part464 = unit * 4.64F;
            float part5116 = unit * 51.16F;
            float part1336 = unit * 13.36F;
            // Three cubics turn the corner; the middle one swaps its x and y offsets, making the
            // curve mirror-symmetric about the corner's diagonal, and the last one ends on the
            // right edge firstPart below the top, clamped to halfHeight.
            mPath.cubicTo(edgeX - secondPart, top,
                    edgeX - part6745, top + part464,
                    edgeX - part5116, top + part1336);

            float part3486 = unit * 34.86F;
            float part2207 = unit * 22.07F;
            mPath.cubicTo(edgeX - part3486, top + part2207,
                    edgeX - part2207, top + part3486,
                    edgeX - part1336, top + part5116);

            mPath.cubicTo(edgeX - part464, top + part6745,
                    edgeX, top + secondPart,
                    edgeX, top + Math.min(halfHeight, firstPart));
        }

        if (!bottomRight) {
            mPath.lineTo(left + width, top + height);
        } else {
            float edgeX = left + width;
            float unit = r / 100.00F;
            float firstPart = unit * 128.19F * scaleY;
            // Same curve as the top-right corner, rotated a quarter turn; the run down the right
            // edge stops no higher than halfHeight below top.
            mPath.lineTo(edgeX, Math.max(halfHeight, height - firstPart) + top);
            float edgeY = top + height;
            float secondPart = unit * 83.62F * scaleY2;
            float part464 = unit * 4.64F;
            float part6745 = unit * 67.45F;
            float part1336 = unit * 13.36F;
            float part5116 = unit * 51.16F;
            mPath.cubicTo(edgeX, edgeY - secondPart,
                    edgeX - part464, edgeY - part6745,
                    edgeX - part1336, edgeY - part5116);

            float part2207 = unit * 22.07F;
            float part3486 = unit * 34.86F;
            mPath.cubicTo(edgeX - part2207, edgeY - part3486,
                    edgeX - part3486, edgeY - part2207,
                    edgeX - part5116, edgeY - part1336);

            mPath.cubicTo(edgeX - part6745, edgeY - part464,
                    edgeX - secondPart, edgeY,
                    left + Math.max(halfWidth, width - firstPart), edgeY);
        }

        if (!bottomLeft) {
            mPath.lineTo(left, top + height);
        } else {
            float unit = r / 100.00F;
            float firstPart = unit * 128.19F * scaleY;
            // Offsets here are measured from left, so min against halfWidth does the clamping that
            // max did for the right-side corners.
            float startX = Math.min(halfWidth, firstPart) + left;
            float edgeY = top + height;
            mPath.lineTo(startX, edgeY);
            float secondPart = unit * 83.62F * scaleY2;
            float part6745 = unit * 67.45F;
            float part464 = unit * 4.64F;
            float part5116 = unit * 51.16F;
            float part1336 = unit * 13.36F;
            mPath.cubicTo(left + secondPart, edgeY,
                    left + part6745, edgeY - part464,
                    left + part5116, edgeY - part1336);

            float part3486 = unit * 34.86F;
            float part2207 = unit * 22.07F;
            mPath.cubicTo(left + part3486, edgeY - part2207,
                    left + part2207, edgeY - part3486,
                    left + part1336, edgeY - part5116);

            mPath.cubicTo(left + part464, edgeY - part6745,
                    left, edgeY - secondPart,
                    left, top + Math.max(halfHeight, height - firstPart));
        }

        if (!topLeft) {
            mPath.lineTo(left, top);
        } else {
            float unit = r / 100.00F;
            float firstPart = 128.19F * unit * scaleY;
            // The last corner ends on the top edge at the same clamped x used by the other
            // corners, short of the starting midpoint.
            mPath.lineTo(left, Math.min(halfHeight, firstPart) + top);
            float secondPart = 83.62F * unit * scaleY2;
            float part464 = 4.64F * unit;
            float part6745 = 67.45F * unit;
            float part1336 = 13.36F * unit;
            float part5116 = 51.16F * unit;
            mPath.cubicTo(left, top + secondPart,
                    left + part464, top + part6745,
                    left + part1336, top + part5116);

            float part2207 = 22.07F * unit;
            float part3486 = unit * 34.86F;
            mPath.cubicTo(left + part2207, top + part3486,
                    left + part3486, top + part2207,
                    left + part5116, top + part1336);

            mPath.cubicTo(left + part6745, top + part464,
                    left + secondPart, top,
                    Math.min(halfWidth, firstPart) + left, top);
        }

        // Whether topLeft is set or not, the path ends on the top edge, so close adds a straight
        // segment back to the starting midpoint.
        mPath.close();


        return mPath;
    }
}
