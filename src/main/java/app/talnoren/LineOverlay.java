/*
 * Draws frame markers around a rectangle on a Canvas: L-shaped corner markers, short ticks at the
 * middle of each edge, and optional full-length highlight edges. Each marker is stroked twice,
 * first a wider shadow line and then a narrower colored line on top. The constructor builds one
 * LineSet per mask bit, each with a geometry callback that computes its endpoints from the frame
 * rect. updateLayout must run with the current frame before draw or drawHighlight render anything,
 * and again whenever the frame moves. setLinesVisible picks markers by bit mask and their state
 * persists across frames, while drawHighlight takes its edge mask fresh on every call.
 */
package app.talnoren;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.SparseArray;

import app.log.AppLog;

/**
 * A class for drawing colored lines around an area on a canvas.
 * 
 */
public class LineOverlay {
    
    /**
     * Masks of all frame markers: corners (1, 2, 4, 8) and midpoints (16, 32, 64, 128).
     */
    public static final class LineMask {
        /**
         * Every value here must also be a key put into lines by createLines, because
         * setLinesVisible looks each one up and calls a method on the result. Mask bits not listed
         * here are ignored.
         */
        private static final int[] lineFlags = new int[] {
                1, 2, 4, 8, 16, 32, 64, 128
        };
    }
    
    /**
     * Masks of the highlight edges: left, top, right, bottom.
     */
    public static final class HighlightMask {
        /**
         * Every value here must also be a key put into highlightLines, because
         * setHighlightLinesVisible looks each one up.
         */
        private static final int[] edgeFlags = new int[] {
                1, 2, 4, 8
        };
    }

    /**
     * The default tag for this class, prefixed by the application prefix.
     */
    private static final String TAG = "[TalnoRen]"
            + AppLog.padTag("EVFLineRender");

    /**
     * The paint object used to select the line color.
     * @see #LineOverlay(float, int, int, int, int)
     */
    private final Paint linePaint = new Paint();
    
    /**
     * The paint object used to select the shadow color.
     * @see #LineOverlay(float, int, int, int, int)
     */
    private final Paint shadowPaint = new Paint();

    /**
     * The paint object used to select the highlight color.
     * @see #LineOverlay(float, int, int, int, int)
     */
    private final Paint highlightPaint = new Paint();


    /**
     * Marker sets keyed by their single-bit mask value. SparseArray keeps its keys sorted, so draw
     * visits them in order 1, 2, 4, up to 128.
     */
    private SparseArray<LineSet> lines = new SparseArray<LineSet>();
    /**
     * Highlight edges keyed 1 (left), 2 (top), 4 (right) and 8 (bottom). Their coordinates are
     * filled only when the highlight color is not Color.TRANSPARENT.
     */
    private SparseArray<LineSet> highlightLines = new SparseArray<LineSet>();
    /**
     * Arm length of each corner marker and half the length of each midpoint tick. It also sets the
     * size threshold in updateLayout below which midpoint ticks are suppressed.
     */
    private final float cornerLength;
    /**
     * Half the shadow stroke width. Lines are drawn this far inside the frame edge, so the whole
     * shadow stroke lies inside frameRect rather than straddling its border. For example,
     * thickness 4 gives a shadow width of 6 and halfStroke 3, so a left line at left + 3 covers
     * left to left + 6.
     */
    private final float halfStroke;
    
    /**
     * Stays false until the first updateLayout, so draw calls made earlier return instead of
     * drawing from zero-filled arrays. Because it is volatile, the write made in updateLayout is
     * seen by a thread that draws.
     */
    private volatile boolean ready = false;
    
    /**
     * thickness is the colored stroke width, and the shadow is 2 px wider. The inner lines are
     * also 1 px shorter at their free ends, so the shadow shows as a 1 px rim all around each
     * colored line.
     */
    public LineOverlay(float cornerLength, int thickness,
            int lineColor, int shadowColor, int highlightColor) {
        this.cornerLength = cornerLength;
        linePaint.setColor(lineColor);
        linePaint.setStrokeWidth(thickness);
        linePaint.setAntiAlias(true);
        shadowPaint.setColor(shadowColor);
        shadowPaint.setStrokeWidth(thickness + 2);
        shadowPaint.setAntiAlias(true);

        // Must come after the shadow width is set on the line above, since it is derived from that
        // width.
        this.halfStroke = shadowPaint.getStrokeWidth() / 2;

        highlightPaint.setStrokeWidth(thickness);
        highlightPaint.setColor(highlightColor);
        highlightPaint.setAntiAlias(true);

        // The geometry callbacks read cornerLength and halfStroke only when update runs, and every
        // point array stays zero until updateLayout is called.
        createLines();
    }
    
