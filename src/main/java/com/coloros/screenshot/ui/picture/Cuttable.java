/*
 * Region and vertical scroll offset that a CutPicture draws its cut line against and hit-tests
 * touches against.
 */
package com.coloros.screenshot.ui.picture;

import android.graphics.RectF;

public interface Cuttable {
	RectF getRegion();
	
	float getScrollY();
}
