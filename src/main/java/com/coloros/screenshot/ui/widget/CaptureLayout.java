/*
 * Lays out its children as a FrameLayout does, then corrects three of them. It applies the window
 * insets to the menu view through InsetsApplier, lifts the capture view by the preview offset, and
 * places capmenu centred below the scaled preview. The inflated layout must contain views with the
 * ids capture, menu and capmenu.
 */
package com.coloros.screenshot.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.lanmenix.talnoren.R;

import app.log.AppLog;

import app.talnoren.ui.InsetsApplier;
import app.talnoren.ui.InsetsListener;

/**
 * 按钮群布局的父视图，为了方便通用化的处理，在这里同时处理了导航条的高度
 */
public class CaptureLayout extends FrameLayout implements InsetsListener {
    private static final String TAG = "[TalnoRen]" + AppLog.padTag("CaptureLayout");
    private final int mPreviewWidth;
    private final int mPreviewOffset;
    private final InsetsApplier mInsetViews;
    private View mCapture = null;
    private View mMenu = null;
    private View mCapMenu = null;

    /**
     * CaptureLayout
     *
     * @param context the Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     * @param attrs   The attributes of the XML tag that is inflating the view.
     */
    public CaptureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources res = context.getResources();
        mPreviewWidth = res.getDimensionPixelSize(R.dimen.capture_preview_width);
        mPreviewOffset = res.getDimensionPixelSize(R.dimen.capture_preview_offset);
        // Holds the insets last passed to applyInsets and applies them to the child views.
        mInsetViews = new InsetsApplier(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mCapture = findViewById(R.id.capture);
        mMenu = findViewById(R.id.menu);
        mCapMenu = findViewById(R.id.capmenu);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        final int w = getWidth();
        final int h = getHeight();
        // Skipping layout at zero size also avoids dividing by w below.
        if (w <= 0 || h <= 0) {
            return;
        }

        mInsetViews.applyHorizontalInset(mMenu);
        mInsetViews.applyBottomInset(mMenu);

        // The offset is relative; super.onLayout has just reset the child's position, so it does
        // not pile up across layout passes.
        mCapture.offsetTopAndBottom(-mPreviewOffset);

        // preview height scaled to the layout's aspect ratio
        final int previewHeight = mPreviewWidth * h / w;
        // With mPreviewWidth 300, w 1080 and h 2340, previewHeight is 300 × 2340 / 1080 = 650, so
        // top2 is (2340 + 650) / 2 = 1495, just below a preview centred in the layout.
        final int width = mCapMenu.getWidth();
        final int height = mCapMenu.getHeight();
        final int left2 = (w - width) / 2;
        final int top2 = (h + previewHeight) / 2;
        final int right2 = left2 + width;
        final int bottom2 = top2 + height;

        mCapMenu.layout(left2, top2, right2, bottom2);
        // capmenu is lifted by half the offset the capture view was lifted by.
        mCapMenu.offsetTopAndBottom(-mPreviewOffset / 2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs after the normal measure so the menu is re-measured with the horizontal insets
        // taken out.
        mInsetViews.measureForHorizontalInsets(mMenu);
    }

    @Override
    public void applyInsets(Rect inset) {
        mInsetViews.applyInsets(inset);
    }

    /**
     * apply Insets
     * @return current Inset
     */
    public Rect getInsets() {
        return mInsetViews.getCurrentInsets();
    }
}