    /**
     * Registers one LineSet per mask bit. Corners hold two lines (8 floats), and midpoints and
     * edges hold one line (4 floats), each laid out as x0, y0, x1, y1 as Canvas.drawLines expects.
     * Outer arrays feed the shadow stroke, and inner arrays feed the colored stroke, which is
     * pulled in by 1 px where a line would reach the corner or the ends of the marker.
     */
    private void createLines() {
        // top-left corner
        lines.put(1,
                new CornerLines(new CornerLines.LineGeometry() {
                    // Example with frame (10, 20, 110, 220), halfStroke 3 and cornerLength 15: the
                    // vertical arm runs at x = 13 from y = 20 to 35, and the horizontal arm runs
                    // at y = 23 from x = 10 to 25.
                    @Override
                    public float[] computeOuter(int count, float[] outLines, RectF frameRect) {
                        if (LineSet.hasPointCount(outLines, count)) {
                            outLines[0] = frameRect.left + halfStroke;
                            outLines[1] = frameRect.top;
                            outLines[2] = outLines[0];
                            outLines[3] = frameRect.top + cornerLength;
                            outLines[4] = frameRect.left;
                            outLines[5] = frameRect.top + halfStroke;
                            outLines[6] = frameRect.left + cornerLength;
                            outLines[7] = outLines[5];
                        }
                        return outLines;
                    }

                    // Same arms as the outer set, trimmed by 1 px at each end. With the example
                    // above, the vertical arm runs at x = 13 from y = 21 to 34, and the horizontal
                    // arm at y = 23 from x = 11 to 24.
                    @Override
                    public float[] computeInner(int count, float[] inLines, RectF frameRect) {
                        if (LineSet.hasPointCount(inLines, count)) {
                            inLines[0] = frameRect.left + halfStroke;
                            inLines[1] = frameRect.top + 1;
                            inLines[2] = inLines[0];
                            inLines[3] = frameRect.top + cornerLength - 1;
                            inLines[4] = frameRect.left + 1;
                            inLines[5] = frameRect.top + halfStroke;
                            inLines[6] = frameRect.left + cornerLength - 1;
                            inLines[7] = inLines[5];
                        }
                        return inLines;
                    }
                })
        );
        // bottom-left corner
        lines.put(2,
                new CornerLines(new CornerLines.LineGeometry() {
                    // Mirror of the top-left corner about the horizontal axis: the arms grow
                    // upward from frameRect.bottom, and the horizontal arm sits halfStroke above
                    // the bottom.
                    @Override
                    public float[] computeOuter(int count, float[] outLines, RectF frameRect) {
                        if (LineSet.hasPointCount(outLines, count)) {
                            outLines[0] = frameRect.left + halfStroke;
                            outLines[1] = frameRect.bottom;
                            outLines[2] = outLines[0];
                            outLines[3] = frameRect.bottom - cornerLength;
                            outLines[4] = frameRect.left;
                            outLines[5] = frameRect.bottom - halfStroke;
                            outLines[6] = frameRect.left + cornerLength;
                            outLines[7] = outLines[5];
                        }
                        return outLines;
                    }

                    // Here the vertical arm is trimmed by adding 1 to bottom - cornerLength,
                    // because the arm runs upward and this end is the smaller y.
                    @Override
                    public float[] computeInner(int count, float[] inLines, RectF frameRect) {
                        if (LineSet.hasPointCount(inLines, count)) {
                            inLines[0] = frameRect.left + halfStroke;
                            inLines[1] = frameRect.bottom - 1;
                            inLines[2] = inLines[0];
                            inLines[3] = frameRect.bottom - cornerLength + 1;
                            inLines[4] = frameRect.left + 1;
                            inLines[5] = frameRect.bottom - halfStroke;
                            inLines[6] = frameRect.left + cornerLength - 1;
                            inLines[7] = inLines[5];
                        }
                        return inLines;
                    }
                })
        );
        // top-right corner
        lines.put(4,
                new CornerLines(new CornerLines.LineGeometry() {
                    // Mirror of the top-left corner about the vertical axis: the horizontal arm
                    // runs from right - cornerLength to right, and the vertical arm sits
                    // halfStroke left of the right edge.
                    @Override
                    public float[] computeOuter(int count, float[] outLines, RectF frameRect) {
                        if (LineSet.hasPointCount(outLines, count)) {
                            outLines[0] = frameRect.right - halfStroke;
                            outLines[1] = frameRect.top;
                            outLines[2] = outLines[0];
                            outLines[3] = frameRect.top + cornerLength;
                            outLines[4] = frameRect.right - cornerLength;
                            outLines[5] = frameRect.top + halfStroke;
                            outLines[6] = frameRect.right;
                            outLines[7] = outLines[5];
                        }
                        return outLines;
                    }

                    // The horizontal arm is trimmed at both ends, from right - cornerLength + 1 to
                    // right - 1.
                    @Override
                    public float[] computeInner(int count, float[] inLines, RectF frameRect) {
                        if (LineSet.hasPointCount(inLines, count)) {
                            inLines[0] = frameRect.right - halfStroke;
                            inLines[1] = frameRect.top + 1;
                            inLines[2] = inLines[0];
                            inLines[3] = frameRect.top + cornerLength - 1;
                            inLines[4] = frameRect.right - cornerLength + 1;
                            inLines[5] = frameRect.top + halfStroke;
                            inLines[6] = frameRect.right - 1;
                            inLines[7] = inLines[5];
                        }
                        return inLines;
                    }
                })
        );
        // bottom-right corner
        lines.put(8,
                new CornerLines(new CornerLines.LineGeometry() {
                    // Mirror of the top-left corner about both axes, so both arms grow back from
                    // the bottom-right point.
                    @Override
                    public float[] computeOuter(int count, float[] outLines, RectF frameRect) {
                        if (LineSet.hasPointCount(outLines, count)) {
                            outLines[0] = frameRect.right - halfStroke;
                            outLines[1] = frameRect.bottom;
                            outLines[2] = outLines[0];
                            outLines[3] = frameRect.bottom - cornerLength;
                            outLines[4] = frameRect.right - cornerLength;
                            outLines[5] = frameRect.bottom - halfStroke;
                            outLines[6] = frameRect.right;
                            outLines[7] = outLines[5];
                        }
                        return outLines;
                    }

                    @Override
                    public float[] computeInner(int count, float[] inLines, RectF frameRect) {
                        if (LineSet.hasPointCount(inLines, count)) {
                            inLines[0] = frameRect.right - halfStroke;
                            inLines[1] = frameRect.bottom - 1;
                            inLines[2] = inLines[0];
                            inLines[3] = frameRect.bottom - cornerLength + 1;
                            inLines[4] = frameRect.right - cornerLength + 1;
                            inLines[5] = frameRect.bottom - halfStroke;
                            inLines[6] = frameRect.right - 1;
                            inLines[7] = inLines[5];
                        }
                        return inLines;
                    }
                })
        );

        // left midpoint
        lines.put(16,
                new MidpointLines(new MidpointLines.LineGeometry() {
                    // One vertical tick centred on the left edge, spanning 2 * cornerLength. With
                    // top 20, bottom 220 and cornerLength 15, centerY is 120 and the tick runs
                    // from y = 105 to 135 at x = left + halfStroke.
                    @Override
                    public float[] computeOuter(int count, float[] outLines, RectF frameRect) {
                        if (LineSet.hasPointCount(outLines, count)) {
                            float centerY = (frameRect.bottom + frameRect.top) / 2f;
                            outLines[0] = frameRect.left + halfStroke;
                            outLines[1] = centerY - cornerLength;
                            outLines[2] = outLines[0];
                            outLines[3] = centerY + cornerLength;
                        }
                        return outLines;
                    }

                    // The same tick shortened by 1 px at each end, so the shadow caps show above
                    // and below the colored line.
                    @Override
                    public float[] computeInner(int count, float[] inLines, RectF frameRect) {
                        if (LineSet.hasPointCount(inLines, count)) {
                            float centerY = (frameRect.bottom + frameRect.top) / 2f;
                            inLines[0] = frameRect.left + halfStroke;
                            inLines[1] = centerY - cornerLength + 1;
                            inLines[2] = inLines[0];
                            inLines[3] = centerY + cornerLength - 1;
                        }
                        return inLines;
                    }
                })
        );
        // top midpoint
        lines.put(32,
                new MidpointLines(new MidpointLines.LineGeometry() {
                    // Horizontal tick centred on the top edge. It uses centerX instead of centerY
                    // and sits halfStroke below the top.
                    @Override
                    public float[] computeOuter(int count, float[] outLines, RectF frameRect) {
                        if (LineSet.hasPointCount(outLines, count)) {
                            float centerX = (frameRect.right + frameRect.left) / 2f;
                            outLines[0] = centerX - cornerLength;
                            outLines[1] = frameRect.top + halfStroke;
                            outLines[2] = centerX + cornerLength;
                            outLines[3] = outLines[1];
                        }
                        return outLines;
                    }

                    @Override
                    public float[] computeInner(int count, float[] inLines, RectF frameRect) {
                        if (LineSet.hasPointCount(inLines, count)) {
                            float centerX = (frameRect.right + frameRect.left) / 2f;
                            inLines[0] = centerX - cornerLength + 1;
                            inLines[1] = frameRect.top + halfStroke;
                            inLines[2] = centerX + cornerLength - 1;
                            inLines[3] = inLines[1];
                        }
                        return inLines;
                    }
                })
        );
        // right midpoint
        lines.put(64,
                new MidpointLines(new MidpointLines.LineGeometry() {
                    // Like the left midpoint, but placed halfStroke inside the right edge.
                    @Override
                    public float[] computeOuter(int count, float[] outLines, RectF frameRect) {
                        if (LineSet.hasPointCount(outLines, count)) {
                            float centerY = (frameRect.bottom + frameRect.top) / 2f;
                            outLines[0] = frameRect.right - halfStroke;
                            outLines[1] = centerY - cornerLength;
                            outLines[2] = outLines[0];
                            outLines[3] = centerY + cornerLength;
                        }
                        return outLines;
                    }

                    @Override
                    public float[] computeInner(int count, float[] inLines, RectF frameRect) {
                        if (LineSet.hasPointCount(inLines, count)) {
                            float centerY = (frameRect.bottom + frameRect.top) / 2f;
                            inLines[0] = frameRect.right - halfStroke;
                            inLines[1] = centerY - cornerLength + 1;
                            inLines[2] = inLines[0];
                            inLines[3] = centerY + cornerLength - 1;
                        }
                        return inLines;
                    }
                })
        );
        // bottom midpoint
        lines.put(128,
                new MidpointLines(new MidpointLines.LineGeometry() {
                    // Like the top midpoint, but placed halfStroke above the bottom edge.
                    @Override
                    public float[] computeOuter(int count, float[] outLines, RectF frameRect) {
                        if (LineSet.hasPointCount(outLines, count)) {
                            float centerX = (frameRect.right + frameRect.left) / 2f;
                            outLines[0] = centerX - cornerLength;
                            outLines[1] = frameRect.bottom - halfStroke;
                            outLines[2] = centerX + cornerLength;
                            outLines[3] = outLines[1];
                        }
                        return outLines;
                    }

                    @Override
                    public float[] computeInner(int count, float[] inLines, RectF frameRect) {
                        if (LineSet.hasPointCount(inLines, count)) {
                            float centerX = (frameRect.right + frameRect.left) / 2f;
                            inLines[0] = centerX - cornerLength + 1;
                            inLines[1] = frameRect.bottom - halfStroke;
                            inLines[2] = centerX + cornerLength - 1;
                            inLines[3] = inLines[1];
                        }
                        return inLines;
                    }
                })
        );

        // left edge
        highlightLines.put(1,
                new EdgeLines(new EdgeLines.LineGeometry() {
                    // A full-height line along the left edge. Unlike the markers, it spans the
                    // whole frame side rather than cornerLength.
                    @Override
                    public float[] computeOuter(int count, float[] outLines, RectF frameRect) {
                        if (LineSet.hasPointCount(outLines, count)) {
                            outLines[0] = frameRect.left + halfStroke;
                            outLines[1] = frameRect.top;
                            outLines[2] = outLines[0];
                            outLines[3] = frameRect.bottom;
                        }
                        return outLines;
                    }

                    // Trimmed by 1 px at the top and bottom, like the marker inner lines.
                    @Override
                    public float[] computeInner(int count, float[] inLines, RectF frameRect) {
                        if (LineSet.hasPointCount(inLines, count)) {
                            inLines[0] = frameRect.left + halfStroke;
                            inLines[1] = frameRect.top + 1;
                            inLines[2] = inLines[0];
                            inLines[3] = frameRect.bottom - 1;
                        }
                        return inLines;
                    }
                })
        );
        // top edge
        highlightLines.put(2,
                new EdgeLines(new EdgeLines.LineGeometry() {
                    // A full-width line along the top edge, placed halfStroke below the top.
                    @Override
                    public float[] computeOuter(int count, float[] outLines, RectF frameRect) {
                        if (LineSet.hasPointCount(outLines, count)) {
                            outLines[0] = frameRect.left;
                            outLines[1] = frameRect.top + halfStroke;
                            outLines[2] = frameRect.right;
                            outLines[3] = outLines[1];
                        }
                        return outLines;
                    }

                    @Override
                    public float[] computeInner(int count, float[] inLines, RectF frameRect) {
                        if (LineSet.hasPointCount(inLines, count)) {
                            inLines[0] = frameRect.left + 1;
                            inLines[1] = frameRect.top + halfStroke;
                            inLines[2] = frameRect.right - 1;
                            inLines[3] = inLines[1];
                        }
                        return inLines;
                    }
                })
        );
        // right edge
        highlightLines.put(4,
                new EdgeLines(new EdgeLines.LineGeometry() {
                    // A full-height line placed halfStroke inside the right edge.
                    @Override
                    public float[] computeOuter(int count, float[] outLines, RectF frameRect) {
                        if (LineSet.hasPointCount(outLines, count)) {
                            outLines[0] = frameRect.right - halfStroke;
                            outLines[1] = frameRect.top;
                            outLines[2] = outLines[0];
                            outLines[3] = frameRect.bottom;
                        }
                        return outLines;
                    }

                    @Override
                    public float[] computeInner(int count, float[] inLines, RectF frameRect) {
                        if (LineSet.hasPointCount(inLines, count)) {
                            inLines[0] = frameRect.right - halfStroke;
                            inLines[1] = frameRect.top + 1;
                            inLines[2] = inLines[0];
                            inLines[3] = frameRect.bottom - 1;
                        }
                        return inLines;
                    }
                })
        );
        // bottom edge
        highlightLines.put(8,
                new EdgeLines(new EdgeLines.LineGeometry() {
                    // A full-width line placed halfStroke above the bottom edge.
                    @Override
                    public float[] computeOuter(int count, float[] outLines, RectF frameRect) {
                        if (LineSet.hasPointCount(outLines, count)) {
                            outLines[0] = frameRect.left;
                            outLines[1] = frameRect.bottom - halfStroke;
                            outLines[2] = frameRect.right;
                            outLines[3] = outLines[1];
                        }
                        return outLines;
                    }

                    @Override
                    public float[] computeInner(int count, float[] inLines, RectF frameRect) {
                        if (LineSet.hasPointCount(inLines, count)) {
                            inLines[0] = frameRect.left + 1;
                            inLines[1] = frameRect.bottom - halfStroke;
                            inLines[2] = frameRect.right - 1;
                            inLines[3] = inLines[1];
                        }
                        return inLines;
                    }
                })
        );
    }
    
