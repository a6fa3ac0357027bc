/*
 * Base for objects that receive touches inside a region. A RegionDetecter decides whether each
 * event hits the region; handleTouchEvent then offers a hit to dispatchTouchEvent and, if that
 * declines, to onTouchEvent, both of which return false by default. Once an event of a gesture is
 * accepted, later events outside the region reach the handlers as cancel events until the gesture
 * ends with UP or CANCEL.
 */
package com.oppo.cobox.render;

import android.content.Context;
import android.view.MotionEvent;

import app.log.NameProvider;

import com.oppo.cobox.kernel.Transform;
import com.oppo.cobox.utils.Debugger;

public abstract class Touchable 
	implements NameProvider
{
	protected final String 				TAG = getClassName();
	private final Context				mContext;												// 构造此类对象使用的上下文对象
	private GestureRecognizer			mGestureRecognizer = null;
	private RegionDetecter				mRegionDetecter = null;
	private Transform 					mRegionTransformRef = null;
	/**
	 * True once any event of the current gesture was handled; cleared on UP or CANCEL.
	 */
	private boolean						mAcceptedThisEvent = false;
	
	// 构造方法，传入上下文对象
	public Touchable(Context context)
	{
		mContext = context;
		Debugger.i(TAG, "new " + getClassName());

		mRegionDetecter = new RegionDetecter();
	}

	// 在区域内则分发事件；离开区域后，向已接收过事件的对象发送取消事件
	public boolean handleTouchEvent(MotionEvent event) {
		boolean ret = false;
		if(mRegionDetecter.onTouchEvent(event)) {
			ret = dispatchTouchEvent(event);
			if(!ret) {
				ret = onTouchEvent(event);
			}
			if(ret) {
				mAcceptedThisEvent = true;
			}
		}else if(mAcceptedThisEvent) {
			// A copy with its action set to CANCEL tells the handlers the gesture left the region;
			// the copy is recycled after use.
			MotionEvent cancelEvent = MotionEvent.obtain(event);
			cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
			ret = dispatchTouchEvent(cancelEvent);
			if(!ret) {
				ret = onTouchEvent(cancelEvent);
			}
			cancelEvent.recycle();
		}
		int action = event.getAction();
		// Runs after handling, so the final UP or CANCEL is still delivered before the flag
		// clears.
		if(action == MotionEvent.ACTION_CANCEL||action==MotionEvent.ACTION_UP) {
			mAcceptedThisEvent = false;
		}
		return ret;
	}
	
	protected void setRegionTransformAreaReference(Transform transform)
	{
		mRegionTransformRef = transform;
		mRegionDetecter.setTransfrom(transform);
	}
	
	// 事件的分发处理函数
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		return false;
	}
	
	@Override
	public abstract String getClassName();
	
	// 获取构造此对象时使用的上下文对象
	public final Context getContext()
	{
		return mContext;
	}
	
	protected final GestureRecognizer getGestureRecognizer()
	{
		return mGestureRecognizer;
	}
	
	protected final RegionDetecter getRegionDetecter()
	{
		return mRegionDetecter;
	}
	
	protected final RegionDetecter getRegionDetector()
	{
		return mRegionDetecter;
	}
	
	public boolean onTouchEvent(MotionEvent event)
	{
		return false;
	}
	
	protected final void setGestureRecognizer(GestureRecognizer gestureRecognizer)
	{
		mGestureRecognizer = gestureRecognizer;
	}
	
	/**
	 * Replaces the detector built in the constructor.
	 */
	protected final void setRegionDetector(RegionDetecter detector)
	{
		mRegionDetecter = detector;
	}
}
