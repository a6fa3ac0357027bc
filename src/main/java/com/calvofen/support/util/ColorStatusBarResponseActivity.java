/*
 * Activity base that forwards a broadcast for a custom click-top action to onStatusBarClicked
 * while it is resumed; onResume creates and registers a new receiver and onPause unregisters it,
 * so the two must stay paired.
 */
package com.calvofen.support.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class ColorStatusBarResponseActivity extends Activity{
	private final String TAG = "ColorStatusBarResponseActivity";
	
	private BroadcastReceiver myReceiver;
	
	private void initReceiver() {
		myReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				ColorLog.i(TAG, "The broadcast receiever was registered successfully and receives the broadcast");
				onStatusBarClicked();
				ColorLog.i(TAG, "onStatusBarClicked is called at time :"+System.currentTimeMillis());
			}
		};
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("com.calvofen.clicktop");
		registerReceiver(myReceiver, mIntentFilter);
	}		

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(myReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		initReceiver();
	}

	/**
	 * Hook for subclasses; empty by default and called on each received broadcast.
	 */
	public void onStatusBarClicked() {
	}
}
