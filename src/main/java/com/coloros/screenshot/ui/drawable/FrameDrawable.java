/*
 * Draws a one-pixel-density white rectangular outline as four separate line segments, sized
 * whenever the bounds change and positioned only through setTranslate. setBounds recomputes the
 * segment coordinates from the width and height alone, so they always start at the local origin,
 * and draw applies the stored translation before stroking them.
 */
package com.coloros.screenshot.ui.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;

import com.oppo.cobox.utils.ImageUtils;

public class FrameDrawable extends Drawable {
    /**
     * Flat array of x0,y0,x1,y1 for each segment, in the layout Canvas.drawLines expects: the
     * vertical lines fill the first half and the horizontal lines the second.
     */
    private static final int FRAME_LINE_COUNT = 16; // 4 lines, 4 coordinates each

    private final float mActuralLineWidth;
    private final int mFrameLineColor;
    private final Paint mFrameLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private final Matrix mTransform = new Matrix();
    private int mAlpha = 255;

    private final float[] mFrameLines = new float[FRAME_LINE_COUNT];

    public FrameDrawable(Context context) {
        // Stroke width is one density-independent pixel, so a density of 2.0 gives a 2px stroke.
        mActuralLineWidth = context.getResources().getDisplayMetrics().density * 1.0f;
        mFrameLinePaint.setStrokeWidth(mActuralLineWidth);

        mFrameLineColor = ImageUtils.mixAlphaToColor(Color.WHITE, 255);
        mFrameLinePaint.setColor(mFrameLineColor);
    }

    private void updateBounds(int width, int height) {
        float frameLineWidth = mActuralLineWidth;
        // Each stroke is centred half a width inside the edge, so the whole stroke stays within
        // the width and height.
        float lineStart = frameLineWidth * 0.5f;
        float lineEndX = width - (frameLineWidth * 0.5f);
        float lineEndY = height - (frameLineWidth * 0.5f);
        // left, right
        for (int idx = 0; idx < 2; ++idx) {
            float x = lineStart + (lineEndX - lineStart) * idx;
            mFrameLines[4 * idx + 0] = x;
            mFrameLines[4 * idx + 1] = 0f;
            mFrameLines[4 * idx + 2] = x;
            // Vertical lines run the full height, from 0 to lineEndY plus half a width, which
            // equals height.
            mFrameLines[4 * idx + 3] = lineEndY + (frameLineWidth * 0.5f);
        }

        // top, bottom
        for (int idx = 0; idx < 2; ++idx) {
            float y = lineStart + (lineEndY - lineStart) * idx;
            // Horizontal lines start and end one full stroke width in from each side, just clear
            // of the vertical strokes. With density 2, width 100 and height 50, the verticals sit
            // at x=1 and x=99 spanning y 0..50, and the horizontals sit at y=1 and y=49 spanning x
            // 2..98.
            mFrameLines[4 * idx + 0 + FRAME_LINE_COUNT / 2] = lineStart + lineStart;
            mFrameLines[4 * idx + 1 + FRAME_LINE_COUNT / 2] = y;
            mFrameLines[4 * idx + 2 + FRAME_LINE_COUNT / 2] = lineEndX - (frameLineWidth * 0.5f);
            mFrameLines[4 * idx + 3 + FRAME_LINE_COUNT / 2] = y;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // The save/restore pair keeps the translation from leaking into whatever the caller draws
        // next.
        canvas.save();
        canvas.concat(mTransform);
        canvas.drawLines(mFrameLines, mFrameLinePaint);
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        mAlpha = alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // do nothing
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        // Only the size is used, not left and top, so the outline is placed by setTranslate rather
        // than by the bounds origin.
        updateBounds(right - left, bottom - top);
    }

    public void setTranslate(PointF offset) {
        // Reset first so each call replaces the previous offset instead of adding to it.
        mTransform.reset();
        mTransform.postTranslate(offset.x, offset.y);
    }
}
