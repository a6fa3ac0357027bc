package com.lanmenix.talnoren.widgets;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Selects a range of list items by dragging after startDragSelect: the items between the start
 * item and the one under the finger are reported to the listener as they enter or leave the
 * range. With auto scroll the list scrolls while the finger rests near its top or bottom edge.
 */
public class DragSelector implements RecyclerView.OnItemTouchListener {

    public interface DragSelectListener {
        void onSelectChange(int oldIndex, int currentIndex, boolean toSelect);
    }

    private DragSelectListener mListener;
    private boolean mAutoScroll = false;
    private boolean mSelectOnDrag = true;
    private boolean mActive = false;
    private int mStartIndex = RecyclerView.NO_POSITION;
    private int mLastIndex = RecyclerView.NO_POSITION;
    private int mScrollDy = 0;
    private float mLastX;
    private float mLastY;
    private RecyclerView mRecyclerView;

    private final Runnable mScroller = new Runnable() {
        @Override
        public void run() {
            if (mRecyclerView != null && mScrollDy != 0) {
                mRecyclerView.scrollBy(0, mScrollDy);
                updateRange(mLastX, mLastY);
                mRecyclerView.postOnAnimation(this);
            }
        }
    };

    public DragSelector setListener(DragSelectListener listener) {
        mListener = listener;
        return this;
    }

    public DragSelector setAutoScroll(boolean autoScroll) {
        mAutoScroll = autoScroll;
        return this;
    }

    public DragSelector setSelectOnDrag(boolean selectOnDrag) {
        mSelectOnDrag = selectOnDrag;
        return this;
    }

    public void startDragSelect(int position) {
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        mActive = true;
        mStartIndex = position;
        mLastIndex = position;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        switch (e.getActionMasked()) {
            // A drag never outlives its gesture; one that ends before any move is not taken over.
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                finishDrag(rv);
                break;
            default:
                break;
        }
        if (mActive) {
            mRecyclerView = rv;
        }
        return mActive;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        if (!mActive) {
            return;
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                mLastX = e.getX();
                mLastY = e.getY();
                updateRange(mLastX, mLastY);
                if (mAutoScroll) {
                    updateAutoScroll(rv, mLastY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                finishDrag(rv);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    private void finishDrag(RecyclerView rv) {
        mActive = false;
        mScrollDy = 0;
        rv.removeCallbacks(mScroller);
        mRecyclerView = null;
    }

    /**
     * Scrolls while the finger is in the top or bottom eighth of the list, faster nearer the edge.
     */
    private void updateAutoScroll(RecyclerView rv, float y) {
        int hotspot = rv.getHeight() / 8;
        int dy = 0;
        if (hotspot > 0) {
            if (y < hotspot) {
                dy = -Math.max(1, Math.round((hotspot - y) / 4));
            } else if (y > rv.getHeight() - hotspot) {
                dy = Math.max(1, Math.round((y - rv.getHeight() + hotspot) / 4));
            }
        }
        boolean wasScrolling = mScrollDy != 0;
        mScrollDy = dy;
        if (dy != 0 && !wasScrolling) {
            rv.postOnAnimation(mScroller);
        }
    }

    /**
     * Items that joined the range since the last move get the drag state, items that left it get
     * the opposite one.
     */
    private void updateRange(float x, float y) {
        if (mRecyclerView == null || mListener == null) {
            return;
        }
        View child = mRecyclerView.findChildViewUnder(x, y);
        int position = child != null ? mRecyclerView.getChildAdapterPosition(child) : RecyclerView.NO_POSITION;
        if (position == RecyclerView.NO_POSITION || position == mLastIndex) {
            return;
        }
        int oldLow = Math.min(mStartIndex, mLastIndex);
        int oldHigh = Math.max(mStartIndex, mLastIndex);
        int newLow = Math.min(mStartIndex, position);
        int newHigh = Math.max(mStartIndex, position);
        if (newLow < oldLow) {
            mListener.onSelectChange(newLow, oldLow - 1, mSelectOnDrag);
        } else if (newLow > oldLow) {
            mListener.onSelectChange(oldLow, newLow - 1, !mSelectOnDrag);
        }
        if (newHigh > oldHigh) {
            mListener.onSelectChange(oldHigh + 1, newHigh, mSelectOnDrag);
        } else if (newHigh < oldHigh) {
            mListener.onSelectChange(newHigh + 1, oldHigh, !mSelectOnDrag);
        }
        mLastIndex = position;
    }
}
