/*
 * Reports a touch as inside the region when the event's x and y fall within the assigned
 * Transform's AABB box, whatever the event's action.
 */
package com.oppo.cobox.render;

import android.view.MotionEvent;

import com.oppo.cobox.kernel.Transform;

/**
 * 通过内部transform是否contains触摸点来判断系统返回
 */
public class RegionDetecter extends AbsDetecter {

    private static final String TAG = RegionDetecter.class.getSimpleName();

    private Transform mTransform = null;

    public boolean inArea(float x, float y) {
        return mTransform.getAABBBox().contains(x, y);
    }

    public RegionDetecter(Transform transform) {
        this.mTransform = transform;
    }

    /**
     * Leaves the transform null, so setTransfrom must be called before any touch is tested.
     */
    public RegionDetecter() {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        return inArea(x, y);
    }

    public void setTransfrom(Transform transfrom) {
        this.mTransform = transfrom;
    }
}
