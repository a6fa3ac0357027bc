package com.oppo.cobox.animation;

import android.content.Context;

/**
 * Float scroller of single collage animation values (rotation, scale).
 */
public class OverScroller extends Scroller3 {

    public OverScroller(Context context) {
        super(context);
    }
}
