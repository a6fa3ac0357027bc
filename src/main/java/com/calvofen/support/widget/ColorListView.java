/*
 * Lets a finger drag down a column of per-item check boxes, reporting each item it crosses to a
 * listener and scrolling the list when the drag reaches an edge. onInterceptTouchEvent claims a
 * down event that lands in the check box strip, so onTouchEvent receives the rest of the gesture.
 * isInScrollRange tests for the strip and also sets mMultiChoice, which gates that path.
 * setCheckItemId must receive a positive id first, or every touch falls through to normal ListView
 * handling.
 */
package com.calvofen.support.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import resources.DimenRes;

public class ColorListView extends ListView {
    /**
     * Marks "no item yet" and is kept apart from -1, which pointToPosition returns when no item is
     * under the point.
     */
    private static final int INVALID_SCROLL_CHOICE_POSITION = -2;
    private static final long SCROLL_CHOICE_SCROLL_DELAY = 50;
    private static final String TAG = "ColorListView";
    private ScrollMultiChoiceListener mScrollMultiChoiceListener;
    private boolean mMultiChoice = true;
    private int mLastPosition = INVALID_SCROLL_CHOICE_POSITION;
    private int mPreviousLastPosition = INVALID_SCROLL_CHOICE_POSITION;
    private boolean mTouchDown = false;
    private boolean mUpScroll = true;
    private int mLastSite = -1;
    private int mCheckItemId = -1;
    /**
     * Posted 50 ms after a drag reaches an edge row. mUpScroll picks the direction: up selects the
     * row above the first visible one, down aligns the row below the last visible one with the
     * bottom.
     */
    private Runnable mDelayedScroll = new Runnable() {
        @Override
        public void run() {
            if (ColorListView.this.mUpScroll) {
                ColorListView.this.setSelection(ColorListView.this.getFirstVisiblePosition() - 1);
            } else {
                ColorListView.this.alignBottomChild(ColorListView.this.getLastVisiblePosition() + 1, ColorListView.this.getPaddingBottom());
            }
        }
    };
    /**
     * The hit band runs from the check box's left screen edge minus mLeftOffset to that edge plus
     * mRightOffset.
     */
    private int mLeftOffset = getResources().getDimensionPixelOffset(DimenRes.oppo_listview_scrollchoice_left_offset);
    private int mRightOffset = getResources().getDimensionPixelOffset(DimenRes.oppo_listview_scrollchoice_right_offset);

    public interface ScrollMultiChoiceListener {
        void onItemTouch(int i, View view);
    }

    public ColorListView(Context context) {
        this(context, null);
    }

    public ColorListView(Context context, AttributeSet attrs) {
        this(context, attrs, 16842868);
    }

    public ColorListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCheckItemId(int checkItemId) {
        this.mCheckItemId = checkItemId;
    }

    public void setScrollMultiChoiceListener(ScrollMultiChoiceListener listener) {
        this.mScrollMultiChoiceListener = listener;
    }

    /**
     * Puts the row's top at the inner height minus the last child's height, plus bottomPadding.
     * With a height of 1000, paddings of 20 and 20, and a last child of 100, the top offset is 860
     * plus bottomPadding.
     */
    private void alignBottomChild(int childIndex, int bottomPadding) {
        setSelectionFromTop(childIndex, (((getHeight() - getPaddingTop()) - getPaddingBottom()) - getChildAt(getChildCount() - 1).getHeight()) + bottomPadding);
    }

