/*
 * Container that fires the solution-loaded event once all its children are ready to render, and
 * fires it again after any child drops back to not ready.
 */
package com.oppo.cobox.render;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;

/**
 * this is the simple container
 *
 */
public class FixedLayout extends Layout {

    private boolean mIsFiredSolutionLoadedEvent = false;

    public FixedLayout(Context context) {
        super(context);
    }

    /**
     * True when there are no children, so an empty layout fires on its first draw. &= keeps
     * looping over every child rather than stopping early.
     */
    private boolean isAllChildrenLoaded() {
        boolean all_children_loaded = true;
        for (Renderable renderable : getChildren()) {
            all_children_loaded &= renderable.isReadyToRender();
        }
        return all_children_loaded;
    }

    @Override
    public boolean onDraw(Canvas canvas) {
        boolean change = super.onDraw(canvas);
        if (!isAllChildrenLoaded()) {
            canvas.drawColor(0x00000000, PorterDuff.Mode.DST);//when some subview is not ready, this solution shall be hidden.
            mIsFiredSolutionLoadedEvent = false;
        } else {
            // The latch makes the event fire once per ready period, and that frame is reported as
            // changed.
            if (!mIsFiredSolutionLoadedEvent) {
                fireOnSolutionLoadedCompleted();
                mIsFiredSolutionLoadedEvent = true;
                change = true;
            }
        }
        return change;
    }

    @Override
    public String getClassName() {
        return "FixedLayout";
    }

    @Override
    protected void onResetReadyToRender() {
        notReadyToRender();
    }

}
