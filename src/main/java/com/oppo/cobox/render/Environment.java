/*
 * Holds the sizes the render tree lays out against: navigation bar, screen, canvas and padding,
 * each kept as start, current and destination values. refreshCanvasSize derives each canvas phase
 * as that phase's screen size minus its padding. The getters read only the current phase. mFPS is
 * written by the frame driver on every frame.
 */
package com.oppo.cobox.render;

import android.content.Context;
import android.graphics.RectF;

import com.oppo.cobox.kernel.PaddingSegments;
import com.oppo.cobox.kernel.Size;
import com.oppo.cobox.kernel.SizeSegments;
import com.oppo.cobox.utils.Debugger;

public class Environment {

    private static final String TAG = "Environment";

    // NavigationBar size
    public SizeSegments mNavBarSize = new SizeSegments();

    // Screen size
    public SizeSegments mScreenSize = new SizeSegments();

    // Canvas size, shall be calculated by screen size and padding size
    public SizeSegments mCanvasSize = new SizeSegments();

    public PaddingSegments mPaddingSize = new PaddingSegments();

    /**
     * Frames per second from the last frame's elapse; 0 when that elapse was 0.
     */
    public float mFPS = 0.0f;

    /**
     * context and rotation are not read here. The canvas starts equal to the screen size, which
     * matches the zero padding set next.
     */
    public Environment(Context context, float screenWidth, float screenHeight, float navbarHeight, int rotation) {
        mNavBarSize.set(screenWidth, navbarHeight);
        mScreenSize.set(screenWidth, screenHeight);
        mCanvasSize.set(screenWidth, screenHeight);
        mPaddingSize.set(0, 0, 0, 0);
    }

    /**
     * Must run after any change to screen size or padding, because canvas size is not recomputed
     * on read. Example: a 1080 x 2340 screen with padding left 40, right 40, top 100 and bottom 0
     * gives a 1000 x 2240 canvas. Padding wider than the screen gives negative sizes, and nothing
     * clamps them.
     */
    public final void refreshCanvasSize() {
        Size start = mCanvasSize.mStart;
        RectF startPadding = mPaddingSize.mStart;
        start.set(mScreenSize.mStart.getWidth() - startPadding.left - startPadding.right, mScreenSize.mStart.getHeight() - startPadding.top - startPadding.bottom);
        mCanvasSize.mCurrent.set(mScreenSize.mCurrent.getWidth() - mPaddingSize.mCurrent.left - mPaddingSize.mCurrent.right, mScreenSize.mCurrent.getHeight() - mPaddingSize.mCurrent.top - mPaddingSize.mCurrent.bottom);
        mCanvasSize.mDestination.set(mScreenSize.mDestination.getWidth() - mPaddingSize.mDestination.left - mPaddingSize.mDestination.right, mScreenSize.mDestination.getHeight() - mPaddingSize.mDestination.top - mPaddingSize.mDestination.bottom);
        Debugger.d(TAG, "mScreenSize=" + mScreenSize.mDestination + ", mPaddingSize=" + mPaddingSize.mDestination + ", mCanvasSize=" + mCanvasSize.mDestination);
    }

    public final float getNavBarWidth() {
        return mNavBarSize.mCurrent.getWidth();
    }

    public final float getNavBarHeight() {
        return mNavBarSize.mCurrent.getHeight();
    }

    public final float getScreenWidth() {
        return mScreenSize.mCurrent.getWidth();
    }

    public final float getScreenHeight() {
        return mScreenSize.mCurrent.getHeight();
    }

    public final float getPaddingLeft() {
        return mPaddingSize.mCurrent.left;
    }

    public final float getPaddingTop() {
        return mPaddingSize.mCurrent.top;
    }

    public final float getPaddingRight() {
        return mPaddingSize.mCurrent.right;
    }

    public final float getPaddingBottom() {
        return mPaddingSize.mCurrent.bottom;
    }

    public final float getCanvasWidth() {
        return mCanvasSize.mCurrent.getWidth();
    }

    public final float getCanvasHeight() {
        return mCanvasSize.mCurrent.getHeight();
    }

}
