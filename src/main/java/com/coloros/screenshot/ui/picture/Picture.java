/*
 * A lightweight drawable, touchable element in a tree of pictures, holding id, size, padding,
 * visibility, parent and root. Host services such as invalidation, posting, layout requests,
 * drawable scheduling, haptics and drag claiming are forwarded to the PictureRoot in mRoot. mRoot
 * is set by dispatchAttachedToWindow and cleared by dispatchDetachedFromWindow, so outside that
 * window those calls do nothing. The public draw, layout, measure, touch and inset entry points
 * each call a protected hook that subclasses override. As a Drawable.Callback, it routes drawable
 * redraws and scheduling through the root.
 */
package com.coloros.screenshot.ui.picture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.WindowInsets;

import app.log.AppLog;
import app.log.NameProvider;

public abstract class Picture implements NameProvider, Drawable.Callback {
    public static final int NO_ID = -1;

    private final Context mContext;
    /**
     * This initializer calls the abstract getClassName while the superclass is being constructed,
     * before subclass fields exist. Overrides must therefore return a constant, as the shown ones
     * do.
     */
    protected final String TAG = "[TalnoRen]"+ AppLog.padTag(getClassName());

    /**
     * NO_ID until setId or PictureGroup.addChild assigns one. findPictureById never matches NO_ID.
     */
    private int mID = NO_ID;

    private int mWidth = 0;
    private int mHeight = 0;

    //padding left
    private int mPaddingLeft = 0;
    //padding right
    private int mPaddingRight = 0;
    //padding top
    private int mPaddingTop = 0;
    //padding bottom
    private int mPaddingBottom = 0;

    private boolean mVisible = true;

    private PictureRoot mRoot = null;
    /**
     * Package-private so PictureGroup can set and clear it in addChild and removeChild.
     */
    PictureParent mParent = null;

    /**
     * attrs is accepted but not read.
     */
    public Picture(Context context, AttributeSet attrs) {
        mContext = context;
    }

    /**
     * The host operations a root must provide. PictureRoot implements them by handing each one on
     * to a host-supplied callback.
     */
    public interface RootCallback {
        void startAttemptClaimDrag();

        void startInvalidate();

        void startInvalidateDrawable(Drawable dr);

        void startPerformHapticFeedback();

        void startPost(Runnable action);

        void startPostDelayed(Runnable action, long delayMillis);

        void startRemoveCallbacks(Runnable action);

        void startRequestLayout();

        void startScheduleDrawable(Drawable who, Runnable what, long when);

        void startUnscheduleDrawable(Drawable who);

        void startUnscheduleDrawable(Drawable who, Runnable what);
    }

    public final void attemptClaimDrag() {
        if (mRoot != null) {
            mRoot.startAttemptClaimDrag();
        }
    }

    /**
     * The root is stored before the hook runs, so onAttachedToWindow can already invalidate or
     * post.
     */
    public void dispatchAttachedToWindow(PictureRoot root) {
        mRoot = root;
        onAttachedToWindow();
    }

    /**
     * The root is cleared before the hook runs, so anything onDetachedFromWindow posts or
     * invalidates is dropped.
     */
    public void dispatchDetachedFromWindow() {
        mRoot = null;
        onDetachedFromWindow();
    }

    public WindowInsets dispatchApplyWindowInsets(final WindowInsets insets) {
        return onApplyWindowInsets(insets);
    }

    public void dispatchDraw(Canvas canvas) {
    }

    /**
     * Canvas changes left by onDraw still apply to this picture's children, but the restore keeps
     * them from reaching siblings drawn later.
     */
    public final void draw(Canvas canvas) {
        int save = canvas.getSaveCount();
        canvas.save();

        onDraw(canvas);
        dispatchDraw(canvas);

        canvas.restoreToCount(save);
    }

    public boolean dispatchTouchEvent(MotionEvent e) {
        return onTouchEvent(e);
    }

    public final void performHapticFeedback() {
        if (mRoot != null) {
            mRoot.startPerformHapticFeedback();
        }
    }

    protected WindowInsets onApplyWindowInsets(WindowInsets insets) {
        return insets;
    }

