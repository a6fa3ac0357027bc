package app.scroll;

import android.graphics.Rect;

/**
 * What the reject dump says about the top window: a reject code (0 none, 1 secure window,
 * 2 long shot unsupported), whether the volume panel shows, and the content frame.
 */
public class ExtractResult {
    private int rejectFlag = 0;
    private boolean windowVolume = false;
    private final Rect windowContent = new Rect();

    public int getRejectFlag() {
        return this.rejectFlag;
    }

    public void setRejectFlag(int flag) {
        this.rejectFlag = flag;
    }

    public boolean hasVolume() {
        return this.windowVolume;
    }

    public void setWindowVolume(boolean volume) {
        this.windowVolume = volume;
    }

    public Rect getContentFrame() {
        return this.windowContent;
    }

    public void setWindowContent(Rect rect) {
        if (rect == null) {
            this.windowContent.setEmpty();
        } else {
            this.windowContent.set(rect);
        }
    }

    @Override
    public String toString() {
        return "{reject=" + this.rejectFlag + ":volume=" + this.windowVolume + ":content=" + this.windowContent + "}";
    }
}
