package app.scroll;

import java.util.ArrayList;
import java.util.List;

/**
 * One parsed view dump: the scroll views, the float and side lists (JSON text) and the windows.
 * The names, tag, extra and id mode stay unset until a dump supplies them.
 */
public class DumpInfo {
    private final List<ScrollInfo> scrollInfos = new ArrayList<>();
    private final List<WindowInfo> windowInfos = new ArrayList<>();
    private boolean scrollListValid = false;
    private boolean useIdMode = false;
    private String floatList = null;
    private String sideList = null;
    private String tag = null;
    private String extra = null;
    private String activityName = null;
    private String windowName = null;

    public void setScrollListValid(boolean valid) {
        this.scrollListValid = valid;
    }

    public void addScrollInfo(ScrollInfo info) {
        this.scrollInfos.add(info);
    }

    public void addWindowInfo(WindowInfo info) {
        this.windowInfos.add(info);
    }

    public void setFloatList(String list) {
        this.floatList = list;
    }

    public void setSideList(String list) {
        this.sideList = list;
    }

    public List<ScrollInfo> getScrollInfos() {
        return this.scrollInfos;
    }

    public List<WindowInfo> getWindowInfos() {
        return this.windowInfos;
    }

    /**
     * A scroll view was found: the dump listed scroll views and none of them was rejected.
     */
    public boolean isFound() {
        return this.scrollListValid && !this.scrollInfos.isEmpty();
    }

    public boolean isUseIdMode() {
        return this.useIdMode;
    }

    public String getTag() {
        return this.tag;
    }

    public String getExtra() {
        return this.extra;
    }

    public String getActivityName() {
        return this.activityName;
    }

    public String getWindowName() {
        return this.windowName;
    }

    @Override
    public String toString() {
        return "Dump{found=" + isFound() + ":scroll=" + this.scrollInfos + ":float=" + this.floatList
                + ":side=" + this.sideList + ":window=" + this.windowInfos + "}";
    }
}