    /**
     * Sets each edge in mask to visible and every other edge to the opposite. For example, mask
     * 0b0101 with visible true enables left and right and disables top and bottom.
     */
    private void setHighlightLinesVisible(int mask, boolean visible) {
        AppLog.logVerbose(AppLog.LogCategory.TRACK, TAG,
                "setHighLightLinesVisible(" + visible + "): 0b"
                        + Integer.toBinaryString(mask));
        for (int edge : HighlightMask.edgeFlags) {
            // True only when this edge's bit is set in mask. Bits above 8 are never checked.
            if (edge == (mask & edge)) {
                highlightLines.get(edge).setEnabled(visible);
            } else {
                highlightLines.get(edge).setEnabled(!visible);
            }
        }
    }

    /**
     * Draws the edges whose bits are set in mask. It returns early when the highlight color is
     * exactly Color.TRANSPARENT, which is also the case in which updateLayout never filled the
     * edge coordinates. An alpha-0 color that is not exactly Color.TRANSPARENT does not take this
     * early return.
     */
    public void drawHighlight(Canvas c, int mask) {
        if (highlightPaint.getColor() == Color.TRANSPARENT
                || !ready) {
            return; // nothing to draw, or can't draw anyway
        }
        // This runs on every call because the loop below disables each edge it draws, so the
        // enabled state never carries over from one call to the next.
        setHighlightLinesVisible(mask, true);

        for (int i = 0; i < highlightLines.size(); i++) {
            LineSet lineSet = highlightLines.valueAt(i);
            if (lineSet.isDrawable()) {
                // The shadow is drawn first so the colored line lands on top of it.
                c.drawLines(lineSet.getOuterPoints(), shadowPaint);
                c.drawLines(lineSet.getInnerPoints(), highlightPaint);
                // Turn off borders we have already drawn so we don't draw them
                // again next frame.
                lineSet.setEnabled(false);
            }
        }
    }

