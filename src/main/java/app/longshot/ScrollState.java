/*
 * Keeps the state of scroll-view detection for one long screenshot, mostly inside an EditList that
 * holds a current and a last value for each item. Each set* method first passes the point's
 * current value to its last-value setter or save method and logs the resulting last value. It then
 * calls the matching update* method, which overwrites only the current value. A static pixel point
 * is shared by all instances: initPixelScrollPoint writes it, initScrollPoint copies it into the
 * instance point, and updateScrollViewRect falls back to its rect. Tag, extra and id mode use
 * plain fields with the same current and last pattern, while activity and window names keep no
 * history.
 */
package app.longshot;

import android.graphics.Rect;

import app.log.AppLog;
import app.scroll.ScrollInfo;
import app.scroll.WindowInfo;

import java.util.List;


import app.edit.EditList;

public class ScrollState {
    private static final String logTag = "[TalnoRen]" + AppLog.padTag("LongshotData");
    /**
     * Static, so one pixel point is shared by every ScrollState. Writes through any instance are
     * seen by all of them.
     */
    private static final EditList pixelScrollPoint = new EditList();
    /**
     * Per-instance point that backs all the current and last getters below.
     */
    private final EditList scrollPoint = new EditList();

    /**
     * The old clip rect must be captured before updateParentViewRectClip overwrites it. Swapping
     * these two calls would store the new rect as both current and last.
     */
    public void setParentViewRectClip(Rect rect) {
        this.scrollPoint.setLastParentClipRect(this.scrollPoint.getParentViewRectClip());
        AppLog.logVerbose(AppLog.LogCategory.DATA, logTag, "setParentViewRectClip : last=" + this.scrollPoint.getLastParentViewRectClip());
        updateParentViewRectClip(rect);
    }

    public void setParentViewRectFull(Rect rect) {
        this.scrollPoint.setLastParentFullRect(this.scrollPoint.getParentViewRectFull());
        AppLog.logVerbose(AppLog.LogCategory.DATA, logTag, "setParentViewRectFull : last=" + this.scrollPoint.getLastParentViewRectFull());
        updateParentViewRectFull(rect);
    }

    public void setScrollChildList(String str) {
        this.scrollPoint.setLastChildList(this.scrollPoint.getScrollChildList());
        AppLog.logVerbose(AppLog.LogCategory.DATA, logTag, "setScrollChildList : last=" + this.scrollPoint.getLastScrollChildList());
        updateScrollChildList(str);
    }

    public void setScrollFloatList(String str) {
        this.scrollPoint.saveScrollFloatList(this.scrollPoint.getScrollFloatList());
        AppLog.logVerbose(AppLog.LogCategory.DATA, logTag, "setScrollFloatList : last=" + this.scrollPoint.getLastScrollFloatList());
        updateScrollFloatList(str);
    }

    public void setScrollSideList(String str) {
        this.scrollPoint.saveScrollSideList(this.scrollPoint.getScrollSideList());
        AppLog.logVerbose(AppLog.LogCategory.DATA, logTag, "setScrollSideList : last=" + this.scrollPoint.getLastScrollSideList());
        updateScrollSideList(str);
    }

    /**
     * isScrollViewFound and wasScrollViewFound read the two slots filled here, so one call lets
     * callers compare this detection pass with the previous one.
     */
    public void setScrollViewFound(boolean found) {
        this.scrollPoint.setLastFound(this.scrollPoint.isScrollViewFound());
        AppLog.logVerbose(AppLog.LogCategory.DATA, logTag, "setScrollViewFound : last=" + this.scrollPoint.wasScrollViewFound());
        updateScrollViewFound(found);
    }

    /**
     * The old rect is saved even when the new rect is null or empty. The pixel-point fallback in
     * updateScrollViewRect affects only the new current value.
     */
    public void setScrollViewRect(Rect rect) {
        this.scrollPoint.saveScrollViewRect(this.scrollPoint.getScrollRect());
        AppLog.logVerbose(AppLog.LogCategory.DATA, logTag, "setScrollViewRect : last=" + this.scrollPoint.getLastScrollViewRectFull());
        updateScrollViewRect(rect);
    }

    public void setScrollWindowList(List<WindowInfo> list) {
        this.scrollPoint.setLastWindowInfos(this.scrollPoint.getWindowInfos());
        AppLog.logVerbose(AppLog.LogCategory.DATA, logTag, "setScrollWindowList : last=" + this.scrollPoint.getLastScrollWindowList());
        updateScrollWindowList(list);
    }

