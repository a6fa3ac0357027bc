package com.oppo.cobox.render;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.oppo.cobox.kernel.Transform;

import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Base of everything the CoBox draws: it owns a Transform chained to its parent's, knows its engine, carries
 * the visible and ready-to-render flags, and accepts every gesture with a no-op default.
 */
public abstract class Renderable extends Touchable implements GestureListener {

    private final Transform mTransform;
    private final ReentrantReadWriteLock mLock = new ReentrantReadWriteLock();
    private CoBox mCoBox = null;
    private volatile boolean mVisible = true;
    private volatile boolean mReadyToRender = false;

    public Renderable(Context context) {
        super(context);
        mTransform = new Transform(getClassName());
        // The region detector tests touches against this transform's bounding box.
        setRegionTransformAreaReference(mTransform);
    }

    public Transform getTransform() {
        return mTransform;
    }

    /**
     * Asks the engine for a redraw from the UI thread; does nothing before an engine is attached.
     */
    public void invaliate() {
        if (mCoBox != null) {
            mCoBox.invaliate();
        }
    }

    /**
     * Asks the engine for a redraw from any thread.
     */
    public void postInvalidate() {
        if (mCoBox != null) {
            mCoBox.postInvalidate();
        }
    }

    public CoBox getCoBox() {
        return mCoBox;
    }

    protected void setCoBox(CoBox coBox) {
        mCoBox = coBox;
    }

    /**
     * Also chains the transforms, so render matrices are computed relative to the parent.
     */
    protected void setParent(Renderable parent) {
        mTransform.mParentTransform = (parent != null) ? parent.getTransform() : null;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    protected void readyToRender() {
        mReadyToRender = true;
    }

    protected void notReadyToRender() {
        mReadyToRender = false;
    }

    public boolean isReadyToRender() {
        return mReadyToRender;
    }

    public void dispatchResetReadyToRenderEvent() {
        onResetReadyToRender();
    }

    protected void onResetReadyToRender() {
    }

    public Environment getEnvironment() {
        return (mCoBox != null) ? mCoBox.getEnvironment() : null;
    }

    public final void writeLock() {
        mLock.writeLock().lock();
    }

    public final void writeUnlock() {
        mLock.writeLock().unlock();
    }

    public void recycle() {
    }

    public abstract boolean onDraw(Canvas canvas);

    public abstract boolean onDrawOverlay(Canvas canvas);

    public abstract boolean draw(Canvas canvas);

    public abstract boolean drawOverlay(Canvas canvas);

    public abstract boolean updateTransform(long now, long elapse);

    public abstract void onOffscreenStart();

    public abstract void onOffscreenEnd();

    @Override
    public float getDepth() {
        return mTransform.getDepth();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return false;
    }

    @Override
    public boolean onScaleEnd(ScaleGestureDetector detector) {
        return false;
    }

    @Override
    public boolean onScaleRotateBegin(float translateX, float translateY, float scaleX, float scaleY,
                                      float scale, float rotate, ScaleRotateDetector detector) {
        return false;
    }

    @Override
    public boolean onScaleRotate(float translateX, float translateY, float scaleX, float scaleY,
                                 float scale, float rotate, ScaleRotateDetector detector) {
        return false;
    }

    @Override
    public boolean onScaleRotateEnd(float translateX, float translateY, float scaleX, float scaleY,
                                    float scale, float rotate, ScaleRotateDetector detector) {
        return false;
    }

    @Override
    public boolean onUp(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onHover(float clientX, float clientY) {
        return false;
    }

    @Override
    public boolean onHoverLeave(float clientX, float clientY) {
        return false;
    }
}