    // Whether the touch lies on the check box area of a regular (non header/footer) item.
    private boolean isInScrollRange(MotionEvent event) {
        int startPos = pointToPosition((int) event.getX(), (int) event.getY());
        int rawX = (int) event.getRawX();
        int[] location = new int[2];
        try {
            // Without a check box id, scroll choice is switched off for the gesture.
            if (this.mCheckItemId <= 0) {
                this.mMultiChoice = false;
                return false;
            }
            // The child index is relative to the first visible row. Any exception here, such as no
            // row under the touch or no matching check box, is handled as a miss below.
            CheckBox box = (CheckBox) getChildAt(startPos - getFirstVisiblePosition()).findViewById(this.mCheckItemId);
            box.getLocationOnScreen(location);
            int left = location[0] - this.mLeftOffset;
            int right = location[0] + this.mRightOffset;
            // A hit needs a visible box (0 is View.VISIBLE), x strictly inside the band, and a
            // position outside the headers and footers. With 1 header, 1 footer and 10 positions
            // in all, only positions 1 to 8 qualify.
            if (!(box.getVisibility() != 0 || rawX <= left || rawX >= right || startPos <= getHeaderViewsCount() - 1 || startPos >= getCount() - getFooterViewsCount())) {
                this.mMultiChoice = true;
                return true;
            } else if (event.getActionMasked() != 0) {
                return false;
            } else {
                this.mMultiChoice = false;
                return false;
            }
        } catch (Exception e) {
            if (event.getActionMasked() != 0) {
                return false;
            }
            this.mMultiChoice = false;
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting the down event keeps child views such as the check box from taking the
        // gesture.
        if (ev.getActionMasked() != MotionEvent.ACTION_DOWN || !isInScrollRange(ev)) {
            return super.onInterceptTouchEvent(ev);
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.mMultiChoice && isInScrollRange(event)) {
            int itemposition = pointToPosition((int) event.getX(), (int) event.getY());
            int actionMasked = event.getActionMasked();
            switch (actionMasked) {
                case MotionEvent.ACTION_DOWN:
                    this.mTouchDown = true;
                    break;
                case MotionEvent.ACTION_UP:
                    this.mLastPosition = INVALID_SCROLL_CHOICE_POSITION;
                    this.mPreviousLastPosition = INVALID_SCROLL_CHOICE_POSITION;
                    break;
            }
            // Only down and move events are consumed by the scroll choice handling.
            if (actionMasked == MotionEvent.ACTION_DOWN || actionMasked == MotionEvent.ACTION_MOVE) {
                // A touch on the last item pins that item to the bottom edge so it stays fully
                // visible.
                if (itemposition == getCount() - 1) {
                    alignBottomChild(itemposition, 0);
                }
                // The listener fires only when the finger enters a new item, so moves within one
                // row report it once.
                if (this.mTouchDown && this.mLastPosition != itemposition && itemposition != -1 && this.mScrollMultiChoiceListener != null) {
                    removeCallbacks(this.mDelayedScroll);
                    this.mScrollMultiChoiceListener.onItemTouch(itemposition, getChildAt(itemposition - getFirstVisiblePosition()));
                    // Scrolling needs a previous item. Reaching the first visible row (not
                    // position 0) schedules an upward step, and reaching the last visible row
                    // schedules a downward one. The removeCallbacks call above leaves at most one
                    // step queued.
                    if (!(this.mLastPosition == INVALID_SCROLL_CHOICE_POSITION || itemposition != getFirstVisiblePosition() || itemposition <= 0)) {
                        this.mUpScroll = true;
                        postDelayed(this.mDelayedScroll, SCROLL_CHOICE_SCROLL_DELAY);
                    } else if (!(this.mLastPosition == INVALID_SCROLL_CHOICE_POSITION || itemposition != getLastVisiblePosition() || itemposition >= getCount())) {
                        this.mUpScroll = false;
                        postDelayed(this.mDelayedScroll, SCROLL_CHOICE_SCROLL_DELAY);
                    }
                    // When the finger goes back to the item two steps earlier (A then B then A), B
                    // is reported a second time.
                    if (this.mPreviousLastPosition == itemposition) {
                        this.mScrollMultiChoiceListener.onItemTouch(this.mLastPosition, getChildAt(this.mLastPosition - getFirstVisiblePosition()));
                    }
                    this.mPreviousLastPosition = this.mLastPosition;
                    this.mLastPosition = itemposition;
                }
                return true;
            }
        }
        // Up and cancel always reach this point and reset all drag state, so the next gesture
        // starts fresh.
        int act = event.getActionMasked();
        if (act == MotionEvent.ACTION_UP || act == MotionEvent.ACTION_CANCEL) {
            this.mUpScroll = true;
            this.mLastPosition = INVALID_SCROLL_CHOICE_POSITION;
            this.mPreviousLastPosition = INVALID_SCROLL_CHOICE_POSITION;
            this.mTouchDown = false;
            this.mMultiChoice = true;
            this.mLastSite = -1;
        }
        return super.onTouchEvent(event);
    }
}
