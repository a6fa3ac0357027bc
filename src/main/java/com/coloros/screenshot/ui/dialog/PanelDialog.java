/*
 * Extends DialogParams with panel-only settings held as plain fields with getters and setters;
 * every setter stores its value as given, without range checks or side effects.
 */
package com.coloros.screenshot.ui.dialog;

import android.view.View;

import com.coloros.screenshot.common.core.ComponentMarker;

public class PanelDialog extends DialogParams {
    /**
     * Starts at 0 and accepts any int.
     */
    private int sheetState = 0;
    /**
     * Starts collapsed and with dragging enabled.
     */
    private boolean expanded = false;
    private boolean dragEnabled = true;
    /**
     * 0 until set; negative values are stored too.
     */
    private int collapsedHeight = 0;
    /**
     * Null unless set, so readers of getSheetListener must handle null.
     */
    private SheetStateListener sheetListener = null;
    /**
     * 0 means no system UI flags are requested.
     */
    private int systemUiVisibility = 0;
    /**
     * Both bars default to View.VISIBLE, so they stay shown unless changed.
     */
    private int statusBarVisibility = View.VISIBLE;
    private int navigationBarVisibility = View.VISIBLE;
    /**
     * Defaults to false, so the panel is not marked secure unless set.
     */
    private boolean secure = false;

    /**
     * The owner is passed straight to the DialogParams constructor.
     */
    public PanelDialog(ComponentMarker owner) {
        super(owner);
    }

    public int getSheetState() {
        return sheetState;
    }

    /**
     * No listener is called here; changing the state does not notify sheetListener.
     */
    public void setSheetState(int sheetState) {
        this.sheetState = sheetState;
    }

    public SheetStateListener getSheetListener() {
        return sheetListener;
    }

    public void setSheetListener(SheetStateListener sheetListener) {
        this.sheetListener = sheetListener;
    }

    public int getCollapsedHeight() {
        return collapsedHeight;
    }

    public void setCollapsedHeight(int collapsedHeight) {
        this.collapsedHeight = collapsedHeight;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    /**
     * The window's system UI visibility flags (View.SYSTEM_UI_FLAG_*).
     */
    public int getSystemUiVisibility() {
        return systemUiVisibility;
    }

    public void setSystemUiVisibility(int systemUiVisibility) {
        this.systemUiVisibility = systemUiVisibility;
    }

    /**
     * View.VISIBLE keeps the status bar shown over the panel; any other value hides it.
     */
    public int getStatusBarVisibility() {
        return statusBarVisibility;
    }

    public void setStatusBarVisibility(int statusBarVisibility) {
        this.statusBarVisibility = statusBarVisibility;
    }

    /**
     * View.VISIBLE keeps the navigation bar shown under the panel; any other value hides it.
     */
    public int getNavigationBarVisibility() {
        return navigationBarVisibility;
    }

    public void setNavigationBarVisibility(int navigationBarVisibility) {
        this.navigationBarVisibility = navigationBarVisibility;
    }

    /**
     * A secure panel window is left out of screenshots and screen recordings.
     */
    public boolean isSecure() {
        return secure;
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    public interface SheetStateListener {
        void onPanelSheetStateChanged(int state);
    }

}
