/*
 * Holds start, current and destination sizes. set writes all three, and each goes through
 * Size.set, so negative values become zero.
 */
package com.oppo.cobox.kernel;

public class SizeSegments {
	public Size mStart = new Size();
	public Size mCurrent = new Size();
	public Size mDestination = new Size();
	
	public final void set(float w, float h){
		setStart(w, h);
		setCurrent(w, h);
		setDestination(w, h);
	}
	
	public final void setCurrent(float w, float h){
		this.mCurrent.set(w, h);
	}
	public final void setDestination(float w, float h){
		this.mDestination.set(w, h);
	}
	public final void setStart(float w, float h){
		this.mStart.set(w, h);
	}
}
