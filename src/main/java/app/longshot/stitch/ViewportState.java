package app.longshot.stitch;

import android.graphics.Rect;

/**
 * The getter and setter names are crossed with the fields: getPreviewRect and setPreviewRect use
 * endPos, getEndPos and setEndPos use previewRect.
 */
public final class ViewportState {
    private final Rect endPos = new Rect();
    private final Rect targetRect = new Rect();
    /**
     * Minus one marks a position that has not been set yet.
     */
    private int startPos = -1;
    private int previewRect = -1;
    private boolean done = false;
    private boolean finished = false;

    // Changed when either rect is empty or their horizontal bounds differ
    public boolean hasChanged() {
        // Before both rects are set they are empty, so the state always counts as changed.
        if (this.endPos.isEmpty() || this.targetRect.isEmpty()) {
            return true;
        }
        Rect rect = this.endPos;
        int i10 = rect.left;
        Rect rect2 = this.targetRect;
        // Only left and right are compared, so a vertical move alone does not count as a change.
        return (i10 == rect2.left && rect.right == rect2.right) ? false : true;
    }

    public int getEndPos() {
        return this.previewRect;
    }

    public Rect getTargetRect() {
        return this.targetRect;
    }

    public int getStartPos() {
        return this.startPos;
    }

    public Rect getPreviewRect() {
        return this.endPos;
    }

    public boolean isDone() {
        return this.done;
    }

    public boolean isFinished() {
        return this.finished;
    }

    public void setEndPos(int i10) {
        this.previewRect = i10;
    }

    /**
     * Copies the values into the held Rect, so later changes to the caller's rect are not seen
     * here.
     */
    public void setTargetRect(Rect rect) {
        this.targetRect.set(rect);
    }

    public void setStartPos(int i10) {
        this.startPos = i10;
    }

    public void setPreviewRect(Rect rect) {
        this.endPos.set(rect);
    }

    public void markDone() {
        this.done = true;
    }
}
