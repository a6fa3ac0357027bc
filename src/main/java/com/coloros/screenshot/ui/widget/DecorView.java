package com.coloros.screenshot.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.coloros.screenshot.ui.dialog.BaseDialogWindow;

import app.log.ShotUtils;

/**
 * Root view of an overlay dialog window (added through the window manager, not a platform Dialog).
 * It is the window's content view (android.R.id.content), hands key, touch and focus events to
 * the dialog through the window callback, and paints the dialog's background colour.
 */
public class DecorView extends FrameLayout {
    private BaseDialogWindow.WindowCallback mCallback = null;

    public DecorView(Context context) {
        super(context);
        setId(ShotUtils.getContentViewId());
        setWillNotDraw(false);
    }

    public void setWindowCallback(BaseDialogWindow.WindowCallback callback) {
        mCallback = callback;
    }

    /**
     * The window title, also given to accessibility as the pane title.
     */
    public void setTitle(String title) {
        setAccessibilityPaneTitle(title);
    }

    /**
     * Keys go to the dialog first; what it leaves goes to the views.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (mCallback != null && mCallback.dispatchKeyEvent(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Touches go to the dialog first (outside touches cancel it); what it leaves goes to the
     * views.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (mCallback != null && mCallback.dispatchTouchEvent(event)) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (mCallback != null) {
            mCallback.onWindowFocusChanged(hasWindowFocus);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mCallback != null && mCallback.getBackgroundColor() != 0) {
            canvas.drawColor(mCallback.getBackgroundColor());
        }
        super.onDraw(canvas);
    }
}
