package com.coloros.screenshot.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.lanmenix.talnoren.R;

import app.log.AppLog;

import app.talnoren.ui.InsetsApplier;

/**
 * 按钮群布局的父视图，为了方便通用化的处理，在这里同时处理了导航条的高度
 */
public class CaptureLayoutFloat extends BaseInsetViewLayout {
    private static final String TAG = "[TalnoRen]" + AppLog.padTag("CaptureLayoutFloat");

    private final InsetsApplier mInsetViews;
    private View mMenu = null;

    /**
     * CaptureLayoutFloat
     * @param context the Context the view is running in, through which it can
     *        access the current theme, resources, etc.
     */
    public CaptureLayoutFloat(Context context) {
        this(context, null);
    }

    /**
     * CaptureLayoutFloat
     * @param context the Context the view is running in, through which it can
     *        access the current theme, resources, etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     */
    public CaptureLayoutFloat(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * CaptureLayoutFloat
     *
     * @param context      The Context the view is running in, through which it can
     *                     access the current theme, resources, etc.
     * @param attrs        The attributes of the XML tag that is inflating the view.
     * @param defStyleAttr An attribute in the current theme that contains a
     *                     reference to a style resource that supplies default values for
     *                     the view. Can be 0 to not look for defaults.
     */
    public CaptureLayoutFloat(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * CaptureLayoutFloat
     *
     * @param context      The Context the view is running in, through which it can
     *                     access the current theme, resources, etc.
     * @param attrs        The attributes of the XML tag that is inflating the view.
     * @param defStyleAttr An attribute in the current theme that contains a
     *                     reference to a style resource that supplies default values for
     *                     the view. Can be 0 to not look for defaults.
     * @param defStyleRes  A resource identifier of a style resource that
     *                     supplies default values for the view, used only if
     *                     defStyleAttr is 0 or can not be found in the theme. Can be 0
     *                     to not look for defaults.
     */
    public CaptureLayoutFloat(Context context, AttributeSet attrs,
                              int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        mInsetViews = new InsetsApplier(this);
    }

    @Override
    public void applyInsets(Rect inset) {
        mInsetViews.applyInsets(inset);
        // Unlike CaptureLayout, the insets also become padding, so children are kept clear of
        // them.
        setPadding(inset.left, inset.top, inset.right, inset.bottom);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mMenu = findViewById(R.id.menu);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The menu child is optional here; without it insets are not applied to a menu.
        if (mMenu == null) {
            return;
        }

        final int w = getWidth();
        final int h = getHeight();
        if (w <= 0 || h <= 0) {
            return;
        }

        mInsetViews.applyHorizontalInset(mMenu);
        mInsetViews.applyBottomInset(mMenu);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (mMenu != null) {
            mInsetViews.measureForHorizontalInsets(mMenu);
        }
    }

    /**
     * apply Insets
     * @return current Inset
     */
    public Rect getInsets() {
        return mInsetViews.getCurrentInsets();
    }
}
