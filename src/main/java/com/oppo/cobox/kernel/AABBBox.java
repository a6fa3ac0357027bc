/*
 * Computes the axis-aligned bounds of a rectangle after a Matrix maps its four corners. The corner
 * fields describe the unmapped rectangle at the origin. mPoints holds the mapped corners, and the
 * min/max getters and getAABBRect read only mPoints.
 */
package com.oppo.cobox.kernel;

import android.graphics.Matrix;
import android.graphics.RectF;

public class AABBBox {
	private static final String TAG = "AABBBox";
	public float mLTx = 0.0f, mLTy = 0.0f;
	public float mLBx = 0.0f, mLBy = 0.0f;
	public float mRTx = 0.0f, mRTy = 0.0f;
	public float mRBx = 0.0f, mRBy = 0.0f;
	
	/**
	 * Stays all zero until an update runs, so bounds read before that are (0,0,0,0).
	 */
	private float[] mPoints = {0.0f, 0.0f, 
			0.0f, 0.0f,
			0.0f, 0.0f,
			0.0f, 0.0f};
	
	private Transform mTransform = null;
	
	private void grabAABBFromTranslate(){
		mLTx = 0.0f;
		mLTy = 0.0f;
		mLBx = 0.0f;
		mLBy = mTransform.getHeight();
		mRTx = mTransform.getWidth();
		mRTy = 0.0f;
		mRBx = mTransform.getWidth();
		mRBy = mTransform.getHeight();
	}
	
	public AABBBox(Transform transform){
		mTransform = transform;
		grabAABBFromTranslate();
	}
	
	public RectF getAABBRect(){
		float left = getMinX();
		float top = getMinY();
		float right = getMaxX();
		float bottom = getMaxY();
		RectF ret = new RectF(left, top, right, bottom);
		return ret;
	}
	
	public String toString(){
		return String.format("AABBBox(l:%f, t:%f, r:%f, b:%f)",
				getMinX(), getMinY(), getMaxX(), getMaxY());
	}
	 
	public final float getMinX(){
		return Math.min(mPoints[0], Math.min(mPoints[2], Math.min(mPoints[4], mPoints[6])));
	}
	public final float getMinY(){
		return Math.min(mPoints[1], Math.min(mPoints[3], Math.min(mPoints[5], mPoints[7])));
	}
	public final float getMaxX(){
		return Math.max(mPoints[0], Math.max(mPoints[2], Math.max(mPoints[4], mPoints[6])));
	}
	public final float getMaxY(){
		return Math.max(mPoints[1], Math.max(mPoints[3], Math.max(mPoints[5], mPoints[7])));
	}
	/**
	 * Re-reads the Transform's size on each call, so a resize is picked up. Example: a 100x50 box
	 * rotated 90 degrees about the origin maps its corners to (0,0), (-50,0), (0,100) and
	 * (-50,100), giving l=-50, t=0, r=0, b=100.
	 */
	public void update(Matrix matrix){
		grabAABBFromTranslate();
		float[] vpoints = {mLTx, mLTy,
				mLBx, mLBy,
				mRTx, mRTy,
				mRBx, mRBy};
		mPoints = vpoints;
		matrix.mapPoints(mPoints);
	}
	
	/**
	 * Only the extents x1-x0 and y1-y0 are used. The rectangle is placed at the origin before
	 * mapping, so x0 and y0 do not shift the result.
	 */
	public void update(Matrix matrix, float x0, float y0, float x1, float y1){
		float width = x1 - x0;
		float height  = y1 - y0;
		mLTx = 0.0f;
		mLTy = 0.0f;
		mLBx = 0.0f;
		mLBy = height;
		mRTx = width;
		mRTy = 0.0f;
		mRBx = width;
		mRBy = height;
		float[] vpoints = {0.0f, 0.0f,
				0.0f, height,
				width, 0.0f,
				width, height};
		mPoints = vpoints;
		matrix.mapPoints(mPoints);
	}
}
