/*
 * Holds the preview and target rectangles of a viewport along with start and end positions and
 * progress flags. Both rectangles are owned by this object: setters copy values into them, while
 * getters return the live instances. hasChanged() compares only horizontal bounds, so a rectangle
 * that is only shifted vertically does not count as a change.
 */
package app.longshot.stitch;

import android.graphics.Rect;

public final class ViewportState {
    private final Rect previewRect = new Rect();
    private final Rect targetRect = new Rect();
    /**
     * -1 marks a position not yet set.
     */
    private int startPos = -1;
    private int endPos = -1;
    private boolean done = false;
    private boolean finished = false;

    // Changed when either rect is empty or their horizontal bounds differ
    public boolean hasChanged() {
        if (this.previewRect.isEmpty() || this.targetRect.isEmpty()) {
            return true;
        }
        // Vertical bounds are ignored: (0,0,100,50) against (0,200,100,400) gives false, while a
        // change of left from 0 to 10 gives true.
        return this.previewRect.left != this.targetRect.left || this.previewRect.right != this.targetRect.right;
    }

    public int getEndPos() {
        return this.endPos;
    }

    public Rect getTargetRect() {
        return this.targetRect;
    }

    public int getStartPos() {
        return this.startPos;
    }

    public Rect getPreviewRect() {
        return this.previewRect;
    }

    public boolean isDone() {
        return this.done;
    }

    public boolean isFinished() {
        return this.finished;
    }

    public void setEndPos(int endPos) {
        this.endPos = endPos;
    }

    public void setTargetRect(Rect rect) {
        // Copies the values, so later changes to the caller's Rect do not affect this state.
        this.targetRect.set(rect);
    }

    public void setStartPos(int startPos) {
        this.startPos = startPos;
    }

    public void setPreviewRect(Rect rect) {
        this.previewRect.set(rect);
    }

    public void markDone() {
        this.done = true;
    }
}