    /**
     * Draws every marker that is enabled and not suppressed, shadow first and colored line second.
     * Unlike highlight edges, markers stay enabled across calls until setLinesVisible changes
     * them.
     */
    public void draw(Canvas c) {
        if (!ready) {
            return;
        }
        for (int i = 0; i < lines.size(); i++) {
            LineSet lineSet = lines.valueAt(i);
            if (lineSet.isDrawable()) {
                c.drawLines(lineSet.getOuterPoints(), shadowPaint);
                c.drawLines(lineSet.getInnerPoints(), linePaint);
            }
        }
    }
    
    /**
     * Sets the markers in mask to visible and all the others to the opposite. For example, mask
     * 0b00001111 with visible true shows only the four corners, while mask 0 with visible false
     * enables all eight. Size-based suppression from updateLayout is kept separately and is not
     * affected.
     */
    public void setLinesVisible(int mask, boolean visible) {
        AppLog.logVerbose(AppLog.LogCategory.VIEW, TAG,
                "setLinesVisible(" + visible + "): 0b"
                        + Integer.toBinaryString(mask));
        for (int flag : LineMask.lineFlags) {
            if (flag == (mask & flag)) {
                lines.get(flag).setEnabled(visible);
            } else {
                lines.get(flag).setEnabled(!visible);
            }
        }
    }
    