    /**
     * Calling an update* method directly leaves the last slot untouched, which skips the history
     * step that its set* counterpart performs.
     */
    public void updateParentViewHash(int i) {
        this.scrollPoint.setParentHash(i);
        AppLog.logVerbose(AppLog.LogCategory.DATA, logTag, "updateParentViewHash : curr=" + i);
    }

    public void updateParentViewRectClip(Rect rect) {
        this.scrollPoint.setParentClipRect(rect);
        AppLog.logVerbose(AppLog.LogCategory.DATA, logTag, "updateParentViewRectClip : curr=" + rect);
    }

    public void updateParentViewRectFull(Rect rect) {
        this.scrollPoint.setParentFullRect(rect);
        AppLog.logVerbose(AppLog.LogCategory.DATA, logTag, "updateParentViewRectFull : curr=" + rect);
    }

    public void updateScrollChildList(String str) {
        this.scrollPoint.setChildList(str);
        AppLog.logVerbose(AppLog.LogCategory.DATA, logTag, "updateScrollChildList : curr=" + str);
    }

    public void updateScrollFloatList(String str) {
        this.scrollPoint.updateScrollFloatList(str);
        AppLog.logVerbose(AppLog.LogCategory.DATA, logTag, "updateScrollFloatList : curr=" + str);
    }

    /**
     * No set* counterpart exists for the scroll list here, so nothing in this class moves the
     * current list into getLastScrollList.
     */
    public void updateScrollList(List<ScrollInfo> list) {
        this.scrollPoint.setScrollInfos(list);
        AppLog.logVerbose(AppLog.LogCategory.DATA, logTag, "updateScrollList : curr=" + list);
    }

    public void updateScrollSideList(String str) {
        this.scrollPoint.updateScrollSideList(str);
        AppLog.logVerbose(AppLog.LogCategory.DATA, logTag, "updateScrollSideList : curr=" + str);
    }

    public void updateScrollViewFound(boolean found) {
        this.scrollPoint.setCurrFound(found);
        AppLog.logVerbose(AppLog.LogCategory.DATA, logTag, "updateScrollViewFound : curr=" + found);
    }

    public void updateScrollViewRect(Rect rect) {
        // Without a usable rect, fall back to the pixel scroll point's rect
        if (rect == null || rect.isEmpty()) {
            rect = pixelScrollPoint.getScrollRect();
        }
        this.scrollPoint.setScrollRect(rect);
        AppLog.logVerbose(AppLog.LogCategory.DATA, logTag, "updateScrollViewRect : curr=" + rect);
    }

    public void updateScrollWindowList(List<WindowInfo> list) {
        this.scrollPoint.setWindowInfos(list);
        AppLog.logVerbose(AppLog.LogCategory.DATA, logTag, "updateScrollWindowList : curr=" + list);
    }

    /**
     * Writes the shared static point. For example, (0, 0, 1080, 2400) becomes the fallback scroll
     * rect for every instance, and the point is tagged with type "Pixel".
     */
    public void initPixelScrollPoint(int left, int top, int right, int bottom) {
        EditList editList = pixelScrollPoint;
        editList.setScrollRect(new Rect(left, top, right, bottom));
        editList.setPointType("Pixel");
        AppLog.logVerbose(AppLog.LogCategory.DATA, logTag, "initPixelScrollPoint=" + editList);
    }

    /**
     * The copy carries the rect only if initPixelScrollPoint ran earlier. Otherwise it carries
     * whatever the pixel point already holds.
     */
    public void initScrollPoint() {
        AppLog.logVerbose(AppLog.LogCategory.DATA, logTag, "initScrollPoint : from SCROLL_POINT_PIXEL");
        this.scrollPoint.copyFrom(pixelScrollPoint);
    }

    public void setParentViewHash(int i) {
        this.scrollPoint.setLastParentHash(this.scrollPoint.getParentViewHash());
        AppLog.logVerbose(AppLog.LogCategory.DATA, logTag, "setParentViewHash : last=" + this.scrollPoint.getLastParentViewHash());
        updateParentViewHash(i);
    }

    public int getParentViewHash() {
        return this.scrollPoint.getParentViewHash();
    }

    public Rect getParentViewRectClip() {
        return this.scrollPoint.getParentViewRectClip();
    }

