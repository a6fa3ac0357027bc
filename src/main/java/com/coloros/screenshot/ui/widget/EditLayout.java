package com.coloros.screenshot.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.coloros.screenshot.ui.widget.guide.GuideTipsBaseLayout;
import com.oppo.cobox.view.CollageView;
import com.lanmenix.talnoren.R;

import app.talnoren.ui.AnimatableProvider;
import app.talnoren.ui.InsetsListener;
import app.talnoren.ui.PhotoAnimatable;

/**
 * Root of the edit page. It hosts the photo editor (whose canvas gives the animatable photo for
 * the edit/delete animations) and keeps the top buttons (back, settings) clear of the screen
 * insets and of the window groove reported by the editor.
 */
public class EditLayout extends FrameLayout implements InsetsListener, AnimatableProvider {
    private final Rect mScreenInsets = new Rect();
    private final RectF mGroove = new RectF();

    public EditLayout(Context context) {
        this(context, null);
    }

    public EditLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScreenInsets(Rect insets) {
        mScreenInsets.set(insets);
        updateTopPanel();
    }

    @Override
    public void applyInsets(Rect insets) {
        setScreenInsets(insets);
    }

    /**
     * A null groove clears it.
     */
    public void applyGroove(RectF groove) {
        if (groove == null) {
            mGroove.setEmpty();
        } else {
            mGroove.set(groove);
        }
        updateTopPanel();
    }

    private void updateTopPanel() {
        View panel = findViewById(R.id.guide_base_layout);
        if (panel instanceof GuideTipsBaseLayout && panel.getLayoutParams() instanceof MarginLayoutParams) {
            MarginLayoutParams lp = (MarginLayoutParams) panel.getLayoutParams();
            lp.leftMargin = mScreenInsets.left + Math.round(mGroove.left);
            lp.topMargin = mScreenInsets.top + Math.round(mGroove.top);
            lp.rightMargin = mScreenInsets.right + Math.round(mGroove.right);
            panel.setLayoutParams(lp);
        }
    }

    /**
     * The photo is the current page of the editor canvas, found in this layout's view tree.
     */
    @Override
    public PhotoAnimatable findAnimatable() {
        CollageView canvas = findCollageView(this);
        return (canvas != null) ? canvas.getCurrentPage() : null;
    }

    private static CollageView findCollageView(View view) {
        if (view instanceof CollageView) {
            return (CollageView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                CollageView found = findCollageView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
