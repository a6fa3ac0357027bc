/*
 * Caps the height this draggable layout measures at a panel maximum from
 * ColorPanelMultiWindowUtils. The cap is first computed when the layout is constructed. It is
 * recomputed in onConfigurationChanged only when orientation flips. It is also recomputed by a
 * global layout listener that is registered on attach, only if the activity is then in
 * multi-window mode, and removed on detach. onMeasure applies the cap.
 */
package com.calvofen.support.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.calvofen.support.util.ColorNavigationBarUtil;
import com.calvofen.support.util.ColorPanelMultiWindowUtils;

/*
 * A subclass of @ColorDraggableVerticalLinearLayout that limits its measured height
 * to the panel max height, updating it when the orientation changes or, in
 * multi-window mode, when the visible window height changes.
 */
public class ColorMaxHeightDraggableVerticalLinearLayout extends ColorDraggableVerticalLinearLayout {
    /**
     * Last known orientation, so that onConfigurationChanged recomputes the cap only when portrait
     * and landscape actually swap.
     */
    private boolean mIsPortrait;
    /**
     * A value of 0 or below means onMeasure applies no cap.
     */
    private int mMaxHeight = 0;
    private int mCurrentWindowViewHeight = 0;

    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;

    public ColorMaxHeightDraggableVerticalLinearLayout(Context context) {
        super(context);
        initMaxHeight();
    }

    /**
     * Every constructor calls this after super, using the context's current configuration because
     * no Configuration is passed.
     */
    protected void initMaxHeight() {
        mIsPortrait = ColorPanelMultiWindowUtils.isPortrait(getContext());
        mMaxHeight = ColorPanelMultiWindowUtils.getPanelMaxHeight(getContext(), null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        final Activity activity = ColorPanelMultiWindowUtils.contextToActivity(getContext());
        // The multi-window check happens only at attach time, so a layout attached outside
        // multi-window gets no listener.
        if (activity != null && ColorPanelMultiWindowUtils.isInMultiWindowMode(activity)) {
            mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Activity activity = ColorPanelMultiWindowUtils.contextToActivity(getContext());

                    int currentViewHeight = ColorPanelMultiWindowUtils.getCurrentWindowVisibleHeight(activity, null);
                    // Usable screen height, less the navigation bar when it is shown; for example,
                    // a 2400 px screen with a 120 px bar gives 2280, so visible heights under 570
                    // are ignored.
                    int screenHeight = ColorPanelMultiWindowUtils.getScreenHeight(getContext())
                            - (ColorNavigationBarUtil.isNavigationBarShow(getContext())
                            ? ColorNavigationBarUtil.getNavigationBarHeight(getContext()) : 0);
                    boolean isInMultiWindowMode = ColorPanelMultiWindowUtils.isInMultiWindowMode(activity);

                    // If the visible window height is below a quarter of the screen height,
                    // the max-height rule is not applied.
                    if (isInMultiWindowMode
                            && currentViewHeight != 0 && currentViewHeight != mCurrentWindowViewHeight
                            && currentViewHeight >= screenHeight / 4) {
                        int maxHeight = ColorPanelMultiWindowUtils.getPanelMaxHeightIfActivityExist(activity, currentViewHeight);
                        // Zero results and unchanged values are skipped, and the attachment check
                        // keeps a detached view from requesting layout.
                        if (mMaxHeight != maxHeight && maxHeight != 0 && isAttachedToWindow()) {
                            mMaxHeight = maxHeight;
                            requestLayout();
                        }
                    }
                }
            };

            getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        boolean isPortrait = ColorPanelMultiWindowUtils.isPortrait(newConfig);
        if (mIsPortrait != isPortrait) {
            // orientation of the configuration is changed, means the height is changed,
            // so we must reset the max height
            mIsPortrait = isPortrait;
            // No requestLayout here, so the new cap takes effect at the next measure pass.
            mMaxHeight = ColorPanelMultiWindowUtils.getPanelMaxHeight(getContext(), newConfig);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The listener exists only if multi-window mode was active at attach time, hence the null
        // check; clearing it lets a later attach create a fresh one.
        if (mGlobalLayoutListener != null) {
            getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
            mGlobalLayoutListener = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int heightSpecMode = View.MeasureSpec.getMode(heightMeasureSpec);
        final int heightSpecSize = View.MeasureSpec.getSize(heightMeasureSpec);
        // The cap shrinks only the size and keeps the mode; with a cap of 1600, AT_MOST 2000
        // becomes AT_MOST 1600 while EXACTLY 1200 stays 1200. UNSPECIFIED specs and a non-positive
        // cap pass through unchanged.
        final int heightSpecSizeModified = mMaxHeight <= 0 || heightSpecMode == View.MeasureSpec.UNSPECIFIED
            ? heightMeasureSpec
            : View.MeasureSpec.makeMeasureSpec(Math.min(mMaxHeight, heightSpecSize), heightSpecMode);

        super.onMeasure(widthMeasureSpec, heightSpecSizeModified);
    }

    public ColorMaxHeightDraggableVerticalLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMaxHeight();
    }

    public ColorMaxHeightDraggableVerticalLinearLayout(Context context,
                                                      AttributeSet attrs,
                                                      int defStyle) {
        super(context, attrs, defStyle);
        initMaxHeight();
    }

    public ColorMaxHeightDraggableVerticalLinearLayout(Context context,
                                                       AttributeSet attrs,
                                                       int defStyle,
                                                       int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initMaxHeight();
    }

    /**
     * Returns the cap currently used by onMeasure, which may be 0 when no cap was obtained.
     */
    public int getMaxHeight() {
        return mMaxHeight;
    }
}
