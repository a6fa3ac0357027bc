// Stand-in for the vendor UI-library class DividerHelper: draws the bottom divider of
// color.support.v7.widget.Toolbar (a background band with a line inside it, between the side margins).
// Written from the Toolbar's calls.
package color.support.design.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public class DividerHelper {
    public static final int DEFAULT_BACKGROUND_COLOR = 0x00000000;
    public static final int DEFAULT_COLOR = 0x1F000000;

    private final View mView;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mBackgroundColor = DEFAULT_BACKGROUND_COLOR;
    private int mDividerColor = DEFAULT_COLOR;
    private int mDividerHeight;
    private int mDividerMinHeight;
    private int mDividerMaxHeight;
    private int mDividerMargin;
    private boolean mShowDivider = true;

    public DividerHelper(View view) {
        mView = view;
        int onePixelHeight = Math.max(1, Math.round(view.getResources().getDisplayMetrics().density / 3));
        mDividerHeight = onePixelHeight;
        mDividerMinHeight = onePixelHeight;
        mDividerMaxHeight = onePixelHeight;
    }

    public void draw(Canvas canvas) {
        if (!mShowDivider || mDividerHeight <= 0) {
            return;
        }
        int bottom = mView.getHeight();
        int top = bottom - mDividerHeight;
        mPaint.setColor(mBackgroundColor);
        canvas.drawRect(0, top, mView.getWidth(), bottom, mPaint);
        mPaint.setColor(mDividerColor);
        canvas.drawRect(mDividerMargin, top, mView.getWidth() - mDividerMargin, bottom, mPaint);
    }

    public int getDividerHeight() {
        return mDividerHeight;
    }

    public void setDividerHeight(int height) {
        mDividerHeight = height;
    }

    /** The part of the divider height that changes with the scroll range. */
    public int getScaleRangeOffset() {
        return mDividerMaxHeight - mDividerMinHeight;
    }

    public void setShowDivider(boolean show) {
        mShowDivider = show;
    }

    public void setBackgroundColor(int color) {
        mBackgroundColor = color;
    }

    public void setDividerColor(int color) {
        mDividerColor = color;
    }

    public void setDividerMinHeight(int minHeight) {
        mDividerMinHeight = minHeight;
    }

    public void setDividerMaxHeight(int maxHeight) {
        mDividerMaxHeight = maxHeight;
    }

    public void setDividerMargin(int margin) {
        mDividerMargin = margin;
    }

    /** percent 0..1 sets the height between the minimum and the maximum. */
    public void updateByRange(float percent) {
        float p = Math.max(0f, Math.min(percent, 1f));
        mDividerHeight = Math.round(mDividerMinHeight + (mDividerMaxHeight - mDividerMinHeight) * p);
    }
}
