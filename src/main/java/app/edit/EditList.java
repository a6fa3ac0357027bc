package app.edit;

import android.graphics.Rect;
import android.text.TextUtils;

import app.log.AppLog;
import app.scroll.JsonHelper;
import app.scroll.ScrollInfo;
import app.scroll.WindowInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The scroll point of a long-shot page: named entries (rects, dump strings, window and scroll
 * lists, flags), most of them kept as a current value and a "Last" value from the page before.
 * Merging another list (append) overwrites entries of the same name, so a list
 * that takes in every shot always holds the latest page's values.
 */
public class EditList {
    private static final String LAST = "Last";
    private final Map<String, Object> edits = new LinkedHashMap<>();

    private void put(String key, Object value) {
        synchronized (edits) {
            edits.put(key, value instanceof Rect ? new Rect((Rect) value) : value);
        }
    }

    private Object get(String key) {
        synchronized (edits) {
            return edits.get(key);
        }
    }

    private Rect rect(String key) {
        Object value = get(key);
        return value instanceof Rect ? new Rect((Rect) value) : new Rect();
    }

    private String str(String key) {
        Object value = get(key);
        return value instanceof String ? (String) value : null;
    }

    private boolean bool(String key) {
        Object value = get(key);
        return value instanceof Boolean && (Boolean) value;
    }

