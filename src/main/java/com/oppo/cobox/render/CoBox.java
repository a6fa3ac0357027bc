/*
 * Root container of the render tree. It owns the Environment with screen, padding and canvas
 * sizes, a main-thread Handler, and an ordered list of Layout children. A frame driver calls
 * dispatchTransformEvent and then dispatchRenderingEvent, which visit the root first and then the
 * layouts in list order. Touches go to the layouts in the same order until one consumes them.
 * Adding or removing a Page also drives its load, resume, pause and unload callbacks.
 * getEnvironment returns null until setup has run.
 */
package com.oppo.cobox.render;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.oppo.cobox.utils.Debugger;

import java.util.ArrayList;
import java.util.List;

public abstract class CoBox extends Renderable {

    protected Environment mEnvironment = null;

    /**
     * Bound to the main looper, so posted runnables run on the main thread.
     */
    protected Handler mHandler = null;

    protected Renderer mRenderer = null;

    protected List<Layout> mLayoutList = new ArrayList<Layout>();

    public CoBox(Context context) {
        super(context);
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * The first call builds the Environment from all four values, passing seq as its last
     * argument. Later calls only update the screen size and recompute the canvas size; seq and
     * navBarHeight are not applied again.
     */
    public void setup(int seq, int screenWidth, int sceenHeight, int navBarHeight) {
        if (mEnvironment == null) {
            mEnvironment = new Environment(getContext(), screenWidth, sceenHeight, navBarHeight, seq);
        } else {
            mEnvironment.mScreenSize.set(screenWidth, sceenHeight);
            mEnvironment.refreshCanvasSize();
        }
    }

    public abstract Canvas getCanvas();

    public abstract void setCanvas(Canvas canvas);

    public abstract void postCanvas(Canvas canvas);

    @Override
    public Environment getEnvironment() {
        return mEnvironment;
    }

    public Handler getHandler() {
        return mHandler;
    }

    public void postOnUiThread(Runnable runnable) {
        if (mHandler != null) {
            mHandler.post(runnable);
        }
    }

    public void postOnUiThreadDelayed(Runnable runnable, long delayMillis) {
        if (mHandler != null) {
            mHandler.postDelayed(runnable, delayMillis);
        }
    }

    /**
     * Posts straight to the main-thread handler, with no frame timing involved.
     */
    public void postOnAnimation(Runnable runnable) {
        postOnUiThread(runnable);
    }

    /**
     * Does nothing before setup, because mEnvironment is still null.
     */
    public void resizeScreenSize(int width, int height) {
        if (mEnvironment != null) {
            mEnvironment.mScreenSize.set(width, height);
            mEnvironment.refreshCanvasSize();
        }
    }

    /**
     * Sets all three padding phases at once, then recomputes canvas size as screen size minus
     * padding for each phase.
     */
    public void setScreenPadding(float start_left, float start_top, float start_right, float start_bottom, float current_left, float current_top, float current_right, float current_bottom, float destination_left, float destination_top,
                                 float destination_right, float destination_bottom) {
        if (mEnvironment != null) {
            mEnvironment.mPaddingSize.setStart(start_left, start_top, start_right, start_bottom);
            mEnvironment.mPaddingSize.setCurrent(current_left, current_top, current_right, current_bottom);
            mEnvironment.mPaddingSize.setDestination(destination_left, destination_top, destination_right, destination_bottom);
            mEnvironment.refreshCanvasSize();
        }
    }

    public Renderer getRenderer() {
        return mRenderer;
    }

    /**
     * Calls pause then unload, the mirror of addLayout's load then resume. The callbacks and the
     * parent reset happen only when the layout was actually in the list.
     */
    public synchronized boolean removeLayout(Layout layout) {
        Debugger.d(TAG, "removeLayout : " + layout.getClassName());
        boolean succ = mLayoutList.remove(layout);
        if (succ) {
            if (layout instanceof Page) {
                ((Page) layout).onPagePause();
                ((Page) layout).onPageUnloaded();
            }
            layout.setParent(null);
        }
        return succ;
    }

    /**
     * Duplicates are not checked. Adding the same layout twice lists it twice, so it is updated
     * and drawn twice, and one removeLayout call takes out only one entry.
     */
    public synchronized void addLayout(Layout layout) {
        Debugger.d(TAG, "addLayout : " + layout.getClassName());
        mLayoutList.add(layout);
        layout.setParent(this);
        if (layout instanceof Page) {
            ((Page) layout).onPageLoaded();
            ((Page) layout).onPageResume();
        }
    }

    public synchronized Layout getChildAt(int index) {
        return mLayoutList.get(index);
    }

    public synchronized int getLayoutSize() {
        return mLayoutList.size();
    }

    /**
     * Drops every layout without the Page callbacks or parent reset that removeLayout performs.
     */
    public synchronized void clear() {
        mLayoutList.clear();
    }

    /**
     * Returns false when no renderer is set; mRenderer is not assigned anywhere in this class.
     */
    public boolean renderOffscreen(Canvas canvas) {
        if (mRenderer != null) {
            mRenderer.onDrawFrameOffscreen(canvas);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Runs two passes, all bodies first and then all overlays, so every overlay sits above every
     * layout body. A valid layout that is not ready still has draw called, but under a zero scale
     * that collapses what it paints, so it stays invisible. Returns true if any call reported
     * drawing.
     */
    protected boolean dispatchRenderingEvent(Canvas canvas) {
        boolean drawn = false;
        drawn |= draw(canvas);
        for (Layout layout : mLayoutList) {
            if (layout.isValid()) {
                if (!layout.isReadyToRender()) {
                    canvas.save(Canvas.MATRIX_SAVE_FLAG);
                    canvas.scale(0, 0);
                    drawn |= layout.draw(canvas);
                    canvas.restore();
                } else {
                    drawn |= layout.draw(canvas);
                }
            }
        }

        drawn |= drawOverlay(canvas);
        for (Layout layout : mLayoutList) {
            if (layout.isValid()) {
                if (!layout.isReadyToRender()) {
                    canvas.save(Canvas.MATRIX_SAVE_FLAG);
                    canvas.scale(0, 0);
                    drawn |= layout.drawOverlay(canvas);
                    canvas.restore();
                } else {
                    drawn |= layout.drawOverlay(canvas);
                }
            }
        }
        return drawn;
    }

    /**
     * The |= operator does not short-circuit, so every layout updates even after one has reported
     * a change.
     */
    protected boolean dispatchTransformEvent(long now, long elapse) {
        boolean update_result = false;
        update_result |= updateTransform(now, elapse);
        for (Layout layout : mLayoutList) {
            update_result |= layout.updateTransform(now, elapse);
        }
        return update_result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        for (Layout layout : mLayoutList) {
            if (layout.handleTouchEvent(event)) {
                return true;
            }
        }
        return false;
    }

    public void dispatchOffscreenRenderingStartEvent() {
        onOffscreenStart();
        for (Layout layout : mLayoutList) {
            layout.onOffscreenStart();
        }
    }

    public void dispatchOffscreenRenderingStartEnd() {
        onOffscreenEnd();
        for (Layout layout : mLayoutList) {
            layout.onOffscreenEnd();
        }
    }

    public void onPause() {
        for (Layout layout : mLayoutList) {
            if (layout instanceof Page) {
                ((Page) layout).onPagePause();
            }
        }
    }

    public void onResume() {
        for (Layout layout : mLayoutList) {
            if (layout instanceof Page) {
                ((Page) layout).onPageResume();
            }
        }
    }

    /**
     * The root paints nothing itself; it only marks itself ready and reports no change.
     */
    @Override
    public boolean onDraw(Canvas canvas) {
        readyToRender();
        return false;
    }

    @Override
    public boolean onDrawOverlay(Canvas canvas) {
        return false;
    }

    @Override
    public boolean updateTransform(long time, long elapse) {
        return false;
    }

    /**
     * The root's own draw and drawOverlay report false, so all content comes from the layouts in
     * dispatchRenderingEvent.
     */
    @Override
    public boolean draw(Canvas canvas) {
        return false;
    }

    @Override
    public boolean drawOverlay(Canvas canvas) {
        return false;
    }

    @Override
    public void onOffscreenStart() {
    }

    @Override
    public void onOffscreenEnd() {
    }

    @Override
    public abstract String getClassName();

    public abstract void terminate();

}
