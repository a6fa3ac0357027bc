/*
 * Holds three rectangles, start, current and destination, each written field by field with no
 * ordering checks. set writes the same edges to all three, so current and destination begin equal
 * to start.
 */
package com.oppo.cobox.kernel;

import android.graphics.RectF;

public class PaddingSegments {
	public RectF mStart = new RectF();
	public RectF mCurrent = new RectF();
	public RectF mDestination = new RectF();
	
	public final void set(float l, float t, float r, float b){
		setStart(l, t, r, b);
		setCurrent(l, t, r, b);
		setDestination(l, t, r, b);
	}
	public final void setCurrent(float l, float t, float r, float b){
		mCurrent.left = l;
		mCurrent.top = t;
		mCurrent.right = r;
		mCurrent.bottom = b;
	}
	public final void setDestination(float l, float t, float r, float b){
		mDestination.left = l;
		mDestination.top = t;
		mDestination.right = r;
		mDestination.bottom = b;
	}
	public final void setStart(float l, float t, float r, float b){
		mStart.left = l;
		mStart.top = t;
		mStart.right = r;
		mStart.bottom = b;
	}
}