    private int integer(String key) {
        Object value = get(key);
        return value instanceof Integer ? (Integer) value : 0;
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> list(String key) {
        Object value = get(key);
        return value instanceof List ? (List<T>) value : new ArrayList<>();
    }

    /** Keeps the current value of key as its "Last" value, then stores the new one. */
    private void shift(String key, Object value) {
        put(LAST + key, get(key));
        put(key, value);
    }

    private Rect rectOr(String key, String fallback) {
        Rect rect = rect(key);
        return rect.isEmpty() ? rect(fallback) : rect;
    }

    // ---- merging and naming

    public void append(EditList other) {
        if (other == null || other == this) {
            return;
        }
        Map<String, Object> copy;
        synchronized (other.edits) {
            copy = new LinkedHashMap<>(other.edits);
        }
        synchronized (edits) {
            edits.putAll(copy);
        }
    }

    public void copyFrom(EditList other) {
        if (other == this) {
            return;
        }
        synchronized (edits) {
            edits.clear();
        }
        append(other);
    }

    public void setTag(String tag) {
        put("Tag", tag);
    }

    public String getTag() {
        return str("Tag");
    }

    public void setLastTag(String tag) {
        put(LAST + "Tag", tag);
    }

    public void setLabel(String label) {
        put("Label", label);
    }

    public void setType(String type) {
        put("Type", type);
    }

    public void setPointType(String type) {
        put("PointType", type);
    }

    public void setEnabled(boolean enabled) {
        put("Enabled", enabled);
    }

    public void setFrameInfo(String frameInfo) {
        put("FrameInfo", frameInfo);
    }

    // ---- dump data of the last and the current page

    public void setExtra(String extra) {
        put("Extra", extra);
    }

    public void setLastExtra(String extra) {
        put(LAST + "Extra", extra);
    }

    public void setChildList(String childList) {
        put("ChildList", childList);
    }

    public void setLastChildList(String childList) {
        put(LAST + "ChildList", childList);
    }

    public void setActivityName(String name) {
        put("ActivityName", name);
    }

    public void setLastActivityName(String name) {
        put(LAST + "ActivityName", name);
    }

    public void setWindowName(String name) {
        put("WindowName", name);
    }

    public void setLastWindowName(String name) {
        put(LAST + "WindowName", name);
    }

    public void setWindowInfos(List<WindowInfo> list) {
        put("WindowList", list);
    }

    public void setLastWindowInfos(List<WindowInfo> list) {
        put(LAST + "WindowList", list);
    }

    public List<WindowInfo> getWindowInfos() {
        return list("WindowList");
    }

    public void setScrollInfos(List<ScrollInfo> list) {
        put("ScrollInfos", list);
    }

    public void setLastScrollInfos(List<ScrollInfo> list) {
        put(LAST + "ScrollInfos", list);
    }

    public void setUseIdMode(boolean useIdMode) {
        put("UseIdMode", useIdMode);
    }

    public void setLastUseIdMode(boolean useIdMode) {
        put(LAST + "UseIdMode", useIdMode);
    }

    public void setParentHash(int hash) {
        put("ParentHash", hash);
    }

    public void setLastParentHash(int hash) {
        put(LAST + "ParentHash", hash);
    }

    public void setParentFullRect(Rect rect) {
        put("ParentFullRect", rect);
    }

    public void setLastParentFullRect(Rect rect) {
        put(LAST + "ParentFullRect", rect);
    }

    public void setParentClipRect(Rect rect) {
        put("ParentClipRect", rect);
    }

    public void setLastParentClipRect(Rect rect) {
        put(LAST + "ParentClipRect", rect);
    }

    public void setCurrFound(boolean found) {
        put("Found", found);
    }

    public void setLastFound(boolean found) {
        put(LAST + "Found", found);
    }

    public void setCurrRect(Rect rect) {
        put("Rect", rect);
    }

    public void setLastRect(Rect rect) {
        put(LAST + "Rect", rect);
    }

    public void setScrollRect(Rect rect) {
        put("ScrollRect", rect);
    }

    public void setPixelRect(Rect rect) {
        put("PixelRect", rect);
    }

    public void setChildBounds(Rect rect) {
        shift("ChildBounds", rect);
    }

    public void setParentBounds(Rect rect) {
        shift("ParentBounds", rect);
    }

    public void setStartRect(Rect rect) {
        put("StartRect", rect);
    }

    public void setEndRect(Rect rect) {
        put("EndRect", rect);
    }

    public void markDeviated() {
        put("Deviated", true);
    }

    // ---- ScrollState's vocabulary: save* writes the "Last" value, update* the current one

    public int getParentViewHash() {
        return integer("ParentHash");
    }

    public int getLastParentViewHash() {
        return integer(LAST + "ParentHash");
    }

    public Rect getParentViewRectClip() {
        return rect("ParentClipRect");
    }

    public Rect getLastParentViewRectClip() {
        return rect(LAST + "ParentClipRect");
    }

    public Rect getParentViewRectFull() {
        return rect("ParentFullRect");
    }

    public Rect getLastParentViewRectFull() {
        return rect(LAST + "ParentFullRect");
    }

    public String getScrollChildList() {
        return str("ChildList");
    }

    public String getLastScrollChildList() {
        return str(LAST + "ChildList");
    }

    public void saveScrollFloatList(String floatList) {
        put(LAST + "FloatList", floatList);
    }

    public void updateScrollFloatList(String floatList) {
        put("FloatList", floatList);
    }

    public String getScrollFloatList() {
        return str("FloatList");
    }

    public String getLastScrollFloatList() {
        return str(LAST + "FloatList");
    }

    public void saveScrollSideList(String sideList) {
        put(LAST + "SideList", sideList);
    }

    public void updateScrollSideList(String sideList) {
        put("SideList", sideList);
    }

    public String getScrollSideList() {
        return str("SideList");
    }

    public String getLastScrollSideList() {
        return str(LAST + "SideList");
    }

    public boolean isScrollViewFound() {
        return bool("Found");
    }

    public boolean wasScrollViewFound() {
        return bool(LAST + "Found");
    }

    public void saveScrollViewRect(Rect rect) {
        put(LAST + "ScrollRect", rect);
    }

    public Rect getLastScrollViewRectFull() {
        return rect(LAST + "ScrollRect");
    }

    /** The last scroll rect cut to the last parent's visible part, when that part is known. */
    public Rect getLastScrollViewRectClip() {
        Rect rect = getLastScrollViewRectFull();
        Rect clip = getLastParentViewRectClip();
        if (!clip.isEmpty() && !rect.intersect(clip)) {
            rect.setEmpty();
        }
        return rect;
    }

    public List<WindowInfo> getLastScrollWindowList() {
        return list(LAST + "WindowList");
    }

    public List<ScrollInfo> getScrollList() {
        return list("ScrollInfos");
    }

    public List<ScrollInfo> getLastScrollList() {
        return list(LAST + "ScrollInfos");
    }

    // ---- values the stitchers and tasks read

    /** True once the swipe area was moved off the found scroll rect (setPixelRect). */
    public boolean isScrollChanged() {
        Rect pixel = rect("PixelRect");
        return !pixel.isEmpty() && !pixel.equals(rect("ScrollRect"));
    }

    /** View data exists for the page before (the top side of a view stitch). */
    public boolean hasTopEdits() {
        return bool(LAST + "Found") && !TextUtils.isEmpty(str(LAST + "ChildList"));
    }

    /** View data exists for this page (the bottom side of a view stitch). */
    public boolean hasBottomEdits() {
        return bool("Found") && !TextUtils.isEmpty(str("ChildList"));
    }

    /** The swipe area: the pixel rect when one was set, otherwise the scroll rect. */
    public Rect getBounds() {
        return rectOr("PixelRect", "ScrollRect");
    }

    /** The area the dumped windows cover; the swipe area when no window was dumped. */
    public Rect getScreenRect() {
        Rect screen = new Rect();
        for (WindowInfo window : getWindowInfos()) {
            screen.union(window.getDecorRect());
        }
        return screen.isEmpty() ? getBounds() : screen;
    }

    public Rect getScrollRect() {
        return rect("ScrollRect");
    }

    public Rect getCurrScrollRect() {
        return rectOr("ScrollRect", "Rect");
    }

    public Rect getLastScrollRect() {
        return rectOr(LAST + "ScrollRect", LAST + "Rect");
    }

    public Rect getCurrShotRect() {
        return rect("Rect");
    }

    public Rect getLastShotRect() {
        return rect(LAST + "Rect");
    }

    /** The part compared when stitching is skipped: the last and the current shot rects together. */
    public Rect getSkipRect() {
        Rect rect = getLastShotRect();
        rect.union(getCurrShotRect());
        return rect;
    }

    /** The visible part of the scroll view's parent, or the shot rect when it is unknown. */
    public Rect getContentRect() {
        return rectOr("ParentClipRect", "Rect");
    }

    /** The full rect of the scroll view's parent, or the shot rect when it is unknown. */
    public Rect getBoundsRect() {
        return rectOr("ParentFullRect", "Rect");
    }

    public Rect getCurrChildRect() {
        return rect("ChildBounds");
    }

    public Rect getLastChildRect() {
        return rect(LAST + "ChildBounds");
    }

    /** How far the content moved between the last and this page, from the two child dumps. */
    public int getScrollY() {
        return JsonHelper.getScrollY(str(LAST + "ChildList"), str("ChildList"));
    }

    /** Windows other than the system bars that do not hold the scroll area: they float over it. */
    public List<WindowInfo> getFloatWindows() {
        List<WindowInfo> floats = new ArrayList<>();
        Rect bounds = getBounds();
        for (WindowInfo window : getWindowInfos()) {
            if (!window.isStatusBar() && !window.isNavigationBar()
                    && !window.getVisibleRect().contains(bounds)) {
                floats.add(window);
            }
        }
        return floats;
    }

    // ---- logging

    public void logEdits(AppLog.LogCategory category, String tag) {
        AppLog.logVerbose(category, tag, toString());
    }

    public void logPoint(AppLog.LogCategory category, String tag) {
        AppLog.logVerbose(category, tag, "point=" + toString());
    }

    public void printLog(AppLog.LogCategory category, String tag) {
        synchronized (edits) {
            for (Map.Entry<String, Object> entry : edits.entrySet()) {
                AppLog.logVerbose(category, tag, "  " + entry.getKey() + "=" + entry.getValue());
            }
        }
    }

    @Override
    public String toString() {
        synchronized (edits) {
            return "EditList" + edits;
        }
    }
}
