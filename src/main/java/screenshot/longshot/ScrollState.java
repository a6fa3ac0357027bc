/*
 * Mutable holder for one scroll session's position, scale and finished flag. reset restores every
 * field to the zero or false values it starts with, so one instance can be reused. The setters
 * store values as given, with no range checks.
 */
package screenshot.longshot;

public class ScrollState {

    private long scrollX = 0;
    private long scrollY = 0;

    private float scaleX = 0;
    private float scaleY = 0;

    /**
     * Changed only by setFinished and reset.
     */
    private boolean finished = false;

    public void reset() {
        this.scrollX = 0;
        this.scrollY = 0;
        this.scaleX = 0;
        this.scaleY = 0;
        this.finished = false;
    }

    public boolean isFinished() {
        return finished;
    }

    public long getScrollX() {
        return scrollX;
    }

    public long getScrollY() {
        return scrollY;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setScrollX(long scrollX) {
        this.scrollX = scrollX;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setScrollY(long scrollY) {
        this.scrollY = scrollY;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

}
