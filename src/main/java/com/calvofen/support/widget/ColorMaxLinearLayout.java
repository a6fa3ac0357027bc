package com.calvofen.support.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

import resources.StyleableAttrs;

/**
 * A LinearLayout that is always within the height (portrait/landscape) specified.
 */
class ColorMaxLinearLayout extends LinearLayout {
    private int mPortraitMaxHeight;
    private int mLandscapeMaxHeight;

    /**
     * This constructor leaves both limits at 0.
     */
    public ColorMaxLinearLayout(Context context) {
        super(context);
    }

    private int getMaxHeight(){
        DisplayMetrics mDispMetrics = getContext().getResources().getDisplayMetrics();
        // A square display counts as landscape because the comparison is strict.
        boolean isPortrait = mDispMetrics.widthPixels < mDispMetrics.heightPixels;
        return isPortrait ? mPortraitMaxHeight : mLandscapeMaxHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth  = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();

        int exactWidthMeasureSpec = MeasureSpec.makeMeasureSpec(measuredWidth,MeasureSpec.EXACTLY);
        int maxHeight = getMaxHeight();
        // The first pass measures normally; only when the result exceeds the limit are children
        // re-measured at exactly the max height with the measured width fixed. A max height of 0
        // (the attribute default) means no limit.
        if (maxHeight > 0 && measuredHeight > maxHeight) {
            int exactHeightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY);
            super.onMeasure(exactWidthMeasureSpec,exactHeightMeasureSpec);
        }
    }

    public ColorMaxLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Missing attributes default to 0 pixels; the TypedArray is recycled once both values are
        // read.
        TypedArray array = context.obtainStyledAttributes(attrs, StyleableAttrs.ColorMaxLinearLayout);
        mPortraitMaxHeight = array.
                getDimensionPixelSize(StyleableAttrs.ColorMaxLinearLayout_portraitMaxHeight, 0);
        mLandscapeMaxHeight = array.getDimensionPixelSize(
                StyleableAttrs.ColorMaxLinearLayout_landscapeMaxHeight, 0);
        array.recycle();
    }

}
