package com.coloros.screenshot.ui.dialog;

import com.coloros.screenshot.common.core.ComponentMarker;

/**
 * Parameters for a bottom-sheet panel. Drag is on by default, and the sheet starts collapsed at
 * height 0.
 */
public class PanelDialog extends DialogParams {
    /**
     * Raw sheet state code; 0 by default.
     */
    private int sheetState = 0;
    private boolean expanded = false;
    private boolean dragEnabled = true;
    private int collapsedHeight = 0;
    private SheetStateListener sheetListener = null;

    public PanelDialog(ComponentMarker owner) {
        super(owner);
    }

    public int getSheetState() {
        return sheetState;
    }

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
     * Called with the new sheet state code.
     */
    public interface SheetStateListener {
        void onPanelSheetStateChanged(int state);
    }

}