    public Rect getParentViewRectFull() {
        return this.scrollPoint.getParentViewRectFull();
    }

    public String getScrollChildList() {
        return this.scrollPoint.getScrollChildList();
    }

    public String getScrollFloatList() {
        return this.scrollPoint.getScrollFloatList();
    }

    public List<ScrollInfo> getScrollList() {
        return this.scrollPoint.getScrollList();
    }

    public String getScrollSideList() {
        return this.scrollPoint.getScrollSideList();
    }

    public Rect getScrollViewRect() {
        return this.scrollPoint.getScrollRect();
    }

    public List<WindowInfo> getScrollWindowList() {
        return this.scrollPoint.getWindowInfos();
    }

    public int getLastParentViewHash() {
        return this.scrollPoint.getLastParentViewHash();
    }

    public Rect getLastParentViewRectClip() {
        return this.scrollPoint.getLastParentViewRectClip();
    }

    public Rect getLastParentViewRectFull() {
        return this.scrollPoint.getLastParentViewRectFull();
    }

    public String getLastScrollChildList() {
        return this.scrollPoint.getLastScrollChildList();
    }

    public String getLastScrollFloatList() {
        return this.scrollPoint.getLastScrollFloatList();
    }

    public List<ScrollInfo> getLastScrollList() {
        return this.scrollPoint.getLastScrollList();
    }

    public Rect getLastScrollViewRectClip() {
        return this.scrollPoint.getLastScrollViewRectClip();
    }

    public String getLastScrollSideList() {
        return this.scrollPoint.getLastScrollSideList();
    }

    public Rect getLastScrollViewRectFull() {
        return this.scrollPoint.getLastScrollViewRectFull();
    }

    public List<WindowInfo> getLastScrollWindowList() {
        return this.scrollPoint.getLastScrollWindowList();
    }

    /**
     * Returns the static instance itself, so changes made through it reach every ScrollState.
     */
    public EditList getPixelScrollPoint() {
        return pixelScrollPoint;
    }

    /**
     * Returns the live point, not a snapshot, so later set* and update* calls show through it.
     */
    public EditList getScrollPoint() {
        return this.scrollPoint;
    }

    public boolean isScrollViewFound() {
        return this.scrollPoint.isScrollViewFound();
    }

    public boolean wasScrollViewFound() {
        return this.scrollPoint.wasScrollViewFound();
    }

    /**
     * Dump values with no scroll-point counterpart: the current one and the one the last set*
     * call replaced.
     */
    private String tag = null;
    private String lastTag = null;
    private String extra = null;
    private String lastExtra = null;
    private String activityName = null;
    private String windowName = null;
    private boolean useIdMode = false;
    private boolean lastUseIdMode = false;

    /**
     * Shifts the current tag into lastTag before storing the new one. Calling setTag("a") then
     * setTag("b") leaves tag "b" and lastTag "a".
     */
    public void setTag(String str) {
        this.lastTag = this.tag;
        this.tag = str;
    }

    public String getTag() {
        return this.tag;
    }

    public String getLastTag() {
        return this.lastTag;
    }

    public void setExtra(String str) {
        this.lastExtra = this.extra;
        this.extra = str;
    }

    public String getExtra() {
        return this.extra;
    }

    public String getLastExtra() {
        return this.lastExtra;
    }

    public void setUseIdMode(boolean mode) {
        this.lastUseIdMode = this.useIdMode;
        this.useIdMode = mode;
    }

    public boolean isUseIdMode() {
        return this.useIdMode;
    }

    public boolean isLastUseIdMode() {
        return this.lastUseIdMode;
    }

    /**
     * Unlike tag, extra and id mode, the activity and window names keep no previous value.
     */
    public void setActivityName(String name) {
        this.activityName = name;
    }

    public String getActivityName() {
        return this.activityName;
    }

    public void setWindowName(String name) {
        this.windowName = name;
    }

    public String getWindowName() {
        return this.windowName;
    }

    /**
     * Names the page's top activity and window, e.g. "com.example/.Main:Main".
     */
    public String getFrameInfo() {
        // String concatenation turns an unset name into the text "null". Before either setter
        // runs, the result is "null:null".
        return this.activityName + ":" + this.windowName;
    }

    /**
     * A point holding only the scroll rect the last setScrollViewRect call replaced.
     */
    public EditList getLastScrollPoint() {
        EditList editList = new EditList();
        editList.setScrollRect(getLastScrollViewRectFull());
        return editList;
    }
}
