/*
 * Drives frames for a CoBox. Each frame it measures time since onSurfaceCreate, derives the frame
 * rate into the Environment, runs the transform pass and then draws the tree onto a canvas.
 * onDrawFrame takes its canvas from the root and posts it back when done. onDrawFrameOffscreen
 * draws into the caller's canvas and wraps the drawing in the offscreen start and end events. Both
 * share mLastTime, so interleaving them shortens each other's measured elapse.
 */
package com.oppo.cobox.render;

import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.RectF;

import com.oppo.cobox.utils.Debugger;

import java.lang.ref.WeakReference;

public class CollageRender implements Renderer {

    private static final String TAG = "CollageRender";

    /**
     * Weak, so the renderer does not keep the root alive. Once the root is collected, both draw
     * methods do nothing and return false.
     */
    private WeakReference<CoBox> mRefRoot = null;

    private final float mDensity;

    /**
     * Zero means no frame has run yet, so the first frame reports an elapse of 0.
     */
    private long mLastTime = 0;

    private long mStartTime = 0;

    private RectF mClipRect = null;

    public CollageRender(CoBox root) {
        mDensity = root.getContext().getResources().getDisplayMetrics().density;
        mRefRoot = new WeakReference<CoBox>(root);
        mClipRect = new RectF();
    }

    @Override
    public void onSurfaceCreate() {
        mStartTime = System.currentTimeMillis();
    }

    @Override
    public boolean onDrawFrame() {
        boolean drawn = false;
        CoBox root = mRefRoot.get();
        if (root != null) {
            long now = System.currentTimeMillis();
            now = now - mStartTime;
            long elapse = 0;
            // Example: frames at now = 16 and now = 33 give elapse 0 then 17, and FPS 0 then 1000
            // / 17 ≈ 58.8. A first frame landing exactly at now = 0 leaves mLastTime at 0, so the
            // next frame is treated as the first as well.
            if (mLastTime == 0) {
                elapse = 0;
                mLastTime = now;
            } else {
                elapse = (now - mLastTime);
                mLastTime = now;
            }

            Environment env = root.getEnvironment();
            if (elapse > 0) {
                float elapse_f = elapse;
                env.mFPS = (1000.0f / elapse_f);
            } else {
                env.mFPS = 0.0f;
            }

            drawn |= root.dispatchTransformEvent(now, elapse);

            Canvas canvas = root.getCanvas();
            if (canvas != null) {
                // Clips to the current screen size from the Environment before any tree drawing.
                mClipRect.set(0.0f, 0.0f, root.mEnvironment.getScreenWidth(), root.mEnvironment.getScreenHeight());
                canvas.clipRect(mClipRect);
                canvas.drawColor(0x00000000, PorterDuff.Mode.DST);
                drawn |= root.dispatchRenderingEvent(canvas);

                Debugger.drawTestIndentify(canvas);
                Debugger.drawFPS(canvas, env.mFPS, mDensity);
                // The canvas is handed back only after the debug overlays are drawn, so they
                // appear in the posted frame.
                root.postCanvas(canvas);
            }
        }
        return drawn;
    }

    @Override
    public boolean onDrawFrameOffscreen(Canvas canvas) {
        boolean drawn = false;
        CoBox root = mRefRoot.get();
        if (root != null) {

            long now = System.currentTimeMillis();
            now = now - mStartTime;
            long elapse = 0;
            if (mLastTime == 0) {
                elapse = 0;
                mLastTime = now;
            } else {
                elapse = (now - mLastTime);
                mLastTime = now;
            }

            Environment env = root.getEnvironment();
            if (elapse > 0) {
                float elapse_f = elapse;
                env.mFPS = (1000.0f / elapse_f);
            } else {
                env.mFPS = 0.0f;
            }

            drawn |= root.dispatchTransformEvent(now, elapse);

            if (canvas != null) {
                canvas.drawColor(0x00000000, PorterDuff.Mode.DST);
                // The start and end events wrap only the drawing, not the transform pass above.
                root.dispatchOffscreenRenderingStartEvent();
                drawn |= root.dispatchRenderingEvent(canvas);
                Debugger.drawTestIndentify(canvas);
                root.dispatchOffscreenRenderingStartEnd();
            }
        }
        return drawn;
    }

    @Override
    public void onSurfaceDestoryed() {
    }

}
