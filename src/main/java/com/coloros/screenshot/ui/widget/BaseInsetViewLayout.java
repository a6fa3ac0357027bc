package com.coloros.screenshot.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.talnoren.ui.InsetsListener;

/**
 * BaseInsetViewLayout, a FrameLayout that receives window insets.
 * Subclasses override applyInsets to use them.
 */
public class BaseInsetViewLayout extends FrameLayout implements InsetsListener {

    /**
     * BaseInsetViewLayout
     * @param context the Context the view is running in, through which it can
     *        access the current theme, resources, etc.
     */
    public BaseInsetViewLayout(Context context) {
        this(context, null);
    }

    /**
     * BaseInsetViewLayout
     * @param context the Context the view is running in, through which it can
     *        access the current theme, resources, etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     */
    public BaseInsetViewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * BaseInsetViewLayout
     *
     * @param context      The Context the view is running in, through which it can
     *                     access the current theme, resources, etc.
     * @param attrs        The attributes of the XML tag that is inflating the view.
     * @param defStyleAttr An attribute in the current theme that contains a
     *                     reference to a style resource that supplies default values for
     *                     the view. Can be 0 to not look for defaults.
     */
    public BaseInsetViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * BaseInsetViewLayout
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
    public BaseInsetViewLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Insets are ignored here; subclasses decide how to use them.
     */
    @Override
    public void applyInsets(Rect inset) {
        // Do nothing by default.
    }
}