    /**
     * Recomputes every marker's points in place for the new frame, decides which midpoint ticks
     * fit, and marks the overlay ready. Highlight edge points are recomputed only when a highlight
     * color is in use.
     */
    public void updateLayout(RectF frameRect) {
        for (int i = 0; i < lines.size(); i++) {
            // Updated before the ready flag is set, so the first draw after this call already has
            // real coordinates.
            lines.valueAt(i).update(frameRect);
        }
        // midpoint markers are hidden when the frame is too small for them
        if (frameRect.right - frameRect.left > 4 * cornerLength) {
            lines.get(32).setSuppressed(false);
            lines.get(128).setSuppressed(false);
        } else {
            lines.get(32).setSuppressed(true);
            lines.get(128).setSuppressed(true);
        }
        // The same test on the height decides the left and right ticks.
        if (frameRect.bottom - frameRect.top > 4 * cornerLength) {
            lines.get(16).setSuppressed(false);
            lines.get(64).setSuppressed(false);
        } else {
            lines.get(16).setSuppressed(true);
            lines.get(64).setSuppressed(true);
        }

        ready = true;

        // Only the constructor sets the highlight color, so this check always agrees with the
        // early return in drawHighlight.
        if (highlightPaint.getColor() == Color.TRANSPARENT) {
            return;
        }

        for (int i = 0; i < highlightLines.size(); i++) {
            highlightLines.valueAt(i).update(frameRect);
        }
    }
    
