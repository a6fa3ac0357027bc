// Stand-in for the vendor support library class
// com.calvofen.support.dialog.panel.ColorBottomSheetDialog: a material bottom-sheet dialog whose
// content sits in a draggable, height-limited panel held by ColorBottomSheetBehavior (the
// dialog's container layout, res/layout/design_bottom_sheet_dialog.xml, names it); the first show
// is collapsed (at the peek height) or expanded.
package com.calvofen.support.dialog.panel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.calvofen.support.util.ColorPanelMultiWindowUtils;
import com.calvofen.support.widget.ColorMaxHeightDraggableVerticalLinearLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class ColorBottomSheetDialog extends BottomSheetDialog {
    /**
     * Panel height limit and the reported dialog max height; subclasses may overwrite both.
     */
    private int mMaxHeight;
    private int mDialogMaxHeight;
    private int mPeekHeight = 0;
    private boolean mIsShowInMaxHeight = false;
    private boolean mFirstShowCollapsed = true;
    private View mContentView = null;
    private ColorMaxHeightDraggableVerticalLinearLayout mDragableLinearLayout = null;

    public ColorBottomSheetDialog(Context context, int theme) {
        super(context, theme);
        mMaxHeight = ColorPanelMultiWindowUtils.getPanelMaxHeight(context, null);
        mDialogMaxHeight = mMaxHeight;
    }

    public void setIsShowInMaxHeight(boolean showInMaxHeight) {
        mIsShowInMaxHeight = showInMaxHeight;
    }

    public void setFirstShowCollapsed(boolean firstShowCollapsed) {
        mFirstShowCollapsed = firstShowCollapsed;
    }

    public void setPeekHeight(int peekHeight) {
        mPeekHeight = peekHeight;
    }

    public int getDialogMaxHeight() {
        return mDialogMaxHeight;
    }

    public View getContentView() {
        return mContentView;
    }

    public ColorMaxHeightDraggableVerticalLinearLayout getDragableLinearLayout() {
        return mDragableLinearLayout;
    }

    @Override
    public void setContentView(View view) {
        mContentView = view;
        mDragableLinearLayout = new ColorMaxHeightDraggableVerticalLinearLayout(getContext());
        mDragableLinearLayout.addView(view, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        super.setContentView(mDragableLinearLayout);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mIsShowInMaxHeight && mDragableLinearLayout != null) {
            mDragableLinearLayout.setMinimumHeight(mMaxHeight);
        }
        BottomSheetBehavior<?> behavior = getBehavior();
        if (mPeekHeight > 0) {
            behavior.setPeekHeight(mPeekHeight);
        }
        behavior.setState(mFirstShowCollapsed
                ? BottomSheetBehavior.STATE_COLLAPSED : BottomSheetBehavior.STATE_EXPANDED);
    }
}
