/*
 * Reports the end of a touch gesture: onTouchEvent calls the listener's onUp for UP or CANCEL and
 * returns true, and returns false for every other action.
 */
package com.oppo.cobox.render;

import android.content.Context;
import android.view.MotionEvent;

public class UpDetector
{
	private OnUpListener				mOnUpListener = null;

	
	public UpDetector(Context context, OnUpListener onUpListener)
	{
		mOnUpListener = onUpListener;
	}
	
	public boolean onTouchEvent(MotionEvent event)
	{
		int action = event.getAction();
		
		if (action != MotionEvent.ACTION_UP &&
				action != MotionEvent.ACTION_CANCEL)
			return false;
		
		if (mOnUpListener != null)
			mOnUpListener.onUp(event);
		
		return true;
	}

	
	public interface OnUpListener
	{
		public boolean onUp(MotionEvent event);
	}
}
