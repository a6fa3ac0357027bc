package com.oppo.cobox.render.view;

import android.content.Context;
import android.graphics.Canvas;

import com.oppo.cobox.kernel.Transform;
import com.oppo.cobox.render.Picture;

/**
 * Picture that records its render matrix and bounding box after each draw.
 */
public abstract class ControlledPicture extends Picture {

    /**
     * @param context which context used.
     * Constructor.
     */
    public ControlledPicture(final Context context) {
        super(context);
    }

    @Override
    public boolean draw(final Canvas canvas) {
        // The base draw runs first so the canvas matrix read below reflects the state this picture
        // was drawn with.
        final boolean composite = super.draw(canvas);
        final Transform transform = getTransform();
        //update render box.
        canvas.getMatrix(transform.mRenderMatrix);
        // Depends on mRenderMatrix having just been refreshed, so it must follow the getMatrix
        // call.
        transform.updateAABBBox();
        return composite;
    }

    @Override
    public abstract String getClassName();

    @Override
    public boolean updateTransform(final long drawingTime, final long durationMs) {
        return super.updateTransform(drawingTime, durationMs);
    }
}
