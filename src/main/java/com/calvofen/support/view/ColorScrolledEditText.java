package com.calvofen.support.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.calvofen.support.widget.ColorEditText;

/**
 * Edit text for use inside a scrolling container, taking over vertical drags once it has reached
 * its full line height.
 */
public class ColorScrolledEditText extends ColorEditText {
  /*
   *  While moving, once the view is at least as tall as its max lines plus
   *  padding, the parent is told not to intercept touch events, so the text
   *  itself scrolls instead of the surrounding container.
   */

  private int mMaxHeight;

  public ColorScrolledEditText(Context context) {
    super(context);
  }

  public ColorScrolledEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ColorScrolledEditText(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  public boolean onTouchEvent(MotionEvent paramMotionEvent) {

    if (paramMotionEvent.getAction() == MotionEvent.ACTION_MOVE) {
      // Example: line height 40, max lines 5 and padding 10 + 10 give 220 px. Recomputed on every
      // move because the font or padding may have changed.
      mMaxHeight = getLineHeight() * getMaxLines() + getPaddingTop() + getPaddingBottom();
      if (getHeight() >= mMaxHeight) {
        // Only the move events that reach this view are affected.
        getParent().requestDisallowInterceptTouchEvent(true);
      }
    }
    return super.onTouchEvent(paramMotionEvent);
  }
}
