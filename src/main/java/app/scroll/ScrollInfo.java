/*
 * Holds one scroll-view entry from a dump: its scroll rect, the parent's full and clip rects, the
 * parent hash and the raw child-list JSON. The three rects are final objects that the setters,
 * parse methods and copyFrom overwrite in place. References returned by the getters therefore see
 * later changes.
 */
package app.scroll;

import android.graphics.Rect;

import app.log.ShotUtils;
import screenshot.longshot.LongshotRectUtil;

public class ScrollInfo {
    private String childList;
    private final Rect parentClip;
    private final Rect parentFull;
    private int parentHash;
    private final Rect scrollRect;

    public ScrollInfo() {
        this.scrollRect = new Rect();
        this.parentFull = new Rect();
        this.parentClip = new Rect();
        this.parentHash = 0;
        this.childList = null;
    }

    /**
     * A null source empties dst instead of throwing, so the set methods accept null.
     */
    private void copyRect(Rect dst, Rect src) {
        if (src == null) {
            dst.setEmpty();
        } else {
            dst.set(src);
        }
    }

    /**
     * Copies every field from src, which must not be null; the childList String is shared rather
     * than duplicated.
     */
    public void copyFrom(ScrollInfo src) {
        this.scrollRect.set(src.scrollRect);
        this.parentFull.set(src.parentFull);
        this.parentClip.set(src.parentClip);
        this.parentHash = src.parentHash;
        this.childList = src.childList;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Scroll{");
        sb.append("scrollRect=").append(this.scrollRect);
        sb.append(":parentFull=").append(this.parentFull);
        sb.append(":parentClip=").append(this.parentClip);
        sb.append(":parentHash=").append(ShotUtils.formatColorHex(this.parentHash));
        sb.append(":childList=").append(this.childList);
        sb.append("}");
        return sb.toString();
    }

    public String getChildList() {
        return this.childList;
    }

    public int getParentHash() {
        return this.parentHash;
    }

    public Rect getParentClip() {
        return this.parentClip;
    }

    public Rect getParentFull() {
        return this.parentFull;
    }

    public Rect getScrollRect() {
        return this.scrollRect;
    }

    public void setChildList(String list) {
        this.childList = list;
    }

    public void setParentHash(int hash) {
        this.parentHash = hash;
    }

    public void setParentClip(Rect clip) {
        copyRect(this.parentClip, clip);
    }

    public void setParentFull(Rect full) {
        copyRect(this.parentFull, full);
    }

    public void setScrollRect(Rect rect) {
        copyRect(this.scrollRect, rect);
    }

    /**
     * Passes this object's parentClip itself, with the raw JSON value, to
     * LongshotRectUtil.unflattenRect; the field can only be filled, not replaced.
     */
    public void parseParentClip(Object structure) {
        LongshotRectUtil.unflattenRect(this.parentClip, structure);
    }

    /**
     * Works like parseParentClip, but targets parentFull.
     */
    public void parseParentFull(Object structure) {
        LongshotRectUtil.unflattenRect(this.parentFull, structure);
    }
}
