package com.coloros.screenshot.longshot.stitch;

import android.graphics.Bitmap;

/**
 * NativeResult
 */
public class NativeResult {
    /**
     * Defaults to 0 with no bitmap and no timestamp until a setter is called.
     */
    private int dup = 0;
    private long timestamp = 0;
    private Bitmap bitmap = null;

    /**
     * Get dup
     *
     * @return dup
     */
    public int getDup() {
        return dup;
    }

    /**
     * Set dup
     *
     * @param dup dup
     */
    public void setDup(int dup) {
        this.dup = dup;
    }
}
