package com.oppo.cobox.render;

import android.graphics.Canvas;

/**
 * Frame driver of a CoBox: one call per on-screen frame, one per offscreen render. Both return
 * whether anything still changes, so the caller keeps invalidating.
 */
public interface Renderer {

    void onSurfaceCreate();

    boolean onDrawFrame();

    boolean onDrawFrameOffscreen(Canvas canvas);

    void onSurfaceDestoryed();
}
