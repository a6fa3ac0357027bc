/*
 * Holds one window entry from a dump: status-bar and navigation-bar flags, a layer value, and
 * decor and visible rects filled in place from raw JSON values. Defaults are empty rects, layer 0
 * and both flags false.
 */
package app.scroll;

import android.graphics.Rect;

import screenshot.longshot.LongshotRectUtil;

public final class WindowInfo {

    private final Rect decorRect = new Rect();
    private final Rect visibleRect = new Rect();
    private int layer = 0;
    private boolean statusBar = false;
    private boolean navigationBar = false;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{Window:");
        // When both flags are set, only StatusBar is printed.
        if (this.statusBar) {
            sb.append("StatusBar:");
        } else if (this.navigationBar) {
            sb.append("NavigationBar:");
        }
        sb.append("decor");
        sb.append(this.decorRect);
        sb.append("visible");
        sb.append(this.visibleRect);
        sb.append(":layer=");
        sb.append(this.layer);
        sb.append("}");
        return sb.toString();
    }

    public Rect getDecorRect() {
        return this.decorRect;
    }

    public int getLayer() {
        return this.layer;
    }

    public Rect getVisibleRect() {
        return this.visibleRect;
    }

    public boolean isNavigationBar() {
        return this.navigationBar;
    }

    public boolean isStatusBar() {
        return this.statusBar;
    }

    public void setNavigationBar(boolean navigationBar) {
        this.navigationBar = navigationBar;
    }

    public void setStatusBar(boolean statusBar) {
        this.statusBar = statusBar;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    /**
     * Hands the decorRect field itself to LongshotRectUtil.unflattenRect with the raw JSON value;
     * getDecorRect returns that same instance.
     */
    public void parseDecorRect(Object structure) {
        LongshotRectUtil.unflattenRect(this.decorRect, structure);
    }

    /**
     * Works like parseDecorRect, but targets visibleRect, which getVisibleRect returns.
     */
    public void parseVisibleRect(Object structure) {
        LongshotRectUtil.unflattenRect(this.visibleRect, structure);
    }
}
