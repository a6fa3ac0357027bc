/*
 * Width and height that set clamps to zero when negative; the fields are private, so nothing else
 * writes them.
 */
package com.oppo.cobox.kernel;

public class Size {
	private float mWidth = 0.0f;
	private float mHeight = 0.0f;
	
	public final void set(float w, float h){
		mWidth = w < 0.0f ? 0.0f : w;
        mHeight = h < 0.0f ? 0.0f : h;
	}
	public String toString(){
		return "Size(" + mWidth + "," + mHeight + ")"; 
	}
	public final float getHeight(){
		return mHeight;
	}
	public final float getWidth(){
		return mWidth;
	}
}
