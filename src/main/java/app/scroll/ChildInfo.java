package app.scroll;

import android.graphics.Rect;

import app.log.ShotUtils;

/**
 * One child of a dumped scroll view: its hash, its own scroll offset, and its full and visible
 * (clip) rects in screen space.
 */
public class ChildInfo {
    private final int hash;
    private final int scrollY;
    private final Rect fullRect = new Rect();
    private final Rect clipRect = new Rect();

    public ChildInfo(int hash, int scrollY, Rect full, Rect clip) {
        this.hash = hash;
        this.scrollY = scrollY;
        if (full != null) {
            this.fullRect.set(full);
        }
        if (clip != null) {
            this.clipRect.set(clip);
        }
    }

    public Rect getFullRect() {
        return this.fullRect;
    }

    public Rect getClipRect() {
        return this.clipRect;
    }

    public int getHash() {
        return this.hash;
    }

    public int getScrollY() {
        return this.scrollY;
    }

    /**
     * The same child on two pages: same hash and same full size, wherever it sits on screen.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ChildInfo)) {
            return false;
        }
        ChildInfo other = (ChildInfo) obj;
        return this.hash == other.hash
                && this.fullRect.width() == other.fullRect.width()
                && this.fullRect.height() == other.fullRect.height();
    }

    @Override
    public int hashCode() {
        return 31 * (31 * this.hash + this.fullRect.width()) + this.fullRect.height();
    }

    @Override
    public String toString() {
        return "Child{hash=" + ShotUtils.formatColorHex(this.hash) + ":scrollY=" + this.scrollY
                + ":full=" + this.fullRect + ":clip=" + this.clipRect + "}";
    }
}
