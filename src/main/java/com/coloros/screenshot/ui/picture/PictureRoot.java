/*
 * The top of a picture tree, serving as every descendant's root and handing each request on to a
 * host-supplied RootCallback. Requests are dropped while that callback is null. Layout and measure
 * pass the same arguments to every child, so each child covers the root's full area. Because
 * onLayout does not call the base version, the root's own width and height stay 0.
 */
package com.coloros.screenshot.ui.picture;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public class PictureRoot extends PictureGroup implements Picture.RootCallback {
    /**
     * May be null; every forwarding method checks before calling.
     */
    private final RootCallback mCallback;

    public PictureRoot(Context context, AttributeSet attrs, RootCallback callback) {
        super(context, attrs);
        mCallback = callback;
    }

    /**
     * Each child gets the root's exact bounds, with no padding or offsets applied.
     */
    protected void onLayout(int l, int t, int b, int r) {
        final int size = mChildren.size();

        for(int i = 0; i < size; ++i) {
            Picture child = mChildren.get(i);
            child.layout(l, t, b, r);
        }
    }

    protected void onMeasure(int widthSpec, int heightMeasureSpec) {
        final int size = mChildren.size();

        for (int i = 0; i < size; ++i) {
            Picture child = mChildren.get(i);
            child.measure(widthSpec, heightMeasureSpec);
        }
    }

    public final void startAttemptClaimDrag() {
        if (mCallback != null) {
            mCallback.startAttemptClaimDrag();
        }
    }

    public final void startInvalidate() {
        if (mCallback != null) {
            mCallback.startInvalidate();
        }
    }

    public final void startInvalidateDrawable(Drawable dr) {
        if (mCallback != null) {
            mCallback.startInvalidateDrawable(dr);
        }
    }

    public final void startPerformHapticFeedback() {
        if (mCallback != null) {
            mCallback.startPerformHapticFeedback();
        }
    }

    public final void startPost(Runnable action) {
        if (mCallback != null) {
            mCallback.startPost(action);
        }
    }

    public final void startPostDelayed(Runnable action, long delayMillis) {
        if (mCallback != null) {
            mCallback.startPostDelayed(action, delayMillis);
        }
    }

    public final void startRemoveCallbacks(Runnable action) {
        if (mCallback != null) {
            mCallback.startRemoveCallbacks(action);
        }
    }

    public final void startRequestLayout() {
        if (mCallback != null) {
            mCallback.startRequestLayout();
        }
    }

    public final void startScheduleDrawable(Drawable who, Runnable what, long when) {
        if (mCallback != null) {
            mCallback.startScheduleDrawable(who, what, when);
        }
    }

    public final void startUnscheduleDrawable(Drawable who, Runnable what) {
        if (mCallback != null) {
            mCallback.startUnscheduleDrawable(who, what);
        }
    }

    public final void startUnscheduleDrawable(Drawable who) {
        if (mCallback != null) {
            mCallback.startUnscheduleDrawable(who);
        }
    }

    @Override
    public String getClassName() {
        return "PictureRoot";
    }

    /**
     * The only picture type shown that reports itself as the root.
     */
    protected boolean isRoot() {
        return true;
    }
}