    /**
     * Thickness of a drawn line including its shadow, in pixels.
     */
    public float getLineHeight() {
        // Equals thickness + 2, because the shadow stroke is 2 px wider than the colored stroke.
        return shadowPaint.getStrokeWidth();
    }

    /**
     * A simple API to get cornerLength
     * @return Corner length in pixels
     */
    public float getCornerLength() {
        return cornerLength;
    }
    
    /**
     * Holds the inner and outer point arrays for one marker or edge, plus two independent flags.
     * enabled is controlled by the visibility masks and suppressed by layout size, and a set is
     * drawable only when it is enabled and not suppressed.
     */
    private static class LineSet {
        interface LineGeometry {

            /**
             * Compute the edge of the outer rect in the given frame area and
             * store it in the given outLines. Does nothing if outLines is not sized properly, or
             * null. Otherwise, fills outLines entirely.
             *
             * @param pointCount The number of lines described by outLines.
             * @param outLines The array to fill with the points describing the
             *            outer line of the frame.
             * @param frameRect The total area to decorate.
             * @return The array containing floats describing the outside edge
             *         of the frame.
             */
            float[] computeOuter(int pointCount, float[] outLines, RectF frameRect);

            /**
             * Compute the edge of the inner rect in the given frame area and
             * store it in the given inLines. Does nothing if inLines is not sized properly, or
             * null. Otherwise, fills inLines entirely.
             *
             * @param pointCount The number of lines described by inLines.
             * @param inLines The array to fill with the points describing the
             *            inner line of the frame.
             * @param frameRect The total area to decorate.
             * @return The array containing floats describing the inside edge
             *         of the frame.
             */
            float[] computeInner(int pointCount, float[] inLines, RectF frameRect);
        }

