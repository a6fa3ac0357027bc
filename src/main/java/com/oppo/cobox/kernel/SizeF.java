/*
 * Like Size, but the fields are public, so direct writes skip the zero clamp in set.
 */
package com.oppo.cobox.kernel;

public class SizeF {
	public float mWidth = 0.0f;
	public float mHeight = 0.0f;
	
	public void set(float w, float h){
		mWidth = w < 0.0f ? 0.0f : w;
		mHeight = h < 0.0f ? 0.0f : h;
	}
	public String toString(){
		return "Size(" + mWidth + "," + mHeight + ")"; 
	}
	/**
	 * Half the width, measured from zero; for example, width 30 gives 15.
	 */
	public final float centerX(){
		return mWidth / 2.0f;
	}
	public final float centerY(){
		return mHeight / 2.0f;
	}
	public final float getHeight(){
		return mHeight;
	}
	public final float getWidth(){
		return mWidth;
	}

}
