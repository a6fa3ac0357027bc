/*
 * Dialog window whose content is one DecorView, created on first use and refilled by inflating a
 * layout resource into it.
 */
package com.coloros.screenshot.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.coloros.screenshot.ui.widget.DecorView;

public class DecorViewDialog extends BaseDialogWindow {
    private final LayoutInflater inflater;
    private DecorView decorView = null;
    private int currentLayout = 0;

    public DecorViewDialog(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    private void ensureDecorView() {
        if (decorView == null) {
            decorView = new DecorView(getContext());
            WindowCallback callback = getWindowCallback();
            // The callback is attached only when the view is first built; a callback that becomes
            // available later is not attached here.
            if (callback != null) {
                decorView.setWindowCallback(callback);
            }
        }
    }

    @Override
    public View getContentView() {
        if (decorView == null) {
            ensureDecorView();
        }
        return decorView;
    }

    @Override
    public int getLayoutRes() {
        return currentLayout;
    }

    /**
     * The layout resource is inflated into the DecorView, replacing the previous children.
     */
    @Override
    public void setContentView(int layoutRes) {
        // Called for its side effect, so decorView exists before its children are removed.
        getContentView();
        // Repeating the current id does nothing, and because currentLayout starts at 0, passing 0
        // first is also a no-op.
        if (currentLayout != layoutRes) {
            currentLayout = layoutRes;
            decorView.removeAllViews();
            inflater.inflate(layoutRes, decorView);
        }
    }
}