        private final LineGeometry geometry;
        private boolean enabled = true;
        private boolean suppressed = false;
        /**
         * Holds the number of lines in the set, not the number of points.
         */
        private final int pointCount;
        /**
         * Filled in place by the geometry callback on each update and read directly by drawLines.
         */
        private float[] innerPoints;
        private float[] outerPoints;

        /**
         * Number of float values needed to describe the given number of lines.
         */
        private static int floatCountFor(int pointCount) {
            // Each line needs 4 floats (x0, y0, x1, y1), so a corner with 2 lines needs 8 floats.
            return pointCount * 4;
        }

        /**
         * Whether the array is non-null and sized for the given number of lines.
         */
        static boolean hasPointCount(float[] lines, int pointCount) {
            // Each geometry callback uses this as its guard: an array of the wrong size, or null,
            // is returned unchanged.
            return lines != null && floatCountFor(pointCount) == lines.length;
        }

        /**
         * Both arrays start filled with zeros and hold real coordinates only after the first
         * update.
         */
        LineSet(int pointCount, LineGeometry geometry) {
            this.pointCount = pointCount;
            this.innerPoints = new float[floatCountFor(pointCount)];
            this.outerPoints = new float[floatCountFor(pointCount)];
            this.geometry = geometry;
        }

        /**
         * Passes the current arrays to the geometry callback, which fills them in place and
         * returns them. A null result keeps the previous array, and a null frameRect leaves both
         * arrays unchanged. The inner and outer computations do not depend on each other, so their
         * order does not matter.
         */
        void update(RectF frameRect) {
            if (frameRect != null) {
                // Mutate our arrays.
                final float[] newInner = geometry.computeInner(pointCount, getInnerPoints(),
                        frameRect);
                if (newInner != null) {
                    this.innerPoints = newInner;
                }
                final float[] newOuter = geometry.computeOuter(pointCount, getOuterPoints(),
                        frameRect);
                if (newOuter != null) {
                    this.outerPoints = newOuter;
                }
            }
        }

        float[] getInnerPoints() {
            return innerPoints;
        }

        float[] getOuterPoints() {
            return outerPoints;
        }

        boolean isDrawable() {
            return enabled && !suppressed;
        }

        void setSuppressed(boolean suppressed) {
            this.suppressed = suppressed;
        }

        void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }

    /**
     * Midpoint markers consist of a single line.
     */
    private static class MidpointLines extends LineSet {
        /**
         * A single line, so 4 floats.
         */
        MidpointLines(LineGeometry geometry) {
            super(1, geometry);
        }
    }

    /**
     * Corner markers consist of two lines.
     */
    private static class CornerLines extends LineSet {
        /**
         * Two lines, one per arm, so 8 floats.
         */
        CornerLines(LineGeometry geometry) {
            super(2, geometry);
        }
    }

    /**
     * Highlight edges are single lines that start disabled.
     */
    private static class EdgeLines extends MidpointLines {
        /**
         * Reuses the one-line layout of MidpointLines. drawHighlight sets each edge's enabled
         * state from its mask before any edge is drawn.
         */
        EdgeLines(LineGeometry geometry) {
            super(geometry);
            setEnabled(false);
        }
    }
}
