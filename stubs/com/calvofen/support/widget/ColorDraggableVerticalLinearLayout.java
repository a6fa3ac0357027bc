// Stand-in for the vendor support library class
// com.calvofen.support.widget.ColorDraggableVerticalLinearLayout: the vertical content holder of a
// bottom-sheet panel, with a drag handle on top.
package com.calvofen.support.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ColorDraggableVerticalLinearLayout extends LinearLayout {
    private final ImageView mDragView;

    public ColorDraggableVerticalLinearLayout(Context context) {
        this(context, null);
    }

    public ColorDraggableVerticalLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorDraggableVerticalLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ColorDraggableVerticalLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setOrientation(VERTICAL);
        final float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable handle = new GradientDrawable();
        handle.setColor(Color.GRAY);
        handle.setCornerRadius(2 * density);
        handle.setSize(Math.round(32 * density), Math.round(4 * density));
        mDragView = new ImageView(context);
        mDragView.setImageDrawable(handle);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        lp.topMargin = lp.bottomMargin = Math.round(8 * density);
        addView(mDragView, lp);
    }

    public ImageView getDragView() {
        return mDragView;
    }
}
