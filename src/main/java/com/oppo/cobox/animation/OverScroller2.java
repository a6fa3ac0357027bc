package com.oppo.cobox.animation;

import android.content.Context;

/**
 * Float scroller of the collage scroll layout. The fling form with overscroll ranges stops at
 * the bounds; the overscroll distances are not used.
 */
public class OverScroller2 extends Scroller3 {

    public OverScroller2(Context context) {
        super(context);
    }

    public void fling(float startX, float startY, float velocityX, float velocityY,
                      float minX, float maxX, float minY, float maxY, float overX, float overY) {
        fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
    }
}
