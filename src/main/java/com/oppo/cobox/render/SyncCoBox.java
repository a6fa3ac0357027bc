/*
 * Connects the CoBox rendering core to a SyncCollageView: redraw requests go straight to that
 * view, and a CollageRender is created as the renderer. The canvas to draw on is handed in through
 * setCanvas and returned unchanged by getCanvas. terminate, postCanvas and onResetReadyToRender do
 * nothing here.
 */
package com.oppo.cobox.render;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import com.oppo.cobox.utils.Debugger;
import com.oppo.cobox.view.SyncCollageView;

public class SyncCoBox
	extends CoBox
{
	// 当前使用的画布
	private Canvas						mCanvas = null;
	private SyncCollageView mSyncCollageView;

	public SyncCoBox(Context context, SyncCollageView syncCollageView) {
		super(context);
		
		mSyncCollageView = syncCollageView;
		mRenderer = new CollageRender(this);
	}

	@Override
	public Canvas getCanvas()
	{
		return mCanvas;
	}
	
	@Override
	public String getClassName()
	{
		return "SyncCoBox";
	}

	@Override
	public void invaliate()
	{
		// view.invalidate throws when called off the UI thread. Any exception therefore falls back
		// to postInvalidate, which queues the redraw instead.
		try
		{
			View view = mSyncCollageView;
			if (view != null)
				view.invalidate();
		}
		catch (Exception e)
		{
			Debugger.w("SyncCoBox", "call invaliate error, call postInvalidate instead." + e);
			postInvalidate();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}
	
	@Override
	protected void onResetReadyToRender()
	{
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	@Override
	public void postCanvas(Canvas canvas)
	{
	}

	@Override
	public void postInvalidate()
	{
		View view = mSyncCollageView;
		if (view != null)
			view.postInvalidate();
	}
	
	@Override
	public void postOnAnimation(Runnable runnable)
	{
		mSyncCollageView.postOnAnimation(runnable);
	}
	
	@Override
	public void setCanvas(Canvas canvas)
	{
		// The canvas is only stored; getCanvas returns whatever was set last, and null before the
		// first call.
		mCanvas = canvas;
	}
	
	@Override
	public void terminate()
	{
	}
}
