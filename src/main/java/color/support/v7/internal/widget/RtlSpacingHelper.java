/*
 * Holds a left and right spacing pair that can be set either absolutely or as start and end
 * relative to layout direction. left and right always hold the physical values for the current
 * direction. UNDEFINED in any argument leaves the matching side as it was, and the absolute values
 * are kept as fallbacks for relative sides that were never given.
 */
package color.support.v7.internal.widget;

public class RtlSpacingHelper {
    /**
     * Marks an unset side; Integer.MIN_VALUE is unlikely to be a real spacing value.
     */
    private static final int UNDEFINED = Integer.MIN_VALUE;

    private int left = 0;
    private int right = 0;
    private int start = UNDEFINED;
    private int end = UNDEFINED;

    private int explicitLeft = 0;
    private int explicitRight = 0;

    private boolean isRtl = false;
    private boolean isRelative = false;

    /**
     * In RTL mode start maps to right and end to left. For example, setRelative(10, 20) gives left
     * 20 and right 10.
     */
    public void setRelative(int start, int end) {
        this.start = start;
        this.end = end;
        isRelative = true;

        if (isRtl) {
            if (end != UNDEFINED) {
                left = end;
            }
            if (start != UNDEFINED) {
                right = start;
            }
        } else {
            if (start != UNDEFINED) {
                left = start;
            }
            if (end != UNDEFINED) {
                right = end;
            }
        }
    }

    /**
     * Returns early when the direction does not change, so the values are only remapped on a real
     * flip. Example: setAbsolute(4, 8), then setRelative(10, UNDEFINED), then setDirection(true)
     * gives left 4 (falling back to explicitLeft) and right 10.
     */
    public void setDirection(boolean isRightToLeft) {
        if (isRightToLeft == isRtl) {
            return;
        }

        isRtl = isRightToLeft;
        if (isRelative) {
            if (isRightToLeft) {
                left = end != UNDEFINED ? end : explicitLeft;
                right = start != UNDEFINED ? start : explicitRight;
            } else {
                left = start != UNDEFINED ? start : explicitLeft;
                right = end != UNDEFINED ? end : explicitRight;
            }
        } else {
            left = explicitLeft;
            right = explicitRight;
        }
    }

    /**
     * Assigns both the current and the fallback value, so a later direction change in relative
     * mode can fall back to them.
     */
    public void setAbsolute(int left, int right) {
        isRelative = false;
        if (left != UNDEFINED) {
            this.left = explicitLeft = left;
        }
        if (right != UNDEFINED) {
            this.right = explicitRight = right;
        }
    }

    /**
     * Returns the stored left value, which already accounts for the layout direction.
     */
    public int getLeft() {
        return left;
    }

    public int getStart() {
        return left;
    }

    public int getEnd() {
        return right;
    }

    public int getRight() {
        return right;
    }
}