    protected void onAttachedToWindow() {
    }

    protected void onDetachedFromWindow() {
    }

    protected void onDraw(Canvas canvas) {
    }

    /**
     * The third argument acts as the right edge and the fourth as the bottom: layout(0, 0, 1080,
     * 2400) gives width 1080 and height 2400.
     */
    protected void onLayout(int l, int t, int b, int r) {
        mWidth = b - l;
        mHeight = r - t;
    }

    protected void onMeasure(int widthSpec, int heightSpec) {
    }

    /**
     * Returning false leaves the event unhandled, so a parent group falls back to its own
     * handling.
     */
    protected boolean onTouchEvent(MotionEvent e) {
        return false;
    }

    /**
     * By default a picture claims no touches, so a group never routes events to it unless a
     * subclass overrides this.
     */
    protected boolean pointInRegion(MotionEvent e) {
        return false;
    }

    public final void invalidate() {
        if (mRoot != null) {
            mRoot.startInvalidate();
        }
    }

    @Override
    public void invalidateDrawable(Drawable drawable) {
        if (mRoot != null) {
            mRoot.startInvalidateDrawable(drawable);
        }
    }

    public final void layout(int l, int t, int b, int r) {
        onLayout(l, t, b, r);
    }

    public final void measure(int widthSpec, int heightSpec) {
        onMeasure(widthSpec, heightSpec);
    }

    public final void post(Runnable action) {
        if (mRoot != null) {
            mRoot.startPost(action);
        }
    }

    public final void postDelayed(Runnable action, long delayMillis) {
        if (mRoot != null) {
            mRoot.startPostDelayed(action, delayMillis);
        }
    }

    public final void removeCallbacks(Runnable action) {
        if (mRoot != null) {
            mRoot.startRemoveCallbacks(action);
        }
    }

    public final void requestLayout() {
        if (mRoot != null) {
            mRoot.startRequestLayout();
        }
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        if (mRoot != null) {
            mRoot.startScheduleDrawable(who, what, when);
        }
    }

    public final void unscheduleDrawable(Drawable who) {
        if (mRoot != null) {
            mRoot.startUnscheduleDrawable(who);
        }
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        if (mRoot != null) {
            mRoot.startUnscheduleDrawable(who, what);
        }
    }

    /**
     * Searches this picture and, in groups, its descendants; null when nothing matches.
     */
    public final Picture findPictureById(int id) {
        if (NO_ID == id) {
            return null;
        }

        return findPictureTraversal(id);
    }

    /**
     * A leaf can match only itself. PictureGroup overrides this to search its children.
     */
    protected Picture findPictureTraversal(int id) {
        if (id == mID) {
            return this;
        }

        return null;
    }

    @Override
    public abstract String getClassName();

    public final Context getContext() {
        return mContext;
    }

    public final int getHeight() {
        return mHeight;
    }

    public final int getId() {
        return mID;
    }

    public final int getPaddingBottom() {
        return mPaddingBottom;
    }

    public final int getPaddingLeft() {
        return mPaddingLeft;
    }

    public final int getPaddingRight() {
        return mPaddingRight;
    }

    public final int getPaddingTop(){
        return mPaddingTop;
    }

    public final PictureParent getParent() {
        return mParent;
    }

    public final PictureRoot getRoot() {
        return mRoot;
    }

    public final int getWidth() {
        return mWidth;
    }

    protected boolean isRoot() {
        return false;
    }

    public final boolean isVisible() {
        return mVisible;
    }

    public final void setId(int id) {
        mID = id;
    }

    public final void setPaddingBottom(final int bottom) {
        mPaddingBottom = bottom;
    }

    public final void setPaddingLeft(final int left) {
        mPaddingLeft = left;
    }

    public final void setPaddingRight(final int right) {
        mPaddingRight = right;
    }

    public final void setPaddingTop(final int top) {
        mPaddingTop = top;
    }

    /**
     * Only the flag changes; no redraw or layout is requested here.
     */
    public final void setVisible(final boolean visible) {
        mVisible = visible;
    }
}
