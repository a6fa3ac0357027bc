/*
 * A Picture that owns an ordered child list and passes each dispatch on to it. Children draw in
 * list order, so later ones paint on top. Touches are offered in reverse order, so the topmost
 * child whose pointInRegion accepts gets the first chance. Attachment reaches the group before its
 * children, while detachment reaches the children first.
 */
package com.coloros.screenshot.ui.picture;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.WindowInsets;

import java.util.ArrayList;
import java.util.List;

public abstract class PictureGroup extends Picture implements PictureParent {
    protected final List<Picture> mChildren = new ArrayList<>();

    public PictureGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Overwrites the child's id and parent without checking for duplicates. The child is not
     * attached here; it gets a root only from a later dispatchAttachedToWindow on this group.
     */
    public final void addChild(Picture child, final int id) {
        child.setId(id);
        child.mParent = this;
        mChildren.add(child);

        requestLayout();
    }

    /**
     * The group's own hook runs first, then each child receives the previous result in turn until
     * one consumes the insets.
     */
    public WindowInsets dispatchApplyWindowInsets(final WindowInsets insets) {
        WindowInsets inner = super.dispatchApplyWindowInsets(insets);

        if (!inner.isConsumed()) {
            final int size = mChildren.size();

            for(int i = 0; i < size; ++i) {
                Picture child = mChildren.get(i);

                inner = child.dispatchApplyWindowInsets(inner);

                if (inner.isConsumed()) {
                    break;
                }
            }
        }

        return inner;
    }

    public void dispatchAttachedToWindow(PictureRoot root) {
        super.dispatchAttachedToWindow(root);

        final int size = mChildren.size();

        for(int i = 0; i < size; ++i) {
            Picture child = mChildren.get(i);
            child.dispatchAttachedToWindow(root);
        }
    }

    /**
     * Children are detached while this group still has its root, then the group itself.
     */
    public void dispatchDetachedFromWindow() {
        final int size = mChildren.size();

        for(int i = 0; i < size; ++i) {
            Picture child = mChildren.get(i);
            child.dispatchDetachedFromWindow();
        }

        super.dispatchDetachedFromWindow();
    }

    public void dispatchDraw(Canvas canvas) {
        final int size = mChildren.size();

        for(int i = 0; i < size; ++i) {
            Picture child = mChildren.get(i);
            child.draw(canvas);
        }
    }

    /**
     * Only children whose pointInRegion accepts the event are offered it. If none handles it, the
     * group's own onTouchEvent decides.
     */
    public boolean dispatchTouchEvent(MotionEvent e) {
        boolean handled = false;

        for(int i = mChildren.size() - 1; i >= 0; --i) {
            Picture child = mChildren.get(i);

            if (child.pointInRegion(e)) {
                handled = child.dispatchTouchEvent(e);

                if (handled) {
                    break;
                }
            }
        }

        if (!handled) {
            return super.dispatchTouchEvent(e);
        }

        return handled;
    }

    /**
     * Depth-first in list order; the first match wins, so a duplicate id deeper or later is never
     * returned.
     */
    protected Picture findPictureTraversal(int id) {
        if (id == getId()) {
            return this;
        }

        final int size = mChildren.size();

        for (int i = 0; i < size; ++i) {
            Picture child = mChildren.get(i).findPictureById(id);

            if (child != null) {
                return child;
            }
        }

        return null;
    }

    @Override
    public abstract String getClassName();

    /**
     * The parent link is cleared only when the child was present, but a layout is requested either
     * way. The child keeps its root.
     */
    public final void removeChild(Picture child) {
        if (mChildren.remove(child)) {
            child.mParent = null;
        }

        requestLayout();
    }
}
