/*
 * Wraps a bitmap in a BitmapDrawable that draws nothing when the bitmap is null or already
 * recycled, rather than passing it to the base draw.
 */
package com.coloros.screenshot.ui.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

import app.log.AppLog;

public class SafeBitmapDrawable extends BitmapDrawable {

    private final static String TAG = "[TalnoRen]" + AppLog.padTag("SafeBitmapDrawable");

    /**
     * A separate reference is kept so that draw can check the bitmap before delegating.
     */
    private final Bitmap mBitmap;

    public SafeBitmapDrawable(Bitmap bitmap) {
        super(bitmap);
        mBitmap = bitmap;
    }

    @Override
    public void draw(Canvas canvas) {
        if (mBitmap == null) {
            return;
        }
        if (mBitmap.isRecycled()) {
            return;
        }

        super.draw(canvas);
    }
}
