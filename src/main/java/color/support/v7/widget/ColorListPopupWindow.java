/*
 * Provides a list popup whose backing window is a ColorPopupWindow that reports back to this
 * object. Each constructor chains to the four-argument form, which uses listPopupWindowStyle and
 * no style resource by default. The pre-invoke callbacks do nothing, while the animated-dismiss
 * callback finishes by calling superDismiss on the window.
 */
package color.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.WindowManager;

import resources.AttrRes;

/**
 * A popup window that anchors to a view and displays a list of choices.
 * @see ColorPopupWindow
 */
public class ColorListPopupWindow extends ColorBaseListPopupWindow implements ColorPopupWindow.OnPreInvokePopupListener, ColorPopupWindow.OnAnimateDismissListener {
    public ColorListPopupWindow(Context context) {
        this(context, null, AttrRes.listPopupWindowStyle, 0);
    }

    /**
     * Registers this object as both the pre-invoke and the animated-dismiss listener on each
     * window it creates, so every such window gets the callbacks below.
     */
    @Override
    ColorBasePopupWindow createPopupWindow(Context context, AttributeSet attrs, int defStyle,
            int defStyleRes) {
        ColorPopupWindow popupWindow = new ColorPopupWindow(context, attrs, defStyle, defStyleRes);
        popupWindow.setOnPreInvokePopupListener(this);
        popupWindow.setOnAnimateDismissListener(this);
        return popupWindow;
    }

    @Override
    public void onPreInvokePopup(WindowManager.LayoutParams p) {
    }

    @Override
    public void onPreInvoke(ColorPopupWindow popupWindow) {
    }

    /**
     * Calls superDismiss on the same window that raised the callback.
     */
    @Override
    public void onAnimateDismiss(ColorPopupWindow popupWindow) {
        popupWindow.superDismiss();
    }

    public ColorListPopupWindow(Context context, AttributeSet attrs) {
        this(context, attrs, AttrRes.listPopupWindowStyle, 0);
    }

    public ColorListPopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ColorListPopupWindow(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

}
