package app.talnoren;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * Specifies the type of window to capture.
 *
 */

public enum CaptureTarget {

    /** Capture the Navigation Bar. */
    NAVIGATION_BAR,

    /** Capture the Status Bar. */
    STATUS_BAR,

    /**
     * A capture target with its own buffer, like the other constants.
     */
    NotSCALE_NAVIGATION_BAR,

    /** No capture target. */
    NONE;

    /** Screenshot buffer for this target. */
    private final ShotBuffer buffer = new ShotBuffer();

    /**
     * Gets the string representation of this capture target together with
     * its buffer.
     *
     * @return a human-readable string representation of this capture target
     */
    @Override
    public String toString() {
        return name() + "{" + buffer.toString() + "}";
    }

    public ShotBuffer getBuffer() {
        return buffer;
    }

    public void bindName() {
        buffer.setName(this.name());
    }

    public void clear() {
        buffer.clear();
    }

    /**
     * The buffer records this constant as its target. clear() resets the buffer's target to NONE.
     */
    public void store(Bitmap bitmap, Rect bounds) {
        buffer.set(bitmap, bounds, this);
    }
}
