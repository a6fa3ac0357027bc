/*
 * Bundles the up, hover, gesture, double-tap, scale and scale-rotate callback interfaces into one
 * abstract type, so a single listener can receive all of them.
 */
package com.oppo.cobox.render;

import android.view.GestureDetector;

public abstract class OnComplexGestureListener implements
		UpDetector.OnUpListener, 
		HoverDetector.OnHoverListener,
		GestureDetector.OnGestureListener, 
		GestureDetector.OnDoubleTapListener, 
		ScaleGestureDetector.OnScaleGestureListener,
		ScaleRotateDetector.OnScaleRotateGestureListener {
}
