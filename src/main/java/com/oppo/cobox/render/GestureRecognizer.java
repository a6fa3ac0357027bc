/*
 * Feeds each MotionEvent from onTouchEvent through a gesture, scale, scale-rotate, hover and up
 * detector. With the one-argument constructor, every detector calls back into this object. Its
 * onDown offers the down event to registered listeners in depth order and remembers the first that
 * accepts it. Later callbacks then go only to that listener, and hover reaches all listeners. With
 * the two-argument constructor, the detectors call the given listener directly instead. The nested
 * GestureStatistics class builds up translation, scale and rotation between its onDown and onUp
 * and hands the totals to a listener, either directly or through a Handler.
 */
package com.oppo.cobox.render;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class GestureRecognizer extends OnComplexGestureListener {
    private static final String TAG = "GestureRecognizer";

    private GestureDetector mGestureDetector = null;
    private ScaleGestureDetector mScaleGestureDetector = null;
    private ScaleRotateDetector mScaleRotateDetector = null;
    private UpDetector mUpDetector = null;
    private HoverDetector mHoverDetector = null;

    // Only the listener that accepted onDown receives the following events; all listeners get onHover/onHoverLeave
    private List<GestureListener> mGestureListeners = null;
    /**
     * Set only in onDown and kept until the next onDown, so it still points at the last accepter
     * between gestures. When it is null, every forwarding method returns false or does nothing.
     */
    private GestureListener mActivedGestureListener = null;
    private GestureListenerSorter<GestureListener> mGestureListenerSorter = null;

    /**
     * The offsets and scale are only stored and returned by the getters; nothing in this class
     * applies them to the events.
     */
    private float mEventOffsetX = 0;
    private float mEventOffsetY = 0;
    private float mEventScale = 1.0f;

    /**
     * Refreshed at the start of every onTouchEvent, so callbacks can read the pointer count of the
     * event being handled.
     */
    private int mPointerCount = 0;

    /**
     * Every detector reports to this object, so the overrides below do the per-listener dispatch.
     */
    public GestureRecognizer(Context context) {
        mGestureListeners = new LinkedList<GestureListener>();

        mUpDetector = new UpDetector(context, this);
        mHoverDetector = new HoverDetector(context, this);
        mGestureDetector = new GestureDetector(context, this);
        mScaleGestureDetector = new ScaleGestureDetector(context, this);
        mScaleRotateDetector = new ScaleRotateDetector(context, this);
        mGestureListenerSorter = new GestureListenerSorter<GestureListener>();

        // Without this, GestureDetector would never call onDoubleTap, onDoubleTapEvent or
        // onSingleTapConfirmed.
        mGestureDetector.setOnDoubleTapListener( this );
    }

    /**
     * Here the detectors report straight to the given listener, so the registered list and the
     * active listener are reached only if that listener routes calls to them.
     */
    public GestureRecognizer(Context context, OnComplexGestureListener gestureListener) {
        mGestureListeners = new LinkedList<GestureListener>();

        mUpDetector = new UpDetector(context, gestureListener);
        mHoverDetector = new HoverDetector(context, gestureListener);
        mGestureDetector = new GestureDetector(context, gestureListener);
        mScaleGestureDetector = new ScaleGestureDetector(context, gestureListener);
        mScaleRotateDetector = new ScaleRotateDetector(context, gestureListener);
        mGestureListenerSorter = new GestureListenerSorter<GestureListener>();

        mGestureDetector.setOnDoubleTapListener( gestureListener );
    }

    private void sortGestureListenersByDepth() {
        // Collections.sort is stable, so listeners of equal depth keep the order in which they
        // were registered.
        Collections.sort( mGestureListeners, mGestureListenerSorter );
    }

    public final float getEventOffsetX() {
        return mEventOffsetX;
    }

    public final float getEventOffsetY() {
        return mEventOffsetY;
    }

    public final float getEventScale() {
        return mEventScale;
    }

    public final int getPointerCount() {
        return mPointerCount;
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        boolean eventProcessed = false;

        if( mActivedGestureListener != null )
            eventProcessed = mActivedGestureListener.onDoubleTap( event );

        return eventProcessed;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent event) {
        boolean eventProcessed = false;

        if( mActivedGestureListener != null )
            eventProcessed = mActivedGestureListener.onDoubleTapEvent( event );

        return eventProcessed;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        // Cleared first so that a down that no listener accepts leaves no target from the previous
        // gesture.
        mActivedGestureListener = null;

        // Example: with depths 3 and 1, if the depth-3 listener returns false and the depth-1
        // listener returns true, the depth-1 listener becomes active. Listeners after the accepter
        // never see this down.
        for(GestureListener gestureListener : mGestureListeners)  {
            if( gestureListener.onDown( event ) ) {
                mActivedGestureListener = gestureListener;
                return( true );
            }
        }

        // This false is what GestureDetector gets back from the down, so it becomes part of the
        // onTouchEvent result.
        return( false );
    }

    @Override
    public boolean onFling(MotionEvent event0,MotionEvent event1, float velocityX, float velocityY) {
        boolean eventProcessed = false;

        if( mActivedGestureListener != null )
            eventProcessed = mActivedGestureListener.onFling( event0, event1, velocityX, velocityY );

        return eventProcessed;
    }

    @Override
    public boolean onHover( float clientX, float clientY ) {
        // Every listener is called and their results are ignored, so hover always reports as
        // handled.
        for( GestureListener gestureListener : mGestureListeners )
            gestureListener.onHover( clientX, clientY );

        return( true );
    }

    @Override
    public boolean onHoverLeave( float clientX, float clientY ) {
        for( GestureListener gestureListener : mGestureListeners )
            gestureListener.onHoverLeave( clientX, clientY );

        return( true );
    }

    @Override
    public void onLongPress(MotionEvent event) {
        if( mActivedGestureListener != null )
            mActivedGestureListener.onLongPress( event );
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        boolean eventProcessed = false;

        if( mActivedGestureListener != null )
            eventProcessed = mActivedGestureListener.onScale( detector );

        return eventProcessed;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        boolean eventProcessed = false;

        if( mActivedGestureListener != null )
            eventProcessed = mActivedGestureListener.onScaleBegin( detector );
        return eventProcessed;
    }

    /**
     * This override returns nothing, so a listener's result from onScaleEnd is dropped.
     */
    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        if( mActivedGestureListener != null )
            mActivedGestureListener.onScaleEnd( detector );
    }

    @Override
    public boolean onScaleRotate(float translateX, float translateY,
                                 float scaleX, float scaleY,
                                 float scale, float rotate, ScaleRotateDetector detector) {
        boolean eventProcessed = false;

        if( mActivedGestureListener != null )
            eventProcessed = mActivedGestureListener.onScaleRotate( translateX, translateY, scaleX, scaleY, scale, rotate, detector );

        return eventProcessed;
    }

    @Override
    public boolean onScaleRotateBegin( float translateX, float translateY,
                                       float scaleX, float scaleY,
                                       float scale, float rotate, ScaleRotateDetector detector ) {
        boolean eventProcessed = false;

        if( mActivedGestureListener != null )
            eventProcessed = mActivedGestureListener.onScaleRotateBegin( translateX, translateY, scaleX, scaleY, scale, rotate, detector );

        return eventProcessed;
    }

    @Override
    public boolean onScaleRotateEnd( float translateX, float translateY,
                                     float scaleX, float scaleY,
                                     float scale, float rotate, ScaleRotateDetector detector ) {
        boolean eventProcessed = false;

        if( mActivedGestureListener != null )
            eventProcessed = mActivedGestureListener.onScaleRotateEnd( translateX, translateY, scaleX, scaleY, scale, rotate, detector );

        return eventProcessed;
    }

    @Override
    public boolean onScroll(MotionEvent event0, MotionEvent event1, float distanceX, float distanceY) {
        boolean eventProcessed = false;

        if( mActivedGestureListener != null )
            eventProcessed = mActivedGestureListener.onScroll( event0, event1, distanceX, distanceY );

        return eventProcessed;
    }

    @Override
    public void onShowPress(MotionEvent event) {
        if( mActivedGestureListener != null )
            mActivedGestureListener.onShowPress( event );
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        boolean eventProcessed = false;

        if( mActivedGestureListener != null )
            eventProcessed = mActivedGestureListener.onSingleTapConfirmed( event );

        return eventProcessed;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        boolean eventProcessed = false;

        if( mActivedGestureListener != null )
            eventProcessed = mActivedGestureListener.onSingleTapUp( event );

        return eventProcessed;
    }

    @Override
    public boolean onUp(MotionEvent event) {
        boolean eventProcessed = false;

        if( mActivedGestureListener != null )
            eventProcessed = mActivedGestureListener.onUp( event );

        return eventProcessed;
    }

    /**
     * Duplicates are skipped, but the list is re-sorted on each call. Sorting happens only here,
     * so a listener whose getDepth changes later keeps its old position until the next
     * registration.
     */
    public void registerGestureListener(GestureListener gestureListener) {
        if( !mGestureListeners.contains( gestureListener ) )
            mGestureListeners.add( gestureListener );

        sortGestureListenersByDepth();
    }

    /**
     * If the removed listener is the active one, it still receives the forwarded callbacks until
     * the next onDown replaces it.
     */
    public void unregisterGestureLister(GestureListener gestureListener) {
        mGestureListeners.remove( gestureListener );
    }

    public void setCenterPointAsRotatePivot(boolean enabled) {
        mScaleRotateDetector.setCenterPointAsRotatePivot( enabled );
    }

    public void setCenterPointAsScalePivot(boolean enabled) {
        mScaleRotateDetector.setCenterPointAsScalePivot( enabled );
    }

    public final void setEventOffset(float offsetX, float offsetY) {
        mEventOffsetX = offsetX;
        mEventOffsetY = offsetY;
    }

    public final void setEventScale(float scale) {
        mEventScale = scale;
    }

    /**
     * When disabled, GestureDetector does not report long presses, so onLongPress is never
     * forwarded.
     */
    public void setLongPressEnabled(boolean enabled) {
        mGestureDetector.setIsLongpressEnabled( enabled );
    }

    public void setRotateSmoothEnabled(boolean enabled) {
        mScaleRotateDetector.setRotateSmoothEnabled( enabled );
    }

    public void setScaleSmoothEnabled(boolean enabled) {
        mScaleRotateDetector.setScaleSmoothEnabled( enabled );
    }

    /**
     * The results are combined with |= rather than ||, so every detector sees every event even
     * after an earlier one returns true. GestureDetector runs first, so on a down event onDown
     * picks the active listener before the other detectors handle that same event.
     */
    public boolean onTouchEvent(MotionEvent event) {
        mPointerCount = event.getPointerCount();

        boolean eventProcessed = false;

        eventProcessed |= mGestureDetector.onTouchEvent( event );
        eventProcessed |= mScaleGestureDetector.onTouchEvent( event );
        eventProcessed |= mScaleRotateDetector.onTouchEvent( event );
        eventProcessed |= mHoverDetector.onTouchEvent( event );
        eventProcessed |= mUpDetector.onTouchEvent( event );

        return( eventProcessed );
    }

    /**
     * Callers must call onDown before onRotate, onScale or onScroll. Those methods write into
     * mStatistics, which is null until the first onDown and again after an onUp delivered through
     * a Handler.
     */
    public static class GestureStatistics {
        private Statistics mStatistics = null;
        private Handler mHandler = null;
        private OnGestureStatisticsListener mListener = null;

        public interface OnGestureStatisticsListener {
            void onStatistics(Statistics statistics);
        }

        public static class Statistics {
            public PointF mTranslate = new PointF();
            public float mScale = 1.0f;
            public float mRotate = 0.0f;

            /**
             * Copies the values into a new object, so resetting or reusing src afterwards leaves
             * the copy unchanged.
             */
            public static Statistics obtain(Statistics src) {
                Statistics dest = new Statistics();
                dest.mTranslate.set( src.mTranslate );
                dest.mScale = src.mScale;
                dest.mRotate = src.mRotate;

                return dest;
            }

            public void reset() {
                mTranslate.set( 0, 0 );
                mScale = 1.0f;
                mRotate = 0.0f;
            }

            public final boolean hasRotate() {
                return mRotate != 0.0f;
            }

            public final boolean hasScale() {
                return mScale != 1.0f;
            }

            public final boolean hasTranslate() {
                return( mTranslate.x + mTranslate.y != 0 );
            }

            /**
             * Compares the magnitude against 1: for example, 1.5 and -2 count as zoom in, 0.5
             * counts as zoom out, and exactly 1 counts as neither.
             */
            public final boolean hasZoomIn() {
                return mScale > 1.0f || mScale < -1.0f;
            }

            public final boolean hasZoomOut() {
                return mScale < 1.0f && mScale > -1.0f;
            }
        }

        /**
         * The object is allocated once and then reused, and each gesture starts from zero
         * translation, scale 1 and rotation 0.
         */
        public void onDown() {
            if( mStatistics == null )
                mStatistics = new Statistics();

            mStatistics.reset();
        }

        /**
         * Relative steps add to the total, while the Absolute variants overwrite it.
         */
        public void onRotate(float rotate) {
            mStatistics.mRotate += rotate;
        }

        public void onRotateAbsolute(float rotate) {
            mStatistics.mRotate = rotate;
        }

        /**
         * This adds to the total rather than multiplying: a scale of 1 followed by onScale(0.2)
         * gives 1.2.
         */
        public void onScale(float scale) {
            mStatistics.mScale += scale;
        }

        public void onScaleAbsolute(float scale) {
            mStatistics.mScale = scale;
        }

        public void onScroll(float dx, float dy) {
            mStatistics.mTranslate.x += dx;
            mStatistics.mTranslate.y += dy;
        }

        /**
         * Nothing happens when no listener is set, and the totals are kept until the next onDown
         * resets them.
         */
        public void onUp() {
            if( mListener != null ) {
                if (mHandler != null) {
                    mHandler.post( new Runnable() {
                        // The current object is captured when the runnable is posted, so the
                        // clearing below cannot take it away before delivery.
                        private Statistics mStatisticsPackage = mStatistics;

                        @Override
                        public void run() {
                            // Rechecked when the runnable runs, so clearing the listener before
                            // the post executes drops the delivery.
                            if( mListener != null )
                                mListener.onStatistics( mStatisticsPackage );
                        }
                    } );

                    // Clearing makes the next onDown allocate a fresh object, so the posted one is
                    // not reset while it waits for delivery.
                    mStatistics = null;
                }
                else
                    mListener.onStatistics( mStatistics );
            }
        }

        /**
         * Only the listener is replaced; a Handler set earlier stays in use.
         */
        public void setOnGestureStatisticsListener(OnGestureStatisticsListener listener) {
            mListener = listener;
        }

        public void setOnGestureStatisticsListener(OnGestureStatisticsListener listener, Handler handler) {
            mHandler = handler;
            mListener = listener;
        }
    }
}
