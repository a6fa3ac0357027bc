/*
 * Fits a source rectangle into a destination rectangle and keeps the resulting scale and offset as
 * a Matrix. update gets the scale from ImageUtils.scaleImage and centers horizontally. Vertically
 * it either centers or pins to the top. A separate vertical scroll offset is kept but not folded
 * into the matrix.
 */
package com.oppo.cobox.kernel;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.oppo.cobox.utils.Debugger;
import com.oppo.cobox.utils.ImageUtils;

public class PhotoDisplay {
	private static final String TAG = "PhotoDisplay";
	private final Matrix mTransform = new Matrix();
	
	private final PointF mTranslate = new PointF(0, 0);
	private final PointF mScroll = new PointF(0, 0);
	private float mScale = 1.0f;
	
	/**
	 * Scale is applied before translate, so a source point p maps to p*mScale + mTranslate.
	 */
	private void updateTransform(){
		mTransform.reset();
		mTransform.postScale(mScale, mScale);
		mTransform.postTranslate(mTranslate.x, mTranslate.y);
	}
	
	public void reset(){
		mScale = 1.0f;
		mTranslate.set(0,0);
		mScroll.set(0, 0);
		mTransform.reset();
	}
	
	public void set(PhotoDisplay display){
		mScale = display.mScale;
		mTranslate.set(display.mTranslate);
		mScroll.set(display.mScroll);
		mTransform.set(display.mTransform);
	}
	
	public void update(RectF srcRect, RectF dstRect, boolean isLongPhoto, int orientAxis){
		boolean isFillBasic = orientAxis == 1;
		float srcWidth = srcRect.width();
		float srcHeight = srcRect.height();
		float dstWidth = dstRect.width();
		float dstHeight = dstRect.height(); 
		mScale = ImageUtils.scaleImage(srcWidth, srcHeight, dstWidth, dstHeight, orientAxis);
		// Example: a 1000x500 source at scale 0.5 in a 500x500 destination at (0,0) gives x=0 and,
		// when centered, y=(500-250)/2=125.
		mTranslate.x = dstRect.left + (dstWidth - srcWidth * mScale) * 0.5f;
		if(isFillBasic && isLongPhoto){
			mTranslate.y = dstRect.top;
		}else{
			mTranslate.y = dstRect.top + (dstHeight - srcHeight * mScale) * 0.5f;
		}
		
		Debugger.d(TAG, 
				"update : isFillMode=" + isFillBasic
				+ ", isLongPhoto=" + isLongPhoto 
				+ ", mScale=" + mScale  
				+ ", mTranslate=" + mTranslate);
		updateTransform();
	}
	
	public float getScale(){
		return mScale;
	}

	/**
	 * The getters return the live objects, so a caller that modifies them changes this display's
	 * state.
	 */
	public PointF getScrollOffset(){
		return mScroll;
	}
	
	public Matrix getTransform(){
		return mTransform;
	}

	public PointF getTranslate(){
		return mTranslate;
	}

	public void updateScrollOffset(float offset) {
		mScroll.set(0, offset);
	}
}
