/*
 * Generic picture collection that holds no state; clear() does nothing.
 */
package com.oppo.cobox.dataset;

import com.oppo.cobox.render.Picture;

public class PictureSet<T extends Picture> {

	public void clear() {
	}
}
